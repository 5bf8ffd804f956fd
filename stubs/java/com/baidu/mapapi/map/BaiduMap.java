// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map shown by a MapView: it holds the status and overlays it is given and has its view
 * redrawn when they change.
 */
public class BaiduMap {
    private final MapView mView;
    private MapStatus mStatus = new MapStatus(new LatLng(0, 0), 12);
    private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mStatus = update.mStatus;
        mView.invalidate();
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void addOverlay(OverlayOptions options) {
        mOverlays.add(options);
        mView.invalidate();
    }

    /** the overlays added so far, oldest first */
    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(mOverlays);
    }
}
