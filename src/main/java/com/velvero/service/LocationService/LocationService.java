/*
 * start() registers every provider except the passive one, delivers a cached fix right away, and
 * marks the service started once any provider accepts. Each fix goes through onLocationChanged,
 * which geocodes it, replaces the shared mLocationInfo and posts it on the bus. GetLocationInfo
 * keeps retrying start() until it succeeds, so a permission granted later takes effect on the next
 * read.
 */
package com.velvero.service.LocationService;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.orhanobut.logger.Logger;
import com.velvero.utils.OttoBusUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位服务: 用系统的 LocationManager 定位, Geocoder 取城市和地址,
 * 保存最近一次结果, 每次新结果都发到 Otto 总线上
 */
public class LocationService implements LocationListener {
    /**
     * Updates come at most every 10 s (10 * 1000 ms), and only after a move of 50 m or more.
     */
    private static final long MIN_TIME = 10 * 1000;
    private static final float MIN_DISTANCE = 50;

    private Context mContext;
    //服务端的城市名是中文的, 按中文取地址
    Geocoder mGeocoder;
    /**
     * Both fields are volatile, so a value written on the main thread is seen by callers on other
     * threads.
     */
    private volatile boolean isStarted;
    private volatile LocationInfo mLocationInfo;

    public LocationService(Context context) {
        mContext = context.getApplicationContext();
        mGeocoder = new Geocoder(mContext, Locale.CHINA);
    }

    /**
     * 开始定位; 没有定位权限时什么都不做(之后调用 GetLocationInfo 时再试)
     */
    public synchronized void start() {
        if (isStarted) {
            return;
        }
        // Either permission is enough. Only when both are missing does it return, and isStarted
        // stays false so a later call tries again.
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.d("没有定位权限");
            return;
        }
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : lm.getAllProviders()) {
            //passive 会重复收到其他来源的位置
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                // Callbacks run on the main looper, so onLocationChanged and its synchronous
                // Geocoder lookup run on the main thread.
                lm.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
                // This is set per accepted provider, so one working provider is enough to count as
                // started.
                isStarted = true;
                // Only the first non-null cached fix, in getAllProviders order, is kept.
                if (last == null) {
                    last = lm.getLastKnownLocation(provider);
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Logger.d("无法使用定位来源:" + provider);
            }
        }
        // The cached fix is delivered at once, so readers and subscribers get a value before the
        // first live update.
        if (last != null) {
            onLocationChanged(last);
        }
    }

    //最近一次定位结果, 还没有定位到时为 null
    public LocationInfo GetLocationInfo() {
        // This check runs outside the lock. start() checks isStarted again under synchronization,
        // so providers are not registered twice.
        if (!isStarted) {
            start();
        }
        return mLocationInfo;
    }

    @Override
    public void onLocationChanged(Location location) {
        String lat = String.valueOf(location.getLatitude());
        String lon = String.valueOf(location.getLongitude());
        String city = null;
        String addr = null;
        // Without a Geocoder backend, city stays null and addr falls back to the coordinates.
        if (Geocoder.isPresent()) {
            try {
                // Asks for at most one address, then takes its locality and its first address
                // line.
                List<Address> addresses = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    city = addresses.get(0).getLocality();
                    addr = addresses.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                Logger.d("获取地址失败:" + e.getMessage());
            }
        }
        // addr is never null in the result: latitude 31.2 and longitude 121.5 give "31.2,121.5".
        if (addr == null) {
            addr = lat + "," + lon;
        }
        // A new object is built for each fix, so subscribers holding an older one keep its values.
        mLocationInfo = new LocationInfo(lat, lon, city, addr);
        Logger.d("定位结果:" + mLocationInfo);
        // Every fix is posted, including the cached one replayed by start().
        OttoBusUtils.getInstance().post(mLocationInfo);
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
}
