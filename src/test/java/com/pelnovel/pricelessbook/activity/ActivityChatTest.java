/*
 * Tests one chat round trip between two users who are made friends in setUp through server calls.
 * The second user opens the first user's profile from the friend list, starts a chat and sends a
 * message. After signing out, the first user finds the message in the 消息 tab, opens the chat from
 * there and replies. The final check relies on the order of the screen text to show the reply
 * after the first message.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Chatting with a friend, from their profile (书友 → a friend → 发消息) and from the 消息 tab. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        app.register("13900000591", "secret591");
        app.register("13900000592", "secret592");
        ActivityContactTest.befriend(app, "13900000591", "secret591", "13900000592", "secret592");
    }

    @Test
    public void aMessageSentToAFriendReachesThemAndTheyAnswer() throws Exception {
        app.signIn("13900000592", "secret592");
        ActivityContactTest.openFriends(app);
        app.waitForText("13900000591");
        app.clickText("13900000591");
        app.follow();
        app.waitForText("ID | " + app.server.store.userByPhone("13900000591").id);
        app.clickText("发消息");
        app.follow();
        say("周六还你书");
        app.waitForText("周六还你书");

        app.backTo(ActivityMain.class);
        app.signOut();
        app.signIn("13900000591", "secret591");
        app.tab("消息");
        app.waitForText("13900000592 | 周六还你书");
        // The conversation row must read as the message, then a date and time made only of digits,
        // dashes and colons, then 1.
        assertTrue(app.texts(), java.util.regex.Pattern.compile("周六还你书 \\| [-0-9]+ [:0-9]+ \\| 1 ").matcher(app.texts()).find());
        app.clickText("周六还你书");
        app.follow();
        app.waitForText("周六还你书");
        say("好的");

        app.waitForText("好的");
        assertTrue(app.texts().indexOf("周六还你书") < app.texts().indexOf("好的"));
    }

    /** Types the text in the chat's box (the rows above reuse its id) and sends it. */
    void say(String text) {
        ((ActivityChat) app.current).editContent.setText(text);
        app.clickText("发送");
    }
}
