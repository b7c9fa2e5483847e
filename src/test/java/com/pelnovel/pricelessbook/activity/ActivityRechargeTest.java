package com.pelnovel.pricelessbook.activity;

import com.alipay.sdk.app.PaidForTests;
import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recharging the balance through Alipay, from 我的 → 余额. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRechargeTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.register("13900000051", "secret51");
    }

    @Test
    public void rechargeThatAlipayLeavesUnpaidSaysSoAndCreditsNothing() throws Exception {
        openRecharge(app, "13900000051", "secret51");
        assertTrue(app.texts().contains("账户余额 | 0元"));

        app.type(R.id.id_11, "10");
        app.click(R.id.id_16);

        app.waitForText("支付失败 请重新支付");
        assertEquals(0.0, app.server.store.userByPhone("13900000051").money, 0);
    }

    @Test
    public void paidRechargeIsCreditedAndShowsOnMyPage() throws Exception {
        openRecharge(app, "13900000051", "secret51");

        recharge(app, "10");

        assertEquals(ActivityMain.class, app.current.getClass());
        app.waitForText("10.0 元");
        assertEquals(10.0, app.server.store.userByPhone("13900000051").money, 0);
    }

    /** From the app's start: signs in, opens 我的 → 余额 and waits for the balance. */
    static void openRecharge(AppDriver app, String phone, String password) throws Exception {
        app.signIn(phone, password);
        app.tab("我的");
        app.clickText("余额");
        app.follow();
        app.waitForText("元");
    }

    /** On the recharge screen: pays the amount with Alipay made to answer paid; back on the screen under it. */
    static void recharge(AppDriver app, String amount) {
        PaidForTests.set(true);
        app.type(R.id.id_11, amount);
        app.click(R.id.id_16);
        app.waitForToast("充值成功");
        app.waitUntil(() -> app.current.isFinishing());
        PaidForTests.set(false);
        app.back();
    }
}
