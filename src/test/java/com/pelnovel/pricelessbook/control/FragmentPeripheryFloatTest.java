/*
 * Tests the floating-book list on the periphery screen and the two nearby-list endpoints behind
 * it, using seeded neighbours and a stub position. The UI tests read the list as screen texts
 * joined with " | ", filter it through a two-level category, and check the loading state when no
 * fix exists. The last test calls the endpoints directly and reduces each page with names to "name
 * distance" pairs, which shows the sort order and paging.
 */
package com.pelnovel.pricelessbook.control;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.activity.ActivityBookFloatingDetail;
import com.pelnovel.pricelessbook.activity.BookData;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Floating books near me, nearest first, and by category; the distance order and paging they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPeripheryFloatTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        app.at(39.9, 116.4);
    }

    @Test
    public void browseFloatingBooksNearMeNearestFirst() throws Exception {
        BookData.neighbours(app);
        BookData.signIn(app, "13800001200");
        app.waitForText("史记");
        // 百年孤独 shows its condition after the title. 1501 metres is shown as 1.5km, the raw
        // distance the endpoint test below gives for 红楼梦 and 史记.
        assertTrue(app.texts(), app.texts().contains("百年孤独 - 九成新 | 数量 2 | 845m | 红楼梦 | 数量 1 | 1.5km | 史记"));

        app.clickText("红楼梦");
        assertEquals(ActivityBookFloatingDetail.class, app.follow().getClass());
    }

    @Test
    public void filterNearbyBooksByCategory() throws Exception {
        BookData.neighbours(app);
        BookData.signIn(app, "13800001200");
        app.waitForText("史记");

        app.clickText("筛选");
        app.clickText("历史");
        app.clickText("中国史");
        // Picking 历史 and then 中国史 should leave only 史记. The condition also waits for 红楼梦 to drop
        // out, so an unfiltered list that is still on screen cannot pass.
        app.waitUntil(() -> app.texts().contains("史记 | 数量 1 | 1.5km") && !app.texts().contains("红楼梦"));
        assertFalse(app.texts(), app.texts().contains("百年孤独"));

        app.clickText("筛选");
        // 全部 clears the filter and brings the other books back.
        app.clickText("全部");
        app.waitForText("红楼梦");
        assertTrue(app.texts(), app.texts().contains("百年孤独"));
    }

    @Test
    public void withoutAFixTheListWaitsAndTheRetryEndsQuietlyOnceTheMainScreenIsGone() throws Exception {
        BookData.neighbours(app);
        // Only the latitude is cleared, and the test expects the app to treat that as having no
        // fix.
        System.clearProperty("stub.location.lat");
        BookData.signIn(app, "13800001200");
        app.settle();
        assertTrue(app.texts(), app.texts().contains("正在加载,请稍后...") && !app.texts().contains("史记"));

        // The main screen is destroyed while the list is still waiting. The retry is then expected
        // to end with only the 书房 failure toast.
        app.destroy();
        app.waitForToast("当前位置不可用 获取附近书房失败");
    }

    @Test
    public void nearbyListsRunNearestFirstThoseWithoutAPlaceLastAndArePaged() throws Exception {
        BookData.neighbours(app);
        String token = BookData.signIn(app, "13800001200");
        String nowhere = BookData.user(app, "13800001203");
        // This user gets a room name but no coordinates. Its one floating book, 局外人, therefore has
        // no distance.
        BookData.ok(app.post("app/baseUser/editBaseUserInfO", "token", nowhere, "userId",
                app.server.store.userByToken(nowhere).id, "bookHomeName", "无址书房"));
        BookData.floating(app, nowhere, BookData.add(app, nowhere, "9787532725694", "局外人"));

        // startCount is a zero-based offset. Starting at 1 skips 百年孤独 at 845 m and returns 红楼梦 and
        // 史记, both at 1501 m. Starting at 3 leaves only 局外人, with a null distance, so books
        // without a place come last.
        assertEquals("[红楼梦 1501, 史记 1501]", names(BookData.list(app, "app/periphery/getPeripheryDriftBookList",
                "PeripheryDriftBookList", "token", token, "lng", 116.4, "lat", 39.9, "startCount", 1, "countLength", 2)));
        assertEquals("[局外人 null]", names(BookData.list(app, "app/periphery/getPeripheryDriftBookList",
                "PeripheryDriftBookList", "token", token, "lng", 116.4, "lat", 39.9, "startCount", 3, "countLength", 2)));
        // At latitude 39.927 the order changes: 远书房 is 1501 m away and 近书房 2157 m, while 小书房,
        // which has no place, stays last. Distance is measured from the position sent in the
        // request.
        assertEquals("[远书房 1501, 近书房 2157, 小书房 null]", names(BookData.list(app, "app/periphery/getPeripheryBookHomeList",
                "PeripheryBookHomeList", "token", token, "lng", 116.4, "lat", 39.927, "startCount", 0, "countLength", 3)));
        // Without lng and lat no entry gets a numeric distance, so the joined text contains no
        // digit at all.
        assertFalse(names(BookData.list(app, "app/periphery/getPeripheryDriftBookList", "PeripheryDriftBookList",
                "token", token, "startCount", 0, "countLength", 9)).matches(".*\\d.*"));
    }

    /**
     * Writes each entry as its bookName, or bookHomeName when bookName is absent, followed by its
     * raw distance. opt returns null for a missing distance, and append prints that as "null".
     */
    static String names(JSONArray list) throws Exception {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            names.append(i == 0 ? "" : ", ").append(list.getJSONObject(i).optString("bookName",
                    list.getJSONObject(i).optString("bookHomeName"))).append(' ').append(list.getJSONObject(i).opt("distance"));
        }
        return "[" + names + "]";
    }
}
