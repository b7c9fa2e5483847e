/*
 * Opens another user's room from the 书房 tab, with BookData's neighbour rooms and the device fixed
 * at 39.9, 116.4. It checks the category bar and the grouped book list, then opens one book's
 * details, where its ISBN must appear.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Another user's book room, its books by category. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        app.at(39.9, 116.4);
    }

    @Test
    public void browseAnotherUsersBookRoom() throws Exception {
        BookData.neighbours(app);
        BookData.signIn(app, "13800002000");
        app.clickText("书房");
        app.clickText("远书房");
        assertEquals(ActivityBookRoom.class, app.follow().getClass());
        app.waitForText("史记");
        // The counts must agree: 全部(3) is the 文学(2) books plus the 历史(1) book listed below.
        assertTrue(app.texts(), app.texts().contains("全部(3) | 文学(2) | 历史(1)"));
        assertTrue(app.texts(), app.texts().contains("小说 | 红楼梦 | 百年孤独 | 中国史 | 史记"));
        app.clickText("史记");
        assertEquals(ActivityBookRoomBookSearchInfo.class, app.follow().getClass());
        app.waitForText("9787101003048");
    }
}
