/*
 * Puts a newly added book into a category through a two-level picker and adds a remark to it, then
 * deletes another new book. The test checks the room's tab counts and list after each change, and
 * the stored remark at the end.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Putting a new book in a category, deleting another. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomMineNewBookZxingUpdateTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void categorizeOneNewBookAndDeleteAnother() throws Exception {
        String token = BookData.signIn(app, "13800000007");
        BookData.add(app, token, "9787020002207", "红楼梦");
        BookData.add(app, token, "9787544253994", "百年孤独");
        BookData.openMyRoom(app);

        app.clickText("红楼梦");
        assertEquals(ActivityBookRoomMineNewBookZxingUpdate.class, app.follow().getClass());
        app.settle();
        // id_9 opens the category picker; 文学 and then 小说 walk down its two levels.
        app.click(R.id.id_9);
        app.follow();
        app.settle();
        app.clickText("文学");
        app.follow();
        app.settle();
        app.clickText("小说");
        app.waitUntil(() -> app.current.isFinishing());
        app.back();
        // Two backs return from the finished pickers to the edit screen, which shows the path 文学
        // -> 小说.
        app.back();
        assertTrue(app.texts(), app.texts().contains("文学 -> 小说"));
        app.type(R.id.id_12, "第二遍读");
        app.click(R.id.id_positive);
        app.settle();
        app.back();
        app.settle();
        // The categorized book leaves 新图书, so each tab counts one book.
        assertTrue(app.texts(), app.texts().contains("全部(2) | 新图书(1) | 文学(1)"));
        assertTrue(app.texts(), app.texts().endsWith(" | 未分类 | 百年孤独 | 小说 | 红楼梦 | 上拉加载更多"));

        app.clickText("百年孤独");
        app.follow();
        app.settle();
        // On this screen the toolbar's right button deletes the book, with no dialog to confirm.
        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.settle();
        app.back();
        app.settle();
        // With no new books left, the 新图书 tab is gone.
        assertTrue(app.texts(), app.texts().contains("全部(1) | 文学(1)"));
        assertTrue(app.texts(), app.texts().endsWith(" | 小说 | 红楼梦 | 上拉加载更多") && !app.texts().contains("百年孤独"));
        assertEquals("第二遍读", BookData.list(app, "app/book/searchMyBook", "searchBookList", "token", token,
                "searchVal", "红楼梦").getJSONObject(0).getString("remark"));
    }
}
