// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers: exit result.
package com.gzhhuc.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String error, String msg);
}
