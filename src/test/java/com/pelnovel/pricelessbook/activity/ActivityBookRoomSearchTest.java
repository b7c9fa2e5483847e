/*
 * Checks that the book room search filters by name. BookData sets up the neighbour rooms and the
 * device sits at 39.9, 116.4. Typing 远 and searching must list 远书房 with its book count and
 * distance, and must leave out 近书房. Tapping the result opens that room.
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

/** Searching the book rooms near me by name. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomSearchTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        app.at(39.9, 116.4);
    }

    @Test
    public void searchBookRoomsByName() throws Exception {
        BookData.neighbours(app);
        BookData.signIn(app, "13800001901");
        app.clickText("书房");
        app.waitForText("远书房");
        app.clickText("搜索");
        assertEquals(ActivityBookRoomSearch.class, app.follow().getClass());
        app.type(R.id.id_1, "远");
        app.click(R.id.id_2);
        app.waitForText("远书房");
        // texts() is passed as the failure message so that a mismatch shows the whole screen text.
        assertTrue(app.texts(), app.texts().contains("远书房 | 藏书数 3 | 1.5km") && !app.texts().contains("近书房"));
        app.clickText("远书房");
        assertEquals(ActivityBookRoom.class, app.follow().getClass());
    }
}
