/*
 * Opens my book room holding one book of each kind, and checks the tab counts, the grouped list
 * and which screen each kind of book opens.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Browsing my book room (new books apart, the others by category). */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomMineTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void browseMyBookRoom() throws Exception {
        String token = BookData.signIn(app, "13800000003");
        BookData.add(app, token, "9787020002207", "红楼梦");
        // bookType 11 and 21 show up in the list checked below as 文学 with 小说 and as 历史 with 中国史.
        String novel = BookData.add(app, token, "9787544253994", "百年孤独", "bookType", 11);
        BookData.add(app, token, "9787108009821", "万历十五年", "bookType", 21);
        // Putting 百年孤独 up for floating makes it show 分享中; the response is not checked.
        app.post("app/bookDrift/setUpBookDrift", "token", token, "bookId", novel, "sexCondition", 3, "bookMoney", 0.0,
                "deadlineDay", 15, "deposit", 0.0, "buyMoney", -1.0);

        BookData.openMyRoom(app);
        assertEquals(ActivityBookRoomMine.class, app.current.getClass());
        String texts = app.texts();
        assertTrue(texts, texts.contains("全部(3) | 新图书(1) | 文学(1) | 历史(1)"));
        assertTrue(texts, texts.contains("未分类 | 红楼梦 | 小说 | 百年孤独 | 分享中 | 中国史 | 万历十五年"));

        // An uncategorized book opens the edit screen, while a categorized one opens its
        // information screen.
        app.clickText("红楼梦");
        assertEquals(ActivityBookRoomMineNewBookZxingUpdate.class, app.follow().getClass());
        app.back();
        app.clickText("百年孤独");
        assertEquals(ActivityBookInformationMine.class, app.follow().getClass());
    }
}
