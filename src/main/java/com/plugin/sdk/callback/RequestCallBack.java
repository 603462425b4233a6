/*
 * Turns a Retrofit reply into a single success or failure callback for the request identified by
 * code, always delivered on the main thread. onResponse and onFailure hand their work to
 * postToMain; handleResponse reads the body or error body, parses it as JSON and reads a status
 * from "code" or "status". On 0 or 200 it gives either the whole text or its "result" field to
 * baseBeanCallBack; otherwise it passes code, server status and message to baseOnDetailListener.
 * Exceptions thrown by either callback are caught here.
 */
package com.plugin.sdk.callback;

import android.os.Handler;
import android.os.Looper;

import com.plugin.sdk.base.BaseBeanCallBack;
import com.plugin.sdk.base.BaseOnDetailListener;
import com.plugin.sdk.utils.LogUtil;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestCallBack implements Callback<ResponseBody> {

    /**
     * Bound to the main looper, so callbacks arriving on OkHttp threads are moved to the UI
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final String ERROR_MESSAGE = "网络错误，请稍后重试";

    /**
     * Besides identifying the request to the failure listener, this decides whether the reply is
     * skipped (5001) or delivered whole (2006, 4003, 4004).
     */
    private final int code;
    private final BaseBeanCallBack baseBeanCallBack;
    private final BaseOnDetailListener baseOnDetailListener;

    public RequestCallBack(int code, BaseOnDetailListener baseOnDetailListener, BaseBeanCallBack baseBeanCallBack) {
        this.code = code;
        this.baseOnDetailListener = baseOnDetailListener;
        this.baseBeanCallBack = baseBeanCallBack;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        postToMain(() -> handleResponse(call, response));
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        postToMain(() -> {
            String message = t == null ? ERROR_MESSAGE : t.getMessage();
            if (message == null) {
                message = ERROR_MESSAGE;
            }
            // Transport errors use -150 and get a hint about network permission appended to the
            // message.
            notifyFailure(-150, message + "\n请确认网络权限是否打开，授权后重新打开应用");
        });
    }

    private void handleResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String s = getJsonData(response);
        LogUtil.d("response %s", s);
        // -150 stays the reported status whenever the body is too short or cannot be parsed.
        int serverCode = -150;
        if (s == null || s.length() < 5) {
            notifyFailure(serverCode, ERROR_MESSAGE);
            return;
        }
        // Responses to this request are not parsed
        if (code == 5001) {
            // Neither callback fires for 5001 once a body of five or more characters arrives; a
            // shorter body has already been reported as a failure above.
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            LogUtil.d("data:%s", jsonObject.toString());
            serverCode = readServerCode(jsonObject, serverCode);

            if (isSuccessCode(serverCode)) {
                if (baseBeanCallBack != null) {
                    // If baseBeanCallBack is null, a success reaches nobody.
                    notifySuccess(needFullResponse() ? s : jsonObject.optString("result"));
                }
            } else {
                // The message is taken from "message", then "msg", and is the empty string when
                // both are absent.
                notifyFailure(serverCode, jsonObject.optString("message", jsonObject.optString("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A body that is not a JSON object ends here with status -150.
            notifyFailure(serverCode, ERROR_MESSAGE);
        }
    }

    private String getJsonData(Response<ResponseBody> response) {
        String s = "";
        try {
            // Retrofit leaves body() null for non-2xx replies, so the error body is read instead
            // and server error JSON can still be parsed.
            ResponseBody responseBody = response.body() == null ? response.errorBody() : response.body();
            if (responseBody != null) {
                s = responseBody.string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty, unreadable or very short bodies all become null; for example "{}" has two
        // characters and is rejected.
        if (s == null || s.length() < 5) {
            return null;
        }
        return s;
    }

    private boolean isSuccessCode(int serverCode) {
        return serverCode == 0 || serverCode == 200;
    }

    private int readServerCode(JSONObject jsonObject, int defaultCode) {
        if (jsonObject == null) {
            return defaultCode;
        }
        // When both keys are present, "code" wins over "status".
        if (jsonObject.has("code")) {
            return parseServerCode(jsonObject.opt("code"), defaultCode);
        }
        if (jsonObject.has("status")) {
            return parseServerCode(jsonObject.opt("status"), defaultCode);
        }
        return defaultCode;
    }

    /**
     * The number 200 gives 200, the string " 404 " gives 404, 3.7 gives 3, and "ok", an empty
     * string or JSON null give the default.
     */
    private int parseServerCode(Object code, int defaultCode) {
        if (code == null || code == JSONObject.NULL) {
            return defaultCode;
        }
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        String value = String.valueOf(code).trim();
        if (value.length() == 0) {
            return defaultCode;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultCode;
        }
    }

    // These requests receive the whole response body instead of its "result" field
    private boolean needFullResponse() {
        return code == 2006
                || code == 4003
                || code == 4004;
    }

    private void notifySuccess(String result) {
        if (baseBeanCallBack != null) {
            try {
                // A success handler that throws is reported as a -150 failure, so the listener can
                // hear a failure after a success began.
                baseBeanCallBack.onSuccess(result);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                notifyFailure(-150, ERROR_MESSAGE);
            }
        }
    }

    private void notifyFailure(int serverCode, String message) {
        if (baseOnDetailListener != null) {
            try {
                baseOnDetailListener.onFailure(code, serverCode, message);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private void postToMain(Runnable runnable) {
        // Runs inline when already on the main thread; otherwise the work is queued on the main
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
