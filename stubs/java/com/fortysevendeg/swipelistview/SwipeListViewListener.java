package com.fortysevendeg.swipelistview;

/**
 * Stand-in for 47deg's SwipeListViewListener: told of the taps on the rows of a
 * {@link SwipeListView}.
 */
public interface SwipeListViewListener {

    /**
     * @param position the row's position in the list, header views counted
     */
    void onClickFrontView(int position);
}
