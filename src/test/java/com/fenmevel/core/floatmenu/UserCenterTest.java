/*
 * Robolectric tests for the official-mode float ball: each test logs in through the SDK's register
 * dialog, waits for the ball to appear in the activity's decor view, taps it and clicks entries in
 * the user-centre grid by their visible titles. Host.idleUntil steps the main looper until a
 * condition holds, so each step waits on an observable effect such as the user bean, the server's
 * request log or the script bridge's lines rather than a fixed delay. Server settings are set with
 * SdkServer.setDetail before loginByRegister so they are in place when the app logs in. The static
 * password is written by loginByRegister and read by the reset step, so loginByRegister must run
 * first in a test.
 */
package com.fenmevel.core.floatmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.dialog.FloatJsInterface;
import com.fenmevel.core.dialog.FloatingSidebarManager;
import com.fenmevel.core.dialog.YJBindPhoneDialog;
import com.fenmevel.core.dialog.YJCommonActivity;
import com.fenmevel.core.dialog.YJCustomDialog;
import com.fenmevel.core.dialog.YJLoginDialog;
import com.fenmevel.core.dialog.YJRegisterByAccountDialog;
import com.fenmevel.core.dialog.YJResetPasswordDialog;
import com.fenmevel.core.dialog.YJUnBindPhoneDialog;
import com.fenmevel.core.dialog.YJUserCenterDialog;
import com.fenmevel.core.dialog.YJVoucherListDialog;
import com.fenmevel.core.fragment.YLFcmDialogFragment;
import com.fenmevel.core.utils.Utils;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import standin.SdkServer;
import support.Host;

/** Official mode: the float ball after login, its user centre and the web sidebar (and its file picker). */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * One number serves both binding and unbinding, and is also the key under which the test
     * server's last SMS code is looked up.
     */
    private static final String PHONE = "13800138000";
    /**
     * Static because the static loginByRegister writes it; it holds the full password actually
     * typed, prefix included, so a later step can enter it as the old password.
     */
    private static String password;

    /**
     * The test server starts once per class; each test then resets program state on its own.
     */
    @BeforeClass
    public static void startServer() {
        SdkServer.start();
    }

    /**
     * Every test starts from a fresh program in official mode, so no user, dialog or server
     * setting carries over from the test before.
     */
    @Before
    public void officialMode() {
        Host.freshProgram(true);
    }

    @Test
    public void userCentreRealNameBindUnbindAndResetPassword() {
        SdkServer.setDetail("authtype", 2);                       // optional real name: offered at login and in the centre
        AppActivity act = loginByRegister();
        // The real-name fragment offered at login must be waited for and answered through its
        // right title-bar button before the ball can open the centre.
        YLFcmDialogFragment loginFcm = fragment(act, YLFcmDialogFragment.class);
        loginFcm.getView().findViewById(id("gr_dialog_title_bar_button_right")).performClick();
        YJUserCenterDialog centre = openCentre(act);
        // Exact titles and order of the grid for a user with optional real name and no bound
        // phone; click() later finds entries by these titles, not by position.
        assertEquals(List.of("实名认证", "绑定手机", "切换账号", "客服", "重置密码", "代金券", "注销账号"), titles(centre));

        // The name and ID number are typed into the fragment's fields, and the step only counts as
        // done once the user bean reports isauth 1.
        click(centre, "实名认证");
        YLFcmDialogFragment fcm = fragment(act, YLFcmDialogFragment.class);
        ((EditText) fcm.getView().findViewById(id("gr_realname_edit"))).setText("张三");
        ((EditText) fcm.getView().findViewById(id("gr_idCard"))).setText("110101199003074514");
        fcm.getView().findViewById(id("gr_fcm_confirm_btn")).performClick();
        Host.idleUntil("real name verified", () -> YLManager.getInstance().getUserBean().getIsauth() == 1);

        // A fresh centre is opened for each entry, since clicking an entry leaves the earlier
        // centre behind its dialog.
        click(openCentre(act), "绑定手机");
        phoneWithCode(latest(YJBindPhoneDialog.class));
        Host.idleUntil("phone bound", () -> PHONE.equals(YLManager.getInstance().getUserBean().getMobile()));

        YJUserCenterDialog bound = openCentre(act);
        // Only the second cell is checked: with a phone bound, the bind entry at that position is
        // replaced by the unbind entry.
        assertEquals(List.of("解绑手机"), titles(bound).subList(1, 2));
        click(bound, "解绑手机");
        phoneWithCode(latest(YJUnBindPhoneDialog.class));
        // Unbinding is done when the stored mobile becomes an empty string.
        Host.idleUntil("phone unbound", () -> YLManager.getInstance().getUserBean().getMobile().isEmpty());

        click(openCentre(act), "重置密码");
        YJResetPasswordDialog reset = latest(YJResetPasswordDialog.class);
        // The old password is the one loginByRegister typed, prefix included.
        text(reset, "gr_old_pwd_dialog", password);
        text(reset, "gr_new_pwd", "newpass88");
        text(reset, "gr_confirm_new_pwd", "newpass88");
        reset.findViewById(id("gr_account_forgetpwd_log_dialog")).performClick();
        // The dialog closing is taken as the end of the request; the server log then confirms the
        // reset call was really sent.
        Host.idleUntil("password reset", () -> !reset.isShowing());
        assertTrue(SdkServer.requests().contains("POST /users/resetPwd"));
    }

    @Test
    public void vouchersServiceSwitchAndCancelAccount() {
        AppActivity act = loginByRegister();
        String uid = YLManager.getInstance().getUserBean().getUid();
        // The row texts asserted below show the amounts in hundredths: 500 turns into 5.0 and 3000
        // into 30.0.
        SdkServer.addVoucher(uid, 500, 3000, "2099-12-31");
        click(openCentre(act), "切换账号");                         // official switch = logout
        // The switch ends once the script bridge has received the restart call; the ball is then
        // gone from the decor view.
        Host.idleUntil("switched", () -> Cocos2dxJavascriptJavaBridge.lines().contains("GameUtil.restartGame(6)"));
        assertNull(ball(act));

        login(act);                                                  // the saved account logs in again; vouchers are fetched
        YJLoginDialog again = latest(YJLoginDialog.class);             // pre-filled with the saved account
        ((CheckBox) again.findViewById(id("gr_cbox_register_agreement"))).setChecked(true);
        again.findViewById(id("gr_account_login_log")).performClick();
        // Both conditions are needed: the ball must be back to open the centre, and the voucher
        // list must be filled or the voucher dialog would have no row to check.
        Host.idleUntil("login again", () -> ball(act) != null && !YLManager.getInstance().getVoucherItemList().isEmpty());
        click(openCentre(act), "代金券");
        YJVoucherListDialog vouchers = latest(YJVoucherListDialog.class);
        ListView list = vouchers.findViewById(id("voucher_listview"));
        assertEquals(1, list.getAdapter().getCount());
        // A row is built straight from the adapter with no recycled view, so its texts can be read
        // without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("5.0元代金券", ((TextView) row.findViewById(id("voucher_reduction_money2"))).getText().toString());
        assertEquals("满￥30.0可用", ((TextView) row.findViewById(id("voucher_satisfy_money"))).getText().toString());

        click(openCentre(act), "客服");
        YJCustomDialog service = latest(YJCustomDialog.class);
        WebView web = service.findViewById(id("gr_custom_view"));
        // The URL is also the failure message, so a mismatch shows what was loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("uid=" + uid));
        ComponentName videoPicker = new ComponentName("com.example.gallery", "com.example.gallery.PickVideo");
        IntentFilter videos = IntentFilter.create(Intent.ACTION_GET_CONTENT, "video/*");
        videos.addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(videoPicker);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(videoPicker, videos);
        ValueCallback<Uri> upload = u -> { };                     // the page asks for a file to upload
        // openFileChooser is reached by reflection because it is not part of WebChromeClient's
        // public interface.
        ReflectionHelpers.callInstanceMethod(shadowOf(web).getWebChromeClient(), "openFileChooser", ClassParameter.from(ValueCallback.class, upload));
        Intent pick = shadowOf(act).getNextStartedActivity();
        // The started intent resolves only to the video picker, which shows it asks for openable
        // video content.
        assertEquals(List.of(videoPicker.getClassName()), act.getPackageManager().queryIntentActivities(pick, 0).stream()
                .map(r -> r.activityInfo.name).collect(Collectors.toList()));

        // Cancelling goes through a confirm AlertDialog; it is done when the user bean is cleared
        // and the server has logged the cancel call.
        click(openCentre(act), "注销账号");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil("account cancelled", () -> YLManager.getInstance().getUserBean() == null);
        assertTrue(SdkServer.requests().contains("POST /users/cancel"));
    }

    @Test
    public void webSidebarOpensTheCommonActivity() {
        // With h5entry set, the ball opens the web sidebar instead of the user centre.
        SdkServer.setDetail("h5entry", SdkServer.baseUrl() + "/page/service");
        AppActivity act = loginByRegister();
        tap(ball(act));                                              // h5entry set: the ball opens the web sidebar
        // The sidebar manager and its views are private, so they are read by reflection from the
        // float menu.
        FloatingSidebarManager sidebar = ReflectionHelpers.getField(YLManager.getInstance().floatLogoMenu, "mSidebarManager");
        assertTrue(sidebar.isShowing());
        assertNull(ball(act));
        WebView web = ReflectionHelpers.getField(sidebar, "sidebarWebView");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("token="));
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, Host.navigation("https://example.com/news", true));   // a link to another site
        // The outside link does not replace the sidebar's page; it is handed to a VIEW intent
        // instead.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("token="));
        Intent browser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
        // A navigation that is not in the main frame is not overridden, so it stays in its frame.
        assertFalse(client.shouldOverrideUrlLoading(web, Host.navigation("https://example.com/map", false)));   // a frame of the page
        client.shouldOverrideUrlLoading(web, Host.navigation(SdkServer.baseUrl() + "/page/notice", true));  // a link of its own site
        // A link to the SDK's own site is loaded in the sidebar itself.
        assertEquals(SdkServer.baseUrl() + "/page/notice", shadowOf(web).getLastLoadedUrl());

        RuntimeEnvironment.setQualifiers("+land");                   // the screen turns: the sidebar comes back at its new width
        // The old width is read before the configuration change so it can be compared after the
        // sidebar is shown again.
        int width = ReflectionHelpers.getField(sidebar, "sidebarWidth");
        sidebar.onConfigurationChanged();
        // A second of looper time lets any delayed re-show run before the sidebar is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sidebar.isShowing());
        assertNotEquals(width, ((View) ReflectionHelpers.getField(sidebar, "sidebarView")).getLayoutParams().width);
        // the page's JS calls AndroidInterface.postMessage(url)
        ((FloatJsInterface) shadowOf(web).getJavascriptInterface("AndroidInterface")).postMessage("https://example.com/uc");
        // The posted URL hides the sidebar and starts YJCommonActivity with that URL in EXTRA_URL;
        // after that the ball comes back.
        Host.idleUntil("sidebar hidden", () -> !sidebar.isShowing());
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(YJCommonActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.com/uc", started.getStringExtra(YJCommonActivity.EXTRA_URL));
        Host.idleUntil("ball back", () -> ball(act) != null);
    }

    @Test
    public void webSidebarGetsTheFilePickedForThePage() {
        SdkServer.setDetail("h5entry", SdkServer.baseUrl() + "/page/service");
        AppActivity act = loginByRegister();
        tap(ball(act));
        FloatingSidebarManager sidebar = ReflectionHelpers.getField(YLManager.getInstance().floatLogoMenu, "mSidebarManager");
        WebView web = ReflectionHelpers.getField(sidebar, "sidebarWebView");
        // The media-image permission is granted before the page asks, so the test only has to
        // answer the picker.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        List<Uri[]> received = new ArrayList<>();
        // received::add serves as the page's Uri[] callback, so every delivery of files is
        // recorded.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, received::add, null);   // the page asks for a file
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked image is handed back to the activity as the result of the intent the chooser
        // started.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // The callback must fire once, with an array that holds exactly the picked URI; List.of
        // turns the array into a list for comparison.
        assertEquals(List.of(picked), List.of(received.get(0)));
    }

    @Test
    public void floatBallTellsItsCallerWhenTheDotIntroEnds() {
        // A 10 by 10 bitmap is enough for the view to build; the test only checks the listener.
        DotImageView dot = new DotImageView(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        List<String> heard = new ArrayList<>();
        dot.setDotNum(2, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                heard.add("end");
            }
        });
        // Four seconds of looper time covers the whole intro animation; the listener must hear its
        // end exactly once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of("end"), heard);
    }

    // ------------------------------------------------------------------ helpers

    /** Official first run with fst_reg_type accpwd: the register dialog offers a random account; register with it. */
    public static AppActivity loginByRegister() {
        // accpwd makes the first-run login open the account register dialog used below.
        SdkServer.setDetail("fst_reg_type", "accpwd");
        AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Init is awaited through the activity's private mInited flag before login() is called.
        Host.idleUntil("init", () -> ReflectionHelpers.<Boolean>getField(act, "mInited"));
        login(act);
        YJRegisterByAccountDialog reg = latest(YJRegisterByAccountDialog.class);
        EditText account = reg.findViewById(id("gr_account_register_account_dialog"));
        EditText pwd = reg.findViewById(id("gr_account_register_password_dialog"));
        // The dialog fills both fields itself; the test waits until both hold text before changing
        // them.
        Host.idleUntil("random account", () -> account.length() > 0 && pwd.length() > 0);
        password = "pass" + pwd.getText();           // the offered password may be shorter than the 6 the dialog asks for
        pwd.setText(password);
        EditText confirm = reg.findViewById(id("et_account_register_confirm_password"));
        // Some layouts have no confirm field, so it is filled only when present.
        if (confirm != null) confirm.setText(password);
        ((CheckBox) reg.findViewById(id("gr_cbox_register_agreement"))).setChecked(true);
        reg.findViewById(id("gr_account_register_log_dialog")).performClick();
        // Registration counts as done once the app holds a user bean.
        Host.idleUntil("login", () -> YLManager.getInstance().getUserBean() != null);
        return act;
    }

    /**
     * Every login() in these tests goes through here, so repeated logins are never swallowed by
     * the click guard.
     */
    private static void login(AppActivity act) {
        passClickGuard();
        act.login();
    }

    /** Robolectric's clock stands still: move it past the SDK's double-click guard (YLAPI.login / pay) before such a call. */
    public static void passClickGuard() {
        // Example: last click at 5000 ms and clock at 5400 ms gives 400, so the clock moves on one
        // second to 6400, which is 1400 past the click; a gap of 1000 or more, or a negative one,
        // is left alone.
        long sinceLast = SystemClock.elapsedRealtime() - ReflectionHelpers.<Long>getStaticField(Utils.class, "lastClickTime");
        if (sinceLast >= 0 && sinceLast < 1000) ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** Bind / unbind screen: phone, get code (the server's SMS), confirm. */
    private static void phoneWithCode(Dialog d) {
        // Bind and unbind dialogs share these view ids, so one helper serves both.
        text(d, "gr_bind_phone_dialog", PHONE);
        d.findViewById(id("gr_getcode_forgetpwd_dialog")).performClick();
        // The code is read from the test server's record of the SMS it sent to PHONE.
        Host.idleUntil("sms code", () -> SdkServer.lastCode(PHONE) != null);
        text(d, "gr_code_bindphone_dialog", SdkServer.lastCode(PHONE));
        d.findViewById(id("gr_btn_bind_phone_dialog")).performClick();
    }

    private YJUserCenterDialog openCentre(Activity act) {
        // The ball may return only some time after a dialog closes, so it is awaited before the
        // tap.
        Host.idleUntil("float ball", () -> ball(act) != null);
        tap(ball(act));
        return latest(YJUserCenterDialog.class);
    }

    /**
     * Only direct children of the decor view are searched; null means the ball is not shown, which
     * the tests assert as hidden.
     */
    private static DotImageView ball(Activity act) {
        ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof DotImageView) return (DotImageView) decor.getChildAt(i);
        }
        return null;
    }

    private static void tap(View v) {
        // DOWN at time 0 and UP at time 10 at the same point make a short tap rather than a drag;
        // idling then runs the handlers the tap posted.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static List<String> titles(YJUserCenterDialog centre) {
        // Each cell is built from the adapter and cast to TextView, so the titles come in adapter
        // order.
        GridView grid = centre.findViewById(id("gridview"));
        return IntStream.range(0, grid.getAdapter().getCount())
                .mapToObj(i -> ((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString()).collect(Collectors.toList());
    }

    private static void click(YJUserCenterDialog centre, String title) {
        GridView grid = centre.findViewById(id("gridview"));
        // The title is the assert message, so a missing entry names itself; the item is clicked by
        // position with no cell view.
        int pos = titles(centre).indexOf(title);
        assertTrue(title, pos >= 0);
        grid.performItemClick(null, pos, pos);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static <T extends Dialog> T latest(Class<T> type) {
        // Both checks are needed: the latest dialog must be of the type asked and still showing,
        // so an older dismissed dialog never counts.
        Host.idleUntil(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    public static <T extends Fragment> T fragment(Activity act, Class<T> type) {
        // The first visible fragment of the type wins; the activity's platform fragment manager is
        // searched.
        Supplier<T> shown = () -> act.getFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.isVisible()).map(type::cast).findFirst().orElse(null);
        Host.idleUntil(type.getSimpleName(), () -> shown.get() != null);
        return shown.get();
    }

    private static void text(Dialog d, String name, String value) {
        ((EditText) d.findViewById(id(name))).setText(value);
    }

    public static int id(String name) {
        // Ids are looked up by resource name through ResLoader, so the tests need no generated R
        // class.
        return ResLoader.get().id(name);
    }
}
