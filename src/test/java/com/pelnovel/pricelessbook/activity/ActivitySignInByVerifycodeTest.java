/*
 * Signs in with an SMS code on the screen that sign-in's id_6 opens. The code is read from the
 * test server's store, where sending put it. One test reaches the main screen and compares the
 * app's token with the server's. The other is refused in turn for a short phone, an empty code, a
 * code already spent and a wrong code.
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

/** Sign in with an SMS code; a code works once, a wrong one not at all. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySignInByVerifycodeTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.register("13800000021", "secret21");
        app.openSignIn();
        app.click(R.id.id_6);
        app.follow();
    }

    @Test
    public void signInWithTheTextedCodeOpensTheMainScreen() throws Exception {
        app.type(R.id.id_0, "13800000021");
        app.click(R.id.id_2);
        app.waitForToast("验证码已发送");
        // The code the server sent is the one stored for the phone.
        app.type(R.id.id_1, app.server.store.codes.get("13800000021"));
        app.click(R.id.id_3);

        assertEquals(ActivityMain.class, app.follow().getClass());
        assertEquals(app.server.store.userByPhone("13800000021").token,
                ((Application) app.application()).getAccount().getToken());
    }

    @Test
    public void aShortPhoneAnEmptyCodeAWrongCodeAndAUsedCodeAreRefused() throws Exception {
        app.type(R.id.id_0, "1380");
        app.click(R.id.id_2);
        // The phone is checked before any code is requested, so four digits never reach the
        // server.
        app.waitForToast("请输入正确的手机号码.");
        app.type(R.id.id_0, "13800000021");
        app.click(R.id.id_3);
        app.waitForToast("请输入手机短信校验码.");

        app.click(R.id.id_2);
        app.waitForToast("验证码已发送");
        String code = app.server.store.codes.get("13800000021");
        // Spends the code over HTTP first, so the app's later try with the same code must fail: a
        // code works once.
        app.post("login/loginToCode", "userPhone", "13800000021", "code", code);
        app.type(R.id.id_1, code);
        app.click(R.id.id_3);
        app.waitForToast("验证码不正确");

        app.click(R.id.id_2);
        app.waitForToast("验证码已发送");
        // Picks a code that surely differs from the stored one: if the stored code is 123456 it
        // types 654321, otherwise 123456.
        app.type(R.id.id_1, app.server.store.codes.get("13800000021").equals("123456") ? "654321" : "123456");
        app.click(R.id.id_3);
        app.waitForToast("验证码不正确");
        assertEquals(ActivitySignInByVerifycode.class, app.current.getClass());
    }
}
