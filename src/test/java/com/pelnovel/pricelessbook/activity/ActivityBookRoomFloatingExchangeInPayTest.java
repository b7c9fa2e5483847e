/*
 * Pays borrow orders for a copy with rent 2 and deposit 20, both through the pay screen and
 * through direct posts. The first test pays from the balance, and the second pays through Alipay
 * after a failed attempt. The third checks the server's rules on balance, order kind and repeat
 * payment. status reads the status of the user's first borrow order.
 */
package com.pelnovel.pricelessbook.activity;

import com.alipay.sdk.app.PaidForTests;
import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Paying a borrow order (rent, deposit, delivery) from the balance or through Alipay; the payment rules. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomFloatingExchangeInPayTest {

    @Rule
    public final AppDriver app = new AppDriver();
    String owner;
    String book;
    String drift;

    @Before
    public void setUp() throws Exception {
        owner = BookData.user(app, "13800000421");
        BookData.room(app, owner, "书友之家", 116.40, 39.90);
        book = BookData.add(app, owner, "9787544253994", "百年孤独", "bookType", 11);
        drift = BookData.floating(app, owner, book, 2, 20, -1);
    }

    @Test
    public void payABorrowOrderFromTheBalance() throws Exception {
        String me = BookData.signIn(app, "13800000422");
        BookData.room(app, me, "小书房", 116.41, 39.91);
        BookData.recharge(app, me, 50);
        BookData.ownerPage(app, owner, book);
        app.clickText("立即借阅");
        app.follow();
        app.clickText("快递寄送");
        // Express delivery adds 10, so the total is 20 + 2 + 10 = 32.
        app.waitForText("合计: 32元");
        app.clickText("提交订单");

        assertEquals(ActivityBookRoomFloatingExchangeInPay.class, app.follow().getClass());
        app.settle();
        assertTrue(app.texts(), app.texts().contains("押金 | 20元 | 租金 | 2元 | 运费 | 10元 | 账户余额 | 50元 | 还需支付 | 合计金额: 32元"));
        app.click(R.id.id_19);
        app.waitUntil(() -> app.current.isFinishing());
        app.back();
        app.waitForToast("借阅成功");
        Store.User user = app.server.store.userByToken(me);
        // The 50 balance drops by the full 32 to 18, while the 20 deposit is recorded separately.
        assertEquals("18.0 20.0", user.money + " " + user.deposit);
        // Status 3 marks a paid borrow order.
        assertEquals(3, BookData.list(app, "app/bookDriftOrder/myBorrow", "myBorrowkList", "token", me).getJSONObject(0).getInt("status"));
    }

    @Test
    public void payABorrowOrderThroughAlipayFromMyOrders() throws Exception {
        String me = BookData.signIn(app, "13800000422");
        BookData.order(app, me, drift, false, "1");
        BookData.openDrift(app, "我的漂流");
        app.clickText("立即付款");
        app.follow();
        app.clickText("立即付款");
        app.follow();
        app.settle();
        app.click(R.id.id_19);
        app.waitForText("支付失败 请重新支付");
        // The failed Alipay attempt leaves the order unpaid at status 1.
        assertEquals(1, status(me));

        // From here on the Alipay call reports success; the failure dialog must be dismissed
        // before paying again.
        PaidForTests.set(true);
        app.dialog().dismiss();
        app.click(R.id.id_19);
        app.waitUntil(() -> app.current.isFinishing());
        app.back();
        app.waitForText("已付费 (22元)");
        assertEquals(3, status(me));
        // Alipay paid the 22, so the balance stays 0 while the deposit holds 20.
        assertEquals("0.0 20.0", app.server.store.userByToken(me).money + " " + app.server.store.userByToken(me).deposit);
    }

    @Test
    public void anOrderIsPaidOnceAndOnlyWithEnoughBalance() throws Exception {
        String me = BookData.user(app, "13800000422");
        BookData.order(app, me, drift, false, "3");
        String number = BookData.list(app, "app/bookDriftOrder/myBorrow", "myBorrowkList", "token", me).getJSONObject(0).getString("orderNum");
        // Kind 3 totals 32, so a balance of 31 falls one short.
        BookData.recharge(app, me, 31);
        assertEquals("余额不足,请先充值或使用支付宝支付", app.post("app/orderBalancePay/payDrift", "token", me, "orderNum", number).getString("msg"));
        // A borrow order's number is not found by the purchase endpoint, nor under another user's
        // token.
        assertEquals("订单不存在", app.post("app/orderBalancePay/payBuyDrift", "token", me, "orderNum", number).getString("msg"));
        assertEquals("订单不存在", app.post("app/orderBalancePay/payDrift", "token", owner, "orderNum", number).getString("msg"));
        BookData.recharge(app, me, 1);
        // With exactly 32 in the balance, the payment passes and leaves the balance at zero.
        BookData.ok(app.post("app/orderBalancePay/payDrift", "token", me, "orderNum", number));
        assertEquals("0.0 20.0", app.server.store.userByToken(me).money + " " + app.server.store.userByToken(me).deposit);
        JSONObject again = app.post("app/orderAlipay/getDriftAliPayCode", "token", me, "orderNum", number);
        // A paid order cannot be paid again through Alipay.
        assertEquals("该订单不是待支付订单", again.getString("msg"));
    }

    int status(String token) throws Exception {
        return BookData.list(app, "app/bookDriftOrder/myBorrow", "myBorrowkList", "token", token).getJSONObject(0).getInt("status");
    }
}
