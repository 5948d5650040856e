/*
 * Flat location value shown in the picker list, built by three static factories either from an
 * AMap reverse-geocode result with its coordinate or from a POI item, optionally with the query
 * highlighted in the title.
 */
package com.evnotec.xiaomaiquan.common.locationpicker;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;

/**
 * 位置信息表现层对象
 */
public class SimpleLocation {

    public static SimpleLocation valueOf(LatLng latLng, RegeocodeAddress regeocodeAddress) {
        SimpleLocation simpleLocation = new SimpleLocation();
        // District and township are joined with no separator.
        String title = regeocodeAddress.getDistrict() + regeocodeAddress.getTownship();
        String address = regeocodeAddress.getFormatAddress();

        simpleLocation.title = title;
        simpleLocation.address = address;
        simpleLocation.latitude = latLng.latitude;
        simpleLocation.longitude = latLng.longitude;
        return simpleLocation;
    }

    /**
     * Leaves spanTitle null; the two-argument form fills it.
     */
    public static SimpleLocation valueOf(PoiItem poiItem) {
        SimpleLocation simpleLocation = new SimpleLocation();
        String title = poiItem.getTitle();
        // City, area name and snippet are joined with no separator.
        String address = poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet();

        simpleLocation.title = title;
        simpleLocation.address = address;
        simpleLocation.latitude = poiItem.getLatLonPoint().getLatitude();
        simpleLocation.longitude = poiItem.getLatLonPoint().getLongitude();
        return simpleLocation;
    }

    /**
     * 标题中与 match 匹配的部分会被着色，结果保存在 spanTitle
     */
    public static SimpleLocation valueOf(PoiItem poiItem, String match) {
        SimpleLocation simpleLocation = new SimpleLocation();
        String title = poiItem.getTitle();
        String address = poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet();

        simpleLocation.title = title;
        simpleLocation.address = address;
        simpleLocation.latitude = poiItem.getLatLonPoint().getLatitude();
        simpleLocation.longitude = poiItem.getLatLonPoint().getLongitude();

        if (simpleLocation.title != null && match != null && match.length() > 0) {
            SpannableString ss = new SpannableString(simpleLocation.title);
            // Case-insensitive search for the first match only. Example: title 'Coffee Hall' with
            // match 'hall' gives index 7, and characters 7 to 11 are colored.
            int index = simpleLocation.title.toLowerCase().indexOf(match.toLowerCase());
            if (index >= 0) {
                ss.setSpan(new ForegroundColorSpan(0xff333333),
                        index, index + match.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            simpleLocation.spanTitle = ss;
        } else {
            // With no match string, spanTitle is the plain title, or null if the title is null.
            simpleLocation.spanTitle = simpleLocation.title;
        }
        return simpleLocation;
    }

    public double latitude;
    public double longitude;
    public String title;
    public CharSequence spanTitle;
    public String address;
}
