/*
 * Covers the lender's side of a loan. The owner hands a paid book over by express from the 漂流兑换
 * screen and enters a tracking number, and the server enforces the order and the ownership of the
 * pay, hand-over and sign steps. Both tests share a reader whose room is made in setUp. pay
 * confirms which order the reader is paying, and step posts one hand-over or sign action.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The books I lend: handing one over (choosing how it is delivered), its tracking number; the order of steps. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomFloatingExchangeOutTest {

    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Token of the borrowing user, created before each test; pay and the order lists use it.
     */
    String reader;

    @Before
    public void setUp() throws Exception {
        reader = BookData.user(app, "13800000462");
        BookData.room(app, reader, "读书角", 116.41, 39.91);
    }

    @Test
    public void handABookOverByExpressAndEnterItsTrackingNumber() throws Exception {
        String me = BookData.signIn(app, "13800000461");
        BookData.room(app, me, "小书房", 116.40, 39.90);
        String drift = BookData.floating(app, me, BookData.add(app, me, "9787020002207", "红楼梦", "bookType", 11), 0, 0, -1);
        // 5 equals the amount that the detail screen later shows as paid.
        BookData.recharge(app, reader, 5);
        pay(BookData.order(app, reader, drift, false, "2"));

        BookData.openDrift(app, "漂流兑换");
        app.waitForText("确认递交");
        assertTrue(app.texts(), app.texts().contains("红楼梦 | 借阅次数: 1 借阅费用: 免费 | 13800000462 | 确认递交"));
        app.clickText("确认递交");
        assertEquals(ActivityBookRoomFloatingExchangeOutDetail.class, app.follow().getClass());
        app.settle();
        assertTrue(app.texts(), app.texts().contains("订单状态: 已付费 (5元)"));
        app.clickText("快递寄送");
        // Confirming the hand-over moves the order to 等待签收, which the server later reports as
        // status 4.
        app.click(R.id.id_16);
        app.click(R.id.id_positive);
        app.waitForText("订单状态: 等待签收");
        app.back();
        app.clickText("录入物流");
        assertEquals(ActivityBookRoomFloatingExchangeCompleteDelivery.class, app.follow().getClass());
        app.settle();
        app.type(R.id.id_3, "SF1234567890");
        app.clickText("确定");
        app.waitForToast("物流信息已录入");
        app.back();
        app.clickText("查看物流");
        assertEquals(ActivityWebPage.class, app.follow().getClass());
        // The order is read back through the reader's own list, so the check sees what the
        // borrower sees.
        JSONObject order = BookData.list(app, "app/bookDriftOrder/myBorrow", "myBorrowkList", "token", reader).getJSONObject(0);
        assertEquals(4, order.getInt("status"));
        // WLUrl is an absolute URL. Stripping the scheme and host leaves the path that the
        // server's file store is keyed by, and the stored page must name the carrier and the typed
        // number.
        assertTrue(new String(app.server.store.files.get(order.getString("WLUrl").replaceFirst("^http://[^/]*", "")),
                "UTF-8").contains("顺丰速运</h3><p>快递单号: SF1234567890"));
    }

    @Test
    public void eachStepWaitsForTheOneBeforeAndBelongsToOneSide() throws Exception {
        String owner = BookData.user(app, "13800000461");
        BookData.room(app, owner, "书友之家", 116.40, 39.90);
        String drift = BookData.floating(app, owner, BookData.add(app, owner, "9787020002207", "红楼梦", "bookType", 11), 0, 0, -1);
        String id = BookData.order(app, reader, drift, false, "1");
        // Handing over before payment is refused.
        assertEquals("订单未支付或已递交", step("determineAndTransfer", owner, id, "1").getString("msg"));
        pay(id);
        // Only the owner may hand over; the reader gets 无权操作.
        assertEquals("无权操作", step("determineAndTransfer", reader, id, "1").getString("msg"));
        assertEquals("书还没有递交", step("signDriftOrder", reader, id, null).getString("msg"));
        // distributionId 3 is rejected, while 1 is accepted just below.
        assertEquals("配送方式不正确", step("determineAndTransfer", owner, id, "3").getString("msg"));
        BookData.ok(step("determineAndTransfer", owner, id, "1"));
        String number = BookData.list(app, "app/bookDriftOrder/myBorrow", "myBorrowkList", "token", reader).getJSONObject(0).getString("orderNum");
        // Delivery 1 is not express, so entering a courier number is refused.
        assertEquals("该订单不是快递配送", app.post("app/baidukuaidi/updateOrderKD", "token", owner, "orderType", 1,
                "orderNum", number, "type", "ems", "name", "EMS", "number", "E1").getString("msg"));
        // While the loan is in progress, the reader cannot put the book back into floating.
        assertEquals("该书现在不能再漂流", app.post("app/bookDriftOrder/putTheDrift", "token", reader,
                "bookDriftOrderIdList", "[" + id + "]").getString("msg"));
        assertEquals("无权操作", step("signDriftOrder", owner, id, null).getString("msg"));
        BookData.ok(step("signDriftOrder", reader, id, null));
        // Signing a second time is refused with the same message as signing before the hand-over.
        assertEquals("书还没有递交", step("signDriftOrder", reader, id, null).getString("msg"));
    }

    /**
     * Asserting that the reader's first order is id ties the payment to this order, since
     * BookData.pay is given only the reader.
     */
    void pay(String id) throws Exception {
        assertEquals(id, BookData.list(app, "app/bookDriftOrder/myBorrow", "myBorrowkList", "token", reader).getJSONObject(0).getString("id"));
        BookData.pay(app, reader);
    }

    /**
     * distribution is null for the sign steps, which take no delivery choice.
     */
    JSONObject step(String action, String token, String id, String distribution) throws Exception {
        return app.post("app/order/" + action, "token", token, "bookDriftOrderId", id, "distributionId", distribution);
    }
}
