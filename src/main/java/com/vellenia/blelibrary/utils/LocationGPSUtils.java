/*
 * Decides whether location is usable on the device. isGpsEnable first asks isSupportGps whether a
 * GPS or network location provider exists. Only if one does does it ask isLocationEnable whether
 * either provider is switched on. Each helper fetches its own LocationManager from the given
 * context.
 */
package com.vellenia.blelibrary.utils;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * 该类用于判断设备是否支持GPS，GPS是否打开
 */
public class LocationGPSUtils {

    public static boolean isGpsEnable(Context context) {
        //判断设备是否支持GPS，GPS是否打开
        if (isSupportGps(context)) {
            return isLocationEnable(context);
        }
        // Reached when no LocationManager is available or neither provider exists. The enablement
        // check is then skipped, and the result is true.
        return true;
    }

    /***
     * 判断设备是否支持GPS
     */
    private static boolean isSupportGps(Context context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }

        List<String> providers = locationManager.getAllProviders();
        if (providers == null || providers.size() <= 0) {
            return false;
        }

        Log.e("TAG", "===isSupportGps: " + Arrays.toString(providers.toArray()));
        // Returns before any other check, so a device that has GPS counts as supported no matter
        // which other providers are present.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            return true;
        }

        // A device with only the network provider also counts as supported.
        return providers.contains(LocationManager.NETWORK_PROVIDER);
    }

    /***
     * 判断GPS是否打开
     */
    private static boolean isLocationEnable(Context context) {
        //定位结果是否被用户允许,即位置开关是否打开
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Either provider being on is enough. For example, network on and GPS off yields true.
        return network || gps;

    }
}
