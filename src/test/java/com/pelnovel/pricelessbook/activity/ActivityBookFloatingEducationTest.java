/*
 * A Robolectric test of the nearby education books screen: it floats books of types 43, 42 and 51,
 * checks that only educational titles show with count and distance, narrows the list with the 教材
 * and 大学 filters, and opens the remaining title.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Textbooks and exam books near me, by their category. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookFloatingEducationTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        app.at(39.9, 116.4);
    }

    @Test
    public void browseEducationBooksNearMeByCategory() throws Exception {
        String[] owners = BookData.neighbours(app);
        // bookType 43 is expected to fall under 教材 · 大学, unlike 42 and 51.
        BookData.floating(app, owners[1], BookData.add(app, owners[1], "9787040396638", "高等数学", "bookType", 43));
        BookData.floating(app, owners[1], BookData.add(app, owners[1], "9787107256240", "初中数学", "bookType", 42));
        BookData.floating(app, owners[0], BookData.add(app, owners[0], "9787560013473", "新概念英语", "bookType", 51));
        BookData.signIn(app, "13800001500");
        app.clickText("教材教辅 · 身边的课本和考试用书");
        assertEquals(ActivityBookFloatingEducation.class, app.follow().getClass());
        app.waitForText("高等数学");
        // 新概念英语 from owners[0] shows at 845m and 高等数学 from owners[1] at 1.5km; the seeded novel
        // 百年孤独 stays off this screen.
        assertTrue(app.texts(), app.texts().contains("新概念英语 | 数量 1 | 845m | 高等数学 | 数量 1 | 1.5km"));
        assertFalse(app.texts(), app.texts().contains("百年孤独"));

        app.clickText("筛选");
        app.clickText("教材");
        app.clickText("大学");
        // After the filter only 高等数学 remains.
        app.waitUntil(() -> app.texts().contains("高等数学") && !app.texts().contains("新概念英语")
                && !app.texts().contains("初中数学"));
        app.clickText("高等数学");
        assertEquals(ActivityBookFloatingDetail.class, app.follow().getClass());
    }
}
