/*
 * Checks the owner's 漂流记录 screen against three floating books in three states: never ordered, lent
 * and signed for, and sold and signed for. The test builds its data through BookData and the app's
 * server, drives each order to the end with complete, then reads the rendered row texts and
 * follows the borrower link to the friend page.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The record of my floating books: floating, lent to a reader, sold to a buyer. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomFloatingExchangeOutBookTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void myFloatingBooksShowWhoHasThemAndWhatTheyEarned() throws Exception {
        String me = BookData.signIn(app, "13800000491");
        BookData.room(app, me, "小书房", 116.40, 39.90);
        // The last three arguments set the terms that the rows below show: 3 appears as the
        // lending fee 借阅 ¥3, 12 appears as the price ¥12购买, and the books given -1 show no
        // purchase entry.
        BookData.floating(app, me, BookData.add(app, me, "9787020002207", "红楼梦", "bookType", 11), 0, 0, -1);
        String lent = BookData.floating(app, me, BookData.add(app, me, "9787544253994", "百年孤独", "bookType", 11), 3, 0, -1);
        String sold = BookData.floating(app, me, BookData.add(app, me, "9787108009821", "万历十五年", "bookType", 21), 0, 0, 12);
        String reader = BookData.user(app, "13800000492");
        // 15 covers both orders exactly: the 3 lending fee plus the 12 sale price.
        BookData.recharge(app, reader, 15);
        complete(reader, BookData.order(app, reader, lent, false, "1"), false);
        complete(reader, BookData.order(app, reader, sold, true, "1"), true);

        BookData.openDrift(app, "漂流记录");
        app.settle();
        assertTrue(app.texts(), app.texts().contains("红楼梦 | 免费 | 期限 15天 | 无押金 | 不限 | 借阅次数:0 | 借阅费用:0元 | 分享中"));
        assertTrue(app.texts(), app.texts().contains("百年孤独 | 借阅 ¥3 | 期限 15天 | 无押金 | 不限 | 借阅次数:1 | 借阅费用:3元 | 借予: | 13800000492"));
        // The sold book also counts one borrowing, with 0元 of lending fees, since it lends for
        // free.
        assertTrue(app.texts(), app.texts().contains("万历十五年 | 免费 | 期限 15天 | 无押金 | 不限 | 借阅次数:1 | 借阅费用:0元 | 售予: | 13800000492 | ¥12购买 | 已购买"));
        app.clickText("借予:");
        assertEquals(ActivityFriendInformation.class, app.follow().getClass());
        // The friend page receives the reader's user id, not the token, under this intent key.
        assertEquals(app.server.store.userByToken(reader).id, app.current.getIntent().getStringExtra("com.dalvoro.framework.common.ID"));
    }

    /** The reader pays the order from the balance, the owner hands it over for fetching, the reader signs for it. */
    void complete(String reader, String id, boolean buy) throws Exception {
        // The same three steps serve both kinds of order, and kind and param switch each endpoint.
        // A purchase pays through payBuyDrift and signs through signBuyDriftOrder; a loan pays
        // through payDrift and signs through signDriftOrder.
        String kind = buy ? "Buy" : "";
        String param = buy ? "bookBuyDriftOrderId" : "bookDriftOrderId";
        // The owner's token is looked up by phone because only the owner may hand the book over.
        String me = app.server.store.userByPhone("13800000491").token;
        // Index 0 is the right order because each list holds one order when this runs: the loan is
        // completed before the purchase is placed, and purchases sit in their own list.
        String number = BookData.list(app, buy ? "app/bookDriftOrder/myBuyDrift" : "app/bookDriftOrder/myBorrow",
                buy ? "list" : "myBorrowkList", "token", reader).getJSONObject(0).getString("orderNum");
        // The steps must run in the order pay, hand over, sign;
        // ActivityBookRoomFloatingExchangeOutTest shows the server refusing them out of order.
        BookData.ok(app.post("app/orderBalancePay/pay" + kind + "Drift", "token", reader, "orderNum", number));
        BookData.ok(app.post("app/order/determineAndTransfer" + (buy ? "BuyOrder" : ""), "token", me, param, id, "distributionId", "1"));
        BookData.ok(app.post("app/order/sign" + kind + "DriftOrder", "token", reader, param, id));
    }
}
