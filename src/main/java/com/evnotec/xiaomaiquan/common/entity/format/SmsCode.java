/*
 * Wraps the purpose type of an SMS verification code, copied as-is from the API object; the
 * constants give the known type values.
 */
package com.evnotec.xiaomaiquan.common.entity.format;

import com.evnotec.xiaomaiquan.common.entity.api.ApiSmsCode;

public class SmsCode {

    public static final int LOGIN_TYPE = 4;           //登录
    public static final int REGIST_TYPE = 1;            //注册
    public static final int CHANGE_PHONE_TYPE = 3;      //修改手机号
    public static final int OTHER_TYPE = 5;              //未知


    public int type;

    public static SmsCode valueOf(ApiSmsCode apiSmsCode) {
        SmsCode smsCode = new SmsCode();
        smsCode.type = apiSmsCode.type;

        return smsCode;
    }
}
