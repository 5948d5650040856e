/*
 * Shared base for text chat rows. It binds the time through updateMessageTimeView, sets the
 * message text and wires gestures on the text view. A double tap is passed to the adapter's
 * item-child click listener as a click on the text view at this row's position. Long presses go to
 * the adapter's item-child long-click callback. Subclasses supply viewType and layout, and their
 * layouts must contain message_time and message_text.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;

public abstract class IMMessageTextItemProvider extends IMMessageItemProvider {

    public IMMessageTextItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    private static class Viewer {
        private TextView mMessageTime;
        private TextView mMessageText;

        private Viewer(BaseViewHolder helper) {
            mMessageTime = helper.getView(R.id.message_time);
            mMessageText = helper.getView(R.id.message_text);
        }
    }

    @Override
    protected void onBindViewHolder(final BaseViewHolder helper, UnionTypeDataObject unionTypeObject, DataObject<ChatMessage> dataObject) {
        final Viewer viewer = new Viewer(helper);
        final ChatMessage message = dataObject.object;
        // Fails fast on a row with no message object, before any view is filled.
        Preconditions.checkNotNull(message);

        updateMessageTimeView(viewer.mMessageTime, helper, dataObject);

        viewer.mMessageText.setText(message.msgText);

        // A new detector and touch listener are created on every bind and replace the ones left on
        // a recycled view.
        GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(viewer.mMessageText.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When no listener is registered, the double tap is still consumed because the
                // method returns true.
                if (IMMessageTextItemProvider.this.adapter.getOnItemChildClickListener() != null) {
                    IMMessageTextItemProvider.this.adapter.getOnItemChildClickListener().onItemChildClick(IMMessageTextItemProvider.this.adapter, viewer.mMessageText, IMMessageTextItemProvider.this.adapter.getClickPosition(helper));
                }
                return true;
            }
        });

        viewer.mMessageText.setOnTouchListener((view, motionEvent) -> gestureDetectorCompat.onTouchEvent(motionEvent));

        // Registers the text view with the holder so that long presses reach the adapter's
        // item-child long-click listener.
        helper.addOnLongClickListener(R.id.message_text);
    }

}
