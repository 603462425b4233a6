// Stand-in for the GravityEngine analytics SDK cn.gravity.android (not served by any registry), written from the project's callers:
// the answer to GravityEngineSDK.dryRunEventWithCallback.
package cn.gravity.android;

import org.json.JSONObject;

public interface DryRunEventCallback {
    void onEmpty(GravityEngineSDK.GEDryRunEventEmptyType type);

    void onFailed(String errorMsg);

    void onTrackKeyActive(String type, String userUniqueId, JSONObject properties);

    void onTrackPay(String reqId, int totalFee, String userUniqueId, JSONObject properties);
}
