/*
 * Binds a received location row. The shared location bind runs first, then the sender's avatar is
 * set from the message's sender id, drawn without a border, and wired to open that user's profile.
 * Tapping the avatar records an analytics event and starts the profile screen on the adapter
 * host's activity.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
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

public class IMMessageLocationReceivedItemProvider extends IMMessageLocationItemProvider {

    public IMMessageLocationReceivedItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    //消息跟布局绑定
    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject unionDataObject, DataObject<ChatMessage> data) {
        // Binds the time, preview, title and address; this class only adds the avatar on top.
        super.onBindViewHolder(holder, unionDataObject, data);

        Viewer viewer = new Viewer(holder);
        ChatMessage message = data.object;

        viewer.mAvatar.setTargetUserId(message.fromUserId);
        viewer.mAvatar.setShowBorder(false);
        ViewUtil.onClick(viewer.mAvatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is sent even when the activity turns out to be null below.
                MobclickAgent.onEvent(ContextUtil.getContext(), "click_chat_portrait");
                Activity activity = adapter.host.getActivity();
                // With no activity the tap is only logged and nothing opens.
                if (activity == null) {
                    Timber.e("activity is null");
                    return;
                }
                // The user id is read from the avatar at click time, not from the message captured
                // at bind, so it matches whatever the avatar was last bound to.
                UserProfileActivity.start(activity, viewer.mAvatar.getTargetUserId());
            }
        });
    }

    @Override
    public int viewType() {
        return 20;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_location_received;
    }

    private static class Viewer {
        private UserCacheAvatar mAvatar;

        private Viewer(BaseViewHolder holder) {
            mAvatar = holder.getView(R.id.avatar);
        }
    }
}
