/*
 * Checks the 书房 tab of the periphery screen against the stub server. With seeded neighbours and a
 * fixed position, rooms are listed by distance. Clicking a room with no books shows a dialog
 * instead of opening it. With no position fix, the second test counts calls to the room-list
 * endpoint over three seconds of main-looper time and expects exactly one load and a toast.
 */
package com.pelnovel.pricelessbook.control;

import android.os.Looper;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.activity.ActivityBookRoom;
import com.pelnovel.pricelessbook.activity.BookData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Book rooms near me, nearest first, with their stock. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPeripheryBookRoomTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        app.at(39.9, 116.4);
    }

    @Test
    public void browseBookRoomsNearMe() throws Exception {
        BookData.neighbours(app);
        BookData.signIn(app, "13800001900");
        app.clickText("书房");
        app.waitForText("远书房");
        // 845m and 1.5km follow from the position set in setUp. 小书房 has no stored place, so it
        // shows 距离未知 and comes last.
        assertTrue(app.texts(), app.texts().contains("近书房 | 藏书量 1 | 845m | 远书房 | 藏书量 3 | 1.5km | 小书房 | 藏书量 0 | 距离未知"));
        app.clickText("小书房");
        app.waitForText("他的书房还没有藏书");
        app.clickText("确定");

        app.clickText("远书房");
        assertEquals(ActivityBookRoom.class, app.follow().getClass());
    }

    @Test
    public void withoutAFixTheNearbyRoomsLoadOnceAndSaySo() throws Exception {
        // Clearing both stubbed coordinates leaves the app with no position fix.
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lng");
        AtomicInteger loads = new AtomicInteger();
        // Swaps in a room-list endpoint that counts each call and returns an empty list.
        app.server.register("app/periphery/getPeripheryBookHomeList", call -> {
            loads.incrementAndGet();
            return call.ok().put("data", new JSONObject().put("PeripheryBookHomeList", new JSONArray()));
        });
        BookData.signIn(app, "13800001900");
        app.clickText("书房");
        // Six idle steps of 500 ms move the main looper on by three seconds. A retry timed inside
        // that window would push the count above one.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            app.settle();
        }
        assertEquals(1, loads.get());
        assertEquals("当前位置不可用 获取附近图书失败", app.toast());
    }
}
