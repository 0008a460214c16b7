// Stand-in for OkGo 2.x PostRequest: a POST with a form body, or a multipart body when files are
// among the params (upload progress is reported for multipart).
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.SystemClock;

import com.lzy.okgo.callback.AbsCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder generateRequest(AbsCallback<?> callback, Handler delivery) {
        RequestBody body;
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String value : e.getValue()) {
                    form.add(e.getKey(), value);
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String value : e.getValue()) {
                    multipart.addFormDataPart(e.getKey(), value);
                }
            }
            for (Map.Entry<String, List<File>> e : params.fileParamsMap.entrySet()) {
                for (File file : e.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                    multipart.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(mediaType, file));
                }
            }
            // Only the multipart body is wrapped for upload progress here. OkGo 2.x wraps every
            // request body it uploads, so a plain form POST reports upProgress there too.
            body = new ProgressRequestBody(multipart.build(), callback, delivery);
        }
        return new Request.Builder().url(url).post(body);
    }

    /** Counts the bytes written and posts upProgress to the main thread, at most every 100 ms and once at the end. */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final AbsCallback<?> callback;
        private final Handler delivery;

        ProgressRequestBody(RequestBody delegate, AbsCallback<?> callback, Handler delivery) {
            this.delegate = delegate;
            this.callback = callback;
            this.delivery = delivery;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final long start = SystemClock.elapsedRealtime();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private long lastReport;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastReport >= 100 || written == total) {
                        lastReport = now;
                        final long current = written;
                        final float progress = total > 0 ? current * 1f / total : 0f;
                        long elapsed = Math.max(now - start, 1);
                        // The speed is the average since writeTo began, in bytes per second; for
                        // example, 500000 bytes after 2000 ms gives 250000. OkGo 2.x computes it
                        // from the bytes written since the previous report instead.
                        final long speed = current * 1000 / elapsed;
                        delivery.post(() -> callback.upProgress(current, total, progress, speed));
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
