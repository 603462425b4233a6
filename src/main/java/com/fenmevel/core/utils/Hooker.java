/*
 * Installs a wrapper Instrumentation into the process's ActivityThread by reflection, so every
 * activity creation and every in-app start first passes a privacy check. The check,
 * needsAgreement, reads Utils.getContext() and the YLSharePreferences privacy flag on every call,
 * so accepting the agreement takes effect at once with no unhooking. hookInstrumentation must run
 * before the first activity is created to catch the launcher start. A repeated call finds the
 * wrapper already installed. All other Instrumentation work passes to the wrapped original.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Privacy gate: wraps the process's Instrumentation (ActivityThread.mInstrumentation) so that,
 * until the privacy agreement is accepted, every activity launch is sent to
 * fragment.AgreementSplashActivity with the original class in the extra "mainActivityName".
 * Launches from the system (the launcher icon) are redirected in newActivity, launches from the
 * app (startActivity) in execStartActivity.
 */
public class Hooker {
    private static final String TAG = "Hooker";
    /**
     * Must match the agreement activity's class name exactly. That page is never redirected, which
     * keeps the redirect from looping.
     */
    public static final String AGREEMENT_ACTIVITY = "com.fenmevel.core.fragment.AgreementSplashActivity";
    /**
     * Extra holding the class name of the launch that was redirected.
     */
    public static final String EXTRA_MAIN_ACTIVITY = "mainActivityName";

    public static void hookInstrumentation() {
        try {
            // ActivityThread and its fields are hidden platform API reached by reflection; if they
            // differ at run time, the hook only fails and logs.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            // With no current ActivityThread, nothing is hooked and launches are untouched.
            Object activityThread = currentActivityThread.invoke(null);
            if (activityThread == null) {
                LogUtil.w(TAG, "hookInstrumentation: no ActivityThread");
                return;
            }
            Field field = activityThreadClass.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            Instrumentation base = (Instrumentation) field.get(activityThread);
            // Makes repeated calls harmless by never wrapping the wrapper or a missing
            // instrumentation.
            if (base == null || base instanceof PrivacyInstrumentation) {
                return;
            }
            field.set(activityThread, new PrivacyInstrumentation(base));
            LogUtil.i(TAG, "hookInstrumentation done");
        } catch (Throwable e) {
            LogUtil.e(TAG, "hookInstrumentation failed", e);
        }
    }

    /**
     * True while the agreement is not accepted, for any activity but the agreement page.
     */
    static boolean needsAgreement(String className) {
        // A null context answers false, so every launch passes unchanged until Utils holds a
        // context.
        Context context = Utils.getContext();
        return context != null && !TextUtils.isEmpty(className)
                && !AGREEMENT_ACTIVITY.equals(className)
                && !YLSharePreferences.isPrivacyAgreement(context);
    }

    /**
     * Wraps the original rather than replacing it: base receives the possibly swapped class name
     * in newActivity and every lifecycle callback.
     */
    private static class PrivacyInstrumentation extends Instrumentation {
        private final Instrumentation base;

        PrivacyInstrumentation(Instrumentation base) {
            this.base = base;
        }

        @Override
        public Activity newActivity(ClassLoader cl, String className, Intent intent)
                throws InstantiationException, IllegalAccessException, ClassNotFoundException {
            // className is the class about to be created. Swapping it makes the agreement page
            // instead, while the original intent, now carrying the extra, is kept.
            if (needsAgreement(className)) {
                LogUtil.i(TAG, "launch of " + className + " goes through the agreement page");
                if (intent != null) {
                    intent.putExtra(EXTRA_MAIN_ACTIVITY, className);
                }
                className = AGREEMENT_ACTIVITY;
            }
            // Even an unchanged launch goes through base, so the original still creates every
            // activity.
            return base.newActivity(cl, className, intent);
        }

        /**
         * Runs on this instrumentation itself (not on base), so that under Robolectric the start
         * is recorded where ShadowApplication reads it (the ActivityThread's instrumentation).
         */
        @Override
        public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                                                Activity target, Intent intent, int requestCode, Bundle options) {
            // Only intents naming a component are checked; an implicit intent passes unchanged.
            ComponentName component = intent == null ? null : intent.getComponent();
            if (component != null && needsAgreement(component.getClassName())) {
                LogUtil.i(TAG, "start of " + component.getClassName() + " goes through the agreement page");
                // The intent is copied so the caller's object stays unchanged. The package is
                // taken from the target component, so the agreement activity must exist in that
                // package.
                intent = new Intent(intent);
                intent.putExtra(EXTRA_MAIN_ACTIVITY, component.getClassName());
                intent.setComponent(new ComponentName(component.getPackageName(), AGREEMENT_ACTIVITY));
            }
            return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        }

        // Lifecycle calls and the calls that need the state of an attached instrumentation go to
        // the original one (it may also monitor them, as Robolectric's does for ActivityScenario).
        @Override
        public void callActivityOnCreate(Activity activity, Bundle icicle) {
            base.callActivityOnCreate(activity, icicle);
        }

        @Override
        public void callActivityOnStart(Activity activity) {
            base.callActivityOnStart(activity);
        }

        @Override
        public void callActivityOnRestart(Activity activity) {
            base.callActivityOnRestart(activity);
        }

        @Override
        public void callActivityOnResume(Activity activity) {
            base.callActivityOnResume(activity);
        }

        @Override
        public void callActivityOnPause(Activity activity) {
            base.callActivityOnPause(activity);
        }

        @Override
        public void callActivityOnStop(Activity activity) {
            base.callActivityOnStop(activity);
        }

        @Override
        public void callActivityOnDestroy(Activity activity) {
            base.callActivityOnDestroy(activity);
        }

        @Override
        public boolean onException(Object obj, Throwable e) {
            // Returning the original's answer keeps its decision on whether an exception thrown
            // from a callback counts as handled.
            return base.onException(obj, e);
        }

        @Override
        public Context getContext() {
            return base.getContext();
        }

        @Override
        public Context getTargetContext() {
            return base.getTargetContext();
        }

        @Override
        public void runOnMainSync(Runnable runner) {
            base.runOnMainSync(runner);
        }

        @Override
        public void waitForIdleSync() {
            base.waitForIdleSync();
        }

        @Override
        public void waitForIdle(Runnable recipient) {
            base.waitForIdle(recipient);
        }

        @Override
        public ComponentName getComponentName() {
            return base.getComponentName();
        }

        @Override
        public String getProcessName() {
            return base.getProcessName();
        }

        @Override
        public boolean isProfiling() {
            return base.isProfiling();
        }

        @Override
        public void sendStatus(int resultCode, Bundle results) {
            base.sendStatus(resultCode, results);
        }

        @Override
        public void addResults(Bundle results) {
            base.addResults(results);
        }

        @Override
        public void finish(int resultCode, Bundle results) {
            base.finish(resultCode, results);
        }
    }
}
