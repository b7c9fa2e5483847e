package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu map SDK's TransitRouteResult (only walking routes are searched here).
 */
public class TransitRouteResult extends SearchResult {
}
