/*
 * A Robolectric test of the floating book search: a search with no keyword raises a toast, and the
 * keyword 孤独 finds 百年孤独 with its count and distance but not 红楼梦; the result then opens the book's
 * holder list.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Searching floating books near me by a keyword of their name or author. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookFloatingSearchTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        app.at(39.9, 116.4);
    }

    @Test
    public void searchFloatingBooksNearMeByKeyword() throws Exception {
        BookData.neighbours(app);
        BookData.signIn(app, "13800001400");
        // Waiting for 史记 on the home screen makes sure the nearby books have loaded first.
        app.waitForText("史记");
        app.clickText("搜索");
        assertEquals(ActivityBookFloatingSearch.class, app.follow().getClass());
        app.settle();
        // id_2 starts the search; with id_1 empty it only raises a toast.
        app.click(R.id.id_2);
        app.waitForToast("请输入要搜索的关键字");

        app.type(R.id.id_1, "孤独");
        app.click(R.id.id_2);
        app.waitForText("845m");
        // Quantity 2 counts both nearby copies; 845m is the distance to the nearest.
        assertTrue(app.texts(), app.texts().contains("百年孤独 - 九成新 | 数量 2 | 845m"));
        assertFalse(app.texts(), app.texts().contains("红楼梦"));
        app.clickText("百年孤独 - 九成新");
        assertEquals(ActivityBookFloatingDetail.class, app.follow().getClass());
    }
}
