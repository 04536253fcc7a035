/*
 * Unchecked exception for failed HTTP calls that may carry the response status. The constructors
 * without a code leave it at -1, so callers can tell a missing status from a real one.
 */
package com.lorberix.http.httprequest;

public class HttpException extends RuntimeException {

    private int mHttpStatusCode = -1;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(int httpCode, String message) {
        super(message);
        mHttpStatusCode = httpCode;
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpException(int httpCode, String message, Throwable cause) {
        super(message, cause);
        mHttpStatusCode = httpCode;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }
}
