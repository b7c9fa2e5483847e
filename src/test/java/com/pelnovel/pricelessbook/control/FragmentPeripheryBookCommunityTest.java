/*
 * Uses the BookData helpers to give the stub server two readers, three reviews on two books, two
 * replies and one like. It then signs in a third user and opens the 书吧 tab. The screen texts,
 * joined with " | ", show the feed's order and counts in one string, and clicking a book title
 * must open that book's community screen.
 */
package com.pelnovel.pricelessbook.control;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.activity.ActivityBookCommunity;
import com.pelnovel.pricelessbook.activity.BookData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The book bar's feed: the books most talked about, with their reviews. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPeripheryBookCommunityTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        // Sets the stubbed device position before any screen asks for it.
        app.at(39.9, 116.4);
    }

    @Test
    public void browseTheBookBarFeed() throws Exception {
        BookData.neighbours(app);
        String anna = BookData.reader(app, "13800002301", "安娜"), ben = BookData.reader(app, "13800002302", "本");
        BookData.review(app, anna, "9787020002207", "宝黛之间");
        String magic = BookData.review(app, anna, "9787544253994", "魔幻又真实");
        String thrice = BookData.review(app, ben, "9787544253994", "读了三遍");
        BookData.reply(app, ben, magic, app.server.store.userByToken(anna).id, "同感");
        BookData.reply(app, anna, thrice, app.server.store.userByToken(ben).id, "哪一遍最好");
        // This like from ben on anna's 魔幻又真实 is the 1 shown after 百年孤独 in the feed.
        BookData.ok(app.post("app/bookBar/praiseOrCancelBookBarComment", "token", ben, "commentId", magic, "type", 1));
        BookData.signIn(app, "13800002300");
        app.clickText("书吧");
        app.waitForText("读了三遍");
        // 百年孤独 has one like and two reviews, each with one reply, and it comes ahead of 红楼梦 with 0
        // likes and 1 review. A single contains check pins down both the order and the counts.
        assertTrue(app.texts(), app.texts().contains("百年孤独 | 1 | 2 | 魔幻又真实(1个回复) | 读了三遍(1个回复) | 红楼梦 | 0 | 1"));
        app.clickText("百年孤独");
        assertEquals(ActivityBookCommunity.class, app.follow().getClass());
        app.waitForText("读了三遍");
    }
}
