package com.pelnovel.pricelessbook.control;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.activity.ActivityBookRoom;
import com.pelnovel.pricelessbook.activity.BookData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J19: book rooms near me, nearest first, with their stock. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPeripheryBookRoomTest {

    AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        System.setProperty("stub.location.lat", "39.9");
        System.setProperty("stub.location.lng", "116.4");
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lng");
        app.stop();
    }

    @Test
    public void browseBookRoomsNearMe() throws Exception {
        BookData.neighbours(app);
        BookData.signIn(app, "13800001900");
        app.clickText("书房");
        app.waitForText("远书房");
        assertTrue(app.texts(), app.texts().contains("近书房 | 藏书量 1 | 845m | 远书房 | 藏书量 3 | 1.5km | 小书房 | 藏书量 0 | 距离未知"));
        app.clickText("小书房");
        app.waitForText("他的书房还没有藏书");
        app.clickText("确定");

        app.clickText("远书房");
        assertEquals(ActivityBookRoom.class, app.follow().getClass());
    }
}
