/*
 * Drives the SDK's official-mode login dialogs end to end under Robolectric. Each test starts
 * AppActivity, calls login(), checks which dialog class is shown, fills fields found by resource
 * name and clicks buttons, while SdkServer answers the network calls. Helpers follow one pattern:
 * idle advances the main looper, shown checks the latest dialog, and awaitLogin waits for the game
 * script bridge to receive the login success call. The fst_reg_type detail set on the server picks
 * which dialog the first login opens.
 */
package com.fenmevel.core.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.base.ActionCode;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.fragment.YLRegisterAgreementDialogFragment;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.utils.ToastUtils;
import com.google.gson.Gson;
import com.lanretor.hh.douyinapi.DouYinEntryActivity;
import com.lanretor.hh.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import standin.SdkServer;
import support.Host;

/** Official-mode login jobs: from AppActivity.login() through the SDK's own dialogs to the stand-in server and back. */
@RunWith(RobolectricTestRunner.class)
public class OfficialLoginTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; every test's registration, codes and logins go to it.
        SdkServer.start();
    }

    @Before
    public void officialMode() {
        // Runs before every test, so no program state is carried over from an earlier test.
        Host.freshProgram(true);
    }

    /** Starts the game activity, waits for init and logs out whoever is still logged in. */
    private static AppActivity game() {
        // setup() runs the activity through create, start and resume, so its start-up work begins.
        AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
        // mInited is private and read by reflection; tests wait for it before calling login().
        Host.idleUntil("init", () -> ReflectionHelpers.<Boolean>getField(act, "mInited"));
        // Logs out any user left logged in, so each test starts its login flow from the logged-out
        // state.
        if (YLAPI.getInstance().isLogged()) {
            YLAPI.getInstance().logout(act);
        }
        idle();
        // Clears the recorded bridge calls so awaitLogin sees only calls made after this point.
        Cocos2dxJavascriptJavaBridge.clear();
        return act;
    }

    /**
     * Advances the main looper by two seconds of virtual time and runs every task due in that
     * window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // also past the fast-click guard
    }

    /**
     * Idling before login() keeps the call outside the fast-click guard; idling after lets the
     * dialog appear before its type is checked.
     */
    private static Dialog login(AppActivity act, Class<? extends Dialog> expected) {
        idle();
        act.login();
        idle();
        return shown(expected);
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        // The latest dialog must be of the expected class and showing; on failure the message
        // names the class actually shown.
        assertTrue("shown: " + d.getClass().getSimpleName(), type.isInstance(d) && d.isShowing());
        return d;
    }

    private static <T extends View> T view(Dialog d, String name) {
        // Finds views by resource name, the way the SDK does; the name is the failure message when
        // the layout lacks that view.
        T v = d.findViewById(ResLoader.get().id(name));
        assertNotNull(name, v);
        return v;
    }

    private static String text(Dialog d, String name) {
        return ((TextView) view(d, name)).getText().toString();
    }

    /**
     * Text is set in one step, as if pasted, not typed key by key.
     */
    private static void type(Dialog d, String name, String text) {
        ((EditText) view(d, name)).setText(text);
    }

    private static void agree(Dialog d) {
        ((CheckBox) view(d, "gr_cbox_register_agreement")).setChecked(true);
    }

    private static void press(Dialog d, String name) {
        // performClick returns true only when the view has a click listener, so a button with no
        // listener fails here; the idle afterwards lets the click's work run.
        assertTrue(name, view(d, name).performClick());
        idle();
    }

    private static void awaitLogin(String username) {
        // The uid must exist before the prefix is built, or it would read 'null'; if player01 has
        // uid 42, the awaited line starts GameUtil.xyLoginSuccess('42','.
        Host.idleUntil("xyLoginSuccess for " + username, () -> SdkServer.uidOf(username) != null
                && Cocos2dxJavascriptJavaBridge.lines().stream()
                .anyMatch(l -> l.startsWith("GameUtil.xyLoginSuccess('" + SdkServer.uidOf(username) + "','")));
    }

    private static void awaitToast(String text) {
        // Waits until the newest toast shows this text, then idles so the next click falls past
        // the fast-click guard.
        Host.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        idle();
    }

    private static void pressExpectingTip(Dialog d, String button, String tip) {
        // Reset so that an identical toast shown earlier cannot satisfy the check.
        ShadowToast.reset();
        press(d, button);
        // The tip appears and the dialog stays open, so that check stopped the submit.
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
    }

    @Test
    public void accountRegisterThenLoginFromHistoryAndAutoLogin() {
        // With fst_reg_type accpwd, the first login opens the account registration dialog.
        SdkServer.setDetail("fst_reg_type", "accpwd");
        AppActivity act = game();
        Dialog reg = login(act, YJRegisterByAccountDialog.class);
        type(reg, "gr_account_register_account_dialog", "player01");
        type(reg, "gr_account_register_password_dialog", "secret1");
        type(reg, "et_account_register_confirm_password", "secret1");
        agree(reg);
        press(reg, "gr_account_register_log_dialog");
        awaitLogin("player01");
        // The registration dialog closes once the login succeeds.
        assertFalse(reg.isShowing());
        for (String file : List.of("yjsdk.xml", "yj_account_keeper")) {           // last account and history keep no plain password
            // getAll().toString() covers every stored key and value in the file.
            assertFalse(file, act.getSharedPreferences(file, 0).getAll().toString().contains("secret1"));
        }

        YLAPI.getInstance().logout(act);                                   // the saved account opens the login dialog
        idle();
        Dialog d = login(act, YJLoginDialog.class);
        // After logout the last account is already filled in.
        assertEquals("player01", text(d, "gr_account_login_account"));
        // Both fields are emptied, so the password that appears later can only come from the
        // history pick.
        type(d, "gr_account_login_account", "");
        type(d, "gr_account_login_password", "");
        press(d, "gr_account_login_more");                               // history offers the saved account
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The history popup's content is a ListView; rows are built through its adapter directly.
        ListView list = (ListView) pop.getContentView();
        View row = list.getAdapter().getView(0, null, list);
        TextView name = firstText(row);
        assertEquals("player01", name.getText().toString());
        // Picking the name fills the password back in, though neither preference file holds it as
        // plain text.
        name.performClick();
        assertEquals("secret1", text(d, "gr_account_login_password"));
        ((CheckBox) view(d, "gr_cbox_showpwd")).setChecked(true);          // shown as typed, still a text field for the keyboard
        // TYPE_MASK_CLASS keeps only the class bits, so password or visible-password variations
        // don't affect the check.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) view(d, "gr_account_login_password")).getInputType() & InputType.TYPE_MASK_CLASS);

        type(d, "gr_account_login_password", "wrong-1");
        agree(d);
        press(d, "gr_account_login_log");
        // A wrong password shows the error toast and leaves the dialog open for another try.
        awaitToast("账号或密码错误");
        assertTrue(d.isShowing());
        type(d, "gr_account_login_password", "secret1");
        press(d, "gr_account_login_log");
        awaitLogin("player01");

        // next start: a new process has no user in memory, the saved user logs in by itself
        ReflectionHelpers.setField(YLManager.getInstance(), "userBean", null);
        // Cleared so awaitLogin cannot match the earlier login's bridge call.
        Cocos2dxJavascriptJavaBridge.clear();
        AppActivity next = Robolectric.buildActivity(AppActivity.class).setup().get();
        Host.idleUntil("init", () -> ReflectionHelpers.<Boolean>getField(next, "mInited"));
        // Earlier dialogs are forgotten, so the final check sees only dialogs from the new
        // activity.
        ShadowDialog.reset();
        idle();
        next.login();
        awaitLogin("player01");
        // Either no dialog appeared at all or the last one is already closed: the login needed no
        // input.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void twoRegistrationsInOneSessionBothLogInAndAreListed() {
        SdkServer.setDetail("fst_reg_type", "accpwd");
        AppActivity act = game();
        // The first registration logs in by itself; logging out afterwards makes the next login
        // show the account dialog.
        String first = registerOffered(login(act, YJRegisterByAccountDialog.class));
        YLAPI.getInstance().logout(act);
        Cocos2dxJavascriptJavaBridge.clear();
        Dialog d = login(act, YJLoginDialog.class);
        // History holds exactly the one registered account before the second registration.
        assertEquals(List.of(first), history(d));
        press(d, "gr_account_reg");                                      // register a second account
        String second = registerOffered(shown(YJRegisterByAccountDialog.class));
        // Each registration dialog offers a new account name.
        assertFalse(first.equals(second));
        YLAPI.getInstance().logout(act);
        // Compared as sets, so the order of the history rows is not checked.
        assertEquals(Set.of(first, second), Set.copyOf(history(login(act, YJLoginDialog.class))));
    }

    /** Registers the account that the register dialog offers, once the script hears of its login. */
    private static String registerOffered(Dialog reg) {
        // The offered name arrives after the dialog opens, so the test waits for the yl prefix.
        Host.idleUntil("random account", () -> text(reg, "gr_account_register_account_dialog").startsWith("yl"));
        String account = text(reg, "gr_account_register_account_dialog");
        // Only the confirm field is empty; the offered password is copied into it.
        type(reg, "et_account_register_confirm_password", text(reg, "gr_account_register_password_dialog"));
        agree(reg);
        press(reg, "gr_account_register_log_dialog");
        awaitLogin(account);
        return account;
    }

    /** The names the login dialog's history popup lists. */
    private static List<String> history(Dialog login) {
        // Opening the popup through the more button is the only way to reach the history list.
        press(login, "gr_account_login_more");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is built through the adapter, and its first text view holds the name.
            names.add(firstText(list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return names;
    }

    /**
     * Depth-first search: returns the view itself when it is a TextView, otherwise the first
     * TextView among its children, or null when none is found.
     */
    private static TextView firstText(View v) {
        if (v instanceof TextView) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = firstText(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void registerWithOfferedAccountAfterItsChecks() {
        SdkServer.setDetail("fst_reg_type", "accpwd");
        AppActivity act = game();
        Dialog d = login(act, YJRegisterByAccountDialog.class);
        // Waits for the offered account, then keeps it and the offered password for the final
        // submit.
        Host.idleUntil("random account", () -> text(d, "gr_account_register_account_dialog").startsWith("yl"));
        String account = text(d, "gr_account_register_account_dialog");
        String password = text(d, "gr_account_register_password_dialog");
        agree(d);

        type(d, "gr_account_register_account_dialog", "");
        // Empty and three-character accounts both get the tip for 6 to 20 letters or digits.
        pressExpectingTip(d, "gr_account_register_log_dialog", "账号需为6-20位字母或数字");
        type(d, "gr_account_register_account_dialog", "ab1");
        pressExpectingTip(d, "gr_account_register_log_dialog", "账号需为6-20位字母或数字");
        type(d, "gr_account_register_account_dialog", account);
        type(d, "gr_account_register_password_dialog", "12345");
        // "12345" has five characters, one short of the 6 to 18 password length.
        pressExpectingTip(d, "gr_account_register_log_dialog", "密码长度为6-18位");
        type(d, "gr_account_register_password_dialog", password);
        // An empty confirm field gets its own tip before any comparison is made.
        pressExpectingTip(d, "gr_account_register_log_dialog", "请再次输入密码");
        type(d, "et_account_register_confirm_password", password + "x");
        // A confirm field that differs by one character gets the mismatch tip.
        pressExpectingTip(d, "gr_account_register_log_dialog", "两次输入的密码不一致");
        // Follows ToastUtils.toast, then mTN, then mHandler by reflection; if every tip wrapped
        // the handler again, its impl would be another SafelyHandlerWarpper.
        Object tn = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ToastUtils.class, "toast"), "mTN");
        Object hooked = ReflectionHelpers.getField(tn, "mHandler");                 // the one toast is hooked once, not per tip
        assertFalse(ReflectionHelpers.getField(hooked, "impl") instanceof ToastUtils.SafelyHandlerWarpper);

        TextView agreement = view(d, "gr_tv_register_agreement");          // the player taps 《用户服务协议》
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        idle();
        // The agreement opens as a fragment found by its tag, not as one more dialog.
        assertTrue(act.getFragmentManager().findFragmentByTag("YLRegisterAgreementDialogFragment")
                instanceof YLRegisterAgreementDialogFragment);

        type(d, "et_account_register_confirm_password", password);
        // With every check passed, the same offered account registers and logs in.
        press(d, "gr_account_register_log_dialog");
        awaitLogin(account);
    }

    @Test
    public void phoneLoginWithIssuedCode() {
        // With no fst_reg_type set, the first login opens the phone dialog.
        AppActivity act = game();
        Dialog d = login(act, YJLoginByPhoneDialog.class);
        phoneLogin(d, "13800138000");
    }

    @Test
    public void phoneDialogFitsALandscapeScreenAndClosesOnRegistration() {
        // Set before the activity is built, so its display is landscape.
        RuntimeEnvironment.setQualifiers("+land");
        AppActivity act = game();
        YJLoginByPhoneDialog d = (YJLoginByPhoneDialog) login(act, YJLoginByPhoneDialog.class);
        int screenHeight = act.getWindowManager().getDefaultDisplay().getHeight();
        // The asserted height is the screen height times 0.8, truncated to int: a 720-pixel-high
        // screen gives 576.
        assertEquals((int) (screenHeight * 0.8f), d.getWindow(0.6f, 0.8f, 0, 0, 0.9f, 0.5f, 0, 0).getAttributes().height);
        // its layout has no password field; a registration result (212) closes it
        d.notifyDataChanged(ActionCode.ACTION_REQUEST_REGISTER_BY_PHONE, new Gson().fromJson("{uid:'u1',token:'t1'}", UserBean.class));
        // The registration result closes the dialog.
        assertFalse(d.isShowing());
    }

    /**
     * Tries the wrong code 000000 first and expects the error toast with the dialog still open,
     * then enters the code the server issued for this phone.
     */
    private static void phoneLogin(Dialog d, String phone) {
        type(d, "yj_et_register_phone", phone);
        press(d, "yj_btn_get_verify_code");
        // The code is issued through the server, so the test waits until SdkServer holds one for
        // this phone.
        Host.idleUntil("code issued", () -> SdkServer.lastCode(phone) != null);
        idle();
        type(d, "yj_et_register_code", "000000");
        agree(d);
        press(d, "yj_btn_register_phone");
        awaitToast("验证码错误");
        assertTrue(d.isShowing());
        type(d, "yj_et_register_code", SdkServer.lastCode(phone));
        press(d, "yj_btn_register_phone");
        // The phone number itself is the username the server knows.
        awaitLogin(phone);
    }

    @Test
    public void findPasswordByCodeThenLogin() {
        AppActivity act = game();
        phoneLogin(login(act, YJLoginByPhoneDialog.class), "13900139000");   // an account bound to this phone
        // Logging out makes the next login show the phone dialog again.
        YLAPI.getInstance().logout(act);
        idle();
        Dialog phone = login(act, YJLoginByPhoneDialog.class);
        // gr_account_login switches from the phone dialog to the account login dialog.
        press(phone, "gr_account_login");
        Dialog d = shown(YJLoginDialog.class);
        press(d, "gr_login_forget_password");
        // Forget password opens YJFindPasswordDialog on top of the login flow.
        Dialog find = shown(YJFindPasswordDialog.class);
        type(find, "gr_forgetpwd_phone_dialog", "13900139000");
        press(find, "gr_getcode_forgetpwd_dialog");
        Host.idleUntil("code issued", () -> SdkServer.lastCode("13900139000") != null);
        type(find, "gr_code_forgetpwd_dialog", SdkServer.lastCode("13900139000"));
        type(find, "gr_forgetpwd_password_dialog", "newpass1");
        // Submits the phone, its issued code and the new password in one request.
        press(find, "gr_account_forgetpwd_log_dialog");
        // A successful reset closes the dialog and returns to a showing login dialog.
        Host.idleUntil("back at login", () -> !find.isShowing() && ShadowDialog.getLatestDialog() instanceof YJLoginDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog again = shown(YJLoginDialog.class);
        // The phone number serves as the account name, with the new password.
        type(again, "gr_account_login_account", "13900139000");
        type(again, "gr_account_login_password", "newpass1");
        agree(again);
        press(again, "gr_account_login_log");
        awaitLogin("13900139000");
    }

    @Test
    public void wechatLoginThroughWXEntryActivity() {
        // With fst_reg_type wechatapp, the first login opens the WeChat registration dialog.
        SdkServer.setDetail("fst_reg_type", "wechatapp");
        AppActivity act = game();
        Dialog d = login(act, YJRegisterByWechat.class);
        agree(d);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Cleared, so the next started activity is the auth request caused by the press.
        app.clearNextStartedActivities();
        press(d, "gr_account_register_log_dialog");
        // The dialog closes as soon as the request to WeChat is sent.
        assertFalse(d.isShowing());
        Intent toWechat = app.getNextStartedActivity();                   // the real SDK's auth request to WeChat
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(toWechat.getExtras());
        // The extras rebuild a SendAuth request, which must be an auth command.
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, req.getType());
        // WeChat answers as it does: it starts the app's WXEntryActivity with the auth response
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 marks success; the state is echoed back from the request, as WeChat returns
        // it.
        resp.errCode = 0;
        resp.code = "wxcode01";
        resp.state = req.state;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = act.getPackageName();
        // WXEntryActivity in the app's wxapi package is where WeChat results arrive.
        args.targetClassName = act.getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");   // WeChat's mark on its intents
        // The wrapper reports WeChat's package name, so the message looks as if sent by WeChat.
        MMessageActV2.send(new ContextWrapper(act) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent fromWechat = app.getNextStartedActivity();
        // The intent that send() starts must target the app's WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(), fromWechat.getComponent().getClassName());
        // Running the entry activity lets it handle the response and finish the login.
        Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup();
        // The server names the user wx_ plus the auth code: wxcode01 becomes wx_wxcode01.
        awaitLogin("wx_wxcode01");
    }

    @Test
    public void douyinLoginThroughDouYinEntryActivity() {
        // With fst_reg_type douyinweb, the first login opens the Douyin registration dialog.
        SdkServer.setDetail("fst_reg_type", "douyinweb");
        AppActivity act = game();
        Dialog d = login(act, YJRegisterByDouyin.class);
        agree(d);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();
        press(d, "gr_account_register_log_dialog");
        // The press starts DouYinEntryActivity in the app directly, so the started intent is read
        // from the activity's shadow.
        Intent fromDouyin = shadowOf(act).getNextStartedActivity();
        assertNotNull(fromDouyin);
        assertEquals(DouYinEntryActivity.class.getName(), fromDouyin.getComponent().getClassName());
        Robolectric.buildActivity(DouYinEntryActivity.class, fromDouyin).setup();
        // Any login success call is accepted here; no uid is compared.
        Host.idleUntil("douyin login", () -> Cocos2dxJavascriptJavaBridge.lines().stream()
                .anyMatch(l -> l.startsWith("GameUtil.xyLoginSuccess(")));
    }
}
