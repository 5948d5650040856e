/*
 * Holds one page of results of element type T, with the overall total and a flag saying whether
 * more pages follow. Its string form prints the size of data, or "null", instead of the items.
 */
package com.evnotec.xiaomaiquan.im.core.db.entity;

import androidx.annotation.NonNull;

import java.util.List;

public class Page<T> {
    /**
     * 总条数
     */
    public long total;
    /**
     * 是否还有
     */
    public boolean hasMore;
    /**
     * 信息详情
     */
    public List<T> data;

    public String toShortString(){
        return "<total:" + total +
                ", hasMore:" + hasMore +
                ", data size:" + (data == null ? "null" : data.size()) +
                ">";
    }

    @NonNull
    @Override
    public String toString() {
        return toShortString();
    }
}
