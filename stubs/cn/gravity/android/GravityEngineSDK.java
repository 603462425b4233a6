// Stand-in for the GravityEngine analytics SDK cn.gravity.android (not served by any registry), written from the project's callers:
// no network: it records every event it is given (events()), initialize succeeds, and a pay event's dry run answers
// onTrackPay with the amount that event carried (onFailed for a request id it never issued).
package cn.gravity.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GravityEngineSDK {
    public enum AutoTrackEventType { APP_INSTALL, APP_END, APP_CRASH, APP_VIEW_SCREEN, APP_CLICK }

    public enum GEDryRunEventEmptyType {}

    private static final List<String> EVENTS = new ArrayList<>();
    private final Map<String, Integer> payAmounts = new HashMap<>();
    private String clientId = "";

    private GravityEngineSDK() {
    }

    public static GravityEngineSDK setupAndStart(GEConfig config) {
        record("setupAndStart " + config.accessToken + " " + config.mode);
        return new GravityEngineSDK();
    }

    public void initialize(String accessToken, String clientId, String name, String channel,
                           InitializeCallback callback, boolean initAsync) {
        this.clientId = clientId;
        record("initialize " + clientId + " " + name + " " + channel);
        if (callback != null) {
            callback.onSuccess(new JSONObject(), new JSONObject());
        }
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        record("enableAutoTrack " + types);
    }

    public void trackRegisterEvent() {
        record("register");
    }

    public synchronized String trackPayEvent(int amount, String currency, String orderId, String itemName, String payMethod) {
        String reqId = "ge_" + (payAmounts.size() + 1);
        payAmounts.put(reqId, amount);
        record("pay " + amount + " " + currency + " " + orderId + " " + itemName);
        return reqId;
    }

    public void dryRunEventWithCallback(String reqId, JSONObject properties, DryRunEventCallback callback) {
        Integer amount;
        synchronized (this) {
            amount = payAmounts.get(reqId);
        }
        if (amount == null) {
            callback.onFailed("unknown request " + reqId);
        } else {
            callback.onTrackPay(reqId, amount, clientId, properties);
        }
    }

    public void track(String eventName, JSONObject properties) {
        record("track " + eventName + " " + properties);
    }

    private static void record(String event) {
        Log.d("GravityEngine", event);
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }

    /** Test hook: the events recorded so far, oldest first. */
    public static List<String> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** Test hook: forgets the recorded events. */
    public static void clear() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }
}
