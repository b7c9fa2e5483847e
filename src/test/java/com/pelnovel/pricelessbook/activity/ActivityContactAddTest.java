/*
 * Tests sending a friend request through the add-friend screens and checks it on the receiving
 * side through the server's getMyFriendApply action. setUp registers both users and keeps the
 * sender's id. openAndAsk signs in as the sender, searches for the other phone, and sends the
 * request with the note the screen fills in. The first test confirms the dialog and expects one
 * request carrying that id and note. The second test posts a request directly first, then expects
 * the screen's attempt to be refused, so there is still only one request.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Finding a user by phone and asking to be friends, from 书友 → 新的朋友 → 添加好友; asking twice. */
@RunWith(RobolectricTestRunner.class)
public class ActivityContactAddTest {

    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * The sender's server id, read after registration; the stored request's friendId must equal
     * it.
     */
    String me;

    @Before
    public void setUp() throws Exception {
        app.register("13900000541", "secret541");
        app.register("13900000542", "secret542");
        me = app.server.store.userByPhone("13900000541").id;
    }

    @Test
    public void findingAUserByPhoneAndAskingSendsThemTheRequest() throws Exception {
        openAndAsk();

        app.waitForText("申请添加书友成功 请等待对方同意");
        app.click(R.id.id_positive);
        app.waitUntil(() -> app.current.isFinishing());
        JSONArray requests = requests();
        assertEquals(1, requests.length());
        assertEquals(me, requests.getJSONObject(0).getString("friendId"));
        assertEquals("我是13900000541", requests.getJSONObject(0).getString("remark"));
    }

    @Test
    public void askingTheSameUserTwiceIsRefused() throws Exception {
        app.post("app/friend/applyAddFriend", "userId", me, "friendUserId", app.server.store.userByPhone("13900000542").id,
                "remark", "hi", "token", app.token("13900000541", "secret541"));

        openAndAsk();

        app.waitForToast("已经申请过了,请等待对方同意");
        assertEquals(1, requests().length());
    }

    /** Signs in, finds the other user by phone and sends the request with the note it offers. */
    void openAndAsk() throws Exception {
        app.signIn("13900000541", "secret541");
        ActivityContactTest.openFriends(app);
        app.clickText("新的朋友");
        app.follow();
        app.clickText("添加好友");
        app.follow();
        app.type(R.id.id_1, "13900000542");
        app.clickText("搜索");
        app.waitForText("ID | " + app.server.store.userByPhone("13900000542").id);
        app.click(R.id.id_17);
        // Waits for the note, prefilled as 我是 plus the sender's phone, before sending; the first
        // test then finds this note stored as remark.
        app.waitForText("我是13900000541");
        app.clickText("发送");
    }

    JSONArray requests() throws Exception {
        return app.post("app/friend/getMyFriendApply", "userId", app.server.store.userByPhone("13900000542").id,
                "token", app.token("13900000542", "secret542")).getJSONObject("data").getJSONArray("myFriendApplyList");
    }
}
