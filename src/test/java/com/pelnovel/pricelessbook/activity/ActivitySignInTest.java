/*
 * Signs in with phone and password. One test checks that the account is held by Application and
 * persisted through SQLPersister, and that the sign-in screen offers the phone again. The other
 * checks the input errors and a wrong password, which must leave the server token unset.
 */
package com.pelnovel.pricelessbook.activity;

import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.model.Account;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Sign in with phone and password; its input checks and a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySignInTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.register("13800000011", "secret11");
    }

    @Test
    public void signInByPasswordKeepsTheAccountAndOpensTheMainScreen() throws Exception {
        assertEquals(ActivityMain.class, app.signIn("13800000011", "secret11").getClass());

        Account account = ((Application) app.application()).getAccount();
        assertEquals(app.server.store.userByPhone("13800000011").token, account.getToken());
        // Reads every persisted Account row (all filters null); the signed-in one is the first.
        List<Account> saved = new SQLPersister(app.application()).get(Account.class, null, null, null, null, null, null, null);
        assertEquals("13800000011", saved.get(0).getPhone());

        // Relaunching sign-in must prefill the phone last signed in.
        app.launch(ActivitySignIn.class);
        app.waitForText("13800000011");
    }

    @Test
    public void aShortPhoneAnEmptyPasswordAndAWrongPasswordAreRefused() throws Exception {
        app.openSignIn();
        app.type(R.id.id_1, "138000");
        // The phone length is checked first, so the empty password is reported only after a full
        // phone is typed.
        app.click(R.id.id_4);
        app.waitForToast("请输入正确的手机号码");

        app.type(R.id.id_1, "13800000011");
        app.click(R.id.id_4);
        app.waitForToast("请输入登陆密码");

        app.type(R.id.id_2, "wrong");
        app.click(R.id.id_4);
        app.waitForToast("手机号码或密码不正确");
        assertEquals(ActivitySignIn.class, app.current.getClass());
        // A refused password must not open a session on the server.
        assertEquals(null, app.server.store.userByPhone("13800000011").token);
    }
}
