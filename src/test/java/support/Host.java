/*
 * Gathers the helpers the tests share around the program's asynchronous work: a reset run before
 * each test, a fake WebView navigation for shouldOverrideUrlLoading, and a wait that runs the main
 * looper until a condition holds. freshProgram changes singletons and static fields of the SDK by
 * reflection, so it must run before a test builds any activity.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.impl.SDKLoginCredentialsImpl;
import com.fenmevel.core.utils.PermissionHelper;
import com.fenmevel.core.utils.Utils;
import com.plugin.sdk.plugins.XJChannels;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.SdkServer;

/** Test helpers for running the program's asynchronous work under Robolectric. */
public final class Host {
    private Host() {
    }

    /**
     * Clean state for a test: the stand-in server, nobody logged in, no script lines; the SDK's statics that outlive a
     * test forget the earlier test's application and clock; saved passwords are sealed by InMemoryKeyStore. official: without the channel plugin (official mode).
     */
    public static void freshProgram(boolean official) {
        // Installed first, so the "AndroidKeyStore" provider exists before any code saves a
        // password; install() adds it only once.
        InMemoryKeyStore.install();
        SdkServer.reset();
        // Only official mode touches the channel list; with false the list is left as it is.
        if (official) ReflectionHelpers.setField(XJChannels.getInstance(), "sdkChannels", new ArrayList<>());
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", -1L);
        ReflectionHelpers.setStaticField(SDKLoginCredentialsImpl.class, "instance", null);
        ReflectionHelpers.setStaticField(PermissionHelper.class, "singleton", null);
        // The looper is idled so the work the logout posts runs now. The bridge is cleared after
        // that, so none of its script lines reach the test.
        YLAPI.getInstance().forceLocalLogout();
        shadowOf(Looper.getMainLooper()).idle();
        Cocos2dxJavascriptJavaBridge.clear();
    }

    /** A navigation a page makes, as the WebView hands it to shouldOverrideUrlLoading: in the page's main frame or in a frame. */
    public static WebResourceRequest navigation(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : m.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    /** Runs the main looper (and lets the background threads work) until the condition holds; fails after 10 s. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // The deadline is 10 s on the wall clock; the condition is checked after each idle, so one
        // that already holds returns after a single idle.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                // The 20 ms sleep gives background threads time to post their results to the
                // looper; an interrupt fails the wait.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
