// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi.map;

/**
 * What BaiduMap.addOverlay takes.
 */
public abstract class OverlayOptions {
}
