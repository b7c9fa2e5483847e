/*
 * Tests what the launch screen leads to: a terms dialog, the permission request, then the sign-in
 * or main screen. The first three tests launch with no stored state. Accepting the terms and
 * granting permissions opens sign-in exactly once; denying the permissions or rejecting the terms
 * finishes the screen. The last test first stores a signed-in account through the persister and
 * shared properties, and expects the main screen with its four tabs. nextScreen reads
 * Robolectric's record of started activities and skips any entry without a component.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.Account;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.pelnovel.pricelessbook.util.UtilSecurity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first launch (terms, permissions, then sign-in or the main screen). */
@RunWith(RobolectricTestRunner.class)
public class ActivityInitializingTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void firstLaunchAcceptsTermsGrantsPermissionsAndOpensSignIn() {
        app.launch(ActivityInitializing.class);
        app.waitUntil(() -> app.dialog() != null);
        assertTrue(app.texts().contains("同意并继续"));

        app.click(R.id.tv_positive);
        app.settle();
        // Before the permission answer, only the system's permission screen may have been started;
        // nextScreen passes over it and returns null.
        assertNull("waits for the permission answer", nextScreen());
        app.grantRequestedPermissions();

        assertEquals(ActivitySignIn.class, app.follow().getClass());
        assertTrue(new MyUtilUseShareProperty(app.application()).isPrivateService() == false);
        app.settle();
        assertNull("one sign-in screen", nextScreen());
    }

    @Test
    public void denyingThePermissionsClosesTheApp() {
        app.launch(ActivityInitializing.class);
        app.waitUntil(() -> app.dialog() != null);
        app.click(R.id.tv_positive);
        app.answerRequestedPermissions(PackageManager.PERMISSION_DENIED);
        app.settle();

        assertTrue(app.current.isFinishing());
        assertNull(nextScreen());
    }

    /** The next screen of the app that the system was asked to start (the permission screen passed over), or null. */
    Intent nextScreen() {
        Intent next;
        // Each call takes the next recorded start; an intent with no component is dropped, so the
        // loop stops at the first screen named by component, or at null when none is left.
        while ((next = shadowOf(app.application()).getNextStartedActivity()) != null && next.getComponent() == null) {
            // the system's permission screen
        }
        return next;
    }

    @Test
    public void rejectingTheTermsClosesTheApp() {
        app.launch(ActivityInitializing.class);
        app.waitUntil(() -> app.dialog() != null);

        app.click(R.id.tv_cancel);

        assertTrue(app.current.isFinishing());
    }

    @Test
    public void aSavedSignedInAccountOpensTheMainScreenWithItsFourTabs() throws Exception {
        Account account = new JSONSerializer().deSerialize(new JSONObject()
                .put("id", "7").put("userPhone", "13900000007").put("userName", "读者").put("token", "t7"), Account.class);
        // The saved password is kept in UtilSecurity's encoded form.
        account.setPassword(new UtilSecurity().encode("secret"));
        new SQLPersister(app.application()).persister(account);
        MyUtilUseShareProperty property = new MyUtilUseShareProperty(app.application());
        // With these two properties set, the test grants permissions right after launch and never
        // waits for or taps a terms dialog.
        property.setPrivateService();
        property.setSignInAccount("13900000007");

        app.launch(ActivityInitializing.class);
        app.grantRequestedPermissions();

        assertEquals(ActivityMain.class, app.follow().getClass());
        app.waitForText("我的");
        assertTrue(app.texts().contains("周边 | 书房 | 消息 | 我的"));
    }
}
