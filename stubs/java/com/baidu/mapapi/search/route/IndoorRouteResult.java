package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's IndoorRouteResult (only walking routes are searched here).
 */
public class IndoorRouteResult extends SearchResult {
}
