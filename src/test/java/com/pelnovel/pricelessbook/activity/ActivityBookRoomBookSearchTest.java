/*
 * Checks that the book search in another user's room looks only at that room's books, and that it
 * opens a found book's info page. The fixed location and BookData.neighbours set up the nearby
 * rooms that the test browses.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Searching the books of another user's room. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomBookSearchTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        app.at(39.9, 116.4);
    }

    @Test
    public void searchTheBooksOfAnotherUsersRoom() throws Exception {
        BookData.neighbours(app);
        String token = BookData.signIn(app, "13800002100");
        // The signed-in user's own 红与黑 also matches the query 红, so its absence below shows the
        // search is limited to the other room.
        BookData.add(app, token, "9787020008735", "红与黑", "bookType", 11);
        app.clickText("书房");
        app.clickText("远书房");
        app.follow();
        app.clickText("搜索TA的书");
        assertEquals(ActivityBookRoomBookSearch.class, app.follow().getClass());
        app.type(R.id.id_1, "红");
        app.click(R.id.id_2);
        app.waitForText("红楼梦");
        assertTrue(app.texts(), !app.texts().contains("红与黑"));
        app.clickText("红楼梦");
        assertEquals(ActivityBookRoomBookSearchInfo.class, app.follow().getClass());
        // The info page is expected to load the found book's ISBN.
        app.waitForText("9787020002207");
    }
}
