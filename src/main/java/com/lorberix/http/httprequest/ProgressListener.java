/*
 * Reports progress as a count so far against a total, plus a finished flag.
 */
package com.lorberix.http.httprequest;

public interface ProgressListener {

    public void onProgress(long count, long total, boolean done);
}
