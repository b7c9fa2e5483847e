/*
 * Opens the 书单 tab and checks that the newest list shows its title, its month-and-day date and its
 * summary, above an older list. Clicking the title must open the web page screen. The URL that
 * screen's WebView last loaded is then fetched for real, and the returned page must carry the
 * title as its h1 heading.
 */
package com.pelnovel.pricelessbook.control;

import android.webkit.WebView;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.activity.ActivityWebPage;
import com.pelnovel.pricelessbook.activity.BookData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book lists, each read as a web page. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPeripheryNewsTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        app.at(39.9, 116.4);
    }

    @Test
    public void readTheBookLists() throws Exception {
        String token = BookData.signIn(app, "13800002400");
        // The newest list's createTime is read from the first entry the server returns, so the
        // expected date matches whatever time the store gave it.
        long newest = BookData.list(app, "app/bookList/getBookListList", "list", "token", token, "startCount", 0,
                "countLength", 1).getJSONObject(0).getLong("createTime");
        app.clickText("书单");
        app.waitForText("开学季:教材教辅漂流指南");
        // %1$tm and %1$td format that one millisecond value as a two-digit month and day, so 5
        // March becomes 03月05日.
        assertTrue(app.texts(), app.texts().contains(String.format("一个人的阅读史:十本改变我们的书 | %1$tm月%1$td日 "
                + "| 从经典小说到科普读物,编辑部为你挑选的入门书单。 | 开学季:教材教辅漂流指南", newest)));
        app.clickText("一个人的阅读史:十本改变我们的书");
        assertEquals(ActivityWebPage.class, app.follow().getClass());
        assertTrue(app.texts(), app.texts().contains("一个人的阅读史:十本改变我们的书"));
        // Robolectric's WebView loads nothing, so the test reads the last loaded URL and fetches
        // the page over the network itself.
        String url = shadowOf((WebView) app.view(R.id.id_0)).getLastLoadedUrl();
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>一个人的阅读史:十本改变我们的书</h1>"));
        }
    }
}
