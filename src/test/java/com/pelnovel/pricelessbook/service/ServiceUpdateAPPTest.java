/*
 * Runs the update service that the app starts at launch, against a stub store that reports a newer
 * version, and checks the new-version dialog. Each test takes the service intent the app started,
 * builds the service with Robolectric and sends one start command. The store's version fields are
 * set before that command, so the check sees them.
 */
package com.pelnovel.pricelessbook.service;

import android.app.Activity;
import android.content.Intent;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.activity.ActivityDialogNewVersion;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check the app starts with; a version that must be installed. */
@RunWith(RobolectricTestRunner.class)
public class ServiceUpdateAPPTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void closingTheDialogOfAVersionThatMustBeInstalledLeavesTheApp() throws Exception {
        app.register("13800000101", "secret101");
        Activity main = app.signIn("13800000101", "secret101");
        // These are set after sign-in but before the service runs, so the update check reads the
        // new values.
        app.server.store.latestVersion = "2.1.0";
        app.server.store.mustUpdate = true;

        Intent started = shadowOf(app.application()).getNextStartedService();
        assertEquals(ServiceUpdateAPP.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service on its own, so the test creates it and sends
        // start id 1 with no flags.
        Robolectric.buildService(ServiceUpdateAPP.class, started).create().startCommand(0, 1);

        assertEquals(ActivityDialogNewVersion.class, app.follow().getClass());
        app.clickText("取消");
        // Cancelling a required update finishes both the dialog and the main screen returned by
        // sign-in.
        assertTrue(app.current.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void versionTenIsOfferedOverTheInstalledTwo() throws Exception {
        app.openSignIn();
        // 10.0.0 must count as newer than the installed 2.x version. That holds only if the
        // version parts are compared as numbers, because as text "10" sorts before "2".
        app.server.store.latestVersion = "10.0.0";

        Intent started = shadowOf(app.application()).getNextStartedService();
        Robolectric.buildService(ServiceUpdateAPP.class, started).create().startCommand(0, 1);

        assertEquals(ActivityDialogNewVersion.class, app.follow().getClass());
    }
}
