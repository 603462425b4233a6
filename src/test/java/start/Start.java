/*
 * Starts the program the way a device would: SdkServer first, then the launcher activity, then the
 * game activity the launcher starts. The intent the launcher started is handed on unchanged, so
 * the game activity gets whatever the launcher put in it. The outcome is read from the
 * "GameActivity" log and from what the server and Cocos2dxJavascriptJavaBridge recorded.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pridevio.other.sdk.QuickSplashActivity;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.SdkServer;

/**
 * Starts the program under Robolectric, its host (mvn test -Pstart): the stand-in SDK server, the application,
 * the launcher and the game activity it hands over to. Prints what the program did; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void startServer() {
        // The value start() returns is what gets printed as the server's address.
        System.out.println("[start] stand-in SDK server at " + SdkServer.start());
    }

    @Test
    public void run() throws Exception {
        QuickSplashActivity splash = Robolectric.buildActivity(QuickSplashActivity.class).setup().get();
        // Runs posted work, so a launcher that starts the game from a posted task has already done
        // so.
        shadowOf(Looper.getMainLooper()).idle();
        // This is the intent the launcher started, or null when it started nothing, which ends the
        // run after the print.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("[start] launcher " + splash.getClass().getName() + " -> "
                + (next == null ? "nothing" : next.getComponent().getClassName()));
        if (next == null) return;
        Robolectric.buildActivity(AppActivity.class, next).setup();
        String result = null;
        // Runs at most 200 rounds of idling followed by a 50 ms sleep, about 10 s in all. The
        // inner loop keeps the last message starting with "init", which matches both the success
        // and the fail log.
        for (int i = 0; i < 200 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameActivity")) {
                if (item.msg.startsWith("init")) result = item.msg;
            }
            Thread.sleep(50);
        }
        // GameActivity logs "init success" for result 0 and "init fail" for any other result
        System.out.println("[start] SDK init: " + (result == null ? "no answer"
                : result.equals("init success") ? "result 0 (init success)" : result));
        System.out.println("[start] server requests: " + SdkServer.requests());
        for (String line : Cocos2dxJavascriptJavaBridge.lines()) {
            System.out.println("[start] script received: " + line);
        }
    }
}
