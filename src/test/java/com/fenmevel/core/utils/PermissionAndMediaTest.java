/*
 * Checks how YLAPI.requestPermission and hasPermission report back to the game: the callback gets
 * the request code only when the permission ends up granted. That holds whether the grant comes
 * from the system prompt, from a later resume after the settings page, or from a repeat request
 * after a denial. It also covers PermissionUtil's result handling for a finished activity, and the
 * reporting path when the manifest meta-data CHANNLE_TYPE selects ToutiaoChannle. Each test starts
 * from Host.freshProgram(true), and the ChannleFactory singleton is saved before and restored
 * after each test. Permission results are driven by hand: the test reads the last requested
 * permissions from the shadow activity and passes a result to onRequestPermissionsResult.
 */
package com.fenmevel.core.utils;

import static com.fenmevel.core.floatmenu.UserCenterTest.fragment;
import static com.fenmevel.core.floatmenu.UserCenterTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.bytedance.ads.convert.BDConvert;
import com.fenmevel.core.YLAPI;
import com.fenmevel.core.floatmenu.UserCenterTest;
import com.fenmevel.core.fragment.YLPayDialogFragment;
import com.fenmevel.core.market.ChannleFactory;
import com.fenmevel.core.market.channle.ToutiaoChannle;
import com.plugin.sdk.utils.PermissionUtil;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.SdkServer;
import support.Host;

/** YLAPI.requestPermission / hasPermission reach the game's callback (also after the settings page); the plugin layer's PermissionUtil; CHANNLE_TYPE=toutiao reports through ToutiaoChannle. */
@RunWith(RobolectricTestRunner.class)
public class PermissionAndMediaTest {

    /**
     * The ChannleFactory singleton as it was before the test; restoreFactory puts it back so a
     * factory built for another channel does not carry into later tests.
     */
    private ChannleFactory shippedFactory;

    @BeforeClass
    public static void startServer() {
        SdkServer.start();
    }

    @Before
    public void officialMode() {
        Host.freshProgram(true);
        // Saved here because the channel test sets the singleton to null to make the factory read
        // changed meta-data.
        shippedFactory = ReflectionHelpers.getStaticField(ChannleFactory.class, "instance");
    }

    @After
    public void restoreFactory() {
        ReflectionHelpers.setStaticField(ChannleFactory.class, "instance", shippedFactory);
    }

    @Test
    public void requestPermissionReachesTheGameOnlyWhenGranted() {
        AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Requests are made only after the activity's mInited field turns true.
        Host.idleUntil("init", () -> ReflectionHelpers.<Boolean>getField(act, "mInited"));
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> granted = new ArrayList<>();
        // Under Robolectric the camera permission starts out not granted.
        assertFalse(YLAPI.getInstance().hasPermission(Manifest.permission.CAMERA));

        // granted::add collects the request codes the game's callback receives, so a grant for
        // this call would add 100.
        YLAPI.getInstance().requestPermission(act, 100, granted::add, Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(asked.requestedPermissions));
        // A denial from the system prompt must not reach the game's callback at all.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), granted);

        // after a denial the system asks again with a rationale; this time the player allows it
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        YLAPI.getInstance().requestPermission(act, 101, granted::add, Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        // The assignment inside the comparison stores the newest request in asked; a different
        // object than before shows a second system prompt was made.
        assertTrue("asked again", asked != (asked = shadowOf(act).getLastRequestedPermission()));
        // The shadow application is granted the permission before the result arrives, so
        // hasPermission sees it afterwards too.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // Only the second request's code, 101, may be there; 100 was denied.
        assertTrue(granted.toString(), granted.contains(101));
        assertTrue(YLAPI.getInstance().hasPermission(Manifest.permission.CAMERA));
    }

    @Test
    public void permissionSwitchedOnInSettingsReachesTheGameOnResume() {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity act = game.get();
        Host.idleUntil("init", () -> ReflectionHelpers.<Boolean>getField(act, "mInited"));
        List<Integer> granted = new ArrayList<>();
        YLAPI.getInstance().requestPermission(act, 102, granted::add, Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // After the denial a dialog offers to open settings; its positive button must start the
        // app details settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 去开启
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
        // Granting while settings is open and then running the activity back through restart to
        // resume is what delivers the pending code 102.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        game.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(102), granted);
    }

    @Test
    public void screenClosedOverADenialNeitherSilencesNorAnswersLaterRequests() {
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        List<Integer> granted = new ArrayList<>();
        ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity a = first.get();
        Host.idleUntil("init", () -> ReflectionHelpers.<Boolean>getField(a, "mInited"));
        // One request for two permissions; denying both leaves a denial dialog showing.
        YLAPI.getInstance().requestPermission(a, 103, granted::add, both);
        shadowOf(Looper.getMainLooper()).idle();
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, both, denied);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog left = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(left.isShowing());
        // The first activity is destroyed while its dialog is still open and unanswered.
        first.pause().stop().destroy();                                    // no button tapped

        AppActivity b = Robolectric.buildActivity(AppActivity.class).setup().get();
        Host.idleUntil("init", () -> ReflectionHelpers.<Boolean>getField(b, "mInited"));
        Application app = RuntimeEnvironment.getApplication();
        // On the second activity the system would show a rationale for both permissions, and the
        // new denial must still bring up a fresh dialog.
        for (String p : both) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        YLAPI.getInstance().requestPermission(b, 104, granted::add, both);
        shadowOf(Looper.getMainLooper()).idle();
        b.onRequestPermissionsResult(shadowOf(b).getLastRequestedPermission().requestCode, both, denied);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("a new denial dialog", next != left && next.isShowing());

        next.getButton(DialogInterface.BUTTON_POSITIVE).performClick();    // asked again, allowed this time
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(both);
        // Both permissions are granted on the application before the result is delivered to b.
        b.onRequestPermissionsResult(shadowOf(b).getLastRequestedPermission().requestCode, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // Only 104 arrives: the destroyed activity's request 103 must not be answered by b's
        // grant.
        assertEquals("the closed screen's request is not answered", List.of(104), granted);
    }

    @Test
    public void pluginPermissionResultForAFinishedActivityGrantsNothing() {
        // A plain Activity that is already finishing; for it the result handler must report "don't
        // ask" rather than granted or denied.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        act.finish();
        List<String> heard = new ArrayList<>();
        PermissionUtil.onRequestMorePermissionsResult(act, new String[]{Manifest.permission.CAMERA}, new PermissionUtil.PermissionCheckCallBack() {
            public void onHasPermission() { heard.add("granted"); }
            public void onUserHasAlreadyTurnedDown(String... permissions) { heard.add("denied"); }
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permissions) { heard.add("don't ask"); }
        });
        assertEquals(List.of("don't ask"), heard);
    }

    @Test
    public void toutiaoChannelReportsRegistrationAndPurchase() {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the installed package's meta-data in place through the shadow package manager, so
        // later reads of CHANNLE_TYPE see the new value.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("CHANNLE_TYPE", "toutiao");
        // Clearing the singleton forces the next getInstance to build a fresh factory, and
        // ToutiaoChannle must come out of it.
        ReflectionHelpers.setStaticField(ChannleFactory.class, "instance", null);   // the factory reads the meta-data when created
        assertTrue(ChannleFactory.getInstance().CreateChannle() instanceof ToutiaoChannle);
        // The jrtt detail and sendReport 1 turn on reporting; BDConvert is cleared so only this
        // test's events count.
        SdkServer.setDetail("jrtt", Map.of("reporttype", "sdk", "report_out_day", 30));
        SdkServer.setSendReport(1);
        BDConvert.clear();

        AppActivity act = UserCenterTest.loginByRegister();
        // The first BDConvert event must be its init, before any register report.
        assertTrue(BDConvert.events().toString(), BDConvert.events().get(0).startsWith("init"));
        Host.idleUntil("register report", () -> BDConvert.events().toString().contains("register"));

        UserCenterTest.passClickGuard();
        act.nativePay("p1", "钻石", 600, "cp-1", "");
        YLPayDialogFragment page = fragment(act, YLPayDialogFragment.class);
        // The order is marked paid on the server before the pay page is closed, so closing it
        // finds a paid order.
        SdkServer.markPaid(SdkServer.lastOrderNo());
        page.getView().findViewById(id("gr_title_bar_button_right")).performClick();
        // the paid order goes through ToutiaoChannle.pay to BDConvert (the server says sendReport 1) and to the server
        Host.idleUntil("purchase", () -> BDConvert.events().toString().contains("purchase"));
        // The server's report must name jrtt as media and carry a pay event with this order's
        // number in its extension.
        Host.idleUntil("purchase report", () -> SdkServer.reports().stream().anyMatch(r -> "jrtt".equals(r.get("media"))
                && r.get("extension").contains("\"event\":\"pay\"") && r.get("extension").contains(SdkServer.lastOrderNo())));
    }
}
