/*
 * Builds the Retrofit client and RequestAPI proxy that subclasses use for their network calls,
 * picking the base URL from YLManager by a type code. The constructor calls interceptor() for an
 * OkHttp builder carrying a logging interceptor, so the log level is fixed when the model is
 * created. conversionData merges request parameters with an already serialized JSON value into one
 * body string.
 */
package com.plugin.sdk.base;

import com.fenmevel.core.YLManager;
import com.plugin.sdk.commons.RequestAPI;
import com.plugin.sdk.interceptor.HttpLoggingInterceptor;
import com.plugin.sdk.utils.JsonUtil;
import com.plugin.sdk.utils.LogUtil;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class BaseModel {

    private final int SDK_URL = 0;
    private final int PAY_URL = 2;
    private final int LOG_URL = 3;
    protected Retrofit retrofit;
    protected RequestAPI requestAPI;

    public BaseModel(int type) {
        String url;
        // Type 2 selects the pay URL and 3 the report URL; 0 and every other value, including 1,
        // fall to the SDK URL.
        switch (type) {
            case SDK_URL:
            default:
                url = YLManager.getInstance().getSDKUrl();
                break;
            case PAY_URL:
                url = YLManager.getInstance().getPayUrl();
                break;
            case LOG_URL:
                url = YLManager.getInstance().getReportUrl();
                break;
        }
        retrofit = new Retrofit.Builder().baseUrl(url).client(interceptor().build()).build();
        requestAPI = retrofit.create(RequestAPI.class);
    }

    /**
     * The data argument is appended unquoted, so it must already be valid JSON text; parameter
     * values are all written as strings in sorted key order.
     */
    protected String conversionData(SortedMap<String, Object> parameters, String data) {
        SortedMap<String, String> map = new TreeMap<>();

        for (String s : parameters.keySet()) {
            // Null values are dropped instead of being written out.
            if (parameters.get(s) != null) {
                map.put(s, parameters.get(s).toString());
            }
        }
        // Removing any "data" parameter keeps the appended raw value as the only data key.
        map.remove("data");
        String s = JsonUtil.serialize(map);
        // The last character, expected to be the closing brace, is cut so data becomes the final
        // member; if serialize gives {"a":"1"} and data is [1], the result is
        // {"a":"1","data":[1]}.
        s = s.substring(0, s.length() - 1) + ",\"data\":" + data + "}";
        return s;
    }

    protected OkHttpClient.Builder interceptor() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor("PRIDEVIO_HTTP");
        // Full bodies are logged only when logging is switched on; otherwise just the basic
        // request and response lines.
        if (LogUtil.isOpenLog()) {
            interceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            interceptor.setPrintLevel(HttpLoggingInterceptor.Level.BASIC);
        }

        interceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(interceptor);
        return builder;
    }
}
