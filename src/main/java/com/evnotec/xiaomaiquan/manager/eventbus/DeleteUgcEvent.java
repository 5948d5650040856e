package com.evnotec.xiaomaiquan.manager.eventbus;

import com.evnotec.xiaomaiquan.moudle.meet.UGCData;

public class DeleteUgcEvent {
    public UGCData ugcdata;
}
