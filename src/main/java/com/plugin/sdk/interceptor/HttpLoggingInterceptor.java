/*
 * An OkHttp Interceptor that writes each call to a java.util.logging Logger. The print level is
 * read once per call and picks nested steps: the request and response lines first, then the
 * headers, then the bodies. The request body is copied into a buffer and the response body is
 * peeked, so logging reads neither stream itself.
 */
package com.plugin.sdk.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request and its response through java.util.logging under the given tag, as much as
 * the print level asks for. Requests and responses pass through unchanged.
 */
public class HttpLoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Longest response body logged at BODY level.
     */
    private static final long MAX_BODY = 1024 * 1024;

    public enum Level {
        NONE,       // 不打印
        BASIC,      // 请求行与响应行
        HEADERS,    // 另加请求头与响应头
        BODY        // 另加请求体与响应体
    }

    private final Logger logger;
    /**
     * volatile because setPrintLevel may run on another thread than the call; NONE by default, so
     * nothing is logged until a level is set.
     */
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level == null ? Level.NONE : level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level == null ? java.util.logging.Level.INFO : level;
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read once, so a level change during the call cannot mix levels within one request's log.
        Level level = printLevel;
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = level == Level.HEADERS || level == Level.BODY;
        boolean body = level == Level.BODY;

        log("--> " + request.method() + " " + request.url());
        if (headers) {
            log(request.headers().toString());
        }
        RequestBody requestBody = request.body();
        if (body && requestBody != null) {
            // writeTo fills a separate in-memory Buffer, which is then read out as UTF-8 text.
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            log(buffer.readString(UTF8));
        }

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        // Integer division turns nanoseconds into milliseconds: 250,400,000 ns gives 250 ms.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        log("<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + tookMs + "ms)");
        if (headers) {
            log(response.headers().toString());
        }
        if (body && response.body() != null) {
            ResponseBody peek = response.peekBody(MAX_BODY);
            log(peek.string());
        }
        return response;
    }
}
