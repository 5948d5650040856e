/*
 * Builds links to hosted intro pages by joining the web base address from NetConfig, a fixed page
 * path and a class_id value. Each getter differs only in the id it appends, from 1 to 4.
 */
package com.evnotec.xiaomaiquan.utils;

import com.evnotec.xiaomaiquan.net.NetConfig;

public class AgreementNetUtils {
    /**
     * Callers append the id digit straight after this text, so it has to keep ending in
     * "class_id=".
     */
    private static final String apiadress = "/kq-backend/static/intro.html?class_id=";

    /**
     * 关于app
     */
    public static String getAboutApp() {
        return NetConfig.WEB_DEV_ENV + apiadress + "1";
    }

    /**
     * 使用协议
     */
    public static String getUseAgreement() {
        return NetConfig.WEB_DEV_ENV + apiadress + "2";
    }
    public static String getSecretAgreement() {
        return NetConfig.WEB_DEV_ENV + apiadress + "3";
    }
    public static String getServiceAgreement() {
        return NetConfig.WEB_DEV_ENV + apiadress + "4";
    }
}
