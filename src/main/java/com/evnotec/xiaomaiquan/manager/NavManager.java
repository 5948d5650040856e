/*
 * Remembers whether two one-time guides have been shown, using values stored under
 * StorageManager's "______setting" group. Each need method parses its stored value as an int, with
 * 0 as the fallback passed to ParseUtil.getInt, and returns true while that value is below a fixed
 * threshold. Each set method writes one value that is above both thresholds, so after it runs the
 * matching need method returns false. Raising a threshold above that written value would make the
 * guide show again.
 */
package com.evnotec.xiaomaiquan.manager;

import com.idonans.lang.Singleton;
import com.idonans.lang.manager.StorageManager;
import com.idonans.lang.util.ParseUtil;

public class NavManager {

    private static final String NEED_SHOW_NAV = "need_show_nav_20190727";
    private static final String NEED_SHOW_MEET_USAGE = "need_show_meet_usage_20191016";

    public static NavManager getInstance() {
        return sInstance.get();
    }

    private static final Singleton<NavManager> sInstance = new Singleton<NavManager>() {
        @Override
        protected NavManager create() {
            return new NavManager();
        }
    };

    private NavManager() {
    }

    public boolean needShowNav() {
        String v = StorageManager.getInstance().get("______setting", NEED_SHOW_NAV);
        int showVersion = ParseUtil.getInt(v, 0);
        int minVersion = 20190828;
        return showVersion < minVersion;
    }

    public void setNavShown() {
        StorageManager.getInstance().set("______setting", NEED_SHOW_NAV, String.valueOf(20200312));
    }

    public boolean needShowMeetUsage() {
        String v = StorageManager.getInstance().get("______setting", NEED_SHOW_MEET_USAGE);
        int showVersion = ParseUtil.getInt(v, 0);

        int minVersion = 20191012;
        return showVersion < minVersion;
    }

    public void setMeetUsageShown() {
        StorageManager.getInstance().set("______setting", NEED_SHOW_MEET_USAGE, String.valueOf(20200312));
    }

}
