/*
 * Tests the withdraw screen against the stub server's stored balance. setUp registers a user,
 * recharges 50, and opens 余额 and then 提现, waiting for 50元 on each screen. The tests withdraw 20 to
 * an Alipay account, chosen once through id_7 and once by tapping id_8, and expect a balance of
 * 30. Another test tries 80 to a bank card and expects 余额不足 with the balance unchanged. The last
 * enters a lone dot, which must be treated as no amount.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Withdrawing from my balance, from 余额 → 提现; the server's rule that a withdrawal stays within the balance. */
@RunWith(RobolectricTestRunner.class)
public class ActivityExtractMoneyTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.register("13900000052", "secret52");
        ActivityRechargeTest.openRecharge(app, "13900000052", "secret52");
        ActivityRechargeTest.recharge(app, "50");
        app.clickText("余额");
        app.follow();
        app.waitForText("50元");
        app.clickText("提现");
        app.follow();
        app.waitForText("50元");
    }

    @Test
    public void withdrawingToAlipayTakesItFromTheBalance() {
        app.click(R.id.id_7);
        app.type(R.id.id_10, "reader@alipay.example");
        app.type(R.id.id_1, "20");
        app.click(R.id.id_15);

        app.waitForToast("提现申请已提交");
        app.waitUntil(() -> app.current.isFinishing());
        // Once the withdraw screen is finishing, back returns to the balance screen, which must
        // show 50 minus 20.
        app.back();
        app.waitForText("账户余额 | 30元");
        assertEquals(30.0, app.server.store.userByPhone("13900000052").money, 0);
    }

    @Test
    public void withdrawingMoreThanTheBalanceIsRefused() {
        app.click(R.id.id_2);
        app.type(R.id.id_5, "读者");
        app.type(R.id.id_6, "6222000011112222");
        app.type(R.id.id_1, "80");
        app.click(R.id.id_15);

        app.waitForToast("余额不足");
        assertEquals(ActivityExtractMoney.class, app.current.getClass());
        // A delta of 0 demands exactly 50.0, so nothing was taken for the refused 80.
        assertEquals(50.0, app.server.store.userByPhone("13900000052").money, 0);
    }

    @Test
    public void tappingTheAlipayBoxItselfShowsItsAccountFieldAndWithdrawsThere() {
        app.click(R.id.id_8);
        assertTrue(app.view(R.id.id_10).isShown());
        app.type(R.id.id_10, "reader@alipay.example");
        app.type(R.id.id_1, "20");
        app.click(R.id.id_15);

        app.waitForToast("提现申请已提交");
        assertEquals(30.0, app.server.store.userByPhone("13900000052").money, 0);
    }

    @Test
    public void aLoneDotAsTheAmountAsksForTheAmount() {
        app.type(R.id.id_1, ".");
        app.click(R.id.id_15);

        app.waitForToast("请输入提现金额");
        assertEquals(ActivityExtractMoney.class, app.current.getClass());
    }
}
