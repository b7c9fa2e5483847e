/*
 * Follows a copy with rent 2 and deposit 20 as it moves from the owner to one reader and then on
 * to the next. read carries a reader through ordering, paying, hand-over and signing. record reads
 * that reader's first floated-to-me entry, and money reads a balance straight from the stub
 * server's store. One test shares the copy from the UI; the other traces the money.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The books floated to me, sharing one on; the money and deposits as a copy goes from reader to reader. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomFloatingExchangeInBookTest {

    @Rule
    public final AppDriver app = new AppDriver();
    String owner;
    String drift;

    @Before
    public void setUp() throws Exception {
        owner = BookData.user(app, "13800000501");
        BookData.room(app, owner, "书友之家", 116.40, 39.90);
        drift = BookData.floating(app, owner, BookData.add(app, owner, "9787020002207", "红楼梦", "bookType", 11), 2, 20, -1);
    }

    @Test
    public void aBookIAmReadingIsSharedOnFromMyRecord() throws Exception {
        String me = BookData.signIn(app, "13800000502");
        read(me, owner);
        BookData.openDrift(app, "我的记录");
        app.settle();
        // The row combines the copy's terms, its remaining days, the lender and the reading state.
        assertTrue(app.texts(), app.texts().contains("红楼梦 | 借阅 ¥2 | 剩余 15天 | 押金 ¥20 | 不限 | 13800000501 | 分享 | 在读"));
        app.clickText("分享");
        app.waitForText("已分享");
        // After sharing, the record's driftStatus is 2, and the owner sees the copy in the
        // reader's room 小书房 with borrowStatus 1.
        assertEquals(2, record(me).getInt("driftStatus"));
        JSONObject page = BookData.copy(app, owner, record(me).getString("bookId"));
        assertEquals("小书房 1", page.getString("bookHomeName") + " " + page.getInt("borrowStatus"));
    }

    @Test
    public void rentGoesToTheLenderAndADepositBackOnceTheCopyHasGoneOn() throws Exception {
        String first = BookData.user(app, "13800000502");
        String second = BookData.user(app, "13800000503");
        read(first, owner);
        // The owner gets the 2 rent, and the reader's 22 is spent, 20 of it held as deposit.
        assertEquals("2.0 0.0 20.0", money(owner) + " " + money(first) + " " + app.server.store.userByToken(first).deposit);
        BookData.ok(app.post("app/bookDriftOrder/putTheDrift", "token", first, "bookDriftOrderIdList", "[" + record(first).getString("bookDriftOrderId") + "]"));
        String id = BookData.order(app, second, drift, false, "1");
        // The next reader's order changes first's record to driftStatus 1.
        assertEquals(1, record(first).getInt("driftStatus"));
        BookData.recharge(app, second, 22);
        BookData.pay(app, second);
        BookData.ok(app.post("app/order/determineAndTransfer", "token", first, "bookDriftOrderId", id, "distributionId", "1"));
        BookData.ok(app.post("app/order/signDriftOrder", "token", second, "bookDriftOrderId", id));

        Store.User user = app.server.store.userByToken(first);
        // The second reader's rent of 2 goes to first, who also gets the 20 deposit back: 0 + 2 +
        // 20 = 22, with the deposit now 0.
        assertEquals("22.0 0.0", user.money + " " + user.deposit);
        assertEquals("0.0 20.0", money(second) + " " + app.server.store.userByToken(second).deposit);
        assertEquals(2, record(first).getInt("driftStatus"));
        JSONObject owners = BookData.list(app, "app/bookDrift/getMyBookDriftList", "list", "token", owner).getJSONObject(0);
        // The owner's record names the current reader and counts two floats.
        assertEquals("2 13800000503 2", owners.getInt("driftStatus") + " " + owners.getString("borrowUserName") + " " + owners.getInt("driftNum"));
    }

    /** The reader borrows the copy from its holder, pays it from the balance, has it handed over and signs for it. */
    void read(String reader, String holder) throws Exception {
        BookData.room(app, reader, "小书房", 116.41, 39.91);
        // 22 covers rent 2 plus deposit 20; delivery kind 1 adds nothing.
        BookData.recharge(app, reader, 22);
        String id = BookData.order(app, reader, drift, false, "1");
        BookData.pay(app, reader);
        BookData.ok(app.post("app/order/determineAndTransfer", "token", holder, "bookDriftOrderId", id, "distributionId", "1"));
        BookData.ok(app.post("app/order/signDriftOrder", "token", reader, "bookDriftOrderId", id));
    }

    JSONObject record(String token) throws Exception {
        return BookData.list(app, "app/bookDrift/getBookDriftToMyList", "list", "token", token).getJSONObject(0);
    }

    double money(String token) {
        return app.server.store.userByToken(token).money;
    }
}
