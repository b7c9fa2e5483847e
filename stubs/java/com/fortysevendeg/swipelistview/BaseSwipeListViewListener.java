package com.fortysevendeg.swipelistview;

/**
 * Stand-in for 47deg's BaseSwipeListViewListener: a {@link SwipeListViewListener} that does
 * nothing, to override.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

    @Override
    public void onClickFrontView(int position) {
    }
}
