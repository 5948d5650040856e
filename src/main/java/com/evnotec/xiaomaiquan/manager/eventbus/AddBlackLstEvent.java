package com.evnotec.xiaomaiquan.manager.eventbus;

import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;

public class AddBlackLstEvent {
    public UserInfo userInfo;
}
