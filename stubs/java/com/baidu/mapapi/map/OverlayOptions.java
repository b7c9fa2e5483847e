package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions: something added to a {@link BaiduMap}.
 */
public abstract class OverlayOptions {
}
