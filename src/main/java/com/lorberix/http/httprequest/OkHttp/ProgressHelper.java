/*
 * Counts the bytes of an HTTP transfer as they pass and reports each step to a listener. Downloads
 * are counted by an interceptor on a cloned client, which swaps every response body for a wrapper
 * whose source tallies reads. Uploads are counted by a wrapping request body whose sink tallies
 * writes. Both hand the wrapped body's own type and length through unchanged, so the request and
 * response headers stay the same. A null listener is allowed; the bytes still flow but nothing is
 * reported.
 */
package com.lorberix.http.httprequest.OkHttp;

import com.lorberix.http.httprequest.ProgressListener;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * Wraps OkHttp 2 clients and bodies so that the bytes read or written are reported to a
 * ProgressListener as onProgress(bytes so far, content length or -1, done).
 */
public class ProgressHelper {

    /**
     * Returns a clone of client with a network interceptor that wraps each response body. The
     * client passed in is left unchanged.
     */
    public static OkHttpClient addProgressResponseListener(OkHttpClient client, final ProgressListener progressListener) {
        // Interceptors are added to the clone's list, so other users of the original client see no
        // progress wrapping.
        OkHttpClient clone = client.clone();
        clone.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // As a network interceptor it runs for each network response, so a redirect or
                // retry gets its own wrapper and its own count from 0.
                Response originalResponse = chain.proceed(chain.request());
                // A response without a body is passed on untouched; there is nothing to count.
                if (originalResponse.body() == null) {
                    return originalResponse;
                }
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            }
        });
        return clone;
    }

    /**
     * Returns a body that writes requestBody and reports the bytes written so far.
     */
    public static RequestBody addProgressRequestListener(RequestBody requestBody, ProgressListener progressListener) {
        return new ProgressRequestBody(requestBody, progressListener);
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody mResponseBody;
        private final ProgressListener mProgressListener;
        /**
         * Created on the first source() call and reused, so the counter survives repeated calls.
         */
        private BufferedSource mBufferedSource;

        ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            mResponseBody = responseBody;
            mProgressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return mResponseBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mResponseBody.contentLength();
        }

        @Override
        public BufferedSource source() throws IOException {
            // One wrapped source per body, so every read goes through the same counter.
            if (mBufferedSource == null) {
                mBufferedSource = Okio.buffer(source(mResponseBody.source()));
            }
            return mBufferedSource;
        }

        @Override
        public void close() throws IOException {
            mResponseBody.close();
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // The delegate returns the number of bytes moved, or -1 once the body is
                    // exhausted.
                    long bytesRead = super.read(sink, byteCount);
                    // -1 marks the end of the body, which is reported as done.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    if (mProgressListener != null) {
                        // The length is asked for on every read and may be -1 when the server gave
                        // none, so listeners must not divide by it blindly.
                        mProgressListener.onProgress(totalBytesRead, mResponseBody.contentLength(), bytesRead == -1);
                    }
                    return bytesRead;
                }
            };
        }
    }

    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody mRequestBody;
        private final ProgressListener mProgressListener;

        ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
            mRequestBody = requestBody;
            mProgressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return mRequestBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            // The same length is handed to the counting sink, so done fires only when the full
            // declared size has been written.
            return mRequestBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // A fresh counter for every write, so a retried request starts again from 0.
            BufferedSink bufferedSink = Okio.buffer(sink(sink, mRequestBody.contentLength()));
            // The wrapped body writes into the buffered sink, which hands bytes to the counting
            // sink in chunks.
            mRequestBody.writeTo(bufferedSink);
            // Without this flush the last buffered bytes would stay unwritten and unreported when
            // writeTo returns.
            bufferedSink.flush();
        }

        private Sink sink(Sink sink, final long totalLength) {
            return new ForwardingSink(sink) {
                long bytesWritten = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // Counted only after the delegate write returns, so a write that throws adds
                    // nothing to the total.
                    bytesWritten += byteCount;
                    // With an unknown length (-1) done is never reported.
                    if (mProgressListener != null) {
                        // With a length of 1000 and writes of 512 and 488, the second call reports
                        // (1000, 1000, true).
                        mProgressListener.onProgress(bytesWritten, totalLength, bytesWritten == totalLength);
                    }
                }
            };
        }
    }
}
