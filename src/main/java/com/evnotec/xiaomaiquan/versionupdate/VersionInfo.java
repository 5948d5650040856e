/*
 * Wrapper that holds one VersionData in its version_info field.
 */
package com.evnotec.xiaomaiquan.versionupdate;

public class VersionInfo {
    public VersionData version_info;
}
