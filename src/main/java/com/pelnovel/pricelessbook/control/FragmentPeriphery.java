/*
 * Hosts four child pages in a ViewPager with a tab strip and a shared search and filter bar,
 * showing only the bar items the selected page handles. MyPageAdapter records each page fragment
 * by position, and the outer fragment routes page selection, search and filter clicks, activity
 * results and permission results through it to the matching page. onCreate injects mJSONSerializer
 * and mMyUtilUseShareProperty through the activity's component and asks the activity to request
 * the location permission.
 */
package com.pelnovel.pricelessbook.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.activity.ActivityMain;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.pelnovel.pricelessbook.view.PagerSlidingTabStrip;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

public class FragmentPeriphery extends Fragment
        implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = "FragmentPeriphery";
    ActivityMain activity;

    View rootView;
    ViewPager mViewPager;
    PagerSlidingTabStrip mPagerSlidingTabStrip;
    MyPageAdapter mAdapter;

    TextView textSearch;//搜索
    View viewDivider;
    TextView textFilter;//筛选

    @Inject
    JSONSerializer mJSONSerializer;
    @Inject
    MyUtilUseShareProperty mMyUtilUseShareProperty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = (ActivityMain) getActivity();

        // Fills the @Inject fields; it must run before either of them is read.
        this.activity.getAppComponent().injectComponent(this);

        this.activity.getUtilPermission().requestLocation();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and pager are built once and reused across onCreateView calls.
        if (rootView == null) {
            rootView = initializingView(inflater);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view that already has a parent cannot be added again, so the cached view is detached
        // from its old container first.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private View initializingView(LayoutInflater inflater) {
        // Passing a new LinearLayout as root attaches the layout to it, so inflate returns that
        // LinearLayout wrapping the page layout; the findViewById calls below search through it.
        View view = inflater.inflate(R.layout.activity_periphery, new LinearLayout(activity));

        textSearch = (TextView) view.findViewById(R.id.id_1);
        viewDivider = view.findViewById(R.id.id_2);
        textFilter = (TextView) view.findViewById(R.id.id_3);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.id_4);
        mViewPager = (ViewPager) view.findViewById(R.id.ViewPager);

        // With four pages, a limit of 3 keeps every page alive once created: from page 0, pages 1,
        // 2 and 3 lie at distances 1 to 3, so recorded fragments are not destroyed by paging.
        mViewPager.setOffscreenPageLimit(3);//预加载的页面数量，加载后才有缓存的视图

        textSearch.setOnClickListener(this); // 搜索
        textFilter.setOnClickListener(this); // 筛选

        activity.getUtilBitmap().setRightCompoundDrawable(
                textSearch, R.drawable.ic_search_black_24dp, R.color.color_text_white);
        // The child fragment manager owns the page fragments because they are nested inside this
        // fragment.
        mViewPager.setAdapter(mAdapter = new MyPageAdapter(getChildFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Page 0 shows search, divider and filter; page 1 only search; pages 2 and 3 none,
                // matching the pages onClickSearch and onClickFilter forward to.
                activity.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        switch (position) {
                            case 0:
                                //飘流书
                                textSearch.setVisibility(View.VISIBLE); // 搜索
                                viewDivider.setVisibility(View.VISIBLE); // 分割线
                                textFilter.setVisibility(View.VISIBLE); // 筛选
                                break;
                            case 1:
                                //书房
                                textSearch.setVisibility(View.VISIBLE); // 搜索
                                viewDivider.setVisibility(View.GONE);
                                textFilter.setVisibility(View.GONE);
                                break;
                            case 2:
                                //书吧
                                textSearch.setVisibility(View.GONE);
                                viewDivider.setVisibility(View.GONE);
                                textFilter.setVisibility(View.GONE);
                                break;
                            case 3:
                                //书单
                                textSearch.setVisibility(View.GONE);
                                viewDivider.setVisibility(View.GONE);
                                textFilter.setVisibility(View.GONE);
                                break;
                        }
                    }
                });

                // Runs on every selection; nothing happens if no fragment is recorded for that
                // position yet.
                mAdapter.initializingData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPagerSlidingTabStrip.setViewPager(mViewPager);

        return view;
    }

    /**
     * Loads only page 0, the page shown first.
     */
    public void initializingData() {
        mAdapter.initializingData(0);
    }

    @Override
    public void onClick(View v) {
        if (v == textSearch) {
            mAdapter.onClickSearch(v);//搜索
        } else if (v == textFilter) {
            mAdapter.onClickFilter(v);//筛选
        }
    }

    /**
     * Not an override, so it only runs when called explicitly; it forwards the result to the page
     * shown, and only pages 0 and 1 handle it.
     */
    public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
        mAdapter.myOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults is not inspected: page 0 loads whether or not the permission was granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        initializingData();
    }

    public void myOnResume() {

    }

    /**
     * Creates the four pages and keeps a position-to-fragment map so the outer fragment can reach
     * the live page at each position.
     */
    class MyPageAdapter extends FragmentStatePagerAdapter {
        /**
         * Records each page created or restored by the adapter under its position. SparseArray.append replaces an
         * earlier entry for the same key.
         */
        SparseArray<Fragment> fragments = new SparseArray<Fragment>();

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page receives the outer fragment's own arguments; a position outside 0 to 3
            // yields null, but getCount keeps positions in that range.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = FragmentPeripheryFloat.instance(getArguments());
                    break;
                case 1:
                    fragment = FragmentPeripheryBookRoom.instance(getArguments());
                    break;
                case 2:
                    fragment = FragmentPeripheryBookCommunity.instance(getArguments());
                    break;
                case 3:
                    fragment = FragmentPeripheryNews.instance(getArguments());
                    break;
            }
            fragments.append(position, fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter can return a fragment restored from saved state without
            // calling getItem, so recording here keeps the map current after a restore.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.append(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem, getPageTitle and the bar switch in onPageSelected.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles for the tab strip; an out-of-range position gives null.
            String text = null;
            switch (position) {
                case 0:
                    text = "飘流书";
                    break;
                case 1:
                    text = "书房";
                    break;
                case 2:
                    text = "书吧";
                    break;
                case 3:
                    text = "书单";
                    break;
            }
            return text;
        }

        public void initializingData(int position) {
            Fragment fragment = fragments.get(position);
            // Null when no fragment has been recorded for that position yet; the call is then
            // dropped.
            if (fragment == null)
                return;

            // Dispatches by concrete page class, because each page type declares its own
            // initializingData.
            if (FragmentPeripheryFloat.class.isInstance(fragment)) {
                ((FragmentPeripheryFloat) fragment).initializingData();
            } else if (FragmentPeripheryBookRoom.class.isInstance(fragment)) {
                ((FragmentPeripheryBookRoom) fragment).initializingData();
            } else if (FragmentPeripheryBookCommunity.class.isInstance(fragment)) {
                ((FragmentPeripheryBookCommunity) fragment).initializingData();
            } else if (FragmentPeripheryNews.class.isInstance(fragment)) {
                ((FragmentPeripheryNews) fragment).initializingData();
            }
        }

        public void onClickSearch(View view) {
            // Search is forwarded only to pages 0 and 1, the ones whose bar shows the search item.
            Fragment fragment = fragments.get(mViewPager.getCurrentItem());
            if (fragment == null)
                return;

            if (FragmentPeripheryFloat.class.isInstance(fragment)) {
                ((FragmentPeripheryFloat) fragment).onClickSearch(view);
            } else if (FragmentPeripheryBookRoom.class.isInstance(fragment)) {
                ((FragmentPeripheryBookRoom) fragment).onClickSearch(view);
            }
        }

        public void onClickFilter(View view) {
            // Only the page-0 fragment handles filter, the only page whose bar shows it.
            Fragment fragment = fragments.get(mViewPager.getCurrentItem());
            if (fragment == null)
                return;

            if (FragmentPeripheryFloat.class.isInstance(fragment)) {
                ((FragmentPeripheryFloat) fragment).onClickFilter(view);
            }
        }

        public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
            Fragment fragment = fragments.get(mViewPager.getCurrentItem());
            if (fragment == null)
                return;

            if (FragmentPeripheryFloat.class.isInstance(fragment)) {
                ((FragmentPeripheryFloat) fragment).myOnActivityResult(requestCode, resultCode, data);
            } else if (FragmentPeripheryBookRoom.class.isInstance(fragment)) {
                ((FragmentPeripheryBookRoom) fragment).myOnActivityResult(requestCode, resultCode, data);
            }
        }
    }


}
