/*
 * Drives the optional GravityEngine analytics SDK purely through reflection, so the app still runs
 * when the SDK classes are absent. channelInit resets the shared static state, builds and starts
 * the SDK, stores the instance, and initializes it with a proxy callback that turns on logging and
 * auto-tracking on success. registerEvent, customSendEvent and payEvent first check
 * isGravityEngineReady. payEvent records the payment, and in yanlian mode it runs a dry run whose
 * outcome decides if the payment reaches the channel and with what amount. Most pay paths end in
 * reportChannelPay or completeOrder, which clear the order's processing entry and finish and
 * cancel the PayTimerTask.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.market.ChannleFactory;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.PayResultBean;
import com.fenmevel.core.present.PayPresent;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GravityEngineUtils {
    private static final String TAG = "GravityEngineUtils";
    /**
     * Classes are named by string and loaded with Class.forName, so a missing SDK shows up as
     * ClassNotFoundException at run time instead of a load failure.
     */
    private static final String GE_SDK_CLASS = "cn.gravity.android.GravityEngineSDK";
    private static final String GE_CONFIG_CLASS = "cn.gravity.android.GEConfig";
    private static final String GE_INIT_CALLBACK_CLASS = "cn.gravity.android.InitializeCallback";
    private static final String GE_DRY_RUN_CALLBACK_CLASS = "cn.gravity.android.DryRunEventCallback";
    private static final String GE_LOG_CLASS = "cn.gravity.android.utils.GELog";
    private static final String GE_MODE_ENUM_CLASS = "cn.gravity.android.GEConfig$ModeEnum";
    private static final String GE_AUTO_TRACK_ENUM_CLASS = "cn.gravity.android.GravityEngineSDK$AutoTrackEventType";

    /**
     * Per-instance config from the last channelInit call. payEvent reads isYanlian from it.
     */
    private PackageDetailBean.Yinli yinli;
    /**
     * Static SDK state shared with the same-package callbacks. channelInit resets it on every
     * call.
     */
    private static boolean gravityEngineAvailable;
    private static Object gravityEngineSDKInstance;
    /**
     * Access token from the config, passed both to GEConfig.getInstance and to initialize.
     */
    private static String token;

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class GravityEngine{
        public static GravityEngineUtils INSTANCE = new GravityEngineUtils();
    }


    public static GravityEngineUtils getInstance(){
        return GravityEngine.INSTANCE;
    }

    // 供同包回调类访问SDK实例
    static Object getGravityEngineSDKInstance() {
        return gravityEngineSDKInstance;
    }

    public void channelInit(Activity activity, PackageDetailBean.Yinli yinli) {
        this.yinli = yinli;
        // Reset before any checks, so a skipped or failed re-initialization leaves the SDK marked
        // unavailable instead of keeping the old instance.
        gravityEngineAvailable = false;
        gravityEngineSDKInstance = null;

        if (activity == null || yinli == null) {
            Log.d(TAG, "GravityEngine config is empty, skip init");
            return;
        }

        try {
            token = yinli.getAccess_token();

            Class<?> geConfigClass = Class.forName(GE_CONFIG_CLASS);
            Class<?> gravityEngineSDKClass = Class.forName(GE_SDK_CLASS);

            Method getInstanceMethod = geConfigClass.getMethod("getInstance", Context.class, String.class);
            // getInstance is static, so it is invoked with a null receiver and returns the config
            // object.
            Object config = getInstanceMethod.invoke(null, activity, token);
            setGravityEngineMode(config, geConfigClass, yinli.isDebug());

            Method setupAndStartMethod = gravityEngineSDKClass.getMethod("setupAndStart", geConfigClass);
            gravityEngineSDKInstance = setupAndStartMethod.invoke(null, config);
            // The SDK counts as available only if setupAndStart returned a non-null instance.
            gravityEngineAvailable = gravityEngineSDKInstance != null;

            Class<?> initializeCallbackClass = Class.forName(GE_INIT_CALLBACK_CLASS);
            // The proxy implements InitializeCallback without a compile-time type. It dispatches
            // on the method name and returns null for every call.
            Object callback = Proxy.newProxyInstance(
                    initializeCallbackClass.getClassLoader(),
                    new Class[]{initializeCallbackClass},
                    (proxy, method, args) -> {
                        if ("onFailed".equals(method.getName())) {
                            // Logs the first argument when there is one, otherwise an empty
                            // string.
                            Log.d(TAG, "initialize failed " + (args != null && args.length > 0 ? args[0] : ""));
                        } else if ("onSuccess".equals(method.getName())) {
                            Log.d(TAG, "initialize success");
                            enableGravityEngineLog();
                            enableAutoTrack();
                        }
                        return null;
                    }
            );

            // The lookup must match the exact parameter list: four Strings, the callback type and
            // a primitive boolean. A mismatch throws NoSuchMethodException, which ends in the
            // Throwable branch.
            Method initializeMethod = gravityEngineSDKClass.getMethod("initialize",
                    String.class,
                    String.class,
                    String.class,
                    String.class,
                    initializeCallbackClass,
                    boolean.class
            );
            // Called on the stored instance with the token, the cached device id, two "XY"
            // strings, the proxy callback and true.
            initializeMethod.invoke(gravityEngineSDKInstance,
                    token,
                    DeviceInfoCache.getDevid(activity),
                    "XY",
                    "XY",
                    callback,
                    true
            );
        } catch (ClassNotFoundException e) {
            // When GEConfig or GravityEngineSDK is missing, this branch is reached before the
            // instance is set, so the reset above keeps the SDK unavailable.
            Log.d(TAG, "GravityEngineSDK not found, skip init");
        } catch (Throwable throwable) {
            // Any other failure, including an exception thrown inside an invoked SDK method,
            // clears the state so later calls skip the SDK.
            gravityEngineAvailable = false;
            gravityEngineSDKInstance = null;
            Log.d(TAG, "initialize failed " + throwable.getMessage());
        }
    }

    public void registerEvent() {
        // With no usable instance, registration is a logged no-op.
        if (!isGravityEngineReady()) {
            Log.d(TAG, "GravityEngineSDK not ready, skip register event");
            return;
        }

        try {
            Method trackRegisterEventMethod = gravityEngineSDKInstance.getClass().getMethod("trackRegisterEvent");
            trackRegisterEventMethod.invoke(gravityEngineSDKInstance);
        } catch (Throwable throwable) {
            Log.d(TAG, "registerEvent failed " + throwable.getMessage());
        }
    }

    public void payEvent(PayResultBean payResultBean, YLPayParams ylPayParams, PayTimerTask payTimerTask) {
        // With no pay result there is nothing to report, so only the timer is cancelled.
        // processStatus is left untouched.
        if (payResultBean == null) {
            cancelTimer(payTimerTask);
            return;
        }

        // The payment still goes to the channel when the SDK is unavailable, using the current
        // report amount.
        if (!isGravityEngineReady()) {
            reportChannelPay(payResultBean, payTimerTask);
            return;
        }

        try {
            Method trackPayEventMethod = gravityEngineSDKInstance.getClass().getMethod("trackPayEvent",
                    int.class,
                    String.class,
                    String.class,
                    String.class,
                    String.class);
            // The amount is cast to int and sent with "CNY", the order id, "diamond" and an empty
            // string. The returned String is the request id that the dry run below uses.
            String reqId = (String) trackPayEventMethod.invoke(gravityEngineSDKInstance, (int) payResultBean.getMoney(), "CNY", payResultBean.getOrder(), "diamond", "");
            // Without config or yanlian mode, the payment is reported at once and no dry run
            // happens.
            if (yinli == null || !yinli.isYanlian()) {
                reportChannelPay(payResultBean, payTimerTask);
                return;
            }

            Class<?> dryRunCallbackClass = Class.forName(GE_DRY_RUN_CALLBACK_CLASS);
            // Only the first of onFailed, onEmpty or onTrackPay acts, even if the SDK calls back
            // more than once or from other threads.
            AtomicBoolean reported = new AtomicBoolean(false);
            Object callback = Proxy.newProxyInstance(
                    dryRunCallbackClass.getClassLoader(),
                    new Class[]{dryRunCallbackClass},
                    (proxy, method, args) -> {
                        String methodName = method.getName();
                        if ("onFailed".equals(methodName)) {
                            LogUtil.d("GravityEngine dryRun failed: " + (args != null && args.length > 0 ? args[0] : ""));
                            if (reported.compareAndSet(false, true)) {
                                // On a dry-run failure the payment is reported with the report
                                // amount it already had.
                                reportChannelPay(payResultBean, payTimerTask);
                            }
                        } else if ("onEmpty".equals(methodName)) {
                            LogUtil.d("GravityEngine dryRun empty");
                            if (reported.compareAndSet(false, true)) {
                                // An empty result finishes the order and cancels the timer, but
                                // makes no channel pay and leaves processStatus as it was.
                                completeOrder(payTimerTask);
                            }
                        } else if ("onTrackPay".equals(methodName)) {
                            // The amount is read from args[1] only when it is an Integer. For
                            // example, (type, 600, id, props) gives 600, while a null args[1]
                            // falls back to the current report amount.
                            int totalFee = args != null && args.length > 1 && args[1] instanceof Integer
                                    ? ((Integer) args[1]).intValue()
                                    : (int) payResultBean.getReportMoney();
                            if (reported.compareAndSet(false, true)) {
                                payResultBean.setReportMoney(totalFee);
                                reportChannelPay(payResultBean, payTimerTask);
                            }
                        }
                        return null;
                    }
            );

            // The dry run is started with the request id from trackPayEvent and an empty
            // JSONObject, and the proxy receives its outcome.
            Method dryRunMethod = gravityEngineSDKInstance.getClass().getMethod("dryRunEventWithCallback",
                    String.class,
                    JSONObject.class,
                    dryRunCallbackClass);
            dryRunMethod.invoke(gravityEngineSDKInstance, reqId, new JSONObject(), callback);
        } catch (Throwable throwable) {
            LogUtil.e("payEvent Exception: " + throwable.getMessage());
            // Any reflection or SDK failure in this method still reports the payment, so the order
            // is not left pending.
            reportChannelPay(payResultBean, payTimerTask);
        }
    }

    public void customSendEvent(String eventName, JSONObject jsonObject) {
        if (!isGravityEngineReady()) {
            Log.d(TAG, "GravityEngineSDK not ready, skip custom event");
            return;
        }

        try {
            // The event name and JSON are passed through to the SDK's track method unchanged.
            Method trackMethod = gravityEngineSDKInstance.getClass().getMethod("track", String.class, JSONObject.class);
            trackMethod.invoke(gravityEngineSDKInstance, eventName, jsonObject);
        } catch (Throwable throwable) {
            Log.d(TAG, "customSendEvent failed " + throwable.getMessage());
        }
    }

    /**
     * Chooses the DEBUG or NORMAL mode constant from the flag. Exceptions go up to channelInit's
     * catch, which aborts initialization.
     */
    private void setGravityEngineMode(Object config, Class<?> geConfigClass, boolean debug) throws Exception {
        Class<?> modeEnumClass = Class.forName(GE_MODE_ENUM_CLASS);
        Object modeValue = enumValue(modeEnumClass.asSubclass(Enum.class), debug ? "DEBUG" : "NORMAL");
        Method setModeMethod = geConfigClass.getMethod("setMode", modeEnumClass);
        setModeMethod.invoke(config, modeValue);
    }

    /**
     * Turns on both SDK log switches. Failures are logged and not propagated, since this runs
     * inside the init callback.
     */
    private void enableGravityEngineLog() {
        try {
            Class<?> geLogClass = Class.forName(GE_LOG_CLASS);
            Method setEnableLogMethod = geLogClass.getMethod("setEnableLog", boolean.class);
            setEnableLogMethod.invoke(null, true);
            Method setEnableLogInnerMethod = geLogClass.getMethod("setEnableLogInner", boolean.class);
            setEnableLogInnerMethod.invoke(null, true);
        } catch (Throwable throwable) {
            Log.d(TAG, "enable log failed " + throwable.getMessage());
        }
    }

    private void enableAutoTrack() {
        // Checked again because this runs later, from the init callback, after the state may have
        // changed.
        if (!isGravityEngineReady()) {
            return;
        }

        try {
            // Enum.valueOf throws IllegalArgumentException if a constant name is missing. The
            // catch below handles it, and auto-tracking stays off.
            Class<?> autoTrackEnumClass = Class.forName(GE_AUTO_TRACK_ENUM_CLASS);
            List<Object> autoTrackTypes = new ArrayList<>();
            autoTrackTypes.add(enumValue(autoTrackEnumClass, "APP_INSTALL"));
            autoTrackTypes.add(enumValue(autoTrackEnumClass, "APP_END"));
            autoTrackTypes.add(enumValue(autoTrackEnumClass, "APP_CRASH"));
            autoTrackTypes.add(enumValue(autoTrackEnumClass, "APP_VIEW_SCREEN"));
            autoTrackTypes.add(enumValue(autoTrackEnumClass, "APP_CLICK"));

            Method enableAutoTrackMethod = gravityEngineSDKInstance.getClass().getMethod("enableAutoTrack", List.class);
            enableAutoTrackMethod.invoke(gravityEngineSDKInstance, autoTrackTypes);
        } catch (Throwable throwable) {
            Log.d(TAG, "enable auto track failed " + throwable.getMessage());
        }
    }

    /**
     * Looks up a constant by name on a class known only at run time. asSubclass throws
     * ClassCastException if the class is not an enum.
     */
    private Object enumValue(Class<?> enumClass, String name) {
        return Enum.valueOf(enumClass.asSubclass(Enum.class), name);
    }

    /**
     * Both the flag and the instance must be set. channelInit sets them together and clears them
     * together.
     */
    private boolean isGravityEngineReady() {
        return gravityEngineAvailable && gravityEngineSDKInstance != null;
    }

    private void reportChannelPay(PayResultBean payResultBean, PayTimerTask payTimerTask) {
        try {
            // The report amount is copied, cast to int, into the GravityEngine money field before
            // the channel call.
            payResultBean.setGravityEngineMoney((int) payResultBean.getReportMoney());
            ChannleFactory.getInstance().CreateChannle().pay(payResultBean);
        } catch (Throwable throwable) {
            LogUtil.e("reportChannelPay Exception: " + throwable.getMessage());
        } finally {
            if (payTimerTask != null) {
                PayPresent.processStatus.remove(payTimerTask.getProcessKey());
            } else {
                PayPresent.processStatus.remove(payResultBean.getOrder());
            }
            completeOrder(payTimerTask);
        }
    }

    private void cancelTimer(PayTimerTask payTimerTask) {
        // A null task is ignored.
        if (payTimerTask != null) {
            payTimerTask.cancelTimer();
        }
    }

    private void completeOrder(PayTimerTask payTimerTask) {
        if (payTimerTask == null) {
            return;
        }

        // finishOrder and cancelTimer each have their own try, so a failing finishOrder still lets
        // the timer be cancelled.
        try {
            payTimerTask.finishOrder();
        } catch (Throwable throwable) {
            LogUtil.e("finish pay order failed: " + throwable.getMessage());
        }

        try {
            payTimerTask.cancelTimer();
        } catch (Throwable throwable) {
            LogUtil.e("cancel pay timer failed: " + throwable.getMessage());
        }
    }
}
