/*
 * Holds a latitude and longitude, kept as strings, plus a District, and provides static methods
 * that produce one, all gated on the privacy agreement. getCurrLocation reads the last known fix
 * from the GPS or network provider and stores its coordinates in SPUtil. It then looks for a
 * district cached under a key built from those coordinates; on a miss it asks the server
 * asynchronously and caches the answer, returning the object with a null district this time.
 * getLocation answers at once from stored coordinates and refreshes them in the background, or
 * falls back to getCurrLocation when none are stored.
 */
package com.vellenia.net.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.gson.JsonElement;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.NetInterface;
import com.vellenia.net.api.NetDataSysInfo;
import com.vellenia.net.bean.ReBean;
import com.vellenia.net.bean.logic.District;
import com.vellenia.net.thread.ThreadPool;
import com.vellenia.util.PrivacyPolicyUserAgreementUtil;
import com.vellenia.util.SPUtil;

import java.util.List;

/**
 * 获取经纬度
 */
public class LocationUtil {

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    /**
     * Prefix of the per-coordinate district cache key; see getKey.
     */
    private static final String LAT_LNG_DISTRICT = "DISTRICT_";

    private String latitude;
    private String longitude;

    private District district;

    public LocationUtil(String latitude, String longitude, District district) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.district = district;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public District getDistrict() {
        return district;
    }

    public void setDistrict(District district) {
        this.district = district;
    }

    /**
     * 获取当前经纬度，并保存
     */
    public static LocationUtil getCurrLocation() {
        // 是否同意隐私政策
        if (!PrivacyPolicyUserAgreementUtil.isAgreeed()) return null;

        Log.v("", "获取当前经纬度，并保存");
        //获取定位服务
        LocationManager locationManager = (LocationManager) NetInterface.getContext().getSystemService(Context.LOCATION_SERVICE);
        //获取当前可用的位置控制器
        List<String> list = locationManager.getProviders(true);
        // GPS is preferred over the network provider; other enabled providers are never used.
        String provide;

        if (list.contains(LocationManager.GPS_PROVIDER)) {
            //是否为GPS位置控制器
            provide = LocationManager.GPS_PROVIDER;
        } else if (list.contains(LocationManager.NETWORK_PROVIDER)) {
            //是否为网络位置控制器
            provide = LocationManager.NETWORK_PROVIDER;
        } else {
            Log.e("UseLog", "没有可用的位置提供器");
            // Null means neither the GPS nor the network provider is enabled.
            return null;
        }

        // Returns a cached fix without requesting a new one, so it can be null or old; null falls
        // through to return null.
        Location location = locationManager.getLastKnownLocation(provide);
        if (null != location) {
            // Double text such as "31.23" is stored; getLocation parses it back to rebuild the
            // same cache key.
            SPUtil.putString(LATITUDE, location.getLatitude() + "");
            SPUtil.putString(LONGITUDE, location.getLongitude() + "");
            // 本地保存过的直接使用，没保存的获取最新的
            District district = getFromSp(location.getLatitude(), location.getLongitude());
            // Cache miss: the request below fills the cache only for later calls, and this call
            // still returns a null district.
            if (null == district) {
                // 获取最新的地址信息
                new NetDataSysInfo().getDistrictByLatLng(location.getLatitude(), location.getLongitude(), new AbsRequestBack<JsonElement>() {
                    @Override
                    public void requestSuccessBack(JsonElement data) {
                        super.requestSuccessBack(data);
                        District district = ReBean.getBean(data, District.class);
                        // Keyed by the coordinates captured when the request was made, so a later
                        // call with the same fix finds it through getFromSp.
                        SPUtil.putString(getKey(location.getLatitude(), location.getLongitude()),
                                StrUtil.objToStr(district));
                    }
                });
            }
            // The district may be null here, either from a cache miss or because the lookup is
            // still pending.
            return new LocationUtil(location.getLatitude() + "", location.getLongitude() + "", district);
        }
        return null;
    }

    private static String getKey(double lat, double lng) {
        // Uses the doubles' default text form, e.g. 31.23 and 121.47 give "DISTRICT_31.23_121.47";
        // any difference in either value misses the cache.
        return LAT_LNG_DISTRICT + lat + "_" + lng;
    }

    private static District getFromSp(double lat, double lng) {
        String districtStr = SPUtil.getString(getKey(lat, lng));
        // No stored entry means no district; a stored entry is parsed with the shared date-aware
        // Gson.
        if (null == districtStr) return null;
        return ReBean.getDateGson().fromJson(districtStr, District.class);
    }

    /**
     * 获取经纬度(已存储的获取已存储的，没存储的获取最新的)
     */
    public static LocationUtil getLocation() {
        Log.v("", "获取经纬度(已存储的获取已存储的，没存储的获取最新的)");
        String lat = SPUtil.getString(LATITUDE);
        String lng = SPUtil.getString(LONGITUDE);
        // Only latitude is checked, because getCurrLocation writes both values together.
        if (null != lat) {
            // 已获取过经纬度，那么后台获取一下新经纬度，存起来
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    getCurrLocation();
                }
            });
            // Double.valueOf on the stored text yields the same double, whose text matches the
            // original, so the key equals the one getCurrLocation used.
            return new LocationUtil(lat, lng, getFromSp(Double.valueOf(lat), Double.valueOf(lng)));
        } else {
            // 没有获取过，从新获取保存
            return getCurrLocation();
        }
    }
}
