/*
 * Implements the library's HTTP request interface on top of OkHttp 2. It turns URLs plus parameter
 * lists, parameter maps, byte arrays or upload files into OkHttp requests, then runs them either
 * blocking or through callbacks. Every instance clones one process-wide client built from the
 * first Config it sees, and each call clones that per-instance client again to apply the Config's
 * normal, upload or download timeouts. Blocking calls go through callSynchronize, which turns
 * transport errors and non-2xx codes into HttpException. Asynchronous calls report progress,
 * failures (code -1 when no response arrived) and results to the caller's callback, and bodies end
 * up as strings, JSON-mapped objects, files or raw streams.
 */
package com.lorberix.http.httprequest.OkHttp;

import android.text.TextUtils;

import com.lorberix.base.ContextHolder;
import com.lorberix.http.httprequest.Config;
import com.lorberix.http.httprequest.HttpCallback;
import com.lorberix.http.httprequest.HttpException;
import com.lorberix.http.httprequest.HttpMethod;
import com.lorberix.http.httprequest.HttpRequest;
import com.lorberix.http.httprequest.ProgressListener;
import com.lorberix.http.httprequest.RequestParameter;
import com.lorberix.http.httprequest.StreamCallback;
import com.lorberix.http.httprequest.TType;
import com.lorberix.http.httprequest.UploadFile;
import com.lorberix.http.httprequest.Utils;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Dns;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Every public operation follows one pattern. It builds a Request with a createRequest overload
 * and clones mHttpClient. It then sets connect, read and write timeouts from the three-element
 * array the Config returns (index 0, 1 and 2, in milliseconds), and finally executes synchronously
 * or enqueues. Cloning per call keeps per-call timeouts and progress interceptors off mHttpClient,
 * so one call's settings do not leak into the next.
 */
public class OkHttpRequestImpl implements HttpRequest {

    private static final String TAG = OkHttpRequestImpl.class.getSimpleName();

    // singleton
    private static OkHttpClient sHttpClientSingleton = null;

    // config
    private final Config mConfig;

    // client
    private final OkHttpClient mHttpClient;

    // platform default trust
    private static final TrustManager sPlatformTrustManager = new X509TrustManager() {

        // Looks up the platform's default X509 trust manager afresh on each check. A
        // TrustManagerFactory initialised with a null KeyStore uses the system's default CA store,
        // and the first X509TrustManager it offers is returned. Security setup errors are rethrown
        // as CertificateException so they fit the trust-manager method signatures.
        private X509TrustManager platformTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        return (X509TrustManager) trustManager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            // Reached only when the factory produced no X509TrustManager at all, so the handshake
            // fails with this message.
            throw new CertificateException("no default X509TrustManager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Delegates to the platform manager; any CertificateException, including one raised by
            // the lookup itself, rejects the chain.
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // getAcceptedIssuers cannot throw a checked exception, so a lookup failure yields an
            // empty issuer array instead of an error.
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }

    };

    // platform default hostname verifier
    private static final HostnameVerifier sPlatformHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Resolves the JDK default verifier on every check rather than caching it, so
            // whichever default is installed at handshake time decides.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }

    };

    // initialize
    public OkHttpRequestImpl(Config config) {
        // A null config is rejected before the shared client is touched, because the singleton
        // would otherwise be built from it.
        if (config == null) {
            throw new IllegalArgumentException("config cannot be null");
        }

        // Only the first constructed instance's Config shapes the shared client (base timeouts,
        // SSL setting, DNS hook, cache); later Configs only supply per-call timeouts through
        // mConfig.
        if (sHttpClientSingleton == null) {
            this.initHttpClientSingleton(config);
        }

        // create another httpClient cloned from the singleton httpClient
        mHttpClient = sHttpClientSingleton.clone();
        // mConfig is read on every request to pick the normal, upload or download timeout profile.
        mConfig = config;
    }

    @Override
    public void setSslVerification(boolean verification) {
        // Changes only this instance's client; clones taken by later calls inherit the change,
        // while the shared singleton and other instances keep their setting.
        this.setSslVerification(mHttpClient, verification);
    }

    @Override
    public <T> void get(String url, RequestParameter requestParameter, final HttpCallback<T> httpCallback) {
        // RequestParameter resolves to the List<String> overload, so it is read as alternating
        // keys and values that are appended to the URL query string.
        final Request request = this.createRequest(HttpMethod.GET, url, requestParameter);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        // Normal profile: index 0 is connect, 1 is read, 2 is write, all in milliseconds.
        int[] timeouts = mConfig.normalTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        this.callAsynchronousWithResponseProgress(httpClient, request, httpCallback);
    }

    @Override
    public <T> void post(String url, RequestParameter requestParameter, final HttpCallback<T> httpCallback) {
        // For POST the same alternating key/value list becomes an
        // application/x-www-form-urlencoded body and the URL is sent as parsed.
        final Request request = this.createRequest(HttpMethod.POST, url, requestParameter);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.normalTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        this.callAsynchronousWithResponseProgress(httpClient, request, httpCallback);
    }

    @Override
    public <T> T post(TType<T> responseTType, String url, RequestParameter requestParameter) {
        // Blocking variant: callSynchronize throws HttpException on transport failure or a non-2xx
        // status, so only a successful body reaches JSON mapping.
        final Request request = this.createRequest(HttpMethod.POST, url, requestParameter);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.normalTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        Response response = this.callSynchronize(httpClient, request);
        // responseToJson consumes the whole body with string(), which also closes it, so nothing
        // is left open here.
        return this.responseToJson(response, responseTType);
    }

    @Override
    public <T> T get(TType<T> responseTType, String url, RequestParameter requestParameter) {
        // Blocking GET with list parameters; error handling matches the blocking POST above.
        final Request request = this.createRequest(HttpMethod.GET, url, requestParameter);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.normalTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        Response response = this.callSynchronize(httpClient, request);
        return this.responseToJson(response, responseTType);
    }

    @Override
    public <T> T post(TType<T> responseTType, String url, byte[] buffer) {
        // The byte[] overload accepts only POST and sends the bytes unchanged as an
        // application/octet-stream body.
        final Request request = this.createRequest(HttpMethod.POST, url, buffer);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.normalTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        Response response = this.callSynchronize(httpClient, request);
        return this.responseToJson(response, responseTType);
    }

    @Override
    public <T> void post(String url, byte[] buffer, final HttpCallback<T> httpCallback) {
        // Asynchronous raw-bytes POST; progress of reading the response body is forwarded to
        // httpCallback.onProgress.
        final Request request = this.createRequest(HttpMethod.POST, url, buffer);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.normalTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        this.callAsynchronousWithResponseProgress(httpClient, request, httpCallback);
    }

    @Override
    public <T> T get(TType<T> responseTType, String url, Map<String, String> parameterMap) {
        // Map entries become query parameters; entries with an empty key or a null value are
        // dropped, and their order follows the map's iteration order.
        final Request request = this.createRequest(HttpMethod.GET, url, parameterMap);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.normalTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        Response response = this.callSynchronize(httpClient, request);
        return this.responseToJson(response, responseTType);
    }

    @Override
    public String get(String url, Map<String, String> parameterMap) {
        // Returns the raw body text without JSON mapping; a non-2xx status never reaches
        // responseToString because callSynchronize throws first.
        final Request request = this.createRequest(HttpMethod.GET, url, parameterMap);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.normalTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        final Response response = this.callSynchronize(httpClient, request);
        return this.responseToString(response);
    }

    @Override
    public <T> T post(TType<T> responseTType, String url, Map<String, String> parameterMap) {
        // Map entries become a form-encoded body using the same skipping rules as
        // createFormBuilder(Map).
        final Request request = this.createRequest(HttpMethod.POST, url, parameterMap);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.normalTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        Response response = this.callSynchronize(httpClient, request);
        return this.responseToJson(response, responseTType);
    }

    @Override
    public String post(String url, Map<String, String> parameterMap) {
        // String-returning form POST; the caller gets the body text of a 2xx response or an
        // HttpException.
        final Request request = this.createRequest(HttpMethod.POST, url, parameterMap);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.normalTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        Response response = this.callSynchronize(httpClient, request);
        return this.responseToString(response);
    }

    @Override
    public <T> void get(String url, Map<String, String> parameterMap, final HttpCallback<T> httpCallback) {
        // Asynchronous GET with map parameters; results are JSON-mapped with the callback's TType.
        final Request request = this.createRequest(HttpMethod.GET, url, parameterMap);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.normalTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        this.callAsynchronousWithResponseProgress(httpClient, request, httpCallback);
    }

    @Override
    public <T> void post(String url, Map<String, String> parameterMap, final HttpCallback<T> httpCallback) {
        // Asynchronous form POST with map parameters; response progress and results go to
        // httpCallback.
        final Request request = this.createRequest(HttpMethod.POST, url, parameterMap);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.normalTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        this.callAsynchronousWithResponseProgress(httpClient, request, httpCallback);
    }

    @Override
    public <T> T upload(TType<T> responseTType, String url, Map<String, String> parameterMap, UploadFile[] uploadFiles) {
        // Upload requests are multipart form POSTs built by createRequestWithProgressListener with
        // no listener.
        final Request request = this.createRequest(url, parameterMap, uploadFiles);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        // Upload profile, with the same index meaning as the normal profile.
        int[] timeouts = mConfig.uploadTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        Response response = this.callSynchronize(httpClient, request);
        return this.responseToJson(response, responseTType);
    }

    @Override
    public String upload(String url, RequestParameter parameterList, UploadFile[] uploadFiles) {
        // The RequestParameter list is collapsed into a map by createMap first, so a repeated key
        // keeps only its last value.
        final Request request = this.createRequest(url, parameterList, uploadFiles);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.uploadTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        final Response response = this.callSynchronize(httpClient, request);
        return this.responseToString(response);
    }

    @Override
    public String upload(String url, Map<String, String> parameterMap, UploadFile[] uploadFiles) {
        // String-returning map upload; the body text of a 2xx response is returned.
        final Request request = this.createRequest(url, parameterMap, uploadFiles);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.uploadTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        final Response response = this.callSynchronize(httpClient, request);
        return this.responseToString(response);
    }

    @Override
    public <T> void upload(String url, Map<String, String> parameterMap, UploadFile[] uploadFiles, final HttpCallback<T> httpCallback) {
        // Progress here is for the request body being sent, not the response: the multipart body
        // is wrapped with this listener, and the call goes through callAsynchronous, which adds no
        // response-progress interceptor.
        final Request request = this.createRequestWithProgressListener(url, parameterMap, uploadFiles, new ProgressListener() {

            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
                // Forwards upload progress from the wrapped body straight to httpCallback.
                httpCallback.onProgress(currentBytes, contentLength, done);
            }

        });

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.uploadTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        this.callAsynchronous(httpClient, request, httpCallback);
    }

    @Override
    public String download(String url, String absolutePath, boolean overwrite) {
        // check if file already exists
        String result = null;
        // An existing file with overwrite false short-circuits to a null result before any network
        // traffic.
        File file = new File(absolutePath);
        if (file.exists() && overwrite == false) {
            return result;
        }

        // create request
        final Request request = this.createRequest(HttpMethod.GET, url, (List<String>) null);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        // Download profile, indexed like the normal profile.
        int[] timeouts = mConfig.downloadTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        Response response = this.callSynchronize(httpClient, request);
        // download and copy
        InputStream is = null;
        // The body is streamed to disk by copy; any failure is rethrown as HttpException carrying
        // the HTTP status, and the input stream is closed in every case.
        try {
            is = response.body().byteStream();
            this.copy(is, absolutePath, overwrite);
        } catch (Exception e) {
            throw new HttpException(response.code(), "http response failed: " + response, e);
        } finally {
            Utils.closeQuietly(is);
        }

        // result
        result = file.getAbsolutePath();
        // On success the absolute path of the written file is returned; null means the file
        // already existed and overwrite was false.
        return result;
    }

    @Override
    public void download(String url, final String absolutePath, final boolean overwrite, final HttpCallback<String> httpCallback) {
        // check if file already exists
        final File file = new File(absolutePath);
        // The asynchronous form reports an existing file as onFailure with code -1 and a null
        // exception, instead of returning null.
        if (file.exists() && overwrite == false) {
            httpCallback.onFailure(-1, "file already exists", null);
            return;
        }

        // create request
        final Request request = this.createRequest(HttpMethod.GET, url, (List<String>) null);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        // Download timeouts apply before the progress interceptor is added, so the wrapped client
        // keeps them.
        int[] timeouts = mConfig.downloadTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // set http progress response listener
        httpClient = ProgressHelper.addProgressResponseListener(httpClient, new ProgressListener() {

            // Forwards response bytes read so far to the caller's callback as the body is consumed
            // by copy.
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
                httpCallback.onProgress(currentBytes, contentLength, done);
            }

        });

        // call
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException exception) {
                // Code -1 marks that no HTTP response was received, such as on connection, DNS or
                // timeout errors.
                httpCallback.onFailure(-1, "http request failed: " + request, exception);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                // For a non-2xx status the body is closed unread and the status code goes to
                // onFailure.
                if (response.isSuccessful() == false) {
                    Utils.closeQuietly(response.body());
                    httpCallback.onFailure(response.code(), "http response failed: " + response, null);
                } else {
                    // download and copy
                    InputStream is = null;
                    // A write failure is reported with the real status code and the exception; the
                    // return skips onSuccess.
                    try {
                        is = response.body().byteStream();
                        OkHttpRequestImpl.this.copy(is, absolutePath, overwrite);
                    } catch (Exception e) {
                        httpCallback.onFailure(response.code(), "http response failed: " + response, e);
                        return;
                    } finally {
                        // Closing the body stream in finally releases the connection whether copy
                        // succeeded or not.
                        Utils.closeQuietly(is);
                    }

                    // success
                    httpCallback.onSuccess(response.code(), file.getAbsolutePath());
                }
            }
        });
    }

    @Override
    public InputStream getStream(String url, Map<String, String> parameterMap) {
        // Blocking stream GET; a non-2xx status has already been thrown by callSynchronize.
        final Request request = this.createRequest(HttpMethod.GET, url, parameterMap);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.downloadTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // call
        Response response = this.callSynchronize(httpClient, request);

        // response
        try {
            // The returned stream holds the open response, so the caller must close it to release
            // the connection.
            return response.body().byteStream();
        } catch (Exception e) {
            throw new HttpException(response.code(), "http response failed: " + response, e);
        }
    }

    @Override
    public void getStream(String url, Map<String, String> parameterMap, final StreamCallback streamCallback) {
        // Asynchronous stream GET with response progress; unlike the JSON variants the body is not
        // read here.
        final Request request = this.createRequest(HttpMethod.GET, url, parameterMap);

        // client
        OkHttpClient httpClient = mHttpClient.clone();
        int[] timeouts = mConfig.downloadTimeoutMs();
        httpClient.setConnectTimeout(timeouts[0], TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(timeouts[1], TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(timeouts[2], TimeUnit.MILLISECONDS);

        // set http progress response listener
        httpClient = ProgressHelper.addProgressResponseListener(httpClient, new ProgressListener() {

            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
                streamCallback.onProgress(currentBytes, contentLength, done);
            }

        });

        // call
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException exception) {
                streamCallback.onFailure(-1, "http request failed: " + request, exception);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                // A non-2xx body is closed unread before onFailure, so the callback never receives
                // a stream for it.
                if (response.isSuccessful() == false) {
                    Utils.closeQuietly(response.body());
                    streamCallback.onFailure(response.code(), "http response failed: " + response, null);
                } else {
                    // On success the open body stream is handed to streamCallback, which then owns
                    // it and must close it.
                    streamCallback.onSuccess(response.code(), response.body().byteStream());
                }
            }
        });
    }

    /**
     * init httpClient to singleton type.
     */
    private synchronized void initHttpClientSingleton(Config config) {
        // Rechecks null so a client that already exists is not replaced.
        if (sHttpClientSingleton == null) {
            OkHttpClient httpClient = new OkHttpClient();

            // set timeouts
            int[] timeoutArray = config.normalTimeoutMs();
            // Base timeouts come from the normal profile; every public method overrides them on
            // its own clone anyway.
            httpClient.setConnectTimeout(timeoutArray[0], TimeUnit.MILLISECONDS);
            httpClient.setReadTimeout(timeoutArray[1], TimeUnit.MILLISECONDS);
            httpClient.setWriteTimeout(timeoutArray[2], TimeUnit.MILLISECONDS);

            // set ssl verification if disabled
            if (config.enableSSLVerification() == false) {
                this.setSslVerification(httpClient, false);
            }

            // set dns
            httpClient.setDns(new Dns() {

                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    if (hostname == null) {
                        throw new UnknownHostException("hostname == null");
                    }

                    long startNanoTime = System.nanoTime();
                    List<InetAddress> list = Arrays.asList(InetAddress.getAllByName(hostname));
                    long endNanoTime = System.nanoTime();
                    // Elapsed nanoseconds are converted to whole milliseconds by truncation:
                    // 3,000,999,999 ns becomes 3000 ms, which does not pass the > 3000 test, while
                    // 3,001,000,000 ns does.
                    long timeSpanMs = TimeUnit.NANOSECONDS.toMillis(endNanoTime - startNanoTime);
                    if (timeSpanMs > 3000) {
                        ContextHolder.getApplicationContext();
                    }

                    // Returns every address getAllByName resolved, in its order, so OkHttp can try
                    // them in turn.
                    return list;
                }
            });

            // set singleton
            sHttpClientSingleton = httpClient;

            // set cache
            File cacheDir = config.cacheDir();
            // Caching needs both the enable flag and a directory; a null cacheDir leaves caching
            // off even when enabled.
            if (config.enableCache() && cacheDir != null) {
                Cache cache = new Cache(cacheDir, config.cacheMaxSize());
                sHttpClientSingleton.setCache(cache);
            }
        }
    }

    private void setSslVerification(OkHttpClient httpClient, boolean sslVerification) {
        // true clears the custom socket factory and verifier; with null values OkHttp uses its
        // default socket factory and hostname verifier.
        if (sslVerification) {
            // trust default
            httpClient.setSslSocketFactory(null);
            httpClient.setHostnameVerifier(null);
        } else {
            // platform default trust and hostname verification
            try {
                // Installs a TLS context whose only trust manager is sPlatformTrustManager,
                // together with sPlatformHostnameVerifier. Any setup failure is reported as an
                // HttpException with code -1.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered, and a null SecureRandom
                // uses the platform's default source.
                sslContext.init(null, new TrustManager[] { sPlatformTrustManager }, null);
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                httpClient.setSslSocketFactory(sslSocketFactory);
                // Hostname checks then go through sPlatformHostnameVerifier, which delegates to
                // the JDK default on each handshake.
                httpClient.setHostnameVerifier(sPlatformHostnameVerifier);
            } catch (Exception e) {
                throw new HttpException(-1, "disable ssl verification failed", e);
            }
        }

    }

    /**
     * copy the input stream to local storage.
     */
    private boolean copy(InputStream inputStream, String absolutePath, boolean overwrite) throws FileNotFoundException, IOException {
        // Returns false without touching the file when it exists and overwrite is false; otherwise
        // the whole stream is written and true is returned.
        File file = new File(absolutePath);
        if (file.exists() && overwrite == false) {
            return false;
        }

        boolean result = true;
        // The append flag is false, so an existing file is truncated and a shorter new body leaves
        // no stale trailing bytes from the old one.
        FileOutputStream outputStream = new FileOutputStream(absolutePath, false);

        try {
            int len = 0;
            // Copies in 255-byte chunks: a 1000-byte body written with full reads takes four
            // writes of 255, 255, 255 and 235 bytes.
            byte buffer[] = new byte[255];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            // The output file is closed even when reading or writing throws; the input stream is
            // left for the caller to close.
            Utils.closeQuietly(outputStream);
        }

        return result;
    }

    private HttpUrl concatUrlAndQueryStrings(HttpUrl url, List<String> queryStringList) {
        // A null or empty list returns the URL unchanged, which the download methods rely on by
        // passing a null list.
        if (queryStringList == null || queryStringList.size() == 0) {
            return url;
        }

        // url and query string(i.e., parameters)
        HttpUrl.Builder urlBuilder = url.newBuilder();
        // Elements are read as key, value pairs, so an odd-length list drops its last element:
        // ["a","1","b"] gives pairCount 1 and only a=1.
        int pairCount = queryStringList.size() / 2;
        for (int i = 0; i < pairCount; ++i) {
            String key = queryStringList.get(i * 2);
            String value = queryStringList.get(i * 2 + 1);
            // Pairs with an empty key or a null value are skipped, while an empty-string value is
            // kept as "key=".
            if (!TextUtils.isEmpty(key) && value != null) {
                // addQueryParameter encodes and appends, so query parameters already in url stay
                // and a repeated key appears more than once.
                urlBuilder.addQueryParameter(key, value);
            }
        }

        return urlBuilder.build();
    }

    /**
     * Checks run in order: null method, empty url, unparsable url, then non-POST. The first three
     * throw IllegalArgumentException, the last UnsupportedOperationException.
     */
    private Request createRequest(HttpMethod httpMethod, String url, byte[] bytes) {
        if (httpMethod == null) {
            throw new IllegalArgumentException("method cannot be null");
        }

        // parse url
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url cannot be null or empty");
        }

        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL,
        // which is turned into an exception here.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("url invalid: " + url);
        }

        Request.Builder requestBuilder = new Request.Builder();
        if (HttpMethod.POST.equals(httpMethod) == false) {
            throw new UnsupportedOperationException();
        }

        com.squareup.okhttp.RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
        requestBuilder.url(httpUrl).post(body);
        return requestBuilder.build();
    }

    /**
     * List-parameter builder used for RequestParameter calls and, with a null list, for downloads;
     * a null list gives an empty form or an unchanged URL.
     */
    private Request createRequest(HttpMethod httpMethod, String url, List<String> parameterList) {
        if (httpMethod == null) {
            throw new IllegalArgumentException("method cannot be null");
        }

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url cannot be null or empty");
        }

        // parse url
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("url invalid: " + url);
        }

        Request.Builder requestBuilder = new Request.Builder();

        // url and parameters
        if (HttpMethod.POST.equals(httpMethod)) {
            // POST: parameters go into a form body in list order, and a repeated key becomes
            // several fields.
            FormEncodingBuilder builder = this.createFormBuilder(parameterList);
            requestBuilder = requestBuilder.url(httpUrl).post(builder.build());
        } else if (HttpMethod.GET.equals(httpMethod)) {
            // GET: parameters are appended to the query string and the request has no body.
            requestBuilder = requestBuilder.url(this.concatUrlAndQueryStrings(httpUrl, parameterList)).get();
        } else {
            // Any other HttpMethod value is rejected after the URL checks have passed.
            throw new UnsupportedOperationException();
        }

        return requestBuilder.build();
    }

    /**
     * Map counterpart of the list builder, with the same validation order and the same POST/GET
     * split.
     */
    private Request createRequest(HttpMethod httpMethod, String url, Map<String, String> parameterMap) {
        if (httpMethod == null) {
            throw new IllegalArgumentException("method cannot be null");
        }

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url cannot be null or empty");
        }

        // parse url
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("url invalid: " + url);
        }

        Request.Builder requestBuilder = new Request.Builder();

        // url and parameters
        if (HttpMethod.POST.equals(httpMethod)) {
            FormEncodingBuilder builder = this.createFormBuilder(parameterMap);
            requestBuilder = requestBuilder.url(httpUrl).post(builder.build());
        } else if (HttpMethod.GET.equals(httpMethod)) {
            requestBuilder = requestBuilder.url(this.concatUrlAndQueryStrings(httpUrl, parameterMap)).get();
        } else {
            throw new UnsupportedOperationException();
        }

        return requestBuilder.build();
    }

    private Request createRequest(String url, Map<String, String> parameterMap, UploadFile[] uploadFiles) {
        // No listener, so the multipart body is sent unwrapped.
        return this.createRequestWithProgressListener(url, parameterMap, uploadFiles, null);
    }

    private Request createRequest(String url, RequestParameter parameterList, UploadFile[] uploadFiles) {
        // RequestParameter is flattened through createMap before the multipart body is built.
        return this.createRequestWithProgressListener(url, this.createMap(parameterList), uploadFiles, null);
    }

    /**
     * Builds a multipart/form-data POST in which map entries become text parts and each UploadFile
     * becomes a file part after them. uploadFiles must not be null, because the for-each
     * dereferences it, but it may be empty.
     */
    private Request createRequestWithProgressListener(String url, Map<String, String> parameterMap, UploadFile[] uploadFiles, ProgressListener progressListener) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url cannot be null or empty");
        }

        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("url invalid: " + url);
        }

        MultipartBuilder multipartBody = new MultipartBuilder().type(MultipartBuilder.FORM);
        Request.Builder builder;

        // assemble multipart body
        if (parameterMap != null && parameterMap.size() != 0) {
            Set<String> keySet = parameterMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = parameterMap.get(key);

                // Text parts skip entries with an empty key or a null value, the same rule as the
                // form and query builders.
                if (!TextUtils.isEmpty(key) && value != null) {
                    multipartBody.addFormDataPart(key, value);
                }
            }
        }

        // add upload files to multipart body
        for (UploadFile uploadFile : uploadFiles) {
            // Each file is sent as application/octet-stream whatever its real type, and its
            // contents are read when OkHttp writes the body.
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile.getFile());
            // The part name is UploadFile.getName() when set, otherwise the file's own name, and
            // the filename attribute is always the file's name. For example, a null name with file
            // a.jpg gives part name "a.jpg" and filename "a.jpg".
            multipartBody.addFormDataPart(uploadFile.getName() == null ? uploadFile.getFile().getName() : uploadFile.getName(), uploadFile.getFile().getName(), fileBody);
        }

        // assemble multipart body into Request builder
        builder = new Request.Builder();
        Request request;
        // With a listener the finished multipart body is wrapped by ProgressHelper, so progress
        // counts the bytes of the whole encoded body.
        if (progressListener == null) {
            request = builder.url(httpUrl).post(multipartBody.build()).build();
        } else {
            RequestBody requestBody = ProgressHelper.addProgressRequestListener(multipartBody.build(), progressListener);
            request = builder.url(httpUrl).post(requestBody).build();
        }

        return request;
    }

    /**
     * Turns an alternating key/value list into a new HashMap, never null, dropping an odd trailing
     * element and pairs with an empty key or null value. A later duplicate key overwrites an
     * earlier one, so ["k","1","k","2"] yields {k=2}.
     */
    private Map<String, String> createMap(List<String> parameters) {
        Map<String, String> map = new HashMap<String, String>();
        if (parameters == null || parameters.size() == 0) {
            return map;
        }

        int pairCount = parameters.size() / 2;
        for (int i = 0; i < pairCount; ++i) {
            String key = parameters.get(i * 2);
            String value = parameters.get(i * 2 + 1);
            if (!TextUtils.isEmpty(key) && value != null) {
                map.put(key, value);
            }
        }

        return map;
    }

    /**
     * Form builder from a key/value list, keeping list order; a null or empty list yields an empty
     * form.
     */
    private FormEncodingBuilder createFormBuilder(List<String> parameterList) {
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        if (parameterList == null || parameterList.size() == 0) {
            return formBuilder;
        }

        int pairCount = parameterList.size() / 2;
        for (int i = 0; i < pairCount; ++i) {
            String key = parameterList.get(i * 2);
            String value = parameterList.get(i * 2 + 1);
            if (!TextUtils.isEmpty(key) && value != null) {
                formBuilder.add(key, value);
            }
        }

        return formBuilder;
    }

    /**
     * Form builder from a map; field order follows the map's iteration order, and a null or empty
     * map yields an empty form.
     */
    private FormEncodingBuilder createFormBuilder(Map<String, String> parameterMap) {
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        if (parameterMap == null || parameterMap.size() == 0) {
            return formBuilder;
        }

        Set<String> keySet = parameterMap.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = parameterMap.get(key);

            if (!TextUtils.isEmpty(key) && value != null) {
                formBuilder.add(key, value);
            }
        }

        return formBuilder;
    }

    /**
     * Map counterpart of the list query builder, with the same skipping rules and order taken from
     * the map's iteration.
     */
    private HttpUrl concatUrlAndQueryStrings(HttpUrl url, Map<String, String> queryStringMap) {
        if (queryStringMap == null || queryStringMap.size() == 0) {
            return url;
        }

        // url and query string(i.e., parameters)
        HttpUrl.Builder urlBuilder = url.newBuilder();
        Set<String> keySet = queryStringMap.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = queryStringMap.get(key);

            if (!TextUtils.isEmpty(key) && value != null) {
                urlBuilder.addQueryParameter(key, value);
            }
        }

        return urlBuilder.build();
    }

    /**
     * Runs the call on the current thread and returns only 2xx responses whose bodies are still
     * open, which the caller must consume or close.
     */
    private Response callSynchronize(OkHttpClient httpClient, Request request) {
        Response response;

        // do execute
        try {
            response = httpClient.newCall(request).execute();
        } catch (Exception e) {
            // Any exception from execute, such as an IOException on timeout, is wrapped without a
            // status code.
            throw new HttpException("http request failed: " + request, e);
        }

        if (response.isSuccessful() == false) {
            // The body is closed before throwing so the connection is released; the message
            // includes the response's description.
            Utils.closeQuietly(response.body());
            throw new HttpException(response.code(), "http response failed: " + response);
        }

        return response;
    }

    /**
     * Same as the TType variant below, but maps to a plain Class.
     */
    private <T> T responseToJson(Response response, Class<T> responseClass) {
        try {
            String content = response.body().string();
            return Utils.fromJson(content, responseClass);
        } catch (Exception e) {
            throw new HttpException("http response failed: " + response, e);
        }
    }

    /**
     * Reads the whole body as a string (which closes it) and maps it with Utils.fromJson using the
     * TType's type; read or parse failures become HttpException.
     */
    private <T> T responseToJson(Response response, TType<T> responseTType) {
        try {
            String content = response.body().string();
            return Utils.fromJson(content, responseTType.getTType());
        } catch (Exception e) {
            throw new HttpException("http response failed: " + response, e);
        }
    }

    /**
     * Reads the whole body as a string, which closes it; an I/O failure becomes HttpException
     * without a status code.
     */
    private String responseToString(Response response) {
        try {
            return response.body().string();
        } catch (Exception e) {
            throw new HttpException("http response failed: " + response, e);
        }
    }

    /**
     * Enqueues without a response-progress interceptor; used by the asynchronous upload, whose
     * progress comes from the request body.
     */
    private <T> void callAsynchronous(OkHttpClient httpClient, Request request, final HttpCallback<T> httpCallback) {
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException exception) {
                httpCallback.onFailure(-1, "http request failed: " + request, exception);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful() == false) {
                    Utils.closeQuietly(response.body());
                    httpCallback.onFailure(response.code(), "http response failed: " + response, null);
                } else {
                    // On success the body is read fully and mapped with the type supplied by the
                    // callback's getTType.
                    String content = response.body().string();
                    T responseObject = Utils.fromJson(content, httpCallback.getTType());
                    httpCallback.onSuccess(response.code(), responseObject);
                }
            }
        });
    }

    /**
     * Adds a response-progress interceptor before enqueueing; the reassignment only replaces the
     * local reference, not mHttpClient.
     */
    private <T> void callAsynchronousWithResponseProgress(OkHttpClient httpClient, Request request, final HttpCallback<T> httpCallback) {
        // set http progress response listener
        httpClient = ProgressHelper.addProgressResponseListener(httpClient, new ProgressListener() {

            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
                httpCallback.onProgress(currentBytes, contentLength, done);
            }

        });

        // call
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException exception) {
                httpCallback.onFailure(-1, "http request failed: " + request, exception);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                // A non-2xx body is closed unread and only the status code and description reach
                // onFailure.
                if (response.isSuccessful() == false) {
                    Utils.closeQuietly(response.body());
                    httpCallback.onFailure(response.code(), "http response failed: " + response, null);
                } else {
                    // A successful body is read completely into memory before JSON mapping, so
                    // progress finishes before onSuccess runs.
                    String content = response.body().string();
                    T responseObject = Utils.fromJson(content, httpCallback.getTType());
                    httpCallback.onSuccess(response.code(), responseObject);
                }
            }
        });
    }

}
