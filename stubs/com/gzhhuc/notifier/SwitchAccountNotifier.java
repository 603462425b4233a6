// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers: switch-account result.
package com.gzhhuc.notifier;

import com.gzhhuc.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String error, String msg);
}
