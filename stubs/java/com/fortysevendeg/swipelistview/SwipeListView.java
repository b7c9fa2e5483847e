package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Stand-in for 47deg's SwipeListView: a ListView whose rows hold a front view (id
 * swipelist_frontview) over a back view. Dragging a row to the left opens it: its front view
 * slides left until it is offsetLeft from the list's left edge, showing the back view; one row is
 * open at a time. A tap on a row's front view reaches the listener's onClickFrontView, or closes the
 * open row.
 */
public class SwipeListView extends ListView {

    private SwipeListViewListener swipeListViewListener;
    private float offsetLeft;
    private int openPosition = INVALID_POSITION;

    private final int touchSlop;
    private final int frontViewId;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View swipingFrontView;

    private final OnClickListener frontViewClick = new OnClickListener() {
        @Override
        public void onClick(View front) {
            int position = getPositionForView(front);
            if (position != INVALID_POSITION)
                performItemClick(getChildAt(position - getFirstVisiblePosition()), position, getItemIdAtPosition(position));
        }
    };

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        frontViewId = context.getResources().getIdentifier("swipelist_frontview", "id", context.getPackageName());
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    /**
     * @param offsetLeft how far from the list's left edge the front view of an open row stops
     */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void closeOpenedItems() {
        openPosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View front = frontView(getChildAt(i));
            if (front != null)
                front.setTranslationX(0);
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (openPosition != INVALID_POSITION) {
            closeOpenedItems();
            return true;
        }
        if (swipeListViewListener != null && position >= getHeaderViewsCount()
                && position < getCount() - getFooterViewsCount())
            swipeListViewListener.onClickFrontView(position);
        return super.performItemClick(view, position, id);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swipingFrontView = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev))
                    return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipingFrontView == null && ev.getActionMasked() == MotionEvent.ACTION_MOVE)
            startSwipe(ev);
        if (swipingFrontView == null)
            return super.onTouchEvent(ev);

        float distance = openDistance(swipingFrontView);
        float start = downPosition == openPosition ? -distance : 0;
        float x = Math.max(-distance, Math.min(0, start + ev.getX() - downX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                swipingFrontView.setTranslationX(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean open = x < -distance / 2;
                if (open && openPosition != downPosition)
                    closeOpenedItems();
                openPosition = open ? downPosition : (openPosition == downPosition ? INVALID_POSITION : openPosition);
                swipingFrontView.animate().translationX(open ? -distance : 0);
                swipingFrontView = null;
                break;
        }
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            View front = frontView(getChildAt(i));
            if (front == null)
                continue;
            // the front view takes the taps, so that the back view's buttons work only when open
            front.setOnClickListener(frontViewClick);
            // recycled rows keep the slide of the row they showed before
            if (front != swipingFrontView)
                front.setTranslationX(getFirstVisiblePosition() + i == openPosition ? -openDistance(front) : 0);
        }
    }

    /** Starts sliding the touched row when the finger has moved sideways past the touch slop. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (swipingFrontView != null || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)
                || downPosition < getHeaderViewsCount() || downPosition >= getCount() - getFooterViewsCount())
            return false;
        swipingFrontView = frontView(getChildAt(downPosition - getFirstVisiblePosition()));
        if (swipingFrontView == null)
            return false;
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        // the list stops its own tap and scroll handling of this gesture
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private View frontView(View row) {
        return row == null || frontViewId == 0 ? null : row.findViewById(frontViewId);
    }

    private float openDistance(View front) {
        float width = front.getWidth();
        return offsetLeft > 0 && offsetLeft < width ? width - offsetLeft : width;
    }
}
