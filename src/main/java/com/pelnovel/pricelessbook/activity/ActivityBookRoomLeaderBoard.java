/*
 * Shows four leaderboard pages in a ViewPager under a tab strip, each page a
 * FragmentBookRoomLeaderBoard built from the activity's intent extras and its page index. The
 * adapter records each fragment by position as the pager creates or restores it. When a page is
 * selected, the activity asks the adapter to have that page's fragment load its data.
 * initializingView must run before any page change, because it creates the adapter that the
 * listener uses.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.control.FragmentBookRoomLeaderBoard;

/**
 * 书房排行榜
 */

public class ActivityBookRoomLeaderBoard extends BaseActivity {

    TabLayout mPagerSlidingTabStrip;
    ViewPager mViewPager;

    MyPageAdapter mAdapter;

    View rootView;
    TextView textFilter, textSearch;
    View viewDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_leader_board);


        mPagerSlidingTabStrip = (TabLayout) findViewById(R.id.id_0);
        mViewPager = (ViewPager) findViewById(R.id.ViewPager);

        // The adapter is assigned to the field inside the setAdapter call, so the page-change
        // listener below can reach it.
        mViewPager.setAdapter(mAdapter = new MyPageAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Loads data for the newly selected page; the adapter skips a position that has no
                // recorded fragment.
                mAdapter.initializingData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The tabs are built from the adapter's count and page titles, so this comes after
        // setAdapter.
        mPagerSlidingTabStrip.setupWithViewPager(mViewPager);
    }

    @Override
    protected void initializingData() {
    }

    class MyPageAdapter extends FragmentStatePagerAdapter {

        public MyPageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Filled by getItem and instantiateItem, so fragments restored from saved state are recorded
         * too. A position whose page has not been instantiated has no entry here.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();

        @Override
        public Fragment getItem(int position) {
            // Every page gets the same extras; only the position tells the pages apart.
            Fragment ret = FragmentBookRoomLeaderBoard.instance(getIntent().getExtras(), position);
            // append acts like put when position is not above the largest key already stored.
            fragments.append(position, ret);
            return ret;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof Fragment) {
                // Overwrites any entry from getItem with the fragment the manager actually
                // returned, which covers fragments restored after recreation.
                fragments.put(position, (Fragment) item);
            }
            return item;
        }

        /**
         * Returns quietly when the position has no recorded fragment or that fragment is not a
         * leaderboard fragment.
         */
        public void initializingData(int position) {
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                return;
            }
            if (FragmentBookRoomLeaderBoard.class.isInstance(fragment)) {
                ((FragmentBookRoomLeaderBoard) fragment).initializingData();
            }
        }

        @Override
        public int getCount() {
            // Matches the four titles in getPageTitle; any other position gets a null title.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "想看";
                case 1:
                    return "数量";
                case 2:
                    return "借阅";
                case 3:
                    return "书房";
            }
            return null;
        }
    }

}
