/*
 * Drives the want-read list from the 书房 tab. The signed-in user marks two books owned by another
 * user as want-to-read, marks one as read, then opens the other and deletes it. Finally the test
 * checks both the screen and the server's list.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My want-to-read list: viewing a book of it, marking one read, removing one. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomMarkReadTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void viewMarkReadAndRemoveBooksIWantToRead() throws Exception {
        String owner = BookData.user(app, "13800000131");
        String novel = BookData.add(app, owner, "9787544253994", "百年孤独", "bookAuthor", "马尔克斯");
        String classic = BookData.add(app, owner, "9787020002207", "红楼梦");
        // The reader owns none of these books; the want-read marks point at another user's books.
        String token = BookData.signIn(app, "13800000013");
        BookData.ok(app.post("app/wantRead/setMyBookWantRead", "token", token, "bookId", novel));
        BookData.ok(app.post("app/wantRead/setMyBookWantRead", "token", token, "bookId", classic));
        app.tab("书房");
        app.settle();
        app.clickText("阅读记录");
        assertEquals(ActivityBookRoomMarkRead.class, app.follow().getClass());
        app.settle();
        assertTrue(app.texts(), app.texts().contains("百年孤独"));

        // The first 标记已读 on the list belongs to 百年孤独, as the next check shows.
        app.clickText("标记已读");
        app.settle();
        assertTrue(app.texts(), app.texts().contains("百年孤独 | 已读"));

        app.clickText("红楼梦");
        assertEquals(ActivityBookRoomMarkReadInfo.class, app.follow().getClass());
        app.settle();
        assertTrue(app.texts(), app.texts().contains("红楼梦"));
        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.clickText("删除");
        // Deleting closes the info screen; waiting for it to finish keeps back from running before
        // it does.
        app.waitUntil(() -> app.current.isFinishing());
        app.back();
        app.settle();
        JSONArray left = BookData.list(app, "app/wantRead/getMyBookWantRead", "myBookWantReadList", "token", token);
        // One entry remains, 百年孤独, and its readStatus of 1 comes from the mark made above.
        assertEquals("1 百年孤独 1", left.length() + " " + left.getJSONObject(0).getString("bookName") + " "
                + left.getJSONObject(0).getInt("readStatus"));
        assertTrue(app.texts(), !app.texts().contains("红楼梦"));
    }
}
