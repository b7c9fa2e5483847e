/*
 * Recommends a book from my room to a friend, then checks the friend's chat row. Both accounts are
 * made friends and the book is added over HTTP; the recommendation goes through the book's menu
 * and the friend picker. The message must appear under the 消息 tab with the friend's name and the
 * book.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Recommending a book of my room to a friend (推荐给书友), which sends it as a chat message. */
@RunWith(RobolectricTestRunner.class)
public class ActivityShareBookToFriendTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void recommendingABookToAFriendSendsThemAMessageOfIt() throws Exception {
        app.register("13900000601", "secret");
        app.register("13900000602", "secret");
        // The friend link makes the second account appear in the recommend screen's list.
        ActivityContactTest.befriend(app, "13900000602", "secret", "13900000601", "secret");
        String token = app.token("13900000601", "secret");
        // The room is named 小书房 because openMyRoom opens it by that text.
        BookData.ok(app.post("app/baseUser/editBaseUserInfO", "userId", app.server.store.userByPhone("13900000601").id,
                "token", token, "bookHomeName", "小书房"));
        BookData.add(app, token, "9787544253994", "百年孤独", "bookType", 11);
        app.signIn("13900000601", "secret");
        BookData.openMyRoom(app);
        app.clickText("百年孤独");
        app.follow();
        app.settle();

        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        app.clickText("推荐给书友");
        assertEquals(ActivityShareBookToFriend.class, app.follow().getClass());
        app.waitForText("13900000602");
        app.clickText("推荐");
        // Sending the recommendation finishes the picker screen.
        app.waitUntil(() -> app.current.isFinishing());

        app.backTo(ActivityMain.class);
        app.tab("消息");
        app.waitForText("13900000602 | [书房藏书]《百年孤独》");
    }
}
