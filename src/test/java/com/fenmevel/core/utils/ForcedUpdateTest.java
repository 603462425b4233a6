/*
 * Checks the update prompt that startup shows when the server's package detail carries a
 * force_update entry, and the YJDownloadManager behind it. updateDialog publishes the entry,
 * builds AppActivity and returns the alert once it shows. Status 1 is the forced case, which
 * cannot be cancelled; status 2 is the optional case, where the negative button or the back key
 * lets init go on. In the forced case the test plays DownloadManager's part by hand: it writes the
 * file, marks the request successful and sends the completion broadcast, then inspects the install
 * intent. Init counts as done once the GameActivity tag logs "init success".
 */
package com.fenmevel.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenmevel.core.fragment.OfficialPayTest;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.SdkServer;
import support.Host;

/** Activation with force_update: update dialog -> DownloadManager -> install through the FileProvider; status 2 can wait. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    @BeforeClass
    public static void startServer() {
        SdkServer.start();
    }

    @Before
    public void officialMode() {
        OfficialPayTest.officialReset();
    }

    /**
     * The entry is set before the activity is built so the startup flow finds it; insdesc is what
     * the dialog must show as its message.
     */
    private static AlertDialog updateDialog(int status) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("status", status);
        u.put("insname", "game");
        u.put("insurl", SdkServer.baseUrl() + "/apk/game.apk");
        u.put("insdesc", "新版本修复了若干问题");
        SdkServer.setDetail("force_update", u);
        Robolectric.buildActivity(AppActivity.class).setup();
        Host.idleUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本修复了若干问题", shadowOf(d).getMessage().toString());
        return d;
    }

    /**
     * Scans Robolectric's captured log for the GameActivity tag; init counts as finished only when
     * a message equals "init success" exactly.
     */
    private static boolean inited() {
        return ShadowLog.getLogsForTag("GameActivity").stream().anyMatch(l -> l.msg.equals("init success"));
    }

    @Test
    public void forcedUpdateDownloadsAndInstallsThroughFileProvider() throws Exception {
        AlertDialog d = updateDialog(1);
        // The forced dialog cannot be cancelled, and its negative button is not shown.
        assertFalse(shadowOf(d).isCancelable());
        assertFalse(d.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the enqueue reaches the shadow DownloadManager before
        // its request count is read.
        shadowOf(Looper.getMainLooper()).idle();

        Context ctx = d.getContext();
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // ShadowDownloadManager keeps its requests in a private static map; reading it by
        // reflection gives the id the app got from enqueue, which the completion broadcast must
        // carry.
        Map<Long, DownloadManager.Request> queued = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
        long id = queued.keySet().iterator().next();
        DownloadManager.Request request = queued.get(id);
        assertEquals(SdkServer.baseUrl() + "/apk/game.apk", shadowOf(request).getUri().toString());
        // Nothing is really downloaded: a two-byte file is written at the request's destination so
        // the install step finds a file, then the request is marked successful and
        // ACTION_DOWNLOAD_COMPLETE is sent with the same id.
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ctx.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        // The install must be an ACTION_VIEW with the APK MIME type, a content URI from the app's
        // FileProvider under its download path, and the read-permission flag so the installer can
        // open that URI.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.lanretor.hh.myfileprovider/download/" + apk.getName(), install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Even after the install starts, a forced update keeps init from running.
        assertFalse(inited());
    }

    @Test
    public void optionalUpdateCanBePutOffAndInitGoesOn() {
        AlertDialog d = updateDialog(2);
        assertFalse(inited());
        // Init must not run while the optional dialog is up; the negative button puts the update
        // off and lets it go on.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil("init after later", ForcedUpdateTest::inited);
    }

    @Test
    public void optionalUpdateClosedWithBackLetsInitGoOn() {
        AlertDialog d = updateDialog(2);
        // The back key on the optional dialog acts like the negative button.
        d.onBackPressed();
        Host.idleUntil("init after back", ForcedUpdateTest::inited);
    }

    @Test
    public void downloadManagerKeepsAFinishedDownloadAndAnswersWithoutAScreen() throws Exception {
        String url = SdkServer.baseUrl() + "/apk/game.apk";
        List<String> answers = new ArrayList<>();
        AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Built straight on the activity, with a callback that records each answer as a "state
        // path" string.
        YJDownloadManager manager = new YJDownloadManager(act, (state, path) -> answers.add(state + " " + path));
        ((DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(url)));  // ids start at 1, as on a device
        manager.startDownload(url, "first.apk");
        Map<Long, DownloadManager.Request> queued = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
        // downloadId is the id from the manager's own enqueue; marking that request successful and
        // broadcasting its id must yield exactly one answer.
        long first = ReflectionHelpers.getField(manager, "downloadId");
        shadowOf(queued.get(first)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        act.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        manager.startDownload(url, "second.apk");                         // the finished one stays
        // After a second startDownload the first, finished request is still in the map.
        assertTrue(queued.containsKey(first));

        // without a screen to ask "download again?", a file already there is handed back
        Context app = RuntimeEnvironment.getApplication();
        // A file with the requested name is placed in the external download path before the
        // manager is asked for it.
        File there = new File(FileUtils.getExternalDownloadPath(app) + "there.apk");
        there.getParentFile().mkdirs();
        Files.write(there.toPath(), new byte[]{'P', 'K'});
        answers.clear();
        // Built on the Application, which is a ContextWrapper but no activity; the only answer
        // expected is STATUS_UNSTART with the existing file's path.
        new YJDownloadManager((ContextWrapper) app, (state, path) -> answers.add(state + " " + path)).startDownload(url, "there.apk");
        assertEquals(List.of(YJDownloadManager.STATUS_UNSTART + " " + there.getPath()), answers);
    }
}
