/*
 * Robolectric tests of the 加好友 button on a book owner's page. setUp makes a room owner whose book
 * is floating; one test sends a friend request with a message and checks it in the owner's request
 * list, the other makes the two users friends first and checks that the button is hidden.
 */
package com.pelnovel.pricelessbook.activity;

import android.view.View;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Asking a book's owner to be friends from their page (加好友); a friend's page doesn't offer it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookFloatingDetailPersonFriendRequestTest {

    @Rule
    public final AppDriver app = new AppDriver();
    String ownerToken;
    String book;

    @Before
    public void setUp() throws Exception {
        // ownerToken is the token roomOwner returns; the owner's phone is 13900000552.
        ownerToken = BookData.roomOwner(app, "13900000552", "书香斋");
        book = BookData.add(app, ownerToken, "9787544253994", "百年孤独", "bookType", 11);
        BookData.floating(app, ownerToken, book, 0, 0, -1);
    }

    @Test
    public void askingABooksOwnerToBeFriendsSendsThemTheRequest() throws Exception {
        BookData.signIn(app, "13900000551");
        BookData.ownerPage(app, ownerToken, book);
        app.waitForText("书香斋");

        app.clickText("加好友");
        // The request dialog is filled in with 我是 followed by the sender's phone.
        app.waitForText("我是13900000551");
        app.type(R.id.id_1, "");
        // With the message cleared, the send button is disabled.
        assertFalse(app.view(R.id.id_positive).isEnabled());
        app.type(R.id.id_1, "想借你的百年孤独");
        app.clickText("发送");

        app.waitForText("申请添加书友成功 请等待对方同意");
        JSONArray requests = BookData.list(app, "app/friend/getMyFriendApply", "myFriendApplyList", "token", ownerToken);
        assertEquals(1, requests.length());
        // The request names the sender by user id and carries the typed message as remark.
        assertEquals(app.server.store.userByPhone("13900000551").id, requests.getJSONObject(0).getString("friendId"));
        assertEquals("想借你的百年孤独", requests.getJSONObject(0).getString("remark"));
    }

    @Test
    public void aFriendsPageOffersNoFriendRequest() throws Exception {
        app.register("13900000551", "secret");
        ActivityContactTest.befriend(app, "13900000552", "secret", "13900000551", "secret");
        app.signIn("13900000551", "secret");
        // The owner's token is read again from the store because befriend signed the owner in
        // after setUp.
        BookData.ownerPage(app, app.server.store.userByPhone("13900000552").token, book); // befriend signed the owner in anew
        app.waitForText("书香斋");

        // Between friends the top-right toolbar button is GONE; a stranger sees it VISIBLE.
        assertEquals(View.GONE, app.view(R.id.view_model_toptoolbar_button_right_dalvoro).getVisibility());
    }
}
