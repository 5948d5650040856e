/*
 * Binds a received image message row. The shared image binding runs first, then the sender's
 * avatar is set up. The avatar is targeted at the message's sender id and drawn without a border.
 * Tapping it records an analytics event and opens that user's profile page, provided the adapter's
 * host still has an activity.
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

public class IMMessageImageReceivedItemProvider extends IMMessageImageItemProvider {

    public IMMessageImageReceivedItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject item, DataObject<ChatMessage> data) {
        // The shared image, time and click binding must run before the avatar is added.
        super.onBindViewHolder(helper, item, data);

        Viewer viewer = new Viewer(helper);

        ChatMessage chatMessage = data.object;
        // The avatar is targeted at the message's sender, fromUserId.
        viewer.mAvatar.setTargetUserId(chatMessage.fromUserId);
        viewer.mAvatar.setShowBorder(false);

        // The listener is attached on every bind, so a recycled row always gets a handler for its
        // current avatar.
        ViewUtil.onClick(viewer.mAvatar, v -> {
            MobclickAgent.onEvent(ContextUtil.getContext(),"click_chat_portrait");
            // The host can lack an activity, for example after detaching. In that case the tap
            // only logs an error and does nothing else.
            Activity activity = adapter.host.getActivity();
            if (null == activity) {
                Timber.e("activity is null");
                return;
            }

            // The user id is read from the avatar at click time rather than captured. A later
            // rebind of the holder therefore opens the sender it currently shows.
            UserProfileActivity.start(activity,viewer.mAvatar.getTargetUserId());

        });
    }

    @Override
    public int viewType() {
        return 10;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_image_received;
    }

    private static class Viewer {

        private UserCacheAvatar mAvatar;

        private Viewer(BaseViewHolder viewHolder) {
            mAvatar = viewHolder.getView(R.id.avatar);
        }

    }
}
