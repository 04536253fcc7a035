/*
 * Receives asynchronous results, capturing the result type through TType; progress updates are
 * ignored unless onProgress is overridden.
 */
package com.lorberix.http.httprequest;

public abstract class HttpCallback<T> extends TType<T> implements ProgressListener {

    public abstract void onSuccess(int httpStatusCode, T data);

    public abstract void onFailure(int httpStatusCode, String msg, Throwable e);

    @Override
    public void onProgress(long count, long total, boolean done) {
    }
}
