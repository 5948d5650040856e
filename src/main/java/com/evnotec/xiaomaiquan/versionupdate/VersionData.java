/*
 * Plain data holder for version fields, grouped by the and_, ios_ and pkg_ prefixes. It has no
 * behavior of its own.
 */
package com.evnotec.xiaomaiquan.versionupdate;

public class VersionData {
    public String and_intro;
    public String and_url;
    public int updated_version;
    public String and_version;
    public String and_min_version;
    public String ios_intro;
    public String ios_version;
    public String ios_min_version;
    public String pkg_version;
    public String pkg_url;
}
