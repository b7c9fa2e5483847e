package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's RoutePlanSearch (route planning is a map service that is not
 * rebuilt here): every walking search finds no route, reported to the listener on the main
 * thread as a result with {@link SearchResult.ERRORNO#RESULT_NOT_FOUND}.
 */
public class RoutePlanSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                WalkingRouteResult result = new WalkingRouteResult();
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                listener.onGetWalkingRouteResult(result);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
