/*
 * Keeps the device's last position, city and address in the shared MemoryCache under fixed keys,
 * and formats the great-circle distance from that position to a given point. startLocation fills
 * the cache from a one-shot AMap location fix, then notifies the single static listener.
 * getLocation, getCity, getAddress and both getDistance overloads read the cache back, so
 * distances stay empty until a fix has been cached. getLocationInfo separately reverse-geocodes a
 * coordinate and hands the formatted address to a LocationResultListener.
 */
package com.evnotec.xiaomaiquan.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.base.MemoryCache;

import java.math.BigDecimal;

public class DistanceUtils {

    /**
     * Latitude and longitude go under separate keys and are autoboxed to Double, which is the type
     * the readers below cast them back to.
     */
    public static void putLocation(double lat, double lng) {
        MemoryCache.getInstance().put("xmq_lat", lat);
        MemoryCache.getInstance().put("xmq_lng", lng);
    }

    /**
     * Returns {lat, lng}. If a cached value is null or not a Double, the cast throws and the catch
     * leaves that slot 0, so {0, 0} means no known position. A failure on the longitude keeps the
     * latitude already read.
     */
    public static double[] getLocation() {
        double lat = 0;
        double lng = 0;
        try {
            lat = (double) MemoryCache.getInstance().get("xmq_lat");
            lng = (double) MemoryCache.getInstance().get("xmq_lng");

        } catch (Exception e) {
        }
        return new double[]{lat, lng};
    }

    public static void putCity(String city) {
        MemoryCache.getInstance().put("xmq_city", city);
    }

    /**
     * Yields an empty string instead of null when no city is cached or the cached value is not a
     * String, since a failed cast leaves the initial value.
     */
    public static String getCity() {

        String city = "";
        try {
            city = (String) MemoryCache.getInstance().get("xmq_city");
        } catch (Exception e) {
        }

        return city != null ? city : "";
    }

    public static void putAddress(String address) {
        MemoryCache.getInstance().put("xmq_address", address);
    }

    /**
     * Same empty-string fallback as getCity, for the cached address.
     */
    public static String getAddress() {
        String address = "";
        try {
            address = (String) MemoryCache.getInstance().get("xmq_address");
        } catch (Exception e) {
        }
        return address != null ? address : "";
    }

    /**
     * Returns the distance from the cached position to (lat, lng), in whole metres below 1 km and
     * whole kilometres from 1 km up. For example, 0.3504 km gives "350m" and 12.46 km gives
     * "12km"; Math.round yields a long, so no decimals are printed.
     */
    public static String getDistance(double lat, double lng) {

        double myLat = 0;
        double myLng = 0;
        try {
            myLat = (double) MemoryCache.getInstance().get("xmq_lat");
            myLng = (double) MemoryCache.getInstance().get("xmq_lng");

        } catch (Exception e) {
        }

        // Both coordinates 0 is the state left by the catch above when nothing is cached, so no
        // distance is shown.
        if (myLat == 0 && myLng == 0) {
            return "";
        }
        double EARTH_RADIUS = 6371.393;//km

        double radLat1 = rad(myLat);
        double radLat2 = rad(lat);
        double a = radLat1 - radLat2;
        double b = rad(myLng) - rad(lng);
        // Haversine formula giving the central angle in radians between the two points; abs keeps
        // the square-root argument non-negative.
        double distance = 2 * Math.asin(Math.sqrt(Math.abs(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2))));
        // The angle times the radius in km gives the arc length in km.
        distance = distance * EARTH_RADIUS;

        if (distance < 1) {
            return String.format("%sm", Math.round(distance * 1000));
        } else {
            return String.format("%skm", Math.round(distance));
        }
    }

    /**
     * Like the two-argument overload, but shows nothing for points under half a metre away or
     * farther than range kilometres, and prints kilometres to one decimal. For example, 12.46 km
     * with range 20 gives "12.5km", and with range 10 gives an empty string. Distances under 1 km
     * are never compared with range.
     */
    public static String getDistance(double lat, double lng, double range) {

        double myLat = 0;
        double myLng = 0;
        try {
            myLat = (double) MemoryCache.getInstance().get("xmq_lat");
            myLng = (double) MemoryCache.getInstance().get("xmq_lng");

        } catch (Exception e) {
        }

        if (myLat == 0 && myLng == 0) {
            return "";
        }
        double EARTH_RADIUS = 6371.393;//km

        double radLat1 = rad(myLat);
        double radLat2 = rad(lat);
        double a = radLat1 - radLat2;
        double b = rad(myLng) - rad(lng);
        double distance = 2 * Math.asin(Math.sqrt(Math.abs(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2))));
        distance = distance * EARTH_RADIUS;

        if (distance == 0) {
            return "";
        }

        // A distance under 0.5 m rounds to 0 m and is treated as the same spot, so nothing is
        // shown.
        if (Math.round(distance * 1000) == 0) {
            return "";
        }
        if (distance < 1) {
            return String.format("%sm", Math.round(distance * 1000));
        } else {
            if (distance > range) {
                return "";
            } else {
                // Rounds half up to one decimal through BigDecimal; %s then prints the double, so
                // 3 km shows as "3.0km".
                BigDecimal b1 = new BigDecimal(distance);
                double f1 = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                return String.format("%skm", f1);
            }
        }

    }

    /**
     * One field shared by all startLocation calls, so only the most recently set listener is told
     * of a fix, and only of fixes with positive coordinates.
     */
    private static OnLocationListener onLocationListener;

    /**
     * Creates a new client per call in battery-saving mode. The first callback with positive
     * coordinates caches position, city and address, stops the client, then notifies the listener.
     * The client is destroyed after its one callback.
     */
    public static void startLocation(Context context) {
        KQLog.d("RoyLocation", "startLocation");
        AMapLocationClient mClient;
        mClient = new AMapLocationClient(context);
        mClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                KQLog.d("RoyLocation", "onLocationChanged:" + aMapLocation);
                double longitude = aMapLocation.getLongitude();//获取经度
                double latitude = aMapLocation.getLatitude();//获取纬度
                // Only positive coordinates are accepted, so a 0,0 result is never cached. This
                // also drops any fix south of the equator or west of Greenwich.
                if (longitude > 0 && latitude > 0) {
                    String city = aMapLocation.getCity();
                    String address = aMapLocation.getAddress();

                    KQLog.d("RoyLocation", "onLocationChanged city:" + city
                            + " address:" + address + " lat:" + latitude + " lon:" + longitude);
                    DistanceUtils.putLocation(latitude, longitude);
                    DistanceUtils.putCity(city);
                    DistanceUtils.putAddress(address);
                    if (mClient != null) {
                        mClient.stopLocation();
                    }
                    if (onLocationListener != null) {
                        onLocationListener.onSuccess(aMapLocation);
                    }
                }
                // A once-location client reports one fix, good or not, so it is released after it.
                mClient.onDestroy();
            }
        });
        //设置参数
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mOption.setOnceLocation(true);
        mClient.setLocationOption(mOption);
        mClient.startLocation();
    }

    public interface OnLocationListener {
        void onSuccess(AMapLocation location);
    }

    /**
     * An instance method that writes the static field, so it needs an instance to be called, and
     * the listener applies to every later startLocation callback; passing null stops
     * notifications.
     */
    public void setOnLocationListener(OnLocationListener onLocationListener) {
        DistanceUtils.onLocationListener = onLocationListener;
    }

    /**
     * Asks AMap asynchronously for the address within 500 m of (lat, lng) in the AMAP coordinate
     * system. The answer arrives on listener.onRegeocodeSearched rather than as a return value.
     */
    public static void getLocationInfo(double lat, double lng, LocationResultListener listener) {
        LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500f, GeocodeSearch.AMAP);
        GeocodeSearch geocodeSearch = new GeocodeSearch(KQApplication.getApp());
        geocodeSearch.setOnGeocodeSearchListener(listener);
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Adapts the AMap search callback to a single onResult(address) call. On a non-success code, a
     * null result or a null address, onResult is not called, so callers see nothing for a failed
     * search.
     */
    public static abstract class LocationResultListener implements GeocodeSearch.OnGeocodeSearchListener {

        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            if (i != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null
                    || regeocodeResult.getRegeocodeAddress() == null) {
                return;
            }
            String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            onResult(address);
        }

        /**
         * getLocationInfo only issues reverse queries, so forward-geocode results are ignored
         * here.
         */
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        }

        public abstract void onResult(String address);
    }

    /**
     * Degrees to radians; for example, 90 gives π/2.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }
}
