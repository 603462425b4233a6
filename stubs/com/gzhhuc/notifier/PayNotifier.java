// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers: pay result.
package com.gzhhuc.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams);

    void onCancel(String cpOrderId);

    void onFailed(String error, String cpOrderId, String msg);
}
