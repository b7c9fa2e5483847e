/*
 * Robolectric tests of buying a floating book. setUp creates an owner with a room and a book;
 * openBuyConfirm signs a buyer in, gives them a room, tops up 20元 and opens the buy confirm screen
 * from the owner's page. The tests then check the pay screen for a 15元 sale with pickup and with
 * express, and the direct settlement of a sale priced at 0.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.view.MyFontCheckBox;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Buying a floating book from its owner's page, paid from the balance; a book sold for nothing. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookFloatingDetailPersonBuyConfirmTest {

    @Rule
    public final AppDriver app = new AppDriver();
    String owner;
    String book;
    /**
     * The buyer's token, filled in by openBuyConfirm and read after payment to check the balance.
     */
    String me;

    @Before
    public void setUp() throws Exception {
        owner = BookData.user(app, "13800000441");
        BookData.room(app, owner, "书友之家", 116.40, 39.90);
        book = BookData.add(app, owner, "9787108009821", "万历十五年", "bookType", 21);
    }

    @Test
    public void buyAFloatingBookAndPayFromTheBalance() throws Exception {
        // A last argument of 15 gives the sale price, shown below as 购买费用: 15元.
        BookData.floating(app, owner, book, 0, 0, 15);
        openBuyConfirm();
        assertTrue(app.texts(), app.texts().contains("书名: 万历十五年 | 售价 | 购买费用: 15元"));
        app.clickText("我去取书");
        app.clickText("提交订单");

        assertEquals(ActivityBookRoomFloatingExchangeBuyPay.class, app.follow().getClass());
        app.settle();
        // The 20元 balance covers the 15元 order.
        assertTrue(app.texts(), app.texts().contains("订单金额 | 15元 | 账户余额 | 20元 | 还需支付 | 合计金额: 15元"));
        app.click(R.id.id_13);
        app.waitUntil(() -> app.current.isFinishing());
        app.back();
        app.waitUntil(() -> app.current.isFinishing());
        // Worked balance: 20 − 15 = 5元 left after paying.
        assertEquals(5.0, app.server.store.userByToken(me).money, 0);
        // Status 3 on the buyer's purchase list once the payment went through.
        assertEquals(3, BookData.list(app, "app/bookDriftOrder/myBuyDrift", "list", "token", me).getJSONObject(0).getInt("status"));
    }

    @Test
    public void aBalanceThatCoversThePriceButNotTheExpressFeeLeavesAlipayToPay() throws Exception {
        BookData.floating(app, owner, book, 0, 0, 15);
        openBuyConfirm();
        // Express raises the total to 25元, above the 20元 balance.
        app.clickText("快递寄送");
        app.clickText("提交订单");

        assertEquals(ActivityBookRoomFloatingExchangeBuyPay.class, app.follow().getClass());
        app.settle();
        assertTrue(app.texts(), app.texts().contains("账户余额 | 20元"));
        assertTrue(app.texts(), app.texts().contains("合计金额: 25元"));
        // As a result the id_8 check box is off, id_10 is on and id_6 cannot be used.
        assertFalse(app.<MyFontCheckBox>view(R.id.id_8).isChecked());
        assertTrue(app.<MyFontCheckBox>view(R.id.id_10).isChecked());
        assertFalse(app.view(R.id.id_6).isEnabled());
    }

    @Test
    public void aBookSoldForNothingIsSettledAtOnce() throws Exception {
        // A price of 0 skips the pay screen; the order is settled at once and shows 等待递交.
        BookData.floating(app, owner, book, 0, 0, 0);
        openBuyConfirm();
        app.clickText("我去取书");
        app.clickText("提交订单");

        assertEquals(ActivityBookRoomFloatingExchangeBuy.class, app.follow().getClass());
        app.waitForToast("购买成功");
        app.waitForText("等待递交");
    }

    /**
     * Must run before anything that reads me; the buyer's room at 116.41, 39.91 sits about 1.4 km
     * from the owner's.
     */
    void openBuyConfirm() throws Exception {
        me = BookData.signIn(app, "13800000442");
        BookData.room(app, me, "小书房", 116.41, 39.91);
        BookData.recharge(app, me, 20);
        BookData.ownerPage(app, owner, book);
        app.clickText("购买");
        assertEquals(ActivityBookFloatingDetailPersonBuyConfirm.class, app.follow().getClass());
        app.settle();
    }
}
