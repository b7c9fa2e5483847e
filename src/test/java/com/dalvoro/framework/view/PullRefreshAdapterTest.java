/*
 * Puts a MyViewFrameLayoutPullRefreshListView in a bare Robolectric activity with a
 * PullRefreshAdapter subclass whose loadingPageData only records the page. The test then plays the
 * request task's answers through onLoadingSuccess and onLoadingFail. The tests follow which state
 * view is shown (loading, more, empty, error, list), which pages are asked for, and how a pull
 * down or up with synthetic touch events changes them. The main looper is idled after steps whose
 * effect is posted rather than run at once.
 */
package com.dalvoro.framework.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnovel.pricelessbook.view.MyViewFrameLayoutPullRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's pull-to-refresh list with an adapter that loads pages as the app's screens do: the state pages, the
 * pages asked for, and the pulls of a finger.
 */
@RunWith(RobolectricTestRunner.class)
public class PullRefreshAdapterTest {

    /** Loads like the app's adapters: asks for a page, and the test answers as the request task would. */
    static class Books extends PullRefreshAdapter<String> {
        /**
         * Every page index passed to loadingPageData, in call order; the tests compare the whole
         * list.
         */
        final List<Integer> pagesAsked = new ArrayList<>();

        Books(ViewFrameLayoutPullRefresh view) {
            super(view, new ArrayList<String>());
        }

        @Override
        public void loadingPageData(int pageIndex, int pageSize) {
            pagesAsked.add(pageIndex);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter's getView runs before the row is built, as in the app's adapters.
            super.getView(position, convertView, parent);
            TextView text = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            text.setText((String) getItem(position));
            return text;
        }
    }

    MyViewFrameLayoutPullRefreshListView view;
    Books adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new MyViewFrameLayoutPullRefreshListView(activity);
        activity.setContentView(view);
        adapter = new Books(view);
        // With pages of 2 rows, a page of 2 counts as full and a page with fewer rows as the last.
        adapter.setPageSize(2);
        view.setPullRefreshAdapter(adapter);
    }

    @Test
    public void pagesFollowFromTheFirstUntilAShortOneAndPullingDownStartsAgain() {
        adapter.initializingData();
        assertTrue(view.getTextLoading().isShown());
        assertEquals(Arrays.asList(1), adapter.pagesAsked);

        adapter.onLoadingSuccess(Arrays.asList("a", "b"));
        // The list lays out its rows only when the looper runs, and the next-page request is
        // expected from showing the last row.
        idle();
        assertEquals("showing the last row asks for the next page", Arrays.asList(1, 2), adapter.pagesAsked);
        assertTrue(view.getTextLoadingMore().isShown());

        adapter.onLoadingSuccess(Collections.singletonList("c"));
        idle();
        assertEquals(Arrays.asList("a", "b", "c"), adapter.listData);
        assertFalse(view.getTextLoadingMore().isShown());
        assertEquals(Arrays.asList(1, 2), adapter.pagesAsked);

        // Negative dy pulls up; after a short page this must load nothing more.
        pull(-600);
        assertEquals("after a short page pulling up asks for nothing", Arrays.asList(1, 2), adapter.pagesAsked);
        assertFalse(view.getPullRefreshView().isRefreshing());

        pull(600);
        assertEquals(Arrays.asList(1, 2, 1), adapter.pagesAsked);
        assertTrue(view.getPullRefreshView().isRefreshing());
        // A page loaded by a pull down replaces the rows instead of adding to them, and ends the
        // refreshing state.
        adapter.onLoadingSuccess(Collections.singletonList("z"));
        assertEquals(Collections.singletonList("z"), adapter.listData);
        assertFalse(view.getPullRefreshView().isRefreshing());
        assertTrue(view.getRefreshableView().isShown());
    }

    @Test
    public void anEmptyOrFailedLoadShowsItsPageAndTheErrorPageLoadsAgain() {
        adapter.initializingData();
        // A null list counts as empty: the empty page shows while the pull container stays
        // visible.
        adapter.onLoadingSuccess(null);
        assertTrue(view.getTextEmpty().isShown());
        assertTrue("an empty list can still be pulled", view.getPullRefreshView().isShown());

        adapter.loadingFirstPageData();
        adapter.onLoadingFail(new IOException("offline"));
        assertTrue(view.getTextErrorMessage().isShown());
        assertFalse(view.getTextEmpty().isShown());
        assertFalse(view.getPullRefreshView().isShown());

        // The error page is clickable and asks for page 1 again, the third request for it.
        view.getTextErrorMessage().performClick();
        assertTrue(view.getTextLoading().isShown());
        assertEquals(Arrays.asList(1, 1, 1), adapter.pagesAsked);

        adapter.onLoadingSuccess(Collections.singletonList("a"));
        adapter.loadingFirstPageData();
        // A failure with a null exception while rows are shown leaves the rows in place and
        // reports through a toast instead of the error page.
        adapter.onLoadingFail(null);
        idle();
        assertEquals("a failure keeps the rows shown", Collections.singletonList("a"), adapter.listData);
        assertTrue(view.getRefreshableView().isShown());
        assertFalse(view.getTextErrorMessage().isShown());
        assertEquals("加载失败,请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /** A finger pulls the list by dy pixels (down when positive) and lets go. */
    private void pull(float dy) {
        ViewGroup container = view.getPullRefreshView();
        long time = SystemClock.uptimeMillis();
        float y = container.getHeight() / 2f;
        container.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, y, 0));
        // The move is sent twice at the same spot, so that if the container takes over the gesture
        // on the first move, its own handling still sees the full distance.
        container.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 50, y + dy, 0));
        idle();
    }

    private static void idle() {
        // Runs the messages queued on Robolectric's main looper, where the view's posted work
        // waits.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
