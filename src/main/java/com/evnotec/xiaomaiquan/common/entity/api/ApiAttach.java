/*
 * Holds one media attachment from the API as public fields, with no behaviour.
 */
package com.evnotec.xiaomaiquan.common.entity.api;

public class ApiAttach {
    public int type;
    public String url;
    public String url_water;
    public int width;
    public int height;
    public String gif;
    public long duration;
    public String thumb;
}
