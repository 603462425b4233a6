/*
 * Robolectric creates the application, so the tests don't call start-up but check what it left
 * behind. They read three kinds of evidence: resource and view lookups, log lines kept by
 * ShadowLog, and the request list that SdkServer records.
 */
package com.fenmevel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.market.ChannleFactory;
import com.fenmevel.core.market.channle.OfficialChannle;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.network.callback.RequestCallback;
import com.plugin.sdk.plugins.XJChannels;

import org.cocos2dx.lib.GameApplication;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

import standin.SdkServer;
import support.Host;

/** The application's start: resources by name, the plugin scan, the media channel, the privacy gate, activation. */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class, before any test, because activation needs a server to
        // answer.
        SdkServer.start();
    }

    @Test
    public void resourcesResolveByTheNamesTheCodeUses() {
        Application app = RuntimeEnvironment.getApplication();
        // Strings and layouts are looked up by name through ResLoader, the way the SDK code finds
        // them, and the inflated layout must hold its web view.
        assertEquals("账号登录", ResLoader.get(app).getString("yj_account_login_text"));
        View view = View.inflate(app, ResLoader.get(app).layout("yl_float_menu"), null);
        assertNotNull(view.findViewById(R.id.sidebar_webview));
        // The Cocos library's own string resource must resolve through the app as well.
        assertEquals("完成", app.getString(org.cocos2dx.lib.R.string.done));
    }

    @Test
    public void applicationStartRegistersPluginsAndWaitsForPrivacyAgreement() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // isPrideVioSDK is expected false after start; the message ties this to the scan having
        // registered another channel SDK.
        assertFalse("the plugin scan registers QuickChannelsSDK", XJChannels.getInstance().isPrideVioSDK());
        assertTrue(ChannleFactory.getInstance().CreateChannle() instanceof OfficialChannle);
        boolean xjsdkInit = false, skipped = false;
        // The |= flags collect over all PrivacyFlow lines, so one matching message anywhere
        // counts; start-up must log the skip and never the XJSDK init.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PrivacyFlow")) {
            xjsdkInit |= item.msg.contains("XJSDK onApplicationInit start");
            skipped |= item.msg.contains("skip privacy runtime init");
        }
        assertTrue(skipped);
        assertFalse("no SDK init before the agreement", xjsdkInit);
    }

    @Test
    public void activationGoesThroughTheEnvelopeToTheServer() {
        AtomicReference<PackageDetailBean> detail = new AtomicReference<>();
        SDKConnectorImpl.getInstance().activateGame(RuntimeEnvironment.getApplication(),
                (RequestCallback<PackageDetailBean>) (flag, bean) -> detail.set(bean));
        // The callback arrives later, so the test runs the loopers until a bean is set.
        Host.idleUntil("activation", () -> detail.get() != null);
        // The domain's sdk URL equals the test server's base URL, which shows the detail came from
        // SdkServer.
        assertEquals(SdkServer.baseUrl(), detail.get().getDomain().getSdk());
        assertTrue(SdkServer.requests().contains("GET /packages/detail"));
    }
}
