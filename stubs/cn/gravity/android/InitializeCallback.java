// Stand-in for the GravityEngine analytics SDK cn.gravity.android (not served by any registry), written from the project's callers:
// the answer to GravityEngineSDK.initialize.
package cn.gravity.android;

import org.json.JSONObject;

public interface InitializeCallback {
    void onSuccess(JSONObject response, JSONObject config);

    void onFailed(String errorMsg, JSONObject config);
}
