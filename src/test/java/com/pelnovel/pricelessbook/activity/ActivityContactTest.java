/*
 * Tests deleting a friend and provides helpers that other tests in the package call. openFriends
 * reaches the friend list from the main screen. befriend makes two users friends without the UI.
 * friends reads a user's list from the server. setUp befriends two users, and the test deletes
 * from the first user's side and confirms the dialog. It then checks the other user's list through
 * the server, so the removal must reach both sides.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My friends, from 消息 → 书友, and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class ActivityContactTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.register("13900000571", "secret571");
        app.register("13900000572", "secret572");
        befriend(app, "13900000571", "secret571", "13900000572", "secret572");
    }

    @Test
    public void deletingAFriendTakesThemOffBothLists() throws Exception {
        app.signIn("13900000571", "secret571");
        openFriends(app);
        app.waitForText("13900000572");

        app.clickText("删除");
        app.waitForText("请问确定要删除吗?");
        app.click(R.id.id_positive);

        app.waitForToast("删除成功");
        app.waitUntil(() -> !app.texts().contains("13900000572") && !app.texts().contains("正在加载"));
        assertEquals(0, friends(app, "13900000572", "secret572").length());
    }

    /** From the main screen: 消息 → 书友, the friend list. */
    static void openFriends(AppDriver app) {
        app.tab("消息");
        app.clickText("书友");
        app.follow();
    }

    /** Makes the two users friends through the server's actions: the second asks, the first accepts. */
    static void befriend(AppDriver app, String phone, String password, String otherPhone, String otherPassword) throws Exception {
        // Precondition: the request posted just below must be first in the first user's
        // getMyFriendApply list, because the entry at index 0 is the one accepted.
        String id = app.server.store.userByPhone(phone).id;
        app.post("app/friend/applyAddFriend", "userId", app.server.store.userByPhone(otherPhone).id, "friendUserId", id,
                "remark", "hi", "token", app.token(otherPhone, otherPassword));
        String token = app.token(phone, password);
        JSONObject apply = app.post("app/friend/getMyFriendApply", "userId", id, "token", token)
                .getJSONObject("data").getJSONArray("myFriendApplyList").getJSONObject(0);
        // type 1 is the accept answer, as the friend lists checked in the tests confirm; the
        // assertion makes a caller's setup fail at once if the server refuses.
        assertTrue(app.post("app/friend/operationApplyFrient", "id", apply.getString("id"), "type", 1, "token", token)
                .getBoolean("success"));
    }

    /** The user's friends, read through the server's action as another copy of the app would. */
    static JSONArray friends(AppDriver app, String phone, String password) throws Exception {
        return app.post("app/friend/getMyFriendList", "userId", app.server.store.userByPhone(phone).id,
                "token", app.token(phone, password)).getJSONObject("data").getJSONArray("myFriendList");
    }
}
