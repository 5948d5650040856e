/*
 * Received-message version of the text row. The base class binds the time, text and gestures
 * first. This class then points the avatar at the message's sender and shows it without a border.
 * Tapping the avatar records an analytics event and opens that user's profile when the host has an
 * activity.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.widget.UserCacheAvatar;

import timber.log.Timber;

public class IMMessageTextReceivedItemProvider extends IMMessageTextItemProvider {

    public IMMessageTextReceivedItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        return 8;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_text_received;
    }

    /**
     * Only the avatar is looked up here, because the parent's Viewer is private and already
     * handles the time and text.
     */
    private static class Viewer {
        private UserCacheAvatar mAvatar;

        private Viewer(BaseViewHolder helper) {
            mAvatar = helper.getView(R.id.avatar);
        }
    }

    @Override
    protected void onBindViewHolder(final BaseViewHolder helper, UnionTypeDataObject unionTypeObject, DataObject<ChatMessage> dataObject) {
        // Called first so that the shared text, time and gesture binding is in place before the
        // avatar is set.
        super.onBindViewHolder(helper, unionTypeObject, dataObject);

        final Viewer viewer = new Viewer(helper);

        final ChatMessage message = dataObject.object;
        Preconditions.checkNotNull(message);

        viewer.mAvatar.setTargetUserId(message.fromUserId);
        viewer.mAvatar.setShowBorder(false);
        ViewUtil.onClick(viewer.mAvatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the activity check, so it also counts taps that open nothing.
                MobclickAgent.onEvent(ContextUtil.getContext(), "click_chat_portrait");

                Activity activity = adapter.host.getActivity();
                if (activity == null) {
                    Timber.e("activity is null");
                    return;
                }
                // Reads the id back from the avatar, which was set to message.fromUserId earlier
                // in this bind.
                UserProfileActivity.start(activity, viewer.mAvatar.getTargetUserId());
            }
        });
    }
}
