// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain view for the map: it draws no map tiles, only a plain background and each marker's
 * image at its place relative to the centre (the image's bottom centre on the point), at
 * 256 * 2^zoom pixels per 360 degrees in both directions.
 */
public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEE, 0xEA, 0xE0));
        MapStatus status = mMap.getMapStatus();
        double pxPerDegree = 256 * Math.pow(2, status.zoom) / 360;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (OverlayOptions o : mMap.getOverlays()) {
            if (!(o instanceof MarkerOptions)) {
                continue;
            }
            MarkerOptions m = (MarkerOptions) o;
            if (m.getPosition() == null || m.getIcon() == null) {
                continue;
            }
            Bitmap b = m.getIcon().getBitmap();
            float x = cx + (float) ((m.getPosition().longitude - status.target.longitude) * pxPerDegree);
            float y = cy - (float) ((m.getPosition().latitude - status.target.latitude) * pxPerDegree);
            canvas.drawBitmap(b, x - b.getWidth() / 2f, y - b.getHeight(), null);
        }
    }
}
