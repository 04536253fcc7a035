/*
 * Describes one HTTP call, assembled and validated by Builder. The call is sent through
 * HttpRequestFactory and the JSON reply is bound into an HttpResult<T> with Gson. Each of
 * requestWithCache, request(), upload and download parses the returned body with parse and
 * rethrows HttpException to the caller. The result type token given to the Builder drives parsing,
 * with a separate path when its first type argument is String.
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
import com.lorberix.http.httprequest.UploadFile;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest<T> {
  private static final String TAG = HttpRequest.class.getSimpleName();
  private HttpMethod mHttpMethod;
  private RequestParameter mParams;
  private UploadFile[] mUploadFiles;
  private String mUrl;
  /**
   * Its first type argument decides in parse whether data is taken as a raw string.
   */
  private TType<HttpResult<T>> mResultType;
  /**
   * When true, requestWithCache hands successful bodies to writeCache.
   */
  private boolean mCacheEnable = true;

  private HttpRequest(Builder<T> builder) {
    mHttpMethod = builder.mHttpMethod;
    mParams = builder.mParams;
    mUploadFiles = builder.mUploadFiles;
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

  public HttpResult request(Context activity) {
      HashMap<String, String> resultMap = null;
      HttpResult result;
      if (resultMap != null && resultMap.size() > 0) {
          String dataJson = resultMap.get("data");
          int isRequest = Integer.parseInt(resultMap.get("needKeepOn"));
          boolean request = (isRequest == 1);
          if (TextUtils.isEmpty(dataJson)) {
              result = requestWithCache();
          } else {
              if (request) {
                  //请求中。。。不显示缓存直接重新请求
                  result = requestWithCache();
              } else {
                  //显示缓存
                  result = parse(dataJson);
              }
          }
      } else {
          result = requestWithCache();
      }

      return result;
  }

  /**
   * Sends GET when mHttpMethod is GET and POST for any other method, then parses the body. The raw
   * body goes to writeCache only when caching is enabled and the parsed result reports isSucceed,
   * so failed replies are not cached.
   */
  private HttpResult requestWithCache() {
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
      // The exception reaches the caller whatever its status code.
      throw e;
    }
  }

    /**
     * Same GET/POST choice and parsing as requestWithCache, but the body is never passed to
     * writeCache, whatever mCacheEnable says.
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
            return parse(result);
        } catch (HttpException e) {
            if (e.getHttpStatusCode() == 401) {
            }
            throw e;
        }
    }

  /**
   * Sends mParams together with mUploadFiles through the factory's upload call; mHttpMethod is not
   * consulted here.
   */
  public HttpResult upload() {
    try {
      String result = HttpRequestFactory.create().upload(mUrl, mParams, mUploadFiles);
      return parse(result);
    } catch (HttpException e) {
      if (e.getHttpStatusCode() == 401) {
      }
      throw e;
    }
  }

  /**
   * The factory saves the body at mUrl to filePath. The string it returns is then parsed as the
   * usual HttpResult envelope.
   */
  public HttpResult download(String filePath, boolean shouldOverWritten) {
    try {
      String result = HttpRequestFactory.create().download(mUrl, filePath, shouldOverWritten);
      return parse(result);
    } catch (HttpException e) {
      if (e.getHttpStatusCode() == 401) {
      }
      throw e;
    }
  }

  /**
   * When T is String, the envelope is bound as HttpResult<Object> (data may be text, an object or an
   * array) and data is then reset from the JSON "data" value. {"data":"abc"} gives "abc", and a
   * missing "data" gives "" rather than null.
   * If the body is not a JSON object, this throws RuntimeException.
   */
  @SuppressWarnings("unchecked")
  private HttpResult<T> parse(String result) {
    Type type = mResultType.getTType();
    boolean stringData = false;
    if (type instanceof ParameterizedType) {
      Type[] parameters = ((ParameterizedType) type).getActualTypeArguments();
      // Only the first type argument is checked; a token that is not parameterized never takes the
      // String path.
      type = parameters[0];
      if (type != null && type.equals(String.class)) {
        stringData = true;
      }
    }
    Gson gson = new Gson();
    HttpResult<T> response;
    if (stringData) {
      response = gson.fromJson(result, new TType<HttpResult<Object>>() {
      }.getTType());
      try {
        JSONObject jsonObject = new JSONObject(result);
        String data = jsonObject.optString("data");
        // The unchecked cast is sound only because T is String on this path.
        response.setData((T)data);
      } catch (JSONException e) {
        throw new RuntimeException("数据解析错误");
      }
    } else {
      try {
    	  //使用HttpResult<String>保存错误信息
    	  response = gson.fromJson(result, mResultType.getTType());
      } catch (Exception e) {
    	  // The fallback result is returned as HttpResult<T>, but its data holds a String rather
    	  // than a T. If this second binding also fails, the exception propagates.
    	  response = gson.fromJson(result, new TType<HttpResult<String>>() {}.getTType());
      }
    }
    return response;
  }

    /**
     * Returns null unless the map holds needKeepOn equal to 1 and a non-empty data value; in that
     * case the data string is parsed like a network reply.
     */
    public HttpResult<T> readCache(@NonNull Context activity) {
        HashMap<String, String> resultMap = null;
        if (resultMap != null && resultMap.size() > 0) {

            int isRequest = Integer.parseInt(resultMap.get("needKeepOn"));
            boolean request = (isRequest == 1);
            if (!request) {
                return null;
            }

            String dataJson = resultMap.get("data");
            if(!TextUtils.isEmpty(dataJson)){
                return parse(dataJson);
            }
        }

        return null;
    }

  private void writeCache(@NonNull String result) {
  }

  /**
   * mParams starts empty, so addParam can append straight away; cache use defaults to on, and
   * upload files default to null.
   */
  public static class Builder<T> {
    private HttpMethod mHttpMethod;
    private RequestParameter mParams = new RequestParameter();
    private UploadFile[] mUploadFiles = null;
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

    public Builder addUploadFiles(@NonNull UploadFile[] uploadFiles) {
      this.mUploadFiles = uploadFiles;
      return this;
    }

    /**
     * Accepts any HttpResult token and casts it unchecked to HttpResult<T>. A mismatch only shows
     * once parsed data is used as T.
     */
    public Builder setResultType(TType<? extends HttpResult<?>> resultType) {
      mResultType = (TType<HttpResult<T>>) resultType;
      return this;
    }

    public Builder setCacheEnable(boolean cacheEnable) {
      this.mCacheEnable = cacheEnable;
      return this;
    }

    /**
     * Throws IllegalArgumentException for a null or empty url, a null method or a null result
     * type; params and upload files are optional.
     */
    public HttpRequest<T> build() {
      checkStringNotEmpty(mUrl, "url cannot be empty!");
      checkNotNull(mHttpMethod, "HttpMethod cannot be null!");
      checkNotNull(mResultType, "ResultType cannot be null!");
      return new HttpRequest<T>(this);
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
