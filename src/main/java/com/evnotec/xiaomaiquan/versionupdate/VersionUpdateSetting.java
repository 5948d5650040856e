/*
 * Records the version the user chose to ignore, in a preference file "update_setting" under the
 * key "ignore_version", through one shared instance built with the application.
 */
package com.evnotec.xiaomaiquan.versionupdate;

import android.text.TextUtils;

import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.base.XSharePreference;

/**
 * 版本更新的一些设置的记录
 */

public class VersionUpdateSetting {
    private static final VersionUpdateSetting sInstance = new VersionUpdateSetting();
    private static final String UPDATE_SETTING = "update_setting";
    public static final String IGNORE_VERSION = "ignore_version";
    private XSharePreference mSharePreference;

    private VersionUpdateSetting() {
        mSharePreference = new XSharePreference(KQApplication.getApp(), UPDATE_SETTING);
    }

    public static VersionUpdateSetting getInstance() {
        return sInstance;
    }

    /**
     * 忽略过的版本，有可能为null
     */
    public String getIgnoreVersion() {
        return mSharePreference.getString(IGNORE_VERSION);
    }

    /**
     * 忽略此版本，下次不再提醒
     */
    public void putIgnoreVersion(String versionName) {
        // Empty or null names are not stored, so a blank version is never marked ignored; a new
        // name replaces the previous one.
        if (!TextUtils.isEmpty(versionName)) {
            mSharePreference.putString(IGNORE_VERSION, versionName);
            mSharePreference.apply();
        }

    }
}
