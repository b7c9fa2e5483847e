/*
 * Checks the four leaderboard tabs against a small set of data built in setUp, and reads rankings
 * through the server in windows. setUp gives two rooms their books, adds want-read marks and
 * places one loan order. The UI test switches tabs, compares each tab's row names as collected by
 * rows, and opens a room from the room ranking.
 */
package com.pelnovel.pricelessbook.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnovel.pricelessbook.AppDriver;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The leaderboards (书房 → 排行榜), computed from what users have done; paging through a ranking. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookRoomLeaderBoardTest {

    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * Tokens of the two room owners; 甲书房 holds three books and 乙书房 holds one.
     */
    String first;
    String second;

    @Before
    public void setUp() throws Exception {
        first = BookData.roomOwner(app, "13900000621", "甲书房");
        second = BookData.roomOwner(app, "13900000622", "乙书房");
        String dream = BookData.add(app, first, "9787020002207", "红楼梦");
        String solitude = BookData.add(app, first, "9787544253994", "百年孤独");
        String fortress = BookData.add(app, first, "9787020090006", "围城");
        BookData.add(app, second, "9787544253994", "百年孤独", "bookType", 11);
        // 红楼梦 ends with two want-read marks (from second and third), 百年孤独 with one and 围城 with
        // none, which fixes the order of the first tab.
        BookData.ok(app.post("app/wantRead/setMyBookWantRead", "token", second, "bookId", dream));
        String third = BookData.user(app, "13900000623");
        BookData.ok(app.post("app/wantRead/setMyBookWantRead", "token", third, "bookId", dream));
        BookData.ok(app.post("app/wantRead/setMyBookWantRead", "token", third, "bookId", solitude));
        // This is the only order placed, so 围城 is the only book on the 借阅 tab.
        BookData.order(app, third, BookData.floating(app, first, fortress, 0, 0, -1), false, "1");
    }

    @Test
    public void theLeaderboardsRankBooksAndRoomsByWhatUsersHaveDone() throws Exception {
        // A separate user with no data signs in, so the rankings reflect only what setUp built.
        BookData.signIn(app, "13900000620");
        app.tab("书房");
        app.clickText("排行榜");
        app.follow();

        app.waitUntil(() -> rows(0).equals("[红楼梦, 百年孤独]"));
        app.clickText("数量");
        // 百年孤独 leads because it sits in both rooms; the other two books are in one room each.
        app.waitUntil(() -> rows(1).equals("[百年孤独, 红楼梦, 围城]"));
        app.clickText("借阅");
        app.waitUntil(() -> rows(2).equals("[围城]"));
        app.clickText("书房");
        // 甲书房 leads with three books against one.
        app.waitUntil(() -> rows(3).equals("[甲书房, 乙书房]"));

        app.clickText("乙书房");
        assertEquals(ActivityBookRoom.class, app.follow().getClass());
        app.waitForText("百年孤独");
    }

    @Test
    public void aRankingIsReadPageByPage() throws Exception {
        JSONArray page = BookData.list(app, "app/ranking/amount", "rankIngList", "token", first, "startCount", 1, "countLength", 1);
        assertEquals(1, page.length());
        assertEquals("红楼梦", page.getJSONObject(0).getString("bookName"));
        // Only two rooms are ranked, so a window starting at 2 comes back empty.
        assertEquals(0, BookData.list(app, "app/ranking/bookHome", "rankIngList", "token", first, "startCount", 2,
                "countLength", 30).length());
    }

    /** The names on the rows of the leaderboard's page, top first. */
    String rows(int page) {
        // Reaches into the leaderboard's page adapter for the fragment at index page and unwraps
        // its pull-refresh list; only the rows currently laid out as children are seen.
        ViewGroup list = (ViewGroup) ((MyViewFrameLayoutPullRefreshListView) ((ActivityBookRoomLeaderBoard) app.current)
                .mAdapter.fragments.get(page).getView().findViewById(R.id.ViewListViewPullRefresh)).getRefreshableView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.id_2);
            // Children without an id_2 view are skipped, so only rows that carry a name are
            // counted.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        // List.toString gives the form "[a, b]", which is what the waitUntil checks compare
        // against.
        return names.toString();
    }
}
