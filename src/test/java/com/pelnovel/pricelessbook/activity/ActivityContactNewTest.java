/*
 * Tests answering received friend requests on the 新的朋友 screen. setUp registers the receiver and
 * has a first requester ask with a note. ask registers a new user and posts the request straight
 * to the server with that user's token. One test accepts one request and rejects another, then
 * checks both sides' friend lists. The other test accepts a request through the server while the
 * screen still shows it, so the tap on that screen meets an answered request.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The friend requests I received, from 书友 → 新的朋友: accepting and rejecting; answering one twice. */
@RunWith(RobolectricTestRunner.class)
public class ActivityContactNewTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.register("13900000561", "secret561");
        ask("13900000562", "secret562", "我是书友甲");
    }

    @Test
    public void acceptingOneRequestAndRejectingAnotherMakesOnlyTheFirstAFriend() throws Exception {
        ask("13900000563", "secret563", "我是书友乙");
        openRequests();
        app.waitForText("我是书友乙");

        app.clickText("接受");
        // Waiting for 甲's note to vanish while 乙's stays shows that the 接受 tap answered 甲's
        // request, which matches the single friend 13800000562 checked below.
        app.waitUntil(() -> !app.texts().contains("我是书友甲") && app.texts().contains("我是书友乙"));
        app.clickText("拒绝");
        // Also waits for the loading text to go, so the list has reloaded before the server is
        // queried.
        app.waitUntil(() -> !app.texts().contains("我是书友乙") && !app.texts().contains("正在加载"));

        JSONArray friends = ActivityContactTest.friends(app, "13900000561", "secret561");
        assertEquals(1, friends.length());
        assertEquals("13900000562", friends.getJSONObject(0).getString("friendUserPhone"));
        assertEquals(1, ActivityContactTest.friends(app, "13900000562", "secret562").length());
    }

    @Test
    public void answeringARequestAlreadyAnsweredIsRefused() throws Exception {
        openRequests();
        app.waitForText("我是书友甲");
        String token = app.server.store.userByPhone("13900000561").token;
        String id = app.post("app/friend/getMyFriendApply", "token", token).getJSONObject("data")
                .getJSONArray("myFriendApplyList").getJSONObject(0).getString("id");
        // type 1 accepts, as the one friendship counted below shows; the open screen still lists
        // the request, so the 拒绝 tap meets an already answered one.
        app.post("app/friend/operationApplyFrient", "id", id, "type", 1, "token", token);

        app.clickText("拒绝");

        app.waitForToast("该申请已处理");
        assertEquals(1, ActivityContactTest.friends(app, "13900000562", "secret562").length());
    }

    /** A new user asks the signed-in user to be friends, with the note. */
    void ask(String phone, String password, String note) throws Exception {
        app.register(phone, password);
        app.post("app/friend/applyAddFriend", "userId", app.server.store.userByPhone(phone).id,
                "friendUserId", app.server.store.userByPhone("13900000561").id, "remark", note, "token", app.token(phone, password));
    }

    void openRequests() throws Exception {
        app.signIn("13900000561", "secret561");
        ActivityContactTest.openFriends(app);
        app.clickText("新的朋友");
        app.follow();
    }
}
