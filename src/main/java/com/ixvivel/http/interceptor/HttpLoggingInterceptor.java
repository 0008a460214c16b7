/*
 * Logs each OkHttp exchange when the level is BODY. One entry is written for the outgoing request
 * before it proceeds, and one for the answer or the I/O failure afterwards. At NONE the request
 * passes straight through with no logging or buffering. The response handed back is the chain's
 * own, and its body is only peeked, so it stays readable.
 */
package com.ixvivel.http.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request and response to logcat under the given tag. At BODY level this is the
 * method, URL, headers, form fields, status, time taken and text bodies; other bodies (files,
 * images, multipart uploads) are only named by type and length.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BODY
    }

    private final String tag;
    /**
     * Volatile, so a level set on one thread is seen by requests running on other threads.
     */
    private volatile Level printLevel = Level.NONE;

    public HttpLoggingInterceptor(String tag) {
        this.tag = tag;
    }

    public void setPrintLevel(Level level) {
        this.printLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("--> ").append(request.method()).append(' ').append(request.url()).append('\n');
        sb.append(request.headers());
        if (request.body() instanceof FormBody) {
            // FormBody holds its fields in memory, so writing it to a scratch buffer leaves it
            // intact for the real send. The log shows the encoded form, e.g. a=1&b=2.
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            sb.append(buffer.readUtf8()).append('\n');
        } else if (request.body() != null) {
            sb.append("(").append(request.body().contentType()).append(" body)\n");
        }
        Log.d(tag, sb.toString());

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(tag, "<-- HTTP FAILED: " + e);
            throw e;
        }
        // Converts nanoseconds to milliseconds: 250,000,000 ns elapsed logs as 250ms.
        long tookMs = (System.nanoTime() - start) / 1000000;

        sb.setLength(0);
        sb.append("<-- ").append(response.code()).append(' ').append(response.message()).append(' ')
                .append(response.request().url()).append(" (").append(tookMs).append("ms)\n");
        sb.append(response.headers());
        ResponseBody body = response.body();
        if (body != null) {
            MediaType type = body.contentType();
            if (isText(type)) {
                // peekBody copies the bytes into a separate body, so logging does not consume the
                // caller's response body.
                sb.append(response.peekBody(Long.MAX_VALUE).string());
            } else {
                // contentLength is -1 when the length is not known.
                sb.append("(").append(type).append(" body, ").append(body.contentLength()).append(" bytes)");
            }
        }
        Log.d(tag, sb.toString());
        return response;
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        // Only the subtype is lower-cased. For example, application/json; charset=utf-8 has
        // subtype json and counts as text, while a null type counts as binary.
        String subtype = type.subtype().toLowerCase();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("html") || subtype.contains("x-www-form-urlencoded");
    }
}
