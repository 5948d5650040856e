/*
 * Stores and reads typed values in a single SharedPreferences file named by PREFERENCE_NAME,
 * opened in private mode from the application context on every call. Writes go through
 * Editor.commit, which writes synchronously and returns whether it succeeded, so the boolean
 * results are worth checking. putBean and getBean keep raw bytes by storing them as a Base64
 * string under the key.
 */
package com.evnotec.xiaomaiquan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.evnotec.xiaomaiquan.KQApplication;

public class PreferencesUtils {

    /**
     * Public and not final, so assigning it sends every later read and write to a different file.
     */
    public static String PREFERENCE_NAME = "XMQ_ALLPREFERENCE";

    public static boolean putString(String key, String value){
        SharedPreferences settings = KQApplication.getApp().getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * A missing key gives "". Reading a key that was stored as another type throws
     * ClassCastException from SharedPreferences.
     */
    public static String getString(String key){
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue){
        SharedPreferences settings = KQApplication.getApp().getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static boolean putInt(String key, int value){
        SharedPreferences settings = KQApplication.getApp().getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * A missing key gives -1, which cannot be told apart from a stored -1.
     */
    public static int getInt(String key){
        return getInt(key, -1);
    }

    public static int getInt(String key, int defaultValue){
        SharedPreferences settings = KQApplication.getApp().getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    public static boolean putLong(String key, long value){
        SharedPreferences settings = KQApplication.getApp().getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * A missing key gives 0.
     */
    public static long getLong(String key){
        return getLong(key, 0);
    }

    public static long getLong(String key, long defaultValue){
        SharedPreferences settings = KQApplication.getApp().getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

    public static boolean putFloat(String key, float value){
        SharedPreferences settings = KQApplication.getApp().getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * A missing key gives 0.
     */
    public static float getFloat(String key){
        return getFloat(key, 0);
    }

    public static float getFloat(String key, float defaultValue){
        SharedPreferences settings = KQApplication.getApp().getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(key, defaultValue);
    }

    public static boolean putBoolean(String key, boolean value){
        SharedPreferences settings = KQApplication.getApp().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * A missing key gives false.
     */
    public static boolean getBoolean(String key){
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue){
        SharedPreferences settings = KQApplication.getApp().getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    /**
     * Deletes only this key. By contrast, clear empties the whole file, including keys written by
     * any other code that uses the same file name.
     */
    public static boolean remove(String key){
        SharedPreferences sharedPreferences = KQApplication.getApp().getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        return editor.commit();
    }

    public static boolean clear(){
        SharedPreferences sharedPreferences = KQApplication.getApp().getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        return editor.commit();
    }

    private static SharedPreferences getSharedPreferences(){
        return KQApplication.getApp().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 存放对象
     */
    public static void putBean(String key, byte[] bytes) {
        try {
            String base64 = new String(Base64.encode(bytes,Base64.DEFAULT));
            getSharedPreferences().edit().putString(key, base64).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a missing key, for an empty stored string, and for any decoding error.
     * Otherwise it returns the bytes decoded from the stored text.
     */
    public static byte[] getBean(String key){
        try {
            String base64 = getSharedPreferences().getString(key, "");

            if (base64.equals("")) {
                return null;
            }

            byte[] byteBase64 = base64.getBytes();

            return Base64.decode(byteBase64,Base64.NO_PADDING);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
