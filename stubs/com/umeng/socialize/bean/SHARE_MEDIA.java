// Plain stand-in for the Umeng share/sign-in SDK (an outside service that can't be had here).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    SINA,
    WEIXIN
}
