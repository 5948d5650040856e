package com.evnotec.xiaomaiquan.manager.eventbus;

public class RemoveBlackLstEvent {
    public long userId;
}
