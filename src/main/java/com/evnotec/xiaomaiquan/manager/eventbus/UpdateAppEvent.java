package com.evnotec.xiaomaiquan.manager.eventbus;

import com.evnotec.xiaomaiquan.bean.RDataPackInfo;

/**
 * 强制更新事件
 */
public class UpdateAppEvent {
    public RDataPackInfo forceUpdateData; // 强制更新的数据对象
}
