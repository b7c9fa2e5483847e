/*
 * Robolectric tests of the page for one owner's copy of a book. setUp seeds the nearby owners and
 * gives owners[1] a name, sex and greeting. One test walks from a nearby book to that owner's page
 * and checks the profile, room and shared books; the other asks the server for a copy's flags
 * before and after the reader befriends its holder. copy finds a holder's copy through the nearby
 * lists and fetches its detail.
 */
package com.pelnovel.pricelessbook.activity;

import android.view.View;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An owner's copy and the owner: profile, room, shared books, and what I can do with the copy. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookFloatingDetailPersonTest {

    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Tokens of the owners that BookData.neighbours seeds.
     */
    String[] owners;

    @Before
    public void setUp() throws Exception {
        app.at(39.9, 116.4);
        owners = BookData.neighbours(app);
        // Sex 2 shows as 女 on the page, next to the name 林黛玉.
        BookData.ok(app.post("app/baseUser/editBaseUserInfO", "token", owners[1], "userId",
                app.server.store.userByToken(owners[1]).id, "userName", "林黛玉", "sex", 2, "greeting", "爱读书"));
    }

    @Test
    public void viewAnOwnersCopyAndTheOwner() throws Exception {
        BookData.signIn(app, "13800001700");
        app.clickText("百年孤独 - 九成新");
        app.follow();
        app.clickText("林黛玉");
        assertEquals(ActivityBookFloatingDetailPerson.class, app.follow().getClass());
        app.waitForText("林黛玉 ( 女 )");
        // Integral 0, the greeting, the room name and address, three shared books, then the borrow
        // and buy buttons.
        assertTrue(app.texts(), app.texts().contains("林黛玉 ( 女 ) | 积分: 0 | 爱读书 | 远书房 | 书房地址 | 远书房路1号 "
                + "| TA分享的书籍 (3) | 《红楼梦》,《百年孤独》,《史记》 | 立即借阅 | 购买"));
        // The top-right button is VISIBLE because the reader is not the owner's friend.
        assertEquals(View.VISIBLE, app.view(R.id.view_model_toptoolbar_button_right_dalvoro).getVisibility());
    }

    @Test
    public void theCopyTellsWhetherItsHolderIsMyFriendAndWhetherItIsForSale() throws Exception {
        String me = BookData.user(app, "13800001701");
        JSONObject sold = copy(me, "13800001202"), free = copy(me, "13800001201");
        // For a stranger, the copy held by 13800001202 reads isFriend 2, isBuy 1, borrowStatus 1,
        // bookStatus 1.
        assertEquals("2 1 1 1", sold.getInt("isFriend") + " " + sold.getInt("isBuy") + " " + sold.getInt("borrowStatus")
                + " " + sold.getInt("bookStatus"));
        // The free copy from 13800001201 reads isBuy 2.
        assertEquals(2, free.getInt("isBuy"));

        // The reader asks owners[1] to be friends; owners[1] accepts with type 1.
        BookData.ok(app.post("app/friend/applyAddFriend", "token", me, "friendUserId", app.server.store.userByToken(owners[1]).id));
        String apply = BookData.list(app, "app/friend/getMyFriendApply", "myFriendApplyList", "token", owners[1])
                .getJSONObject(0).getString("id");
        BookData.ok(app.post("app/friend/operationApplyFrient", "token", owners[1], "id", apply, "type", 1));
        // After acceptance, isFriend on that holder's copy turns to 1.
        assertEquals(1, copy(me, "13800001202").getInt("isFriend"));
    }

    /** The holder's copy of 百年孤独 as getNowUserBookInFoByBookId tells it to the user. */
    JSONObject copy(String token, String holder) throws Exception {
        // Takes only the first entry of the nearby list (countLength 1) and reads its bookId.
        String bookId = BookData.list(app, "app/periphery/getPeripheryDriftBookList", "PeripheryDriftBookList", "token",
                token, "startCount", 0, "countLength", 1).getJSONObject(0).getString("bookId");
        org.json.JSONArray holders = BookData.ok(app.post("app/periphery/getPeripheryBookHaveUserList", "token", token,
                "bookId", bookId, "startCount", 0, "countLength", 9)).getJSONObject("data").getJSONObject("bookInfo")
                .getJSONArray("HaveUserList");
        for (int i = 0; i < holders.length(); i++) {
            // Holders are matched by user id, looked up in the store by phone; the matching
            // entry's own bookId names that holder's copy.
            if (app.server.store.userByPhone(holder).id.equals(holders.getJSONObject(i).getString("userId"))) {
                return BookData.copy(app, token, holders.getJSONObject(i).getString("bookId"));
            }
        }
        // Reached only when no holder in the first nine matches.
        throw new AssertionError(holder + " has no copy");
    }
}
