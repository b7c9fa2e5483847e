/*
 * Searches the signed-in user's own books by author from the 搜索我的书 screen and opens a hit.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Searching my books (by title, author or ISBN). */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomMineSearchTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void searchMyBooksByAuthor() throws Exception {
        String token = BookData.signIn(app, "13800000010");
        BookData.add(app, token, "9787544253994", "百年孤独", "bookAuthor", "马尔克斯", "bookType", 11);
        BookData.add(app, token, "9787020002207", "红楼梦", "bookAuthor", "曹雪芹", "bookType", 11);
        // This other user's book by the same author must not appear in the results.
        BookData.add(app, BookData.user(app, "13800000101"), "9787544291163", "霍乱时期的爱情", "bookAuthor", "马尔克斯");
        BookData.openMyRoom(app);
        app.clickText("搜索我的书");
        assertEquals(ActivityBookRoomMineSearch.class, app.follow().getClass());

        app.type(R.id.id_1, "马尔克斯");
        app.clickText("搜索");
        app.settle();
        assertTrue(app.texts(), app.texts().contains("百年孤独"));
        // The search matches by author and only among the user's own books: 红楼梦 has another
        // author, and 霍乱时期的爱情 has another owner.
        assertFalse(app.texts(), app.texts().contains("红楼梦") || app.texts().contains("霍乱时期的爱情"));
        app.clickText("百年孤独");
        // A hit opens the owner's book information screen.
        assertEquals(ActivityBookInformationMine.class, app.follow().getClass());
    }
}
