/*
 * Shared base for static heart messages. It checks that a message is present, fills the time label
 * and registers a long press on the image; subclasses call it first and then add their own views.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;

/**
 * 静态小心心的基布局
 */
public abstract class IMMessageHeartStaticItemProvider extends IMMessageItemProvider {
    public IMMessageHeartStaticItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject unionTypeDataObject, DataObject<ChatMessage> dataObject) {
        final Viewer viewer = new Viewer(helper);
        // Throws NullPointerException when bound without a message, before any view is touched.
        Preconditions.checkNotNull(dataObject.object);

        updateMessageTimeView(viewer.mMessageTime, helper, dataObject);
        // Only the long press is registered. Unlike the animated base, there is no tap handling or
        // animation here.
        helper.addOnLongClickListener(R.id.image);
    }

    private static class Viewer {
        private TextView mMessageTime;

        private Viewer(BaseViewHolder helper) {
            mMessageTime = helper.getView(R.id.message_time);
        }
    }
}
