/*
 * Static, non-final endpoint settings for web, HTTP and TCP access, so code may change them at run
 * time.
 */
package com.evnotec.xiaomaiquan.net;

public class NetConfig {

    public static String WEB_DEV_ENV = "http://web.example";

    public static String HTTP_PROTOCAL = "https://";
    public static String HTTP_HOST = "api.example";
    public static int HTTP_PORT = 9191;
    public static String TCP_HOST = "api.example";
    public static int TCP_PORT = 9090;

}
