package com.evnotec.xiaomaiquan.bean;

public class RDataPackInfo {

    /**
     * needForceUpdate : false
     * and_version : 1.4.1
     * and_intro : RDataPack
     */

    public boolean needForceUpdate;
    public String and_version;//app版本号，比如1.6.0
    public String data_pack_url;
    public String android_url;
    public String and_intro;
    public String data_pack_ver;//数据包版本号，20190410
    public String h5_version; //h5版本号
    public String app_name;//App名称：小麦圈
    public String and_min_version;//app最小支持版本
}
