// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers:
// billing. No payment can be made here, so every pay answers unpaid (PayNotifier.onFailed) unless a test's own call
// has set the next answer with setNextResult. The answer is posted once to the notifier on the main thread.
package com.gzhhuc;

import android.app.Activity;

import com.gzhhuc.entity.GameRoleInfo;
import com.gzhhuc.entity.OrderInfo;
import com.gzhhuc.notifier.PayNotifier;

import java.util.UUID;

public class Payment {
    public enum Result { UNPAID, SUCCESS, CANCEL }

    private static final Payment INSTANCE = new Payment();
    private static volatile Result nextResult = Result.UNPAID;
    private static volatile OrderInfo lastOrder;

    public static Payment getInstance() {
        return INSTANCE;
    }

    /** Test hook: the answer of the next pay only; later pays answer UNPAID again. */
    public static void setNextResult(Result result) {
        nextResult = result == null ? Result.UNPAID : result;
    }

    /** Test hook: the order of the last pay call. */
    public static OrderInfo lastOrder() {
        return lastOrder;
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
        lastOrder = order;
        Result result = nextResult;
        nextResult = Result.UNPAID;
        final PayNotifier notifier = Platform.getInstance().payNotifier;
        if (notifier == null) {
            return;
        }
        final String cpOrderId = order.getCpOrderID();
        if (result == Result.SUCCESS) {
            final String sdkOrderId = "qk" + UUID.randomUUID().toString().replace("-", "");
            Sdk.post(() -> notifier.onSuccess(sdkOrderId, cpOrderId, order.getExtrasParams()));
        } else if (result == Result.CANCEL) {
            Sdk.post(() -> notifier.onCancel(cpOrderId));
        } else {
            Sdk.post(() -> notifier.onFailed("unpaid", cpOrderId, "未支付"));
        }
    }
}
