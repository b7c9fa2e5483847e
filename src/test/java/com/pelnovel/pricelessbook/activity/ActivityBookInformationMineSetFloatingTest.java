/*
 * Exercises floating one's own book, both through the set-floating screen and through direct posts
 * to setUpBookDrift. Each test signs in a user who owns one newly added book that is not yet
 * floating (isDrift 2). The UI test sets terms and then withdraws them. The other two check the
 * server's money rules and read the stored terms back with BookData.detail.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Putting my book up for floating (lent and sold), then withdrawing it; the terms' money rules. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookInformationMineSetFloatingTest {

    @Rule
    public final AppDriver app = new AppDriver();
    String token;
    String book;

    @Before
    public void setUp() throws Exception {
        token = BookData.signIn(app, "13800000009");
        book = BookData.add(app, token, "9787544253994", "百年孤独", "bookType", 11);
    }

    @Test
    public void putMyBookUpForFloatingThenWithdrawIt() throws Exception {
        assertEquals(ActivityBookInformationMineSetFloating.class, openSetFloating().getClass());
        app.click(R.id.id_2);
        app.click(R.id.id_4);
        // The rent is typed with two decimals; the checks below expect it stored as 4.6 and listed
        // as 5元.
        app.type(R.id.id_5, "4.56");
        app.click(R.id.id_11);
        app.click(R.id.id_12);
        app.type(R.id.id_14, "20");
        app.click(R.id.id_15);
        app.type(R.id.id_17, "25");
        app.click(R.id.id_18);
        app.waitForToast("设置漂流成功");
        app.back();
        app.settle();
        assertTrue(app.texts(), app.texts().contains("5元|期限30天|押金20元|女"));
        JSONObject terms = BookData.detail(app, token, book);
        // The fields are joined into one string so that a failure shows every stored term at once;
        // sexCondition 2 matches the 女 shown in the listing.
        assertEquals("4.6 20.0 25.0 30 2", terms.getDouble("payBookMoney") + " " + terms.getDouble("deposit") + " "
                + terms.getDouble("buyMoney") + " " + terms.getInt("deadlineDay") + " " + terms.getInt("sexCondition"));

        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.clickText("取消租借");
        app.waitForToast("已取消漂流");
        // Withdrawing sets isDrift back to 2, the value the book had before it was ever floated.
        assertEquals(2, BookData.detail(app, token, book).getInt("isDrift"));
    }

    @Test
    public void aLoneDotAsTheRentIsAnErrorAndTheBookStaysOffFloating() throws Exception {
        openSetFloating();
        app.click(R.id.id_4);
        app.type(R.id.id_5, ".");
        // A lone dot is not a number, so submitting ends in the network-error toast; the screen
        // stays open and isDrift remains 2.
        app.click(R.id.id_18);

        app.waitForToast("网络错误");
        assertFalse(app.current.isFinishing());
        assertEquals(2, BookData.detail(app, token, book).getInt("isDrift"));
    }

    @Test
    public void theTermsTakeNoNegativeMoneyAndMinusOneMeansNotForSale() throws Exception {
        assertEquals("借阅费用和押金不能为负数", floating(-1.0, 0.0, -1.0).getString("msg"));
        assertEquals("借阅费用和押金不能为负数", floating(0.0, -0.5, -1.0).getString("msg"));
        // A sale price of -1 passes, as the next line shows, so only values below -1 get this
        // message.
        assertEquals("出售价格不能为负数", floating(0.0, 0.0, -2.0).getString("msg"));
        assertTrue(floating(0.0, 0.0, -1.0).getBoolean("success"));
        JSONObject free = BookData.detail(app, token, book);
        assertEquals("0.0 0.0 -1.0 1", free.getDouble("payBookMoney") + " " + free.getDouble("deposit") + " "
                + free.getDouble("buyMoney") + " " + free.getInt("isDrift"));
        String other = BookData.user(app, "13800000091");
        // The same kind of request sent under another user's token does not succeed.
        assertFalse(app.post("app/bookDrift/setUpBookDrift", "token", other, "bookId", book, "sexCondition", 3,
                "deadlineDay", 15).getBoolean("success"));
    }

    /** From my room: the book, then 设为飘流书; the screen that opens. */
    Activity openSetFloating() {
        // The book page, and on it the set-floating button id_21, is reached from the room list;
        // settle lets that page load before the tap.
        BookData.openMyRoom(app);
        app.clickText("百年孤独");
        app.follow();
        app.settle();
        app.click(R.id.id_21);
        return app.follow();
    }

    /**
     * Fixes sexCondition 3 and a 15-day deadline so that only the money terms vary; the raw reply
     * lets callers read either msg or success.
     */
    JSONObject floating(double rent, double deposit, double buy) throws Exception {
        return app.post("app/bookDrift/setUpBookDrift", "token", token, "bookId", book, "sexCondition", 3,
                "bookMoney", rent, "deadlineDay", 15, "deposit", deposit, "buyMoney", buy);
    }
}
