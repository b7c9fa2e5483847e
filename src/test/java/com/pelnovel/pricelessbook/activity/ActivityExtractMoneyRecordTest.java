/*
 * Tests the withdrawal history. ActivityRechargeTest's helpers recharge 50, and a 12 withdrawal
 * with type 2 and account reader-wx is then posted directly to the server. The balance and
 * withdraw screens must show 38元, and the withdraw screen offers the account again. The toolbar's
 * right button opens the history, whose row shows the amount, the account labelled 微信, and the
 * status.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The withdrawal history, from 提现 → 提现记录; a withdrawal's account is offered again. */
@RunWith(RobolectricTestRunner.class)
public class ActivityExtractMoneyRecordTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.register("13900000053", "secret53");
    }

    @Test
    public void aWithdrawalShowsInTheHistoryAndItsAccountIsOfferedAgain() throws Exception {
        ActivityRechargeTest.openRecharge(app, "13900000053", "secret53");
        ActivityRechargeTest.recharge(app, "50");
        // 50 minus 12 gives the 38元 awaited on both screens below.
        app.post("app/withdrawCash/withdrawCashBank", "userId", app.server.store.userByPhone("13900000053").id,
                "money", "12.0", "type", "2", "number", "reader-wx", "token", app.server.store.userByPhone("13900000053").token);
        app.clickText("余额");
        app.follow();
        app.waitForText("38元");
        app.clickText("提现");
        app.follow();
        app.waitForText("38元");
        assertTrue(app.texts().contains("reader-wx"));

        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.follow();

        app.waitForText("12元");
        assertTrue(app.texts(), app.texts().contains("12元 | 微信: reader-wx | 已提交"));
    }
}
