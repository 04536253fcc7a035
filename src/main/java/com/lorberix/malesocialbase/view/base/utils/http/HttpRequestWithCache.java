/*
 * Builder-made HTTP call for GET or POST without file uploads, sent through HttpRequestFactory.
 * The JSON reply is bound into HttpResult<T> with Gson, and successful bodies are passed to
 * writeCache when caching is on. parse is public, so a body string obtained elsewhere can be bound
 * the same way, and readCache's return type is a raw key/value map rather than a parsed result.
 */
package com.lorberix.malesocialbase.view.base.utils.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorberix.http.httprequest.HttpException;
import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.HttpRequestFactory;
import com.lorberix.http.httprequest.RequestParameter;
import com.lorberix.http.httprequest.TType;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestWithCache<T> {
    private static final String TAG = HttpRequest.class.getSimpleName();
    private HttpMethod mHttpMethod;
    private RequestParameter mParams;
    private String mUrl;
    private TType<HttpResult<T>> mResultType;
    private boolean mCacheEnable = true;

    private HttpRequestWithCache(Builder<T> builder) {
        mHttpMethod = builder.mHttpMethod;
        mParams = builder.mParams;
        mUrl = builder.mUrl;
        mResultType = builder.mResultType;
        mCacheEnable = builder.mCacheEnable;

    }


    public HttpMethod getHttpMethod() {
        return mHttpMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public TType getResultType() {
        return mResultType;
    }

    /**
     * Returns the same RequestParameter object the builder filled, so changes made through it show
     * up in later request calls.
     */
    public RequestParameter getParams() {
        return mParams;
    }

    /**
     * Sends GET when mHttpMethod is GET and POST otherwise, then parses the body. The raw body is
     * written to cache only if caching is enabled and isSucceed is true. An HttpException is
     * rethrown to the caller with any status code.
     */
    public HttpResult request(){
        try {
            String result;
            if (mHttpMethod == HttpMethod.GET) {
                result = HttpRequestFactory.create().get(new TType<String>() {
                }, mUrl, mParams);
            } else {
                result = HttpRequestFactory.create().post(new TType<String>() {
                }, mUrl, mParams);
            }
            HttpResult<T> response = parse(result);
            if (mCacheEnable && response.isSucceed()) {
                writeCache(result);
            }
            return response;
        } catch (HttpException e) {
            if (e.getHttpStatusCode() == 401) {
            }
            throw e;
        }
    }

    @SuppressWarnings("unchecked")
    public HttpResult<T> parse(String result) {
        Type type = mResultType.getTType();
        boolean stringData = false;
        if (type instanceof ParameterizedType) {
            Type[] parameters = ((ParameterizedType) type).getActualTypeArguments();
            // Only the first type argument is checked, so HttpResult<String> selects the string
            // path.
            type = parameters[0];
            if (type != null && type.equals(String.class)) {
                stringData = true;
            }
        }
        Gson gson = new Gson();
        HttpResult<T> response;
        if (stringData) {
            response = gson.fromJson(result, new TType<HttpResult<Void>>() {
            }.getTType());
            try {
                JSONObject jsonObject = new JSONObject(result);
                String data = jsonObject.optString("data");
                // The unchecked cast holds because T is String on this path.
                response.setData((T)data);
            } catch (JSONException e) {
                throw new RuntimeException("数据解析错误");
            }
        } else {
            response = gson.fromJson(result, mResultType.getTType());
        }
        return response;
    }

    private void writeCache(@NonNull String result) {
    }

    public HashMap<String, String> readCache(@NonNull Context activity) {
        return null;
    }

    /**
     * Unlike HttpRequest.Builder, setResultType requires exactly HttpResult<T>, so no cast is
     * needed and there are no upload files.
     */
    public static class Builder<T> {
        private HttpMethod mHttpMethod;
        private RequestParameter mParams = new RequestParameter();
        private String mUrl;
        private TType<HttpResult<T>> mResultType;
        private boolean mCacheEnable = true;

        public Builder setHttpMethod(HttpMethod httpMethod) {
            this.mHttpMethod = httpMethod;
            return this;
        }

        public Builder setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        public Builder addParam(@NonNull String key, @NonNull String value) {
            this.mParams.addParameter(key, value);
            return this;
        }

        public Builder setResultType(TType<HttpResult<T>> resultType) {
            mResultType = resultType;
            return this;
        }

        public Builder setCacheEnable(boolean cacheEnable) {
            this.mCacheEnable = cacheEnable;
            return this;
        }

        /**
         * Throws IllegalArgumentException for a null or empty url, a null method or a null result
         * type.
         */
        public HttpRequestWithCache<T> build() {
            checkStringNotEmpty(mUrl, "url cannot be empty!");
            checkNotNull(mHttpMethod, "HttpMethod cannot be null!");
            checkNotNull(mResultType, "ResultType cannot be null!");
            return new HttpRequestWithCache<T>(this);
        }

        private static void checkStringNotEmpty(@Nullable String value, @NonNull String errMsg) {
            if (TextUtils.isEmpty(value)) {
                throw new IllegalArgumentException(errMsg);
            }
        }

        private static void checkNotNull(@Nullable Object object, @NonNull String errMsg) {
            if (object == null) {
                throw new IllegalArgumentException(errMsg);
            }
        }
    }

}
