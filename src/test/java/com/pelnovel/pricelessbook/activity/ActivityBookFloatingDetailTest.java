/*
 * Robolectric tests of the screen listing who near the user holds a given book. The UI test checks
 * the counts, terms and distances, applies the deposit filter and opens a holder's page. The
 * server test checks each filter of getPeripheryBookHaveUserList against the two seeded holders;
 * holders turns one filtered response into a comparable string.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Who near me has a given book, on what terms, with the filters. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookFloatingDetailTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        app.at(39.9, 116.4);
    }

    @Test
    public void seeWhoNearMeHasTheBookAndFilterThem() throws Exception {
        BookData.neighbours(app);
        BookData.signIn(app, "13800001600");
        app.clickText("百年孤独 - 九成新");
        assertEquals(ActivityBookFloatingDetail.class, app.follow().getClass());
        // Both holders of 百年孤独 can lend it and none is reading it.
        app.waitForText("可借: 2");
        // 13800001201 lends free at 845m; 13800001202 charges ¥2, takes a ¥20 deposit, is limited
        // to women, is 1.5km away and sells for ¥30.
        assertTrue(app.texts(), app.texts().contains("百年孤独 | 查看图书详情 | 可借: 2 | 在读: 0 | 13800001201 | 免费 | 期限 30天 "
                + "| 无押金 | 不限 | 845m | 可借 | 13800001202 |  借阅 ¥2 | 期限 30天 | 押金 ¥20 | 限女性 | 1.5km | ¥30购买"));

        app.click(R.id.view_model_toptoolbar_button_right_dalvoro);
        // Filtering to copies with a deposit removes 13800001201.
        app.clickText("有押金");
        app.clickText("确定");
        app.waitUntil(() -> !app.texts().contains("13800001201"));
        app.clickText("13800001202");
        assertEquals(ActivityBookFloatingDetailPerson.class, app.follow().getClass());
    }

    @Test
    public void theHoldersOfATitleAreFilteredByStatusDepositRentAndSex() throws Exception {
        String[] owners = BookData.neighbours(app);
        String bookId = BookData.list(app, "app/periphery/getPeripheryDriftBookList", "PeripheryDriftBookList", "token",
                owners[0], "startCount", 0, "countLength", 1).getJSONObject(0).getString("bookId");
        // Status 1 returns both holders and status 2 none.
        assertEquals("[13800001201, 13800001202]", holders(owners[0], bookId, "status", 1));
        assertEquals("[]", holders(owners[0], bookId, "status", 2));
        // isDeposit 1 keeps the deposit holder 13800001202; 2 keeps the free one.
        assertEquals("[13800001202]", holders(owners[0], bookId, "isDeposit", 1));
        assertEquals("[13800001201]", holders(owners[0], bookId, "isDeposit", 2));
        // bookMoneySatus splits the holders the same way: 1 gives the one who charges, 2 the free
        // one.
        assertEquals("[13800001202]", holders(owners[0], bookId, "bookMoneySatus", 1));
        assertEquals("[13800001201]", holders(owners[0], bookId, "bookMoneySatus", 2));
        // sexCondition 2 keeps only the women-only copy; 1 matches no one.
        assertEquals("[13800001202]", holders(owners[0], bookId, "sexCondition", 2));
        assertEquals("[]", holders(owners[0], bookId, "sexCondition", 1));
    }

    /**
     * Builds e.g. "[13800001201, 13800001202]" from the userName fields in list order, or "[]"
     * when nothing matches; these holders' names are their phones.
     */
    String holders(String token, String bookId, String filter, int value) throws Exception {
        JSONArray list = BookData.ok(app.post("app/periphery/getPeripheryBookHaveUserList", "token", token, "bookId", bookId,
                filter, value, "startCount", 0, "countLength", 9)).getJSONObject("data").getJSONObject("bookInfo")
                .getJSONArray("HaveUserList");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            names.append(i == 0 ? "" : ", ").append(list.getJSONObject(i).getString("userName"));
        }
        return "[" + names + "]";
    }
}
