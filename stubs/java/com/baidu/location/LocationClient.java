// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets one fix from Android's LocationManager and delivers it as a BDLocation to the
 * registered listeners on the main thread: the newest last known location of the GPS and
 * network providers if there is one (TypeCacheLocation), else the first update of a single
 * request to the enabled providers (TypeGpsLocation / TypeNetWorkLocation). With no provider
 * enabled, or no answer within ax.F ms, a failed BDLocation (TypeCriteriaException) is
 * delivered. start() asks for a fix; requestLocation() while one is pending asks for nothing
 * more, so start() followed by requestLocation() gives one delivery. Nothing is delivered
 * after stop().
 */
public class LocationClient {

    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;
    private boolean mPending;
    private LocationManager mManager;
    private LocationListener mUpdates;
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            deliver(new BDLocation());
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            locate();
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void requestLocation() {
        if (mStarted) {
            locate();
        }
    }

    public void stop() {
        mStarted = false;
        mPending = false;
        cancelUpdates();
    }

    private void locate() {
        if (mPending) {
            return;
        }
        mPending = true;
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location l = mManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        if (best != null) {
            deliver(new BDLocation(best, BDLocation.TypeCacheLocation));
            return;
        }
        mUpdates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(new BDLocation(location, LocationManager.GPS_PROVIDER.equals(location.getProvider())
                        ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        boolean requested = false;
        for (String provider : PROVIDERS) {
            try {
                if (mManager.isProviderEnabled(provider)) {
                    mManager.requestLocationUpdates(provider, 0, 0, mUpdates, Looper.getMainLooper());
                    requested = true;
                }
            } catch (SecurityException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        if (requested) {
            mHandler.postDelayed(mTimeout, ax.F);
        } else {
            deliver(new BDLocation());
        }
    }

    private void cancelUpdates() {
        mHandler.removeCallbacks(mTimeout);
        if (mUpdates != null) {
            mManager.removeUpdates(mUpdates);
            mUpdates = null;
        }
    }

    private void deliver(final BDLocation location) {
        cancelUpdates();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPending = false;
                if (mStarted) {
                    for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
                        l.onReceiveLocation(location);
                    }
                }
            }
        });
    }
}
