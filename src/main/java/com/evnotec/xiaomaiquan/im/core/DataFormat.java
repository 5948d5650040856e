/*
 * Converts a list of strings to and from JSON array text using one shared Gson instance. Both
 * directions return null instead of throwing, for null or empty input and for any error, which is
 * logged through Timber.
 */
package com.evnotec.xiaomaiquan.im.core;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import timber.log.Timber;

public class DataFormat {
    private static final Gson GSON = new Gson();

    private DataFormat() {
    }

    @Nullable
    public static ArrayList<String> jsonToArrayListString(@Nullable String json) {
        try {
            // The anonymous TypeToken keeps the ArrayList<String> element type, so Gson builds a
            // list of strings.
            return TextUtils.isEmpty(json) ? null : GSON.fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Throwable e) {
            Timber.e(e);
            return null;
        }
    }

    @Nullable
    public static String arrayListStringToJson(@Nullable ArrayList<String> list) {
        try {
            return list == null ? null : GSON.toJson(list);
        } catch (Throwable e) {
            Timber.e(e);
            return null;
        }
    }
}
