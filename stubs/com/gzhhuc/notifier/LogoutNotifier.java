// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers: logout result.
package com.gzhhuc.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String error, String msg);
}
