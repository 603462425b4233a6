/*
 * Tests first-run privacy consent: setup changes the show_privacy metadata to "0" and runs
 * Application.onCreate again, and firstRun checks that launching the splash activity is redirected
 * to the agreement activity, which shows the first agreement dialog. The ActivityThread's
 * instrumentation is saved before onCreate and put back after each test, so the launch hook does
 * not outlive the test. Each test then presses buttons on the dialogs and checks the stored
 * consent, the dialogs' visibility and which activity was started.
 */
package com.fenmevel.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.dialog.YJAgreementConfirmDialog;
import com.fenmevel.core.dialog.YJFirstAgreementDialog;
import com.fenmevel.core.utils.Hooker;
import com.fenmevel.core.utils.YLSharePreferences;
import com.pridevio.other.sdk.QuickSplashActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.SdkServer;

/** Privacy consent on first run: with show_privacy "0" the launch goes through AgreementSplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {
    private Application app;
    /**
     * Held so unhook can reach the same ActivityThread whose instrumentation it restores.
     */
    private Object activityThread;
    /**
     * The instrumentation as it was before onCreate installed its hook.
     */
    private Instrumentation original;

    @BeforeClass
    public static void startServer() {
        SdkServer.start();
    }

    /** The manifest says "1": this build asks for consent, so the application starts again as it would with "0". */
    @Before
    public void privacyBuild() {
        app = RuntimeEnvironment.getApplication();
        // The metadata is changed in the package manager's own package info, so the app reads "0".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("show_privacy", "0");
        // ActivityThread is hidden API, so it is loaded and queried by reflection.
        activityThread = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.app.ActivityThread"), "currentActivityThread");
        original = ReflectionHelpers.getField(activityThread, "mInstrumentation");
        app.onCreate();                                                       // YLGameApplication hooks the launches
    }

    @After
    public void unhook() {
        // Restoring the saved instrumentation removes the launch hook.
        ReflectionHelpers.setField(activityThread, "mInstrumentation", original);
    }

    private Dialog firstRun() {
        Robolectric.buildActivity(QuickSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The redirected launch is the next activity started by the application.
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(Hooker.AGREEMENT_ACTIVITY, launch.getComponent().getClassName());
        // The agreement activity is told which main activity to start, here AppActivity.
        assertEquals(AppActivity.class.getName(), launch.getStringExtra(Hooker.EXTRA_MAIN_ACTIVITY));
        Robolectric.buildActivity(AgreementSplashActivity.class, launch).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof YJFirstAgreementDialog && d.isShowing());
        return d;
    }

    private static void press(Dialog d, String name) {
        // performClick returns true only when a click listener ran, so a button with no handler
        // fails here.
        assertTrue(name, d.findViewById(ResLoader.get().id(name)).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeStartsTheGameAndTheSdk() {
        Dialog d = firstRun();
        press(d, "yj_agreement_agree");
        assertFalse(d.isShowing());
        // Agreeing stores consent and the privacy flow logs that the runtime is ready.
        assertTrue(YLSharePreferences.isPrivacyAgreement(app));
        assertTrue(ShadowLog.getLogsForTag("PrivacyFlow").stream()
                .anyMatch(l -> l.msg.startsWith("ensurePrivacyRuntimeReady end")));
        // After consent the game's main activity is started.
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineAsksToConfirm() {
        Dialog d = firstRun();
        press(d, "yj_agreement_not_agree");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof YJAgreementConfirmDialog && confirm.isShowing());
        press(confirm, "yj_agreement_not_cancel");                           // "not cancel": back to the agreement
        assertFalse(confirm.isShowing());
        assertTrue(d.isShowing());
        // Going back to the agreement stores no consent.
        assertFalse(YLSharePreferences.isPrivacyAgreement(app));
    }
}
