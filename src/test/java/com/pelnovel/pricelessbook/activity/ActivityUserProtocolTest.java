/*
 * Opens the two server pages shown in a web view: the user agreement from settings and the
 * registration protocol from sign-up. It checks each page's heading by fetching the URL the web
 * view loaded.
 */
package com.pelnovel.pricelessbook.activity;

import android.webkit.WebView;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user agreement (from the settings) and the registration protocol (from sign-up), pages the server serves. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserProtocolTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void theSettingsOpenTheUserAgreementPage() throws Exception {
        app.register("13800000081", "secret81");
        app.signIn("13800000081", "secret81");
        app.tab("我的");
        app.waitForText("设置");
        app.clickText("设置");
        app.follow();
        app.clickText("用户协议");

        assertEquals(ActivityUserProtocol.class, app.follow().getClass());
        assertTrue(pageShown().contains("<h1>用户协议</h1>"));
    }

    @Test
    public void signUpOpensTheRegistrationProtocolPage() throws Exception {
        app.openSignIn();
        app.click(R.id.id_5);
        app.follow();
        // On the sign-up screen, id_6 opens the registration protocol.
        app.click(R.id.id_6);

        assertEquals(ActivitySignUpProtocol.class, app.follow().getClass());
        assertTrue(pageShown().contains("<h1>注册协议</h1>"));
    }

    /** The page at the URL the screen's web view loaded. */
    private String pageShown() throws Exception {
        WebView web = app.view(R.id.WebView);
        // The URL is set asynchronously, so the test polls until the web view has been told one.
        app.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Robolectric's web view only records the URL, so the page is fetched here over HTTP and
        // decoded as UTF-8.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
