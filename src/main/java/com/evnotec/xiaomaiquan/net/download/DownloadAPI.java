/*
 * Downloads a URL with OkHttp, using a client built from the app's default builder. When a
 * progress listener is given, an interceptor wraps every response body in ProgressResponseBody.
 * That wrapper counts bytes as the caller reads them and reports the running total, the declared
 * length and an end flag. download wraps the blocking call in an Observable, so it runs on
 * whatever scheduler subscribes. The caller owns the emitted Response and must close it.
 */
package com.evnotec.xiaomaiquan.net.download;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.utils.OkHttpClientUtil;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Plain GET of a file with OkHttp. The listener, if any, is told the bytes read while the
 * caller reads the body (on the reading thread).
 */
public class DownloadAPI {

    /**
     * The client is built once per instance, so the listener chosen in the constructor applies to
     * every download made through it.
     */
    private final OkHttpClient mClient;

    public DownloadAPI(@Nullable DownloadProgressListener listener) {
        OkHttpClient.Builder builder = OkHttpClientUtil.createDefaultOkHttpClientBuilder();
        if (listener != null) {
            // The interceptor wraps the body of whatever response comes back from chain.proceed;
            // the bytes are counted later, as the caller reads them.
            builder.addInterceptor(chain -> {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
            });
        }
        mClient = builder.build();
    }

    /**
     * Emits the response of a 2xx reply; any other status is an IOException.
     */
    public Observable<Response> download(String url) {
        return Observable.fromCallable(() -> {
            // execute blocks until the headers arrive. A network failure throws an IOException,
            // which the Observable emits as an error.
            Response response = mClient.newCall(new Request.Builder().url(url).build()).execute();
            // isSuccessful means a code from 200 to 299. Other responses are closed before
            // throwing so their connection is released.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("download fail, http " + response.code() + " " + url);
            }
            return response;
        });
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody mBody;
        private final DownloadProgressListener mListener;
        /**
         * The source is created once and cached, so repeated source() calls share one stream and
         * one byte count.
         */
        private BufferedSource mSource;

        ProgressResponseBody(ResponseBody body, DownloadProgressListener listener) {
            mBody = body;
            mListener = listener;
        }

        @Nullable
        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (mSource == null) {
                mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                    // The running total of bytes read so far across all reads of this body.
                    private long mRead;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // A read of -1 marks the end of the stream and is not added to the total.
                        if (read != -1) {
                            mRead += read;
                        }
                        // Reports on every read, including the final -1. Example: a 20000-byte
                        // body read as 8192, 8192, 3616 and then -1 reports 8192, 16384 and 20000,
                        // then 20000 with done true. contentLength is -1 when the server sends no
                        // length.
                        mListener.update(mRead, mBody.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return mSource;
        }
    }
}
