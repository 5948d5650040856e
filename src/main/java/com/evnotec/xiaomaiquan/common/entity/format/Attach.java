/*
 * Converts media attachment records between the API object, the older UGCAttach object and this
 * client form. Both incoming paths turn a duration in seconds into milliseconds, and toUGCAttach
 * turns it back, so a round trip drops any sub-second part. urlWater is filled only from the API
 * object.
 */
package com.evnotec.xiaomaiquan.common.entity.format;

import com.evnotec.xiaomaiquan.common.entity.api.ApiAttach;
import com.evnotec.xiaomaiquan.moudle.meet.UGCAttach;

public class Attach {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_BACKGROUND_IMAGE = 4;
    public static final int TYPE_BACKGROUND_MUSIC = 5;

    /**
     * Marker with no members; nothing here checks that type holds one of the TYPE_ constants, and
     * neither valueOf sets type, so it stays 0.
     */
    @interface TypeDefine {
    }

    public @TypeDefine
    int type;
    public String url;
    public int width;
    public int height;
    public String thumb;
    public long duration;// ms
    public String gif;
    public String urlWater;

    public static Attach valueOf(ApiAttach apiAttach) {
        Attach format = new Attach();
        format.url = apiAttach.url;
        format.width = apiAttach.width;
        format.height = apiAttach.height;
        format.thumb = apiAttach.thumb;
        // Seconds to milliseconds: 15 becomes 15000.
        format.duration = apiAttach.duration * 1000;
        format.gif = apiAttach.gif;
        format.urlWater = apiAttach.url_water;

        return format;
    }

    @Deprecated
    public static Attach valueOf(UGCAttach ugcAttach) {
        Attach format = new Attach();
        format.url = ugcAttach.url;
        format.width = ugcAttach.width;
        format.height = ugcAttach.height;
        format.thumb = ugcAttach.thumb;
        format.duration = ugcAttach.duration * 1000;
        format.gif = ugcAttach.gif;

        return format;
    }

    @Deprecated
    public UGCAttach toUGCAttach() {
        UGCAttach ugcAttach = new UGCAttach();
        ugcAttach.url = url;
        ugcAttach.width = width;
        ugcAttach.height = height;
        ugcAttach.thumb = thumb;
        // Integer division truncates: 15999 ms becomes 15.
        ugcAttach.duration = duration / 1000;
        ugcAttach.gif = gif;
        return ugcAttach;
    }
}
