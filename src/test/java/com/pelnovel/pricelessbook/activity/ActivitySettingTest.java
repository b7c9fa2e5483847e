/*
 * Opens 设置 from a signed-in account, then covers four things on that page. The notification row
 * drives both sound and vibration preferences. Signing out clears the server token and the local
 * sign-in flag. Checking for updates either offers the new-version dialog, whose download is
 * handed to an ACTION_VIEW intent, or toasts that the installed version is the latest. Every test
 * starts from setUp's open settings page.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings page; sign out; check for an update and install it. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.register("13800000071", "secret71");
        app.signIn("13800000071", "secret71");
        app.tab("我的");
        app.waitForText("设置");
        app.clickText("设置");
        assertEquals(ActivitySetting.class, app.follow().getClass());
        // The settings page opens with a dialog up; clicks are made only once it has gone.
        app.waitUntil(() -> app.dialog() == null);
    }

    @Test
    public void theNotificationRowTurnsSoundAndVibrationOffAndOnTogether() {
        // Reads the same shared preferences the row writes.
        MyUtilUseShareProperty property = new MyUtilUseShareProperty(app.application());
        com.rey.material.widget.Switch notification = app.view(R.id.id_1);
        // Two taps take the row through both states whatever it starts at, and the sound and
        // vibration flags must follow the switch each time.
        for (int tap = 0; tap < 2; tap++) {
            boolean on = !notification.isChecked();
            app.clickText("消息通知");
            assertEquals(on, notification.isChecked());
            assertEquals(on, property.isSoundNotification());
            assertEquals(on, property.isVibratorNotification());
        }
    }

    @Test
    public void signingOutEndsTheTokenAndReturnsToTheSignInScreen() throws Exception {
        app.clickText("退出登录");

        // Signing out passes through ActivityInitializing before the sign-in screen.
        assertEquals(ActivityInitializing.class, app.follow().getClass());
        assertEquals(ActivitySignIn.class, app.follow().getClass());
        assertNull(app.server.store.userByPhone("13800000071").token);
        assertFalse(new MyUtilUseShareProperty(app.application()).isSignIn());
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Sets a server version above the installed one, so the dialog is offered.
        app.server.store.latestVersion = "2.0.2";
        app.clickText("检查更新");

        assertEquals(ActivityDialogNewVersion.class, app.follow().getClass());
        assertTrue(app.texts().contains("发现新版本,是否立即下载更新?"));
        app.clickText("立即更新");

        // A one-element array lets the lambda store the intent it polls for.
        Intent[] install = new Intent[1];
        app.waitUntil(() -> (install[0] = shadowOf(app.application()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        File apk = new File(install[0].getData().getPath());
        assertEquals("piaoliushu.2.0.1.apk", apk.getName());
        // The file named in the intent must hold exactly the bytes the server serves for the
        // download.
        assertArrayEquals(app.server.store.files.get("/download/app.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void versionTenIsNewerThanTheInstalledTwo() {
        // As strings "10.0.0" sorts below "2"; the dialog opening shows the versions are compared
        // as numbers.
        app.server.store.latestVersion = "10.0.0";
        app.clickText("检查更新");

        assertEquals(ActivityDialogNewVersion.class, app.follow().getClass());
    }

    @Test
    public void theInstalledVersionIsReportedAsTheLatest() {
        // With the server's version left unchanged, no dialog opens, only the toast.
        app.clickText("检查更新");

        app.waitForToast("当前已是最新版本");
    }
}
