/*
 * Carries exactly one ApiUgcInfo as its only field, without behaviour.
 */
package com.evnotec.xiaomaiquan.common.entity.api;

/**
 * 协议字段包装类，parsed.data.ugc_data
 */
public class ApiUgcInfoWrapper {
    public ApiUgcInfo ugc_data;
}
