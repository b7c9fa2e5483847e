/*
 * A Robolectric test that opens an owner's page from a nearby book and checks the list of floating
 * books that owner shares, with each book's terms and distance, then opens one book's detail.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An owner's floating books, with their terms and distance. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookFloatingDetailPersonBookTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        app.at(39.9, 116.4);
    }

    @Test
    public void browseAnOwnersFloatingBooks() throws Exception {
        BookData.neighbours(app);
        BookData.signIn(app, "13800001800");
        app.clickText("红楼梦");
        app.follow();
        app.clickText("13800001202");
        app.follow();
        // The count of 3 in the link matches the three books that the list below shows.
        app.clickText("TA分享的书籍 (3)");
        assertEquals(ActivityBookFloatingDetailPersonBook.class, app.follow().getClass());
        app.waitForText("史记");
        // 红楼梦 is free with no deposit; 百年孤独 costs ¥2 to borrow, takes a ¥20 deposit, is limited to
        // women and sells for ¥30.
        assertTrue(app.texts(), app.texts().contains("红楼梦 | 免费 | 期限 30天 | 无押金 | 不限 | 1.5km | 可借 | 百年孤独 | 借阅 ¥2 "
                + "| 期限 30天 | 押金 ¥20 | 限女性 | 1.5km | ¥30购买 | 可借 | 史记"));
        app.clickText("百年孤独");
        assertEquals(ActivityBookRoomBookSearchInfo.class, app.follow().getClass());
        app.waitForText("9787544253994");
    }
}
