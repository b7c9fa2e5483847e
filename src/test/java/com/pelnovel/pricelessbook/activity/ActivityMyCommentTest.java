/*
 * Checks the my-reviews screen against the test server. BookData first posts the reviews and a
 * reply over HTTP, as other users would. The test then walks the UI from the 我的 tab: it answers
 * the reply, deletes that answer, and sends a first reply to another review. Screen checks read
 * app.texts(), the visible texts joined by " | ". The deletion is also checked in the server's
 * getMyBookBarComment list. Each wait lets the asynchronous load or post finish before the next
 * click or check.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My reviews, with their replies: answering a reply, then taking my answer back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ActivityMyCommentTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        // Sets the device location that BookData.neighbours places its owners around.
        app.at(39.9, 116.4);
    }

    @Test
    public void myReviewsWithTheirReplies() throws Exception {
        String[] owners = BookData.neighbours(app);
        String ben = BookData.reader(app, "13800002602", "本");
        // This review by another owner must not appear later, so the list can be shown to hold
        // only my reviews.
        BookData.review(app, owners[0], "9787020002207", "别人的书评");
        String token = BookData.signIn(app, "13800002600");
        String mine = BookData.review(app, token, "9787544253994", "我的第一篇书评");
        // The reply is addressed to my user id, so it shows as 本 replying to me under my first
        // review.
        BookData.reply(app, ben, mine, app.server.store.userByToken(token).id, "写得好");
        // Posted last, so it is the newest review and is listed first; the older review moves to
        // index 1.
        BookData.review(app, token, "9787020002207", "我的第二篇书评");
        app.tab("我的");
        app.clickText("我的书评");
        assertEquals(ActivityMyComment.class, app.follow().getClass());
        app.waitForText("写得好");
        assertTrue(app.texts(), app.texts().contains("百年孤独 | 删除 | 我的第一篇书评 | ") && !app.texts().contains("别人的书评"));
        assertTrue(app.texts(), app.texts().contains(" | 0 | 1 | 本 | 回复 | 13800002600 | 写得好"));

        app.clickText("写得好");
        app.waitForText("回复本的书评");
        app.type(R.id.id_1, "谢谢");
        app.click(R.id.id_positive);
        app.waitForText("谢谢");
        assertTrue(app.texts(), app.texts().contains(" | 0 | 2 | 本 | 回复 | 13800002600 | 写得好 | 13800002600 | 回复 | 本 | 谢谢"));

        app.clickText("谢谢");
        app.waitForText("确定要删除该书评吗?");
        app.click(R.id.id_positive);
        app.waitUntil(() -> !app.texts().contains("谢谢"));
        // Index 1 is the first review, because the newest one comes first.
        JSONArray replies = BookData.list(app, "app/bookBar/getMyBookBarComment", "mainCommentList", "token", token,
                "startCount", 0, "countLength", 9).getJSONObject(1).getJSONArray("replyList");
        // Joining the count and the content into one string makes a failure show both, for example
        // "2 写得好" if the deletion did not reach the server.
        assertEquals("1 写得好", replies.length() + " " + replies.getJSONObject(0).getString("replyContent"));

        // the newest review, first, has no replies yet: a first reply to it
        app.click(R.id.id_6);
        app.waitForText("回复TA的书评");
        app.type(R.id.id_1, "第一条回复");
        app.click(R.id.id_positive);
        app.waitForText("第一条回复");
        assertTrue(app.texts(), app.texts().contains("我的第二篇书评 | ") && app.texts().contains(" | 0 | 1 | 13800002600 | 第一条回复 | 百年孤独"));
    }
}
