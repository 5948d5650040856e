/*
 * Wraps one page of query results, mapping each database Page entry through a caller-supplied
 * function into a list of chat-level objects. The total and hasMore flags are copied unchanged,
 * while entries can be dropped during mapping.
 */
package com.evnotec.xiaomaiquan.im.entity;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;

import com.google.common.collect.Lists;
import com.evnotec.xiaomaiquan.im.core.db.entity.Page;

import java.util.ArrayList;
import java.util.List;

public class ChatPage<T>
{
    public long total;
    public boolean hasMore;
    public List<T> data;

    /**
     * Null page data becomes an empty list. Null source entries and null mapped results are
     * skipped, so data.size() can be smaller than the source list while total stays the same. For
     * example, three entries where one is null and func maps another to null give data of size 1.
     */
    public static <A, B> ChatPage<B> valueOf(Page<A> page, Function<A, B> func)
    {
        ChatPage<B> chatPage = new ChatPage<>();
        chatPage.total = page.total;
        chatPage.hasMore = page.hasMore;
        if (page.data == null) {
            chatPage.data = Lists.newArrayList();
        } else {
            chatPage.data = new ArrayList<>(page.data.size());
            for (A originData : page.data) {
                if (originData != null) {
                    B targetData = func.apply(originData);
                    if (targetData != null) {
                        chatPage.data.add(targetData);
                    }
                }
            }
        }
        return chatPage;
    }

    public String toShortString()
    {
        // Prints "null" for data only when the object was built directly rather than through
        // valueOf, since valueOf always sets a list.
        return "<total:" + total + ", hasMore:" + hasMore + ", data size:" + (data == null ? "null" : data.size()) + ">";
    }

    @NonNull
    @Override
    public String toString()
    {
        return toShortString();
    }
}
