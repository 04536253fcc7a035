/*
 * Contract for HTTP clients. Each GET, POST, upload and download comes in a blocking form that
 * returns the result, and in a form that returns nothing and reports through a callback instead.
 * Overloads taking a TType deserialize the body into its captured type, while those without one
 * return the body as a String. Parameters come either as a Map, where each key can appear only
 * once, or as a RequestParameter, which keeps order and allows repeated keys.
 */
package com.lorberix.http.httprequest;

import java.io.InputStream;
import java.util.Map;

public interface HttpRequest {

    /**
     * Synchronous GET, result deserialized into the type captured by {@code type}.
     *
     * @param type
     * @param url
     * @param param
     * @param <T>
     * @return
     */
    public <T> T get(TType<T> type, String url, RequestParameter param);


    public <T> T get(TType<T> type, String url, Map<String, String> params);

    /**
     * Synchronous GET returning the raw response body.
     *
     * @param url
     * @param params
     * @return
     */

    public String get(String url, Map<String, String> params);


    /**
     * The stream variants skip deserialization. The callback form delivers the stream through
     * StreamCallback.onSuccess together with the status code.
     */
    public InputStream getStream(String url, Map<String, String> params);


    public void getStream(String url, Map<String, String> params, StreamCallback callback);


    public <T> T post(TType<T> typeToken, String url, RequestParameter param);


    public <T> T post(TType<T> typeToken, String url, Map<String, String> params);


    /**
     * Sends the byte array as the request body in place of form parameters.
     */
    public <T> T post(TType<T> typeToken, String url, byte[] body);


    public <T> void post(String url, RequestParameter param, HttpCallback<T> callback);


    public <T> void post(String url, Map<String, String> params, HttpCallback<T> callback);


    public <T> void post(String url, byte[] body, HttpCallback<T> callback);


    public <T> void get(String url, RequestParameter param, HttpCallback<T> callback);


    /**
     * Asynchronous GET, the result is delivered to the callback.
     *
     * @param url
     * @param params
     * @param callback
     */
    public <T> void get(String url, Map<String, String> params, HttpCallback<T> callback);




    /**
     * See get(String, Map<String,String>,HttpCallback<T>)
     *
     * @param url
     * @param params
     * @param files
     * @param callback
     */
    public <T> void upload(String url, Map<String, String> params, UploadFile[] files, HttpCallback<T> callback);

    /**
     * The callback will receive the destination file path.
     *
     * @param url
     * @param destFilePath
     * @param appendFile
     * @param callback
     */
    public void download(String url, String destFilePath, boolean appendFile, HttpCallback<String> callback);


    public String post(String url, Map<String, String> params);


    public <T> T upload(TType<T> type, String url, Map<String, String> params, UploadFile[] uploadFiles);

    public String upload(String url, RequestParameter params, UploadFile[] uploadFiles);

    public String upload(String url, Map<String, String> params, UploadFile[] uploadFiles);

    /**
     * Blocking counterpart of the callback download above. It returns a String instead of calling
     * back.
     */
    public String download(String url, String destFilePath, boolean appendFile);

    /**
     * Enables or disables https certificate verification.
     *
     * @param enable
     */
    public void setSslVerification(boolean enable);
}
