/*
 * Covers buying a floating book that is for sale: paying from the balance, the seller shipping it,
 * signing for it, and the rules on who may buy. Setup floats a copy with no rent or deposit and a
 * sale price of 15. paid recharges exactly enough, places the purchase and pays for it; order
 * reads the user's first purchase entry.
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

/** My purchases: signing for a book sent by express, which then joins my room; what may be bought. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomFloatingExchangeBuyTest {

    @Rule
    public final AppDriver app = new AppDriver();
    String seller;
    String book;
    String drift;

    @Before
    public void setUp() throws Exception {
        seller = BookData.user(app, "13800000471");
        BookData.room(app, seller, "书友之家", 116.40, 39.90);
        book = BookData.add(app, seller, "9787108009821", "万历十五年", "bookType", 21, "bookLabelIdList", "[]");
        drift = BookData.floating(app, seller, book, 0, 0, 15);
    }

    @Test
    public void signForABookBoughtAndSentByExpress() throws Exception {
        String me = BookData.signIn(app, "13800000472");
        // Kind 3 costs 25, which is the 15 price plus 10 for express delivery, per paid.
        String number = paid(me, "3");
        BookData.ok(app.post("app/order/determineAndTransferBuyOrder", "token", seller, "bookBuyDriftOrderId",
                order(me).getString("id"), "distributionId", "3"));
        // orderType 2 goes with purchase orders; the order number ties the tracking details to the
        // paid order.
        BookData.ok(app.post("app/baidukuaidi/updateOrderKD", "token", seller, "orderType", 2, "orderNum", number,
                "type", "ems", "name", "EMS", "number", "E12345"));

        BookData.openDrift(app, "蝇粮购书");
        app.settle();
        assertTrue(app.texts(), app.texts().contains("万历十五年 | 飘流书正在交易中... | 13800000471 | 查看物流 | 取消 | 确认签收"));
        app.clickText("确认签收");
        app.click(R.id.id_positive);
        app.waitForText("交易已完成");

        // The buyer's 25 is spent down to 0, and the seller receives all 25, delivery included.
        assertEquals("0.0 25.0", app.server.store.userByToken(me).money + " " + app.server.store.userByToken(seller).money);
        JSONObject mine = BookData.list(app, "app/book/searchMyBook", "searchBookList", "token", me, "searchVal", "万历").getJSONObject(0);
        // The same book id now belongs to the buyer and is not floating (isDrift 2), and the
        // seller's search no longer finds it.
        assertEquals(book + " 2", mine.getString("id") + " " + mine.getInt("isDrift"));
        assertEquals(0, BookData.list(app, "app/book/searchMyBook", "searchBookList", "token", seller, "searchVal", "万历").length());
    }

    @Test
    public void onlyItsOwnerSellsACopyToOneBuyerWithoutThatTitle() throws Exception {
        String buyer = BookData.user(app, "13800000472");
        String other = BookData.user(app, "13800000473");
        BookData.add(app, other, "9787108009821", "万历十五年");
        // A user who already owns a book with the same ISBN cannot buy this one.
        assertEquals("你的书房已有该书", app.post("app/order/getBuyPreLoadingInfo", "token", other, "bookDriftId", drift).getString("msg"));
        assertEquals("不能借阅或购买自己的书", app.post("app/order/submitBuyOrder", "token", seller, "bookDriftId", drift,
                "distributionId", "1").getString("msg"));
        paid(buyer, "1");
        // A paid purchase blocks every other buyer while it is open.
        assertEquals("该书正在交易中", app.post("app/order/getBuyPreLoadingInfo", "token", BookData.user(app, "13800000474"),
                "bookDriftId", drift).getString("msg"));
        assertEquals("图书正在漂流中,不能删除", app.post("app/book/deleteMyBook", "token", seller, "bookId", book).getString("msg"));
        BookData.ok(app.post("app/order/cancelBuyDriftOrder", "token", buyer, "bookBuyDriftOrderId", order(buyer).getString("id")));
        // Cancelling refunds the 15 price to the buyer's balance.
        assertEquals(15.0, app.server.store.userByToken(buyer).money, 0);

        String lent = BookData.floating(app, seller, BookData.add(app, seller, "9787020002207", "红楼梦"), 0, 0, 9);
        String reader = BookData.order(app, other, lent, false, "1");
        BookData.pay(app, other);
        BookData.ok(app.post("app/order/determineAndTransfer", "token", seller, "bookDriftOrderId", reader, "distributionId", "1"));
        BookData.ok(app.post("app/order/signDriftOrder", "token", other, "bookDriftOrderId", reader));
        BookData.ok(app.post("app/bookDriftOrder/putTheDrift", "token", other, "bookDriftOrderIdList", "[" + reader + "]"));
        // The seller offered 红楼梦 at 9, yet the listing that the borrower floated on is not for
        // sale, so only the copy's owner can sell it.
        assertEquals("该书不出售", app.post("app/order/getBuyPreLoadingInfo", "token", buyer, "bookDriftId", lent).getString("msg"));
    }

    /** The user buys the book (the delivery kind) and pays it from the balance; the order's number. */
    String paid(String token, String kind) throws Exception {
        // Kind 3 is express delivery at 10 more than the 15 price, so 25; any other kind gets
        // exactly 15.
        BookData.recharge(app, token, kind.equals("3") ? 25 : 15);
        BookData.order(app, token, drift, true, kind);
        String number = order(token).getString("orderNum");
        BookData.ok(app.post("app/orderBalancePay/payBuyDrift", "token", token, "orderNum", number));
        return number;
    }

    JSONObject order(String token) throws Exception {
        return BookData.list(app, "app/bookDriftOrder/myBuyDrift", "list", "token", token).getJSONObject(0);
    }
}
