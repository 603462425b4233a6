/*
 * Sends one blocking request through HttpURLConnection and returns a HttpCallResult for the I/O
 * failures it catches. The shorter overloads default to POST, the first with no token. The full
 * method builds the URL or form body, sets timeouts and headers, reads the whole answer body, and
 * maps timeouts and I/O failures to status codes. Because it waits for the full response, it must
 * run off the Android main thread, for example through YLThreadManager.
 */
package com.fenmevel.core.network;

import android.text.TextUtils;

import com.fenmevel.core.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Blocking HTTP for the services. GET appends the form as the query, POST sends it as a
 * form body; a non-empty token travels in the "token" header. Nothing is thrown: the HTTP status
 * comes back as state (408 on timeout, -1 when no answer came).
 */
public class HttpUtility {

    public enum HttpMethod {
        GET, POST
    }

    /**
     * Milliseconds: 10 s to connect and 15 s per read. The read timeout applies to each read, not
     * to the whole body.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    public HttpCallResult callHttpRequestAndResponse(String url, String params) {
        return callHttpRequestAndResponse(url, params, null, HttpMethod.POST);
    }

    public HttpCallResult callHttpRequestAndResponse(String url, String params, String token) {
        return callHttpRequestAndResponse(url, params, token, HttpMethod.POST);
    }

    public HttpCallResult callHttpRequestAndResponse(String url, String params, String token, HttpMethod method) {
        HttpURLConnection connection = null;
        try {
            boolean get = method == HttpMethod.GET;
            if (get && !TextUtils.isEmpty(params)) {
                // GET keeps any existing query: "a?x=1" with "y=2" gives "a?x=1&y=2", and "a"
                // gives "a?y=2". params must already be encoded, as YJHttpUtils produces them.
                url = url + (url.contains("?") ? "&" : "?") + params;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(get ? "GET" : "POST");
            if (!TextUtils.isEmpty(token)) {
                connection.setRequestProperty("token", token);
            }
            if (!get) {
                // A null POST form is sent as an empty body. The fixed length is the UTF-8 byte
                // count, not the character count, and lets the bytes stream without buffering.
                byte[] body = (params == null ? "" : params).getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // Statuses of 400 and above are read from the error stream, which can be null and then
            // gives an empty body; the code is returned either way.
            int state = connection.getResponseCode();
            InputStream in = state >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpCallResult(state, readText(in));
        } catch (SocketTimeoutException e) {
            LogUtil.e("http timeout: " + url);
            return new HttpCallResult(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
        } catch (IOException e) {
            LogUtil.e("http failed: " + url + " " + e);
            return new HttpCallResult(-1, "");
        } finally {
            // The connection is released on every path, including the returns in the catch blocks.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads to the end in 4 KB chunks and decodes the bytes as UTF-8; a null stream gives "".
     */
    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
