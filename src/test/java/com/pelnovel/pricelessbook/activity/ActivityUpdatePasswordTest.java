/*
 * Changes the password from the profile page reached through 我的 and the account's phone. The
 * server's Store.User is checked before and after: the new password must replace the old, and each
 * refused input must leave the old one valid.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Change my password from my profile. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUpdatePasswordTest {

    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Kept from setUp so each test can check the stored password directly.
     */
    Store.User user;

    @Before
    public void setUp() throws Exception {
        app.register("13800000061", "old61");
        user = app.server.store.userByPhone("13800000061");
        app.signIn("13800000061", "old61");
        app.tab("我的");
        // Waiting for the points line ensures the profile has loaded before its phone is clicked.
        app.waitForText("积分: 0");
        app.clickText("13800000061");
        app.follow();
        app.clickText("修改密码");
        assertEquals(ActivityUpdatePassword.class, app.follow().getClass());
    }

    @Test
    public void theNewPasswordReplacesTheOldOne() {
        app.type(R.id.id_1, "old61");
        app.type(R.id.id_2, "new61");
        app.type(R.id.id_3, "new61");
        app.click(R.id.id_4);

        app.waitForToast("密码修改成功");
        assertTrue(app.current.isFinishing());
        assertTrue(app.server.store.checkPassword(user, AppDriver.credential("new61")));
    }

    @Test
    public void anEmptyOldPasswordAnUnconfirmedOneAndAWrongOldOneChangeNothing() {
        // Only the new password is filled, so the empty old one is reported first.
        app.type(R.id.id_2, "new61");
        app.click(R.id.id_4);
        app.waitForToast("请输入原密码");

        app.type(R.id.id_1, "old61");
        // The confirmation differs from the new password (new62 against new61).
        app.type(R.id.id_3, "new62");
        app.click(R.id.id_4);
        app.waitForToast("请输入新确认密码与新密码不匹配");

        app.type(R.id.id_1, "wrong");
        app.type(R.id.id_3, "new61");
        app.click(R.id.id_4);
        app.waitForToast("原密码不正确");
        // After three refusals the old password still works.
        assertTrue(app.server.store.checkPassword(user, AppDriver.credential("old61")));
    }
}
