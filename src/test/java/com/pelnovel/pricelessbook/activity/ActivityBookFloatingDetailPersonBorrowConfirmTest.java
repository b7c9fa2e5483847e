/*
 * Robolectric tests of the borrow confirmation for a floating book. setUp creates an owner with a
 * room at 116.40, 39.90 and a book of type 11. The first two tests go from the owner's page to the
 * confirm screen and submit; the third posts to getPreLoadingInfo and submitBorrowOrder directly
 * to check the sex and distance rules.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Borrowing a floating book from its holder's page: the preview, the delivery choice, the order. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookFloatingDetailPersonBorrowConfirmTest {

    @Rule
    public final AppDriver app = new AppDriver();
    String owner;
    String book;

    @Before
    public void setUp() throws Exception {
        // owner holds a token; book holds the id returned by BookData.add.
        owner = BookData.user(app, "13800000411");
        BookData.room(app, owner, "书友之家", 116.40, 39.90);
        book = BookData.add(app, owner, "9787020002207", "红楼梦", "bookType", 11);
    }

    @Test
    public void borrowAFreeBookToFetchItIsSettledAtOnce() throws Exception {
        // The same owner and book are set up for every test; each test decides the floating terms
        // itself.
        BookData.floating(app, owner, book, 0, 0, -1);
        String me = BookData.signIn(app, "13800000412");
        BookData.room(app, me, "小书房", 116.41, 39.91);
        BookData.ownerPage(app, owner, book);
        app.clickText("立即借阅");
        assertEquals(ActivityBookFloatingDetailPersonBorrowConfirm.class, app.follow().getClass());
        app.settle();
        // Worked distance: 0.01° of longitude at latitude 39.9 is about 0.853 km and 0.01° of
        // latitude about 1.112 km, so sqrt(0.853² + 1.112²) ≈ 1.4 km.
        assertTrue(app.texts(), app.texts().contains("小书房路1号 (距离:1.4km)"));
        // Owner delivery adds a 5元 fee; choosing 我去取书 brings the total back to 0元.
        app.clickText("书主配送 (运费:5元)");
        app.waitForText("合计: 5元");
        app.clickText("我去取书");
        app.waitForText("合计: 0元");
        app.clickText("提交订单");

        // A free borrow is settled without a payment screen and lands on the exchange screen.
        assertEquals(ActivityBookRoomFloatingExchangeIn.class, app.follow().getClass());
        app.waitForToast("借阅成功");
        app.waitForText("传递中");
        JSONObject order = BookData.list(app, "app/bookDriftOrder/myBorrow", "myBorrowkList", "token", me).getJSONObject(0);
        // Status 3 is the order state that the screen shows as 传递中.
        assertEquals(3, order.getInt("status"));
    }

    /**
     * Here the borrower has no room, and this test only checks that 提交订单 still shows.
     */
    @Test
    public void aBorrowerWhoseRoomHasNoPlaceAndWhoHasNoFixStillReachesTheConfirmScreen() throws Exception {
        BookData.floating(app, owner, book, 0, 0, -1);
        BookData.signIn(app, "13800000412");
        BookData.ownerPage(app, owner, book);
        app.clickText("立即借阅");
        assertEquals(ActivityBookFloatingDetailPersonBorrowConfirm.class, app.follow().getClass());
        app.settle();
        assertTrue(app.texts(), app.texts().contains("提交订单"));
    }

    @Test
    public void aBorrowerMustMeetTheSexConditionAndLiveNearForDelivery() throws Exception {
        // sexCondition 2 limits the book to women, as the 该书限女性借阅 message below shows.
        BookData.ok(app.post("app/bookDrift/setUpBookDrift", "token", owner, "bookId", book, "sexCondition", 2,
                "bookMoney", 0, "deadlineDay", 15, "deposit", 0, "buyMoney", -1));
        String me = BookData.user(app, "13800000412");
        // Worked distance: 0.1° of longitude at latitude 39.9 is about 8.5 km, beyond the 5 km
        // delivery limit.
        BookData.room(app, me, "小书房", 116.50, 39.90);
        String offer = BookData.detail(app, owner, book).getString("bookDriftId");
        assertEquals("不能借阅或购买自己的书", preview(owner, offer).getString("msg"));
        assertEquals("该书限女性借阅", preview(me, offer).getString("msg"));
        // Setting the borrower's sex to 2 clears the sex check, so the preview then returns data.
        BookData.ok(app.post("app/baseUser/editBaseUserInfO", "token", me, "userId", app.server.store.userByToken(me).id, "sex", 2));
        // Entry 1 of distribution is the delivery option; status 2 marks it unavailable.
        JSONObject delivery = preview(me, offer).getJSONObject("data").getJSONArray("distribution").getJSONObject(1);
        assertEquals("2 距离超过5公里,不能配送", delivery.getInt("status") + " " + delivery.getString("message"));
        // Submitting with that option anyway (distributionId "2") is refused.
        assertEquals("该配送方式暂不可用", app.post("app/order/submitBorrowOrder", "token", me, "bookDriftId", offer,
                "distributionId", "2", "lng", 116.50, "lat", 39.90).getString("msg"));
    }

    /**
     * The preview always sends the borrower location 116.50, 39.90, whichever token is used.
     */
    JSONObject preview(String token, String offer) throws Exception {
        return app.post("app/order/getPreLoadingInfo", "token", token, "bookDriftId", offer, "lng", 116.50, "lat", 39.90);
    }
}
