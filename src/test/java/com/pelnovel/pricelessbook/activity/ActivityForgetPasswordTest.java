/*
 * Tests resetting a password with an SMS code from the sign-in screen. setUp registers one phone
 * and opens the forgotten-password screen. The code typed is read from the stub server's codes map
 * for that phone. A matching pair of new passwords signs the user in, and afterwards the server
 * accepts only the new password. A mismatched pair is refused on the screen, and a reset for an
 * unregistered phone is refused by the server.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reset a forgotten password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ActivityForgetPasswordTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.register("13800000031", "old31");
        app.openSignIn();
        app.click(R.id.id_3);
        app.follow();
    }

    @Test
    public void aNewPasswordSetByCodeSignsInAndReplacesTheOldOne() throws Exception {
        app.type(R.id.id_0, "13800000031");
        app.click(R.id.id_2);
        app.waitForToast("验证码已发送");
        app.type(R.id.id_1, app.server.store.codes.get("13800000031"));
        app.type(R.id.id_3, "new31");
        app.type(R.id.id_4, "new31");
        app.click(R.id.id_5);

        assertEquals(ActivityMain.class, app.follow().getClass());
        assertEquals("13800000031", ((Application) app.application()).getAccount().getPhone());
        // Both logins post through AppDriver.credential, so old31 failing and new31 succeeding
        // shows that the server's stored password was replaced, not just the local account.
        assertFalse(app.post("login/loginToPassWord", "userPhone", "13800000031", "password", AppDriver.credential("old31")).getBoolean("success"));
        assertTrue(app.post("login/loginToPassWord", "userPhone", "13800000031", "password", AppDriver.credential("new31")).getBoolean("success"));
    }

    @Test
    public void anUnconfirmedPasswordAndAnUnknownPhoneAreRefused() throws Exception {
        app.type(R.id.id_0, "13800000032");
        app.click(R.id.id_2);
        app.waitForToast("验证码已发送");
        app.type(R.id.id_1, app.server.store.codes.get("13800000032"));
        app.type(R.id.id_3, "new32");
        app.type(R.id.id_4, "new33");
        app.click(R.id.id_5);
        app.waitForToast("输入的新确认密码不正确.");

        app.type(R.id.id_4, "new32");
        app.click(R.id.id_5);
        // 13800000032 was never registered: the code is still sent and only the reset is refused,
        // leaving the user on this screen.
        app.waitForToast("该手机号码未注册");
        assertEquals(ActivityForgetPassword.class, app.current.getClass());
    }
}
