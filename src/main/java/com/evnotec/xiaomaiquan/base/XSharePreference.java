package com.evnotec.xiaomaiquan.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * @explain: SharePreference
 */

public class XSharePreference {
    /**
     * preference实例
     */
    private SharedPreferences mSharedPreferences;
    /**
     * editor实例
     */
    private SharedPreferences.Editor mEditor;

    /**
     * 构造方法
     * 获取preference和editor实例
     *
     * @param prefName Preference名称
     */
    public XSharePreference(Context context, String prefName) {
        // One SharedPreferences file per prefName, private to this app.
        mSharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // A single editor is shared by all put methods. put* only stages values, and nothing is
        // written until apply() or putObject commits. putObject's commit also writes anything
        // staged before it.
        mEditor = mSharedPreferences.edit();
    }

    /**
     * 保存Object对象到共享域
     *
     * 注意：保存前的类需要implement Serializable接口
     *
     * @param key 保存的key值
     * @param obj 需要被保存的值
     */
    public void putObject(String key, Object obj) {
        // The object is stored as Java serialization encoded in Base64 text. A non-Serializable
        // object raises NotSerializableException, which is caught here, and nothing is saved.
        ObjectOutputStream oos = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            oos = new ObjectOutputStream(byteArrayOutputStream);
            oos.writeObject(obj);
            String objString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
            mEditor.putString(key, objString);
            // Written synchronously on the calling thread.
            mEditor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从共享域获取Object
     *
     * @param key 保存的key
     * @param <T> 需要返回的类型
     * @return 需要反序列化的对象
     */
    public <T> T getObject(String key) {
        ObjectInputStream ois = null;
        String objString = mSharedPreferences.getString(key, null);
        // A missing or empty value returns null.
        if (TextUtils.isEmpty(objString)) {
            return null;
        }
        // Malformed Base64 throws IllegalArgumentException, which is not caught here.
        byte[] objBytes = Base64.decode(objString, Base64.DEFAULT);
        ByteArrayInputStream byteArrayOutputStream = new ByteArrayInputStream(objBytes);
        try {
            ois = new ObjectInputStream(byteArrayOutputStream);
            Object obj = ois.readObject();
            // The cast is unchecked; a wrong T fails at the caller. Stream or class-not-found
            // failures fall through to null.
            return (T) obj;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayOutputStream.close();
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 存储String类型的值
     *
     * @param key   键
     * @param value 值
     */
    public void putString(String key, String value) {
        // Staged only; apply() must be called to persist.
        mEditor.putString(key, value);
    }

    /**
     * 获取 String 保存的值
     *
     * @param key 键
     * @return 保存的值
     */
    public String getString(String key) {
        return mSharedPreferences.getString(key, null);
    }

    /**
     * 获取 String 保存的值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 保存的值
     */
    public String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    /**
     * 存储int类型的值
     *
     * @param key   键
     * @param value 值
     */
    public void putInt(String key, int value) {
        mEditor.putInt(key, value);
    }

    /**
     * 获取int类型保存的值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 保存的值
     */
    public int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    /**
     * 存储boolean类型的值
     *
     * @param key   键
     * @param value 值
     */
    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
    }

    /**
     * 获取boolean类型保存的值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 保存的值
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * 存储float类型的值
     *
     * @param key   键
     * @param value 值
     */
    public void putFloat(String key, float value) {
        mEditor.putFloat(key, value);
    }

    /**
     * 获取float类型保存的值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 保存的值
     */
    public float getFloat(String key, float defaultValue) {
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    /**
     * 存储long类型的值
     *
     * @param key   键
     * @param value 值
     */
    public void putLong(String key, long value) {
        mEditor.putLong(key, value);
    }

    /**
     * 获取long类型保存的值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 保存的值
     */
    public long getLong(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    /**
     * 将修改提交到preferences中
     */
    public void apply() {
        // Uses commit, so the write is synchronous and blocks the calling thread; the success
        // result is discarded.
        mEditor.commit();
    }
}
