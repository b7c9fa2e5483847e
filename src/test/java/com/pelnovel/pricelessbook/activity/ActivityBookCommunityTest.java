/*
 * Robolectric tests of a book's review screen, driven through the AppDriver rule and checked
 * against its server store. setUp seeds the nearby owners, two readers (anna and ben), a review by
 * anna on ISBN 9787544253994 and a reply from ben to anna under that review. The first and last
 * tests sign a third user in and use the screen; the middle test posts to the server endpoints
 * directly. The helpers row, scrollToTheEnd and pullUp find list rows and simulate the gestures
 * that load more reviews.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A book's reviews: writing one, replying, liking, deleting mine; the rules of reviews and replies. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ActivityBookCommunityTest {

    /**
     * A fresh rule per test, since JUnit builds a new test instance for each method; it supplies
     * the app, its fake server and that server's store.
     */
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * anna and ben hold the sign-in tokens BookData.reader returns; magic holds the review id,
     * which later posts pass as topCommentId and commentId.
     */
    String anna, ben, magic;

    @Before
    public void setUp() throws Exception {
        // The location is set before any data is seeded.
        app.at(39.9, 116.4);
        BookData.neighbours(app);
        anna = BookData.reader(app, "13800002501", "安娜");
        ben = BookData.reader(app, "13800002502", "本");
        magic = BookData.review(app, anna, "9787544253994", "魔幻又真实");
        // The fourth argument is anna's user id, read from the store by her token, so ben's reply
        // is addressed to her.
        BookData.reply(app, ben, magic, app.server.store.userByToken(anna).id, "同感");
    }

    @Test
    public void writeReplyToLikeAndDeleteReviews() throws Exception {
        String token = BookData.signIn(app, "13800002500");
        app.clickText("书吧");
        app.clickText("百年孤独");
        assertEquals(ActivityBookCommunity.class, app.follow().getClass());
        app.waitForText("魔幻又真实");
        // app.texts() joins the visible texts with " | ", so each assertion matches a run of
        // neighbouring views in screen order.
        assertTrue(app.texts(), app.texts().contains("百年孤独 | 9787544253994 | 安娜 | 魔幻又真实 | "));
        // Before anything is done, the seeded review shows 0 likes and 1 reply, followed by the
        // reply line 本 回复 安娜 同感.
        assertTrue(app.texts(), app.texts().contains(" | 0 | 1 | 本 | 回复 | 安娜 | 同感"));
        // Sending with an empty box raises a dialog instead of posting; id_positive closes it.
        app.clickText("发送");
        app.waitForText("评论的内容不能为空");
        app.click(R.id.id_positive);

        ((ActivityBookCommunity) app.current).editText.setText("值得一读");
        app.clickText("发送");
        app.waitForToast("书评发表成功");
        app.waitForText("值得一读");
        // The signed-in user's own review shows their phone number and a 删除 link.
        assertTrue(app.texts(), app.texts().contains("13800002500 | 删除 | 值得一读"));

        // id_5 in a review row shows the like count; it is expected to go from 0 to 1.
        row("魔幻又真实").findViewById(R.id.id_5).performClick();
        app.waitUntil(() -> "1".equals(((TextView) row("魔幻又真实").findViewById(R.id.id_5)).getText().toString()));
        // A second like on the same review only raises the 你已经赞过了 toast.
        row("魔幻又真实").findViewById(R.id.id_5).performClick();
        app.waitForToast("你已经赞过了");

        // id_6 opens the reply dialog for that review.
        row("魔幻又真实").findViewById(R.id.id_6).performClick();
        app.waitForText("回复TA的书评");
        app.type(R.id.id_1, "我也觉得");
        app.click(R.id.id_positive);
        app.waitForText("我也觉得");
        // Worked count: likes went 0 to 1 and replies 1 to 2, and the new reply follows ben's.
        assertTrue(app.texts(), app.texts().contains(" | 1 | 2 | 本 | 回复 | 安娜 | 同感 | 13800002500 | 我也觉得"));

        // Only the user's own review shows 删除, so clicking that text picks it.
        app.clickText("删除");
        app.waitForText("确定要删除该书评吗?");
        app.click(R.id.id_positive);
        app.waitUntil(() -> !app.texts().contains("值得一读"));
        JSONObject left = BookData.list(app, "app/bookBar/getBookBarComment", "mainCommentList", "token", token,
                "bookIsbn", "9787544253994", "startCount", 0, "countLength", 9).getJSONObject(0);
        // Checked on the server with the signed-in token: praiseNum 1, isPraise 1 (this user liked
        // it) and two replies.
        assertEquals("魔幻又真实 1 1 2", left.getString("commentContent") + " " + left.getInt("praiseNum") + " "
                + left.getInt("isPraise") + " " + left.getJSONArray("replyList").length());
    }

    @Test
    public void aReviewGoesWithItsRepliesAndOnlyAuthorsDeleteWhatTheyWrote() throws Exception {
        // anna answers ben inside her own review; the id of this reply is kept for the delete
        // checks.
        String reply = BookData.reply(app, anna, magic, app.server.store.userByToken(ben).id, "谢谢");
        // A reply of a single space is rejected like an empty one.
        assertEquals("回复内容不能为空", app.post("app/bookBar/bookBarComment", "token", ben, "type", 2, "topCommentId", magic,
                "byReplyUserId", app.server.store.userByToken(anna).id, "replyContent", " ").getString("msg"));
        assertEquals("只能删除自己的回复", app.post("app/bookBar/deleteBookBarReplyContent", "token", ben, "replyId", reply)
                .getString("msg"));
        assertEquals("只能删除自己的书评", app.post("app/bookBar/deleteBookBarComment", "token", ben, "topCommentId", magic)
                .getString("msg"));
        // By the assertion below, these two type-1 posts leave praiseNum 0 and isPraise 2, whereas
        // one like in the first test gave praiseNum 1 and isPraise 1.
        BookData.ok(app.post("app/bookBar/praiseOrCancelBookBarComment", "token", ben, "commentId", magic, "type", 1));
        BookData.ok(app.post("app/bookBar/praiseOrCancelBookBarComment", "token", ben, "commentId", magic, "type", 1));
        // With anna's reply gone, commentNum is back to 1 and the only reply left is ben's 同感.
        BookData.ok(app.post("app/bookBar/deleteBookBarReplyContent", "token", anna, "replyId", reply));
        JSONObject review = BookData.list(app, "app/bookBar/getBookBarComment", "mainCommentList", "token", ben,
                "bookIsbn", "9787544253994", "startCount", 0, "countLength", 9).getJSONObject(0);
        assertEquals("0 2 1 同感", review.getInt("praiseNum") + " " + review.getInt("isPraise") + " " + review.getInt("commentNum")
                + " " + review.getJSONArray("replyList").getJSONObject(0).getString("replyContent"));

        // Once the review is deleted, anna's own review list is empty and replying to it reports
        // that the review no longer exists.
        BookData.ok(app.post("app/bookBar/deleteBookBarComment", "token", anna, "topCommentId", magic));
        assertEquals(0, BookData.list(app, "app/bookBar/getMyBookBarComment", "mainCommentList", "token", anna,
                "startCount", 0, "countLength", 9).length());
        assertEquals("该书评不存在", app.post("app/bookBar/bookBarComment", "token", ben, "type", 2, "topCommentId", magic,
                "byReplyUserId", app.server.store.userByToken(anna).id, "replyContent", "还在吗").getString("msg"));
        // After the delete, getOldCommentUser returns an empty data object for ben.
        assertEquals("{}", BookData.ok(app.post("app/bookBar/getOldCommentUser", "token", ben, "isbn", "9787544253994"))
                .getJSONObject("data").toString());
    }

    @Test
    public void theTwentyFirstReviewShowsOnTheNextPage() throws Exception {
        // Together with magic from setUp, the book now has 21 reviews; 读后感20 shows on the first
        // page and magic is expected only after loading more.
        for (int i = 1; i <= 20; i++) {
            BookData.review(app, ben, "9787544253994", "读后感" + i);
        }
        BookData.signIn(app, "13800002500");
        app.clickText("书吧");
        app.clickText("百年孤独");
        app.follow();
        app.waitForText("读后感20");
        // The list must already be at its end for the pull-up to load the next page.
        pullUp(scrollToTheEnd());
        app.settle();
        // A second scroll reaches the rows that loading added at the bottom.
        scrollToTheEnd();
        app.waitForText("魔幻又真实");
    }

    /** The user scrolls the reviews to their end; returns the list. */
    ListView scrollToTheEnd() {
        ListView list = app.view(R.id.ListView);
        list.setSelection(list.getCount() - 1);
        app.settle();
        return list;
    }

    /** The user pulls the list up for more and lets go. */
    void pullUp(ListView list) {
        // The touches are dispatched to the list's parent view, not to the list.
        View pull = (View) list.getParent();
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All four events share one timestamp at x 50: DOWN at y 700, then two MOVEs and an UP
            // at y 100, a 600-pixel upward drag.
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 50, action == MotionEvent.ACTION_DOWN ? 700 : 100, 0));
        }
    }

    /** The list row (a review or a reply) that shows the text. */
    View row(String text) {
        // Only the list's attached children are searched, so a row scrolled out of view is not
        // found and the error lists the screen texts.
        ListView list = app.view(R.id.ListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + ": " + app.texts());
    }
}
