/*
 * Loads the region tree from the bundled asset region.json, parses it with Gson into
 * RegionDataBean, and looks up provinces, cities and areas by id. The tree has three levels: the
 * top list holds provinces, each province's child list holds cities, and each city's child list
 * holds areas. Nothing is cached, so every lookup reads and parses the whole file again. Any read
 * or parse failure becomes a null result.
 */
package com.evnotec.xiaomaiquan.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evnotec.xiaomaiquan.bean.RegionDataBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class RegionUtils {

    /**
     * Reads the asset as UTF-8 line by line. readLine drops the line breaks, so the lines are
     * joined directly, which JSON does not depend on. Returns "" when the file cannot be read.
     */
    public static String convertStreamToString(Context context) {
        try {
            InputStream is = context.getAssets().open("region.json");
            StringBuilder sb = new StringBuilder();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            isr.close();
            br.close();
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    /***
     * 获取地址
     */
    public static RegionDataBean getRegionDataBean(Context context) {
        String string = convertStreamToString(context);
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            return new Gson().fromJson(string, RegionDataBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when loading failed; otherwise the top-level province list.
     */
    public static List<RegionDataBean.DataBean.RegionBean> getRegionBeanList(Context context) {
        RegionDataBean regionDataBean = getRegionDataBean(context);
        if (regionDataBean == null) {
            return null;
        }
        return regionDataBean.getData().getDatalist();
    }

    /**
     * Follows the path from province to city to area, so an area is found only under the matching
     * province and city. For example, the same area id under another city does not match. Returns
     * null when any step has no match.
     */
    public static RegionDataBean.DataBean.RegionBean searchRegionAreaById(Context context, long ProvinceId, long CityId, long areaId) {
        List<RegionDataBean.DataBean.RegionBean> regionBeanList = getRegionBeanList(context);
        if (regionBeanList != null) {
            for (RegionDataBean.DataBean.RegionBean regionBean : regionBeanList) {
                if (regionBean.region_id == ProvinceId) {
                    if (regionBean.child != null) {
                        for (RegionDataBean.DataBean.RegionBean cityBean : regionBean.child) {
                            if (cityBean.region_id == CityId) {
                                if (cityBean.child != null) {
                                    for (RegionDataBean.DataBean.RegionBean areaBean : cityBean.child) {
                                        if (areaBean.region_id == areaId) {
                                            return areaBean;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches the cities of every province and returns the first city with that id, whatever
     * province holds it.
     */
    public static RegionDataBean.DataBean.RegionBean searchCityById(Context context, int CityId) {
        List<RegionDataBean.DataBean.RegionBean> regionBeanList = getRegionBeanList(context);
        if (regionBeanList != null) {
            for (RegionDataBean.DataBean.RegionBean regionBean : regionBeanList) {
                if (regionBean.child != null) {
                    for (RegionDataBean.DataBean.RegionBean cityBean : regionBean.child) {
                        if (cityBean.region_id == CityId) {
                            return cityBean;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Scans only the top level, so city or area ids are never matched here.
     */
    public static RegionDataBean.DataBean.RegionBean searchProvinceById(Context context, int provinceId) {
        List<RegionDataBean.DataBean.RegionBean> regionBeanList = getRegionBeanList(context);
        if (regionBeanList != null) {
            for (RegionDataBean.DataBean.RegionBean regionBean : regionBeanList) {
                if (regionBean.region_id == provinceId) {
                    return regionBean;
                }
            }
        }
        return null;
    }
}
