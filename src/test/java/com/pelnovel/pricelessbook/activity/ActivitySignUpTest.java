/*
 * Signs up in three screens: phone, SMS code, then password. Each setUp starts on the phone
 * screen, reached from sign-in's id_5. The code is read from the server's store. The password is
 * checked on the server through credential(). A wrong code is only caught at the password step, so
 * nobody is registered.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sign up with phone, SMS code and password, and the checks on the way. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySignUpTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.openSignIn();
        app.click(R.id.id_5);
        app.follow();
    }

    @Test
    public void signUpWithPhoneCodeAndPasswordOpensTheMainScreen() throws Exception {
        app.type(R.id.id_0, "13800000001");
        app.click(R.id.id_7);
        assertEquals(ActivitySignUpCode.class, app.follow().getClass());
        // The code screen names the phone the code went to.
        assertTrue(app.texts().contains("我们已经给你的手机号码 13800000001 发送了一条验证短信。"));

        app.type(R.id.id_1, app.server.store.codes.get("13800000001"));
        app.click(R.id.id_3);
        assertEquals(ActivitySignUpPassword.class, app.follow().getClass());
        app.type(R.id.id_1, "secret1");
        app.click(R.id.id_2);

        assertEquals(ActivityMain.class, app.follow().getClass());
        assertEquals("13800000001", ((Application) app.application()).getAccount().getPhone());
        assertEquals("13800000001", new MyUtilUseShareProperty(app.application()).getLastLoginAccount());
        // The stored password must match the form AppDriver.credential gives "secret1".
        assertTrue(app.server.store.checkPassword(app.server.store.userByPhone("13800000001"), AppDriver.credential("secret1")));
    }

    @Test
    public void aShortPhoneARegisteredPhoneAnEmptyCodeAndAnEmptyPasswordAreRefused() throws Exception {
        app.type(R.id.id_0, "1380000");
        app.click(R.id.id_7);
        // A short phone raises a dialog rather than a toast, and id_positive closes it.
        assertTrue(app.texts().contains("请填入11位手机号码"));
        app.click(R.id.id_positive);

        app.register("13800000002", "secret2");
        app.type(R.id.id_0, "13800000002");
        app.click(R.id.id_7);
        app.waitForToast("该手机号码已注册");

        app.type(R.id.id_0, "13800000003");
        app.click(R.id.id_7);
        app.follow();
        app.click(R.id.id_3);
        app.waitForToast("请输入手机短信校验码.");
        // Any non-empty code gets past the code screen; it is checked only when the password is
        // submitted.
        app.type(R.id.id_1, "000000");
        app.click(R.id.id_3);
        app.follow();
        app.click(R.id.id_2);
        app.waitForToast("请输入用户密码.");
    }

    @Test
    public void aWrongCodeRegistersNobody() throws Exception {
        app.type(R.id.id_0, "13800000004");
        app.click(R.id.id_7);
        app.follow();
        // Types a code surely different from the sent one: 654321 if that was 123456, else 123456.
        app.type(R.id.id_1, app.server.store.codes.get("13800000004").equals("123456") ? "654321" : "123456");
        app.click(R.id.id_3);
        app.follow();
        app.type(R.id.id_1, "secret4");
        app.click(R.id.id_2);

        app.waitForToast("验证码不正确");
        assertEquals(ActivitySignUpPassword.class, app.current.getClass());
        // No user exists for the phone, so the refused code created nothing.
        assertEquals(null, app.server.store.userByPhone("13800000004"));
    }
}
