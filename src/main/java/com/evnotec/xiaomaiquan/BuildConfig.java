package com.evnotec.xiaomaiquan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOCAL_DEBUG = false;
  public static final boolean LOCAL_DEBUG_HTTP_BODY = false;
  public static final boolean LOCAL_DEBUG_WIDGET = false;
  public static final String APPLICATION_ID = "com.evnotec.xiaomaiquan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20200312;
  public static final String VERSION_NAME = "2.9.2";
  public static final String versionDateTime = "03-12 10:21";
}
