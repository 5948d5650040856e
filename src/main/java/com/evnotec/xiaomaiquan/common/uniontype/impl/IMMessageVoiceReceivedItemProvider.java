/*
 * Binds a received voice message row by running the shared voice binding first, then showing the
 * sender's avatar without a border and making it clickable. A click records an analytics event and
 * opens the profile screen for the avatar's target user. It uses view type 12 with the
 * received-voice layout.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.app.Activity;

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

public class IMMessageVoiceReceivedItemProvider extends IMMessageVoiceItemProvider {

    public IMMessageVoiceReceivedItemProvider(UnionTypeAdapter adapter, RecyclerView host) {
        super(adapter, host);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject item, final DataObject<ChatMessage> data) {
        super.onBindViewHolder(helper, item, data);
        Viewer viewer = new Viewer(helper);
        ChatMessage chatMessage = data.object;
        viewer.mAvatar.setTargetUserId(chatMessage.fromUserId);
        viewer.mAvatar.setShowBorder(false);
        // The listener is replaced on each bind. It reads the user id from the avatar at click
        // time, so a reused holder opens the profile of the user it currently shows.
        ViewUtil.onClick(viewer.mAvatar, v -> {
            MobclickAgent.onEvent(ContextUtil.getContext(), "click_chat_portrait");
            Activity activity = adapter.host.getActivity();
            // With no host activity the profile screen cannot be started, so the click is only
            // logged.
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }

            UserProfileActivity.start(activity, viewer.mAvatar.getTargetUserId());
        });
    }

    @Override
    public int viewType() {
        return 12;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_voice_received;
    }

    private static class Viewer {

        private UserCacheAvatar mAvatar;

        private Viewer(BaseViewHolder helper) {
            mAvatar = helper.getView(R.id.avatar);
        }
    }
}
