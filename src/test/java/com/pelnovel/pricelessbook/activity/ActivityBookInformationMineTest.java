/*
 * Walks one owned book's page from the user's room: it checks the details shown, marks the book
 * read and deletes it. Setup goes through direct posts. A label is created and read back, the book
 * is added with that label, and a second user marks the book want-read.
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

/** Viewing my book, marking it read, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookInformationMineTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void viewMyBookMarkItReadAndDeleteIt() throws Exception {
        String token = BookData.signIn(app, "13800000008");
        BookData.ok(app.post("app/bookLabel/addUserBookLabel", "token", token, "labelName", "经典"));
        // Index 0 is this new user's only label; its id goes into the book's label list as a JSON
        // array string.
        String label = BookData.list(app, "app/bookLabel/getUserBookLabel", "listLabel", "token", token)
                .getJSONObject(0).getString("bookLabelId");
        String book = BookData.add(app, token, "9787544253994", "百年孤独", "bookAuthor", "马尔克斯", "bookMoney", 39.5,
                "bookType", 11, "bookLabelIdList", "[" + label + "]", "remark", "枕边书");
        // A second user's want-read mark is what makes the page show 想读 | 1.
        BookData.ok(app.post("app/wantRead/setMyBookWantRead", "token", BookData.user(app, "13800000081"), "bookId", book));
        BookData.openMyRoom(app);

        app.clickText("百年孤独");
        assertEquals(ActivityBookInformationMine.class, app.follow().getClass());
        app.settle();
        String texts = app.texts();
        assertTrue(texts, texts.contains("百年孤独"));
        // The price 39.5 is expected to appear with two decimals, as 39.50元.
        assertTrue(texts, texts.contains("ISBN | 9787544253994 | 作者 | 马尔克斯 | 定价 | 39.50元"));
        assertTrue(texts, texts.contains("想读 | 1"));
        assertTrue(texts, texts.contains("分类 | 小说"));
        assertTrue(texts, texts.contains("枕边书"));
        assertTrue(texts, texts.contains("标签 | 经典"));

        app.clickText("已读");
        app.waitForToast("已标记为已读");
        // Marking the book read stores readStatus 1, which is checked here through the search
        // endpoint.
        assertEquals(1, BookData.list(app, "app/book/searchMyBook", "searchBookList", "token", token,
                "searchVal", "百年孤独").getJSONObject(0).getInt("readStatus"));

        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.clickText("删除");
        app.click(R.id.id_positive);
        app.settle();
        app.back();
        app.settle();
        // An empty search result afterwards shows the book is gone from the user's room.
        assertEquals(0, BookData.list(app, "app/book/searchMyBook", "searchBookList", "token", token,
                "searchVal", "百年孤独").length());
    }
}
