// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers: init result.
package com.gzhhuc.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String error, String msg);
}
