/*
 * Names the two shooting modes. Each mode carries an integer code, 1 for chat and 0 for publish,
 * which getType returns.
 */
package com.evnotec.xiaomaiquan.moudle.publish.record;

/**
 * 拍摄模式
 */
public enum ShotModle {

    CHAT(1),
    //发布
    PUBLISH(0);

    private int type;

    ShotModle(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
