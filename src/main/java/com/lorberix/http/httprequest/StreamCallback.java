/*
 * Callback for raw stream responses, with progress reporting inherited from ProgressListener.
 */
package com.lorberix.http.httprequest;

import java.io.InputStream;

public interface StreamCallback extends ProgressListener {

    public void onSuccess(int httpStatusCode, InputStream is);

    public void onFailure(int httpStatusCode, String msg, Throwable t);
}
