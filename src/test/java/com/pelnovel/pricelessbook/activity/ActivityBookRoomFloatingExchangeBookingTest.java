/*
 * Covers reserving a floating book that is already out, and how the reservation queue decides who
 * may borrow. Setup has an owner float a free, not-for-sale copy and has a reader order it, so the
 * copy is out before each test. Tests join the queue through the UI or direct posts, then free the
 * copy with cancelOrder and read each user's queue entry with reservation. preview asks the server
 * whether a user may borrow now.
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

/** Reserving a book that is out, and my reservations (cancel, reserve again, apply to borrow); the queue. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomFloatingExchangeBookingTest {

    @Rule
    public final AppDriver app = new AppDriver();
    String owner;
    String book;
    String drift;
    String reader;

    @Before
    public void setUp() throws Exception {
        owner = BookData.user(app, "13800000431");
        BookData.room(app, owner, "书友之家", 116.40, 39.90);
        book = BookData.add(app, owner, "9787020002207", "红楼梦", "bookType", 11);
        // The terms are rent 0, deposit 0 and sale price -1; the returned drift id is what orders
        // and previews refer to.
        drift = BookData.floating(app, owner, book, 0, 0, -1);
        reader = BookData.user(app, "13800000432");
        // false marks a borrow rather than a purchase; this open order is what keeps the copy out.
        BookData.order(app, reader, drift, false, "1");
    }

    @Test
    public void reserveABookThatIsOutThenApplyToBorrowItInTurn() throws Exception {
        String me = BookData.signIn(app, "13800000433");
        BookData.room(app, me, "小书房", 116.41, 39.91);
        BookData.ownerPage(app, owner, book);
        app.clickText("预约借阅");
        app.waitForToast("预约成功");
        app.waitForText("预约中");
        // Freeing the copy after reserving lets the drift list offer 申请借阅 to the reserving user.
        cancelOrder(reader);

        app.backTo(ActivityMain.class);
        BookData.openDrift(app, "订书漂流");
        app.settle();
        assertTrue(app.texts(), app.texts().contains("前有 1 位漂友 | 申请借阅"));
        app.clickText("申请借阅");
        assertEquals(ActivityBookFloatingDetailPersonBorrowConfirm.class, app.follow().getClass());
        app.waitForText("书名: 红楼梦");
    }

    @Test
    public void cancelAReservationAndReserveAgainFromMyReservations() throws Exception {
        BookData.ok(app.post("app/bookReserve/reserveBook", "token", BookData.user(app, "13800000434"), "bookId", book));
        String me = BookData.signIn(app, "13800000433");
        BookData.ok(app.post("app/bookReserve/reserveBook", "token", me, "bookId", book));
        BookData.openDrift(app, "订书漂流");
        app.settle();
        // Two reservations exist, so the list shows 前有 2 位; cancelling then sets this user's
        // status to 2.
        assertTrue(app.texts(), app.texts().contains("前有 2 位漂友 | 取消预约"));
        app.clickText("取消预约");
        app.waitForToast("已取消预约");
        assertEquals(2, reservation(me).getInt("status"));
        app.clickText("预约");
        app.waitForToast("预约成功");
        // Reserving again after cancelling puts the user at rank 2, behind the user who reserved
        // first.
        assertEquals(2, reservation(me).getInt("rank"));
    }

    @Test
    public void cancelAReservationFromTheBooksPage() throws Exception {
        String me = BookData.signIn(app, "13800000433");
        BookData.ok(app.post("app/bookReserve/reserveBook", "token", me, "bookId", book));
        BookData.openDrift(app, "订书漂流");
        app.settle();
        app.clickText("红楼梦");
        assertEquals(ActivityBookInformationExchangeBooking.class, app.follow().getClass());
        app.settle();
        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.clickText("取消预约");
        app.waitForToast("已取消预约");
        assertEquals(2, reservation(me).getInt("status"));
    }

    @Test
    public void theQueueDecidesWhoMayBorrowAndReservingAgainJoinsItsEnd() throws Exception {
        String first = BookData.user(app, "13800000434");
        String second = BookData.user(app, "13800000435");
        BookData.ok(app.post("app/bookReserve/reserveBook", "token", first, "bookId", book));
        BookData.ok(app.post("app/bookReserve/reserveBook", "token", second, "bookId", book));
        assertEquals("你已经预约过该书", app.post("app/bookReserve/reserveBook", "token", first, "bookId", book).getString("msg"));
        assertEquals("不能预约自己的书", app.post("app/bookReserve/reserveBook", "token", owner, "bookId", book).getString("msg"));
        // While the reader's order is open, even the first user in the queue is told to reserve.
        assertEquals("该书暂时不能借阅,请预约", preview(first).getString("msg"));
        cancelOrder(reader);
        // Once the copy is free, only rank 1 may borrow. second is refused, and borrowStatus is 1
        // for first and 2 for second.
        assertEquals("该书已有漂友预约在先,请先预约", preview(second).getString("msg"));
        assertEquals(2, BookData.copy(app, second, book).getInt("borrowStatus"));
        assertEquals(1, BookData.copy(app, first, book).getInt("borrowStatus"));

        BookData.ok(app.post("app/bookReserve/cancelReserve", "token", first, "reserveId", reservation(first).getString("id")));
        assertEquals(1, reservation(second).getInt("rank"));
        BookData.ok(app.post("app/bookReserve/reserveBook", "token", first, "bookId", book));
        // After first cancels, second moves up to rank 1; first's new reservation joins the end at
        // rank 2.
        assertEquals(2, reservation(first).getInt("rank"));
        assertTrue(preview(second).getBoolean("success"));
        BookData.order(app, second, drift, false, "1");
        // Ordering moves second's reservation to status 3, which lifts first back to rank 1.
        assertEquals(3, reservation(second).getInt("status"));
        assertEquals(1, reservation(first).getInt("rank"));
    }

    void cancelOrder(String token) throws Exception {
        // Cancels the user's first listed borrow order; in these tests the setup reader has only
        // that one order.
        String id = BookData.list(app, "app/bookDriftOrder/myBorrow", "myBorrowkList", "token", token).getJSONObject(0).getString("id");
        BookData.ok(app.post("app/order/cancelDriftOrder", "token", token, "bookDriftOrderId", id));
    }

    JSONObject reservation(String token) throws Exception {
        return BookData.list(app, "app/bookReserve/getMyReserveList", "reserveList", "token", token).getJSONObject(0);
    }

    JSONObject preview(String token) throws Exception {
        return app.post("app/order/getPreLoadingInfo", "token", token, "bookDriftId", drift);
    }
}
