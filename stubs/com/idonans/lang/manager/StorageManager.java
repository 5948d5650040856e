// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.idonans.lang.Singleton;
import com.idonans.lang.util.ContextUtil;

/**
 * Persistent string key/value pairs, one SharedPreferences file per namespace.
 */
public class StorageManager {

    private static final Singleton<StorageManager> INSTANCE = new Singleton<StorageManager>() {
        @Override
        protected StorageManager create() {
            return new StorageManager();
        }
    };

    public static StorageManager getInstance() {
        return INSTANCE.get();
    }

    private StorageManager() {
    }

    private SharedPreferences prefs(String namespace) {
        return ContextUtil.getContext().getSharedPreferences("idonans_storage_" + namespace, Context.MODE_PRIVATE);
    }

    @Nullable
    public String get(String namespace, String key) {
        return prefs(namespace).getString(key, null);
    }

    /**
     * A null value removes the key. The write is finished when this returns.
     */
    public void set(String namespace, String key, @Nullable String value) {
        SharedPreferences.Editor editor = prefs(namespace).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

}
