/*
 * Opens the plugin-layer screens and YJZhuanduanDialog straight through their constructors and
 * public methods, and checks what each one shows and where its buttons lead. The float ball is
 * driven with synthetic MotionEvents through touch, which idles the main looper after each event
 * so any dialog the gesture opens is showing by the next check. Resource ids come from
 * MappingDerUtil.getResource by type and name. The info dialogs and account cancellation run after
 * UserCenterTest.loginByRegister. The download test works on YJDownloadApk's shared instance and
 * its downFile, so its second half relies on the state that instance keeps from the first dialog.
 */
package com.plugin.sdk.customize;

import static com.fenmevel.core.floatmenu.UserCenterTest.id;
import static com.fenmevel.core.floatmenu.UserCenterTest.latest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.dialog.YJUserCenterDialog;
import com.fenmevel.core.dialog.YJZhuanduanDialog;
import com.fenmevel.core.floatmenu.UserCenterTest;
import com.fenmevel.core.utils.YJDownloadApk;
import com.plugin.sdk.dialog.RealNameDialog;
import com.plugin.sdk.dialog.UserDataDialog;
import com.plugin.sdk.utils.MappingDerUtil;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SdkServer;
import support.Host;

/** The plugin-layer screens (customize/*, dialog/*) and YJZhuanduanDialog, opened as their public API allows (nothing calls them). */
@RunWith(RobolectricTestRunner.class)
public class PluginScreensTest {

    @BeforeClass
    public static void startServer() {
        SdkServer.start();
    }

    @Before
    public void officialMode() {
        Host.freshProgram(true);
    }

    @Test
    public void floatViewTapDragCancelBarAndShakePrompt() {
        Activity act = Robolectric.buildActivity(AppActivity.class).setup().get();
        FloatView ball = new FloatView(act, act);
        List<Object> taps = new ArrayList<>();
        ball.setOnClickListener(taps::add);
        ball.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ball.isAttachedToWindow());

        // A down and an up two pixels apart count as a tap, and the listener gets the ball itself.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 12, 12);
        assertEquals(List.of(ball), taps);

        // screenHeight is read from the ball's own field, so a release at bottom - 1 lands on the
        // bottom cancel bar whatever the test screen size is.
        int bottom = ReflectionHelpers.getField(ball, "screenHeight");
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // Dragging brings up the CancellationDialog bar.
        touch(ball, MotionEvent.ACTION_MOVE, 60, 100);
        Dialog cancelBar = ShadowDialog.getLatestDialog();
        assertTrue(cancelBar instanceof CancellationDialog && cancelBar.isShowing());
        touch(ball, MotionEvent.ACTION_UP, 60, bottom - 1);          // dropped on the bottom bar
        assertFalse(cancelBar.isShowing());
        // Dropping the ball on the bar closes it and brings up the ShakeItDialog prompt instead.
        ShakeItDialog shake = (ShakeItDialog) ShadowDialog.getLatestDialog();
        assertTrue(shake.isShowing());
        ((CheckBox) shake.findViewById(res("id", "cb_shake_it"))).setChecked(true);   // "don't remind me again"
        shake.findViewById(res("id", "ll_shake_it_confirm")).performClick();
        assertFalse(shake.isShowing());
        // Once the box is ticked and confirmed, a later show must leave the prompt hidden.
        shake.show();
        assertFalse(shake.isShowing());

        PopupDialog popup = new PopupDialog(act, res("style", "yj_common_dialog"));
        popup.show("已复制");
        assertEquals("已复制", ((TextView) popup.findViewById(res("id", "tv_popup_text"))).getText().toString());
    }

    @Test
    public void infoDialogsGoBackToTheUserCentreAndAccountCancellationLogsOut() {
        AppActivity act = UserCenterTest.loginByRegister();
        String uid = YLManager.getInstance().getUserBean().getUid();
        Host.idleUntil("float ball", () -> YLManager.getInstance().floatLogoMenu != null);

        RealNameDialog realName = new RealNameDialog(act);
        realName.show();
        // Data is set after show; the name must then be in tv_real_name.
        realName.setData("张三", "110101********4514");
        assertEquals("张三", ((TextView) realName.findViewById(id("tv_real_name"))).getText().toString());
        // The left title-bar button closes the info dialog and leads back to the user centre,
        // which is dismissed before the next screen opens.
        realName.findViewById(id("gr_dialog_title_bar_button_left")).performClick();
        assertFalse(realName.isShowing());
        latest(YJUserCenterDialog.class).dismiss();

        UserDataDialog userData = new UserDataDialog(act);
        userData.show();
        userData.setData("account", uid);
        assertEquals(uid, ((TextView) userData.findViewById(id("xj_tv_user_id"))).getText().toString());
        userData.findViewById(id("gr_dialog_title_bar_button_left")).performClick();
        latest(YJUserCenterDialog.class).dismiss();

        AccountCancellationDialog cancel = new AccountCancellationDialog(act, res("style", "yj_common_dialog"));
        cancel.show();
        // The confirm here opens a second AlertDialog; its positive button must post /users/cancel
        // and log the player out, seen as restartGame(6).
        cancel.findViewById(res("id", "tv_account_confirm_cancellation")).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil("logged out", () -> Cocos2dxJavascriptJavaBridge.lines().contains("GameUtil.restartGame(6)"));
        assertTrue(SdkServer.requests().toString(), SdkServer.requests().contains("POST /users/cancel"));
    }

    @Test
    public void zhuanduanDownloadsTheNewClient() throws Exception {
        Activity act = Robolectric.buildActivity(AppActivity.class).setup().get();
        YJZhuanduanDialog dialog = new YJZhuanduanDialog(act, SdkServer.baseUrl() + "/page/client");
        dialog.show();
        Button button = dialog.findViewById(id("yj_zhuanduan_dialog_negative_btn"));
        // The button is clicked only once YJDownloadApk reports isInit.
        Host.idleUntil("download ready", () -> ReflectionHelpers.<Boolean>getField(YJDownloadApk.getInstance(), "isInit"));
        button.performClick();
        // While downloading, the button reads 暂停下载 (pause download); when the download is done it
        // reads 安装 (install).
        assertEquals("暂停下载", button.getText().toString());
        Host.idleUntil("downloaded", () -> YJDownloadApk.getInstance().getStatue() == YJDownloadApk.DOWN_FINISH);
        assertEquals("安装", button.getText().toString());
        dialog.findViewById(id("yj_zhuanduan_dialog_close")).performClick();
        assertFalse(dialog.isShowing());

        // a half file left by an interrupted try is replaced, not added to, when the server sends the whole file
        File apk = ReflectionHelpers.getField(YJDownloadApk.getInstance(), "downFile");
        byte[] whole = Files.readAllBytes(apk.toPath());
        Files.write(apk.toPath(), Arrays.copyOf(whole, whole.length / 2));
        YJZhuanduanDialog again = new YJZhuanduanDialog(act, SdkServer.baseUrl() + "/page/client");
        again.show();
        // The new dialog finds the partial file and reports DOWN_PAUSE; resuming must end with the
        // file byte-for-byte equal to the whole one.
        Host.idleUntil("half file found", () -> YJDownloadApk.getInstance().getStatue() == YJDownloadApk.DOWN_PAUSE);
        again.findViewById(id("yj_zhuanduan_dialog_negative_btn")).performClick();
        Host.idleUntil("downloaded again", () -> YJDownloadApk.getInstance().getStatue() == YJDownloadApk.DOWN_FINISH);
        assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
    }

    /**
     * The event has down and event time 0 and no meta state; it goes straight to onTouchEvent, and
     * the looper is idled so any dialog it opens is showing by the next check.
     */
    private static void touch(FloatView v, int action, float x, float y) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up a resource id by type and name through MappingDerUtil on the application context.
     */
    private static int res(String type, String name) {
        return MappingDerUtil.getResource(RuntimeEnvironment.getApplication(), type, name);
    }
}
