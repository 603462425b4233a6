/*
 * Drives an official login through SdkServer and checks what the server's package detail makes
 * happen after it: a native or web notice that holds the login back until it is closed, a
 * mandatory or optional real-name dialog, and a heartbeat that can force the player offline. The
 * server starts once per class, and OfficialPayTest.officialReset runs before every test. Each
 * test first sets the server's detail or heartbeat, then calls startGame and startLogin. It waits
 * with Host.idleUntil for the screen to show, acts on its views, and checks the JS bridge lines,
 * the shared preferences and the server's request log.
 */
package com.fenmevel.core.utils;

import static com.fenmevel.core.fragment.OfficialPayTest.awaitLoggedIn;
import static com.fenmevel.core.fragment.OfficialPayTest.startGame;
import static com.fenmevel.core.fragment.OfficialPayTest.startLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.dialog.BZNoticeDialog;
import com.fenmevel.core.dialog.BZNoticeWebDialog;
import com.fenmevel.core.fragment.OfficialPayTest;
import com.fenmevel.core.fragment.YLFcmDialogFragment;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.SdkServer;
import support.Host;

/** After an official login, as the server's package detail and user say: notice, real-name dialog, heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest {

    /**
     * Started once for the whole class; each test then sets the detail and heartbeat it needs on
     * this same server.
     */
    @BeforeClass
    public static void startServer() {
        SdkServer.start();
    }

    @Before
    public void officialMode() {
        OfficialPayTest.officialReset();
    }

    /**
     * Publishes a notice entry in the server's package detail before the login reads it; show_type
     * "native" is expected to bring up BZNoticeDialog and "web" BZNoticeWebDialog, whose page is
     * notice_weburl on the same server.
     */
    private static void notice(String showType) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("show_type", showType);
        n.put("enable", 4);
        n.put("title", "停服公告");
        n.put("content", "今晚维护");
        n.put("notice_weburl", SdkServer.baseUrl() + "/page/notice");
        SdkServer.setDetail("notice", n);
    }

    /**
     * The login counts as handed to the game once the JS bridge log holds a
     * GameUtil.xyLoginSuccess call; the notice and real-name tests use this to show the login is
     * still held back.
     */
    private static boolean loggedIn() {
        return Cocos2dxJavascriptJavaBridge.lines().stream().anyMatch(l -> l.startsWith("GameUtil.xyLoginSuccess"));
    }

    /**
     * Today's date in the yyyy_MM_dd form that YLSharePreferences.getNoticeTip is expected to hold
     * after "not today" is chosen.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy_MM_dd").format(new Date());
    }

    @Test
    public void nativeNoticeNotTodayThenNoNoticeOnNextLogin() throws Exception {
        notice("native");
        AppActivity act = startGame();
        startLogin(act);
        // The notice must show before the login reaches the game, which is why the next lines
        // expect no xyLoginSuccess yet.
        Host.idleUntil("notice", () -> ShadowDialog.getLatestDialog() instanceof BZNoticeDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("今晚维护", ((TextView) d.findViewById(ResLoader.get().id("yj_dialog_content_text"))).getText().toString());
        assertFalse(loggedIn());
        // Ticks the don't-show-today tip first, then confirms; only the confirm releases the
        // login, and the stored tip is checked after it.
        d.findViewById(ResLoader.get().id("bz_notice_tip")).performClick();
        d.findViewById(ResLoader.get().id("yj_dialog_sure")).performClick();
        awaitLoggedIn();
        assertEquals(today(), YLSharePreferences.getNoticeTip(act));
        // This test enables no heartbeat, so no heartbeat request may have been sent.
        assertFalse(SdkServer.requests().contains("POST /users/heartbeat"));

        // Logs out and waits for GameUtil.restartGame(6), then clears the bridge log so the second
        // login's lines are not mixed with the first one's.
        act.logout();
        Host.idleUntil("logout", () -> Cocos2dxJavascriptJavaBridge.lines().contains("GameUtil.restartGame(6)"));
        Cocos2dxJavascriptJavaBridge.clear();
        startLogin(act);
        awaitLoggedIn();
        // getLatestDialog can still return the first, dismissed notice, so the check also requires
        // isShowing before it counts as shown again.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BZNoticeDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void webNoticeBridgeSetsNotTodayAndCloses() throws Exception {
        notice("web");
        AppActivity act = startGame();
        startLogin(act);
        Host.idleUntil("web notice", () -> ShadowDialog.getLatestDialog() instanceof BZNoticeWebDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        // The web variant loads notice_weburl into bz_notice_web and exposes a JavaScript
        // interface named Native; the test calls that object directly instead of running page
        // script.
        WebView web = d.findViewById(ResLoader.get().id("bz_notice_web"));
        assertEquals(SdkServer.baseUrl() + "/page/notice", shadowOf(web).getLastLoadedUrl());
        BZNoticeWebDialog.JSObejct bridge = (BZNoticeWebDialog.JSObejct) shadowOf(web).getJavascriptInterface("Native");
        // Same order a page would use: mark "not today" first, then close, and the close is what
        // lets the login go on.
        bridge.noticeTodayNoShow("");
        bridge.noticeClose("");
        awaitLoggedIn();
        assertFalse(d.isShowing());
        assertEquals(today(), YLSharePreferences.getNoticeTip(act));
    }

    /**
     * Waits until the real-name fragment, tagged YLFcmDialogFragment, is attached to the
     * activity's fragment manager, then returns it.
     */
    private static YLFcmDialogFragment fcm(AppActivity act) {
        Host.idleUntil("real-name dialog", () -> act.getFragmentManager().findFragmentByTag("YLFcmDialogFragment") != null);
        return (YLFcmDialogFragment) act.getFragmentManager().findFragmentByTag("YLFcmDialogFragment");
    }

    @Test
    public void mandatoryRealNameSendsNameAndIdCardThenLogsIn() throws Exception {
        // authtype 1 is the mandatory case: the title bar's right-hand close button is hidden and
        // the login waits for the form.
        SdkServer.setDetail("authtype", 1);
        AppActivity act = startGame();
        String uid = startLogin(act);
        Dialog d = fcm(act).getDialog();
        assertEquals(View.GONE, d.findViewById(ResLoader.get().id("gr_dialog_title_bar_button_right")).getVisibility());
        assertFalse(loggedIn());
        ((EditText) d.findViewById(ResLoader.get().id("gr_realname_edit"))).setText("张三");
        ((EditText) d.findViewById(ResLoader.get().id("gr_idCard"))).setText("110101199003071234");
        // Confirming sends the name and ID number; the server records them as name/number for the
        // uid that startLogin returned.
        d.findViewById(ResLoader.get().id("gr_fcm_confirm_btn")).performClick();
        awaitLoggedIn();
        assertEquals("张三/110101199003071234", SdkServer.realNameOf(uid));
        // After the login completes the fragment must be gone, so a lookup by its tag returns
        // null.
        assertNull(act.getFragmentManager().findFragmentByTag("YLFcmDialogFragment"));
    }

    @Test
    public void optionalRealNameCanBeClosedAndLoginGoesOn() throws Exception {
        // authtype 2 shows the same dialog with a close button; closing it must send no POST
        // /users/auths and leave no real name on the server.
        SdkServer.setDetail("authtype", 2);
        AppActivity act = startGame();
        String uid = startLogin(act);
        fcm(act).getDialog().findViewById(ResLoader.get().id("gr_dialog_title_bar_button_right")).performClick();
        awaitLoggedIn();
        assertNull(SdkServer.realNameOf(uid));
        assertFalse(SdkServer.requests().contains("POST /users/auths"));
    }

    @Test
    public void heartbeatNotAllowedForcesLogout() throws Exception {
        // Turns the heartbeat on and makes the server answer that play is not allowed, with the
        // message the force-offline dialog must show.
        SdkServer.setEnableHeartbeat(1);
        SdkServer.setHeartbeat(false, "今日游戏时长已用完");
        AppActivity act = startGame();
        startLogin(act);
        Host.idleUntil("force-offline dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("今日游戏时长已用完", shadowOf(d).getMessage().toString());
        assertTrue(SdkServer.requests().contains("POST /users/heartbeat"));
        // Moves the main looper's clock six seconds ahead so work delayed after the dialog can
        // run; the forced logout then shows as restartGame(6), no user bean and the dialog closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Host.idleUntil("forced logout", () -> Cocos2dxJavascriptJavaBridge.lines().contains("GameUtil.restartGame(6)"));
        assertNull(YLManager.getInstance().getUserBean());
        assertFalse(d.isShowing());
    }
}
