/*
 * Tests official payment: a game activity is started, an account registered straight on the test
 * server is saved as the app's user, login() auto-logs it in, and nativePay then drives the pay
 * page. The game's SDK callback is wrapped in a proxy that appends each call to the static results
 * list and forwards it unchanged. results is cleared by officialReset before each test and again
 * by awaitLoggedIn, so assertions see only payment callbacks. Helpers must run in order:
 * startGame, startLogin, awaitLoggedIn, then the pay call.
 */
package com.fenmevel.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.utils.YLSharePreferences;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.SdkServer;
import support.Host;

/** Official pay: nativePay -> server order -> pay page -> close (-152) -> polling (-153); the 12000 block. */
@RunWith(RobolectricTestRunner.class)
public class OfficialPayTest {
    /** What the game's SDK callback received, e.g. "onPayResult:-152". */
    public static final List<String> results = new ArrayList<>();

    /**
     * The test server starts once per class.
     */
    @BeforeClass
    public static void startServer() {
        SdkServer.start();
    }

    @Before
    public void officialMode() {
        officialReset();
    }

    /** Clean server, script and SDK state; no channel plugin, so the app runs in official mode. */
    public static void officialReset() {
        results.clear();
        Host.freshProgram(true);
    }

    /** Starts the game activity, waits for init and records the SDK callback results. */
    public static AppActivity startGame() {
        // Init is judged by the "init success" log line under the GameActivity tag.
        AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
        Host.idleUntil("init", () -> ShadowLog.getLogsForTag("GameActivity").stream().anyMatch(l -> l.msg.equals("init success")));
        recordResults();
        // Bridge lines from before the test's own steps are dropped, so later waits only see new
        // lines.
        Cocos2dxJavascriptJavaBridge.clear();
        return act;
    }

    /** From now on, what the game activity's SDK callback receives is also kept in results. */
    private static void recordResults() {
        // The proxy wraps whatever callback is installed now; after a recreate it must be
        // installed again for the new activity.
        YLAPI.SDKCallBack game = YLManager.getInstance().sdkCallBack;
        YLManager.getInstance().sdkCallBack = (YLAPI.SDKCallBack) Proxy.newProxyInstance(game.getClass().getClassLoader(),
                new Class<?>[]{YLAPI.SDKCallBack.class}, (p, m, args) -> {
                    // Records the method name, plus the first argument when there is one:
                    // onPayResult with -152 is kept as "onPayResult:-152".
                    results.add(m.getName() + (args == null ? "" : ":" + args[0]));
                    return m.invoke(game, args);
                });
    }

    /** Registers an account on the server, saves it as the app's user and calls the script's login() (auto-login). */
    public static String startLogin(AppActivity act) throws Exception {
        // The account is registered over HTTP with a form post; System.nanoTime keeps each
        // username unique across tests.
        HttpURLConnection c = (HttpURLConnection) new URL(SdkServer.baseUrl() + "/users/reg").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=u" + System.nanoTime() + "&password=pw123456").getBytes(StandardCharsets.UTF_8));
        }
        JsonObject user;
        try (InputStream in = c.getInputStream()) {
            // The user is the "result" object of the server's JSON reply.
            user = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("result");
        }
        // Saving the user bean makes the script's login() an auto-login of this account.
        YLSharePreferences.saveUserBean(act, user.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        act.login();
        // The uid from the register reply is returned for tests that need it.
        return user.get("uid").getAsString();
    }

    /** Waits until the script heard xyLoginSuccess, then forgets the results so far. */
    public static void awaitLoggedIn() {
        // Login counts as done once the script bridge has received an xyLoginSuccess call.
        Host.idleUntil("login", () -> Cocos2dxJavascriptJavaBridge.lines().stream().anyMatch(l -> l.startsWith("GameUtil.xyLoginSuccess")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Callbacks from login are dropped, so results then holds only what the pay flow reports.
        results.clear();
    }

    @Test
    public void payPageOutlivesRecreationThenCloseReportsCancelAndPollingReportsPaid() throws Exception {
        AppActivity act = startGame();
        startLogin(act);
        awaitLoggedIn();
        // Starting the payment opens the pay page in a fragment tagged YLPayDialogFragment.
        act.nativePay("p1", "钻石", 600, "G100", "https://game.example/cb");
        Host.idleUntil("pay page", () -> act.getFragmentManager().findFragmentByTag("YLPayDialogFragment") != null);
        // the system recreates the activity while the page shows, e.g. when its language or dark mode changes
        AppActivity again = ReflectionHelpers.<ActivityController<AppActivity>>getField(shadowOf(act), "controller").recreate().get();
        recordResults();                                             // the new activity's callback
        // The pay fragment is found again, under the same tag, in the new activity.
        YLPayDialogFragment pay = (YLPayDialogFragment) again.getFragmentManager().findFragmentByTag("YLPayDialogFragment");
        WebView web = pay.getDialog().findViewById(ResLoader.get().id("yl_pay_webview"));
        String order = SdkServer.lastOrderNo();
        // The page loads the pay URL for the order the server created last.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/pay?out_trade_no=" + order));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Host.navigation(SdkServer.baseUrl() + "/page/frame", false)));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/pay?out_trade_no=" + order));   // a frame's navigation stays in its frame

        // The order is marked paid before closing, so the poll that follows finds it paid.
        SdkServer.markPaid(order);
        pay.getDialog().findViewById(ResLoader.get().id("gr_title_bar_button_right")).performClick();
        // Closing reports -152 first; the poll then reports -153.
        Host.idleUntil("paid", () -> results.contains("onPayResult:-153"));
        assertEquals("onPayResult:-152", results.get(0));
        // Exactly one order query shows the status was polled once, from the close.
        assertEquals(1, Collections.frequency(SdkServer.requests(), "POST /orders/getOrder"));   // polled from the close only
    }

    @Test
    public void blockedAccountGetsDialogAndNoResult() throws Exception {
        AppActivity act = startGame();
        startLogin(act);
        awaitLoggedIn();
        // The server answers the next order request with code 12000.
        SdkServer.setOrderCode(12000);
        act.nativePay("p1", "钻石", 600, "G101", "https://game.example/cb");
        Host.idleUntil("block dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前账号暂不支持支付", shadowOf(dialog).getMessage().toString());
        // A blocked account gets only the dialog: no pay fragment and no callback result.
        assertNull(act.getFragmentManager().findFragmentByTag("YLPayDialogFragment"));
        assertTrue(results.isEmpty());
    }
}
