/*
 * Covers the seller's side of a purchase. The buyer pays for a 12-yuan book from the balance, the
 * seller opens the order from the 蝇粮兑换 screen and confirms the hand-over, and the order reaches
 * 等待签收 both on screen and as status 4 on the server.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My sales: handing a sold book over to its buyer, who fetches it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomFloatingExchangeSaleTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void handASoldBookOverToItsBuyer() throws Exception {
        String me = BookData.signIn(app, "13800000481");
        BookData.room(app, me, "小书房", 116.40, 39.90);
        String drift = BookData.floating(app, me, BookData.add(app, me, "9787108009821", "万历十五年", "bookType", 21), 0, 0, 12);
        String buyer = BookData.user(app, "13800000482");
        // The top-up equals the sale price, so the balance payment below can go through.
        BookData.recharge(app, buyer, 12);
        // Delivery "1" shows on the detail screen as 我去取书.
        BookData.order(app, buyer, drift, true, "1");
        String number = BookData.list(app, "app/bookDriftOrder/myBuyDrift", "list", "token", buyer).getJSONObject(0).getString("orderNum");
        BookData.ok(app.post("app/orderBalancePay/payBuyDrift", "token", buyer, "orderNum", number));

        BookData.openDrift(app, "蝇粮兑换");
        app.clickText("确认递交");
        assertEquals(ActivityBookRoomFloatingExchangeSaleDetail.class, app.follow().getClass());
        app.settle();
        assertTrue(app.texts(), app.texts().contains("订单状态: 已付费 (12元)"));
        assertTrue(app.texts(), app.texts().contains("书名: 万历十五年 | 售价 | 购买费用: 12元 | 配送方式 | 我去取书"));
        // The hand-over needs the dialog's confirmation; only after that does the status change.
        app.click(R.id.id_16);
        app.click(R.id.id_positive);
        app.waitForText("订单状态: 等待签收");
        app.back();
        // After returning, the list screen must also show the new state, not only the detail
        // screen.
        app.waitForText("等待签收");
        assertEquals(4, BookData.list(app, "app/bookDriftOrder/myBuyDrift", "list", "token", buyer).getJSONObject(0).getInt("status"));
    }
}
