/*
 * Binds a text preview row: it shows the message text, asks for window insets to be applied to the
 * text view once it is attached to a window, and forwards clicks on the text as item clicks to the
 * adapter's listener.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;

public class IMMessagePreviewTextItemProvider extends IMMessageItemProvider {

    public IMMessagePreviewTextItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    //消息跟布局绑定
    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject unionDataObject, DataObject<ChatMessage> data) {
        Viewer viewer = new Viewer(holder);
        ChatMessage message = data.object;
        // A null message fails fast before the text is set.
        Preconditions.checkNotNull(message);

        viewer.mMessageText.setText(message.msgText);
        // When the view is already attached the request is made at once; otherwise it waits for
        // attachment.
        if (viewer.mMessageText.isAttachedToWindow()) {
            ViewCompat.requestApplyInsets(viewer.mMessageText);
        } else {
            // The listener removes itself on attach or on detach, so it fires at most once; a
            // rebind while the view is still detached adds another one-shot listener.
            viewer.mMessageText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    ViewCompat.requestApplyInsets(viewer.mMessageText);
                    viewer.mMessageText.removeOnAttachStateChangeListener(this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    viewer.mMessageText.removeOnAttachStateChangeListener(this);
                }
            });
        }
        // The click reports the text view itself and the holder's position from getClickPosition;
        // with no listener set the click does nothing.
        ViewUtil.onClick(viewer.mMessageText, v -> {
            if (adapter.getOnItemClickListener() != null) {
                adapter.getOnItemClickListener().onItemClick(adapter, viewer.mMessageText, adapter.getClickPosition(holder));
            }
        });
    }

    @Override
    public int viewType() {
        return 15;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_preview_item_text;
    }

    private static class Viewer {
        private TextView mMessageText;

        private Viewer(BaseViewHolder holder) {
            mMessageText = holder.getView(R.id.message_text);
        }
    }
}
