/*
 * Runs the game activity, AppActivity, through the SDK's jobs in channel mode: init, login, logout
 * and switch, pay, role events, exit, account cancel, the protocol and privacy pages, and ads.
 * Each test watches three outputs: ShadowLog messages by tag, the script lines that
 * Cocos2dxJavascriptJavaBridge collects, and the requests, orders and reports that SdkServer
 * records. Asynchronous work is awaited with Host.idleUntil, which runs the main looper until a
 * condition holds. Most tests need a started activity before login, and a login before pay, role
 * events or account cancel.
 */
package com.pridevio.other.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLManager;
import com.gzhhuc.Payment;
import com.gzhhuc.User;
import com.qk.plugin.qkfx.Manager;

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

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import standin.SdkServer;
import support.Host;

/** Channel mode (QuickChannelsSDK, as shipped): each job from the game activity to the script / result callback. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    /**
     * SdkServer is started once for the whole class; each test's own state is reset in clean()
     * through Host.freshProgram.
     */
    @BeforeClass
    public static void startServer() {
        SdkServer.start();
    }

    @Before
    public void clean() {
        // The aggregator's next-login and next-pay behaviours are static settings that outlive a
        // test, so each test starts from a login that is not cancelled and a pay that is answered
        // unpaid.
        User.setNextLoginCancel(false);
        Payment.setNextResult(Payment.Result.UNPAID);
        // false keeps the channel plugin, which is what puts the program in channel mode for these
        // tests.
        Host.freshProgram(false);
    }

    /**
     * Builds a fresh list of the messages logged so far under the tag, in log order, so callers
     * see new messages each time they call it again.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static void idleUntilLog(String tag, String msg) {
        // The label "tag: msg" only names the wait in the timeout error; the message itself must
        // match whole, not as a prefix.
        Host.idleUntil(tag + ": " + msg, () -> logs(tag).contains(msg));
    }

    private static void idleUntilScript(String line) {
        // The line must match exactly, and lines stay until Cocos2dxJavascriptJavaBridge.clear(),
        // so a matching line from an earlier step satisfies this wait at once.
        Host.idleUntil(line, () -> Cocos2dxJavascriptJavaBridge.lines().contains(line));
    }

    /** A fresh game activity after its SDK init succeeded. */
    private static AppActivity started() {
        // setup() runs the whole lifecycle, but init finishes later, so the activity is returned
        // only after the success log appears.
        AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
        idleUntilLog("GameActivity", "init success");
        return act;
    }

    /** Lets the SDK's shared fast-click guard (login and pay) pass the next call. */
    private static void later() {
        // idleFor advances the main looper clock by one second and runs every task that falls due
        // in that time, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String loggedIn(AppActivity act) {
        // Called before login so that a login or pay made within the last second does not make the
        // guard drop this one.
        later();
        act.login();
        Host.idleUntil("xyLoginSuccess", () -> Cocos2dxJavascriptJavaBridge.lines().stream()
                .anyMatch(l -> l.startsWith("GameUtil.xyLoginSuccess(")));
        // The last matching line is returned, because reduce keeps the later element and lines
        // from an earlier login stay unless the test clears them; get() cannot fail, since the
        // wait above returned only once such a line existed.
        return Cocos2dxJavascriptJavaBridge.lines().stream().filter(l -> l.startsWith("GameUtil.xyLoginSuccess("))
                .reduce((a, b) -> b).get();
    }

    @Test
    public void initActivatesAfterAggregatorInit() {
        started();
        // Init must have fetched the package detail from the server; the full request list is the
        // failure message.
        assertTrue(SdkServer.requests().toString(), SdkServer.requests().contains("GET /packages/detail"));
        assertTrue(logs("gzhhuc").stream().anyMatch(m -> m.startsWith("init ")));
        // A count of exactly one shows the activity's onCreate reaches the aggregator once,
        // neither zero times nor twice.
        assertEquals(1, logs("gzhhuc").stream().filter("onCreate AppActivity"::equals).count());
    }

    @Test
    public void initFailsWhenActivationGivesNothing() {
        // With activation failing, init must end in the fail log rather than the success one.
        SdkServer.setActivationFails(true);
        Robolectric.buildActivity(AppActivity.class).setup();
        idleUntilLog("GameActivity", "init fail");
    }

    @Test
    public void loginReportsServerUserAndCancelFailsAndLogoutIsAnswered() {
        // Only create() runs here, so the login below is made while init has not finished.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
        AppActivity act = controller.get();
        act.login();                                   // before init: remembered, replayed after init
        controller.start().postCreate(null).resume().visible();
        // Waits for any script line at all, since the first one must be the answer to the replayed
        // login.
        Host.idleUntil("login", () -> !Cocos2dxJavascriptJavaBridge.lines().isEmpty());
        assertTrue(logs("GameActivity").contains("login:mInited = false,mWaitLogin:false"));
        String line = Cocos2dxJavascriptJavaBridge.lines().get(0);
        // the server's user for the aggregator's one (chid: channelId of plugin_quick.properties), then its name
        String name = "ch47_" + User.getInstance().getUserInfo().getUID();
        // uidOf gives null when the server holds no user of that name, and the assertion below
        // then reports the line it got.
        String uid = SdkServer.uidOf(name);
        // Only the uid and name arguments are checked; whatever follows them in the line is not.
        assertTrue(line + " for " + uid, uid != null && line.startsWith("GameUtil.xyLoginSuccess('" + uid + "','" + name + "','"));

        act.logout();
        idleUntilScript("GameUtil.restartGame(6)");
        // Cancels the aggregator's next login; later() lets it past the guard, because the last
        // login was within a second.
        User.setNextLoginCancel(true);
        later();
        act.login();
        idleUntilScript("GameUtil.sdkLoginFailed()");
        // Cleared so the wait below cannot be met by the restartGame line left from the first
        // logout.
        Cocos2dxJavascriptJavaBridge.clear();
        act.logout();                                  // answered through its own call, though no login stands
        idleUntilScript("GameUtil.restartGame(6)");
    }

    @Test
    public void logoutAndSwitchRestartTheGameThenLoginAgain() {
        AppActivity act = started();
        loggedIn(act);
        act.logout();
        idleUntilScript("GameUtil.restartGame(6)");
        // Each clear keeps the next restartGame wait from matching the line written by the
        // previous step.
        Cocos2dxJavascriptJavaBridge.clear();
        loggedIn(act);
        act.switchAccount();
        idleUntilScript("GameUtil.restartGame(6)");
        Cocos2dxJavascriptJavaBridge.clear();
        loggedIn(act);
    }

    /** nativePay, until the server made the channel order (the new one, returned). */
    private static String pay(AppActivity act) {
        // Read before paying so the wait matches only an order made by this call; it may be null
        // before the first pay.
        String before = SdkServer.lastOrderNo();
        later();
        // 600 is the amount the game passes; the aggregator receives it as 6.0, as checked below,
        // which is 600 / 100.
        act.nativePay("p1", "60钻石", 600, "game-order-1", "");
        Host.idleUntil("channel order", () -> SdkServer.lastOrderNo() != null && !SdkServer.lastOrderNo().equals(before));
        return SdkServer.lastOrderNo();
    }

    @Test
    public void payUnpaidCancelledAndPaid() {
        AppActivity act = started();
        List<Integer> results = new ArrayList<>();        // the pay results the SDK sends the game
        // Pay results reach the game through two callback fields, and both are swapped for one
        // proxy. It records onPayResult's first argument and then forwards every call to the
        // game's callback, so the program's flow is unchanged.
        Object presenter = YLAPI.getInstance().getmPresenter();
        YLAPI.SDKCallBack game = ReflectionHelpers.getField(presenter, "mCallBack");
        YLAPI.SDKCallBack recording = (YLAPI.SDKCallBack) Proxy.newProxyInstance(game.getClass().getClassLoader(),
                new Class<?>[]{YLAPI.SDKCallBack.class}, (p, m, args) -> {
                    if (m.getName().equals("onPayResult")) results.add((Integer) args[0]);
                    return m.invoke(game, args);
                });
        ReflectionHelpers.setField(presenter, "mCallBack", recording);        // -150 / -152
        YLManager.getInstance().sdkCallBack = recording;                      // -153 after polling
        loggedIn(act);
        String order = pay(act);                          // aggregator answers unpaid: -150
        idleUntilLog("GameActivity", "支付失败");
        // The order number the server made is what the aggregator gets as its cp order id.
        assertEquals(order, Payment.lastOrder().getCpOrderID());
        assertEquals(6.0, Payment.lastOrder().getAmount(), 0.001);

        Payment.setNextResult(Payment.Result.CANCEL);     // -152
        pay(act);
        // Waits on the recorded result, because the cancel is checked through the callback and not
        // through a log.
        Host.idleUntil("-152", () -> results.contains(-152));

        Payment.setNextResult(Payment.Result.SUCCESS);    // polled until the test's own call pays it: -153
        String paid = pay(act);
        // markPaid must return true, meaning the server knew the order that was just made.
        assertTrue(SdkServer.markPaid(paid));
        // Each pass moves the looper clock one second with later(), so the scheduled polls fall
        // due one by one; the loop fails once 25 s have passed on System.currentTimeMillis without
        // the success log.
        long end = System.currentTimeMillis() + 25_000;   // polls at 0, 10 and 20 s
        while (!logs("GameActivity").contains("支付成功")) {
            assertTrue("no -153", System.currentTimeMillis() < end);
            later();
        }
        // List equality also fixes the order of the results and rejects any extra one, such as a
        // second -153.
        assertEquals(List.of(-150, -152, -153), results);
        // Only the path is matched, so the order query passes whatever HTTP method it uses.
        assertTrue(SdkServer.requests().toString(), SdkServer.requests().stream().anyMatch(r -> r.endsWith(" /orders/getOrder")));
    }

    @Test
    public void roleEventsReachServerAndRolePlugin() {
        AppActivity act = started();
        String login = loggedIn(act);
        // Four events are sent, with types 5, 0, 1 and 2; the role id, the level and the last
        // argument change between them.
        act.nativeRoleEvent(5, "s1", "", 0, "一区", "", "", 0, 0, 0, 0);
        act.nativeRoleEvent(0, "s1", "r1", 1, "一区", "勇者", "", 0, 0, 0, 1700000000);
        act.nativeRoleEvent(1, "s1", "r1", 1, "一区", "勇者", "", 0, 0, 0, 1700000000);
        act.nativeRoleEvent(2, "s1", "r1", 2, "一区", "勇者", "", 0, 0, 0, 1700000000);
        // Waits for at least four reports and then asserts exactly four, so a duplicate report
        // fails the test.
        Host.idleUntil("4 reports", () -> SdkServer.reports().size() >= 4);
        List<Map<String, String>> reports = SdkServer.reports();
        assertEquals(reports.toString(), 4, reports.size());
        assertEquals(Set.of("selectServer", "createRole", "enterGame", "roleUp"),
                reports.stream().map(r -> r.get("act")).collect(Collectors.toSet()));
        // Every report's uid must be the first argument of the login line.
        assertTrue(reports.stream().allMatch(r -> login.startsWith("GameUtil.xyLoginSuccess('" + r.get("uid") + "'")));
        // Only three of the four events reach the role plugin's log.
        assertEquals(3, logs(Manager.TAG).stream().filter("call SetGameRolePlugin"::equals).count());
        // The aggregator's role info holds the last event's role id, and its last argument as a
        // string.
        assertEquals("r1", User.getInstance().getGameRoleInfo().getGameRoleID());
        assertEquals("1700000000", User.getInstance().getGameRoleInfo().getRoleCreateTime());
    }

    @Test
    public void exitConfirmCallsOnExit() {
        AppActivity act = started();
        List<Integer> exits = new java.util.ArrayList<>();
        // The current manager is kept so the finally block can restore it.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {     // onExit's System.exit must not end the test JVM
            @Override
            public void checkExit(int status) {
                // checkExit records the status and throws, so the exit is refused; the empty
                // checkPermission allows everything else, including restoring the old manager
                // below.
                exits.add(status);
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            act.sdkExit();
            // Runs the posted work so the dialog is shown; no exit may happen before the dialog is
            // confirmed.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(exits.isEmpty());
            // Confirming is what calls onExit; the looper is idled again so the work this posts
            // also runs.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally, so a failed step does not leave exits refused for the tests
            // that follow.
            System.setSecurityManager(old);
        }
        assertTrue(act.isFinishing());
        // Exactly one exit must have been attempted, with status 0.
        assertEquals(List.of(0), exits);
    }

    @Test
    public void cancelAccountProtocolPrivacyAndAd() {
        AppActivity act = started();
        // Both page addresses are built on the server's base URL.
        assertEquals(SdkServer.baseUrl() + "/page/protocol", act.nativeProtocol());
        assertEquals(SdkServer.baseUrl() + "/page/privacy", act.nativePrivacy());
        // The ad request is answered through the script with zkAdReward(4).
        act.nativeAdShow(1);
        idleUntilScript("GameUtil.zkAdReward(4)");

        loggedIn(act);
        // Cancelling an account needs a login and a confirmed dialog; it then posts to
        // /users/cancel and restarts the game the same way logout does.
        act.nativeCancleAccount();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntilScript("GameUtil.restartGame(6)");
        assertTrue(SdkServer.requests().contains("POST /users/cancel"));
    }
}
