/*
 * Runnable base carrying an extra object, fixed at construction and read via getExtra.
 */
package com.evnotec.xiaomaiquan.moudle.publish.util;

public abstract class PublishRunable implements Runnable {
    private Object extra;

    public Object getExtra() {
        return extra;
    }

    public PublishRunable(Object extra) {
        this.extra = extra;
    }

}
