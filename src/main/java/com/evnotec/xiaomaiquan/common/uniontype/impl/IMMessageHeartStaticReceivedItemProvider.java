/*
 * Received static heart: runs the shared static binding, then shows the sender's avatar. Tapping
 * the avatar logs an analytics event and opens that user's profile.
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

/**
 * 静态小心心（收到的，即对方发过来给我们的）
 */
public class IMMessageHeartStaticReceivedItemProvider extends IMMessageHeartStaticItemProvider {
    public IMMessageHeartStaticReceivedItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject unionTypeDataObject, DataObject<ChatMessage> dataObject) {
        // The parent bind runs first, so the time label and image long press are set before the
        // avatar.
        super.onBindViewHolder(helper, unionTypeDataObject, dataObject);
        final Viewer viewer = new Viewer(helper);
        final ChatMessage chatMessage = dataObject.object;

        viewer.mAvatar.setTargetUserId(chatMessage.fromUserId);
        viewer.mAvatar.setShowBorder(false);
        // The profile id is read from the avatar when it is tapped. That is the fromUserId set
        // just above on the latest bind.
        ViewUtil.onClick(viewer.mAvatar, v -> {
            // The event is logged before the activity check, so it is counted even when no profile
            // opens.
            MobclickAgent.onEvent(ContextUtil.getContext(), "click_chat_portrait");
            // With no host activity the tap only logs an error.
            final Activity activity = adapter.host.getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }
            UserProfileActivity.start(activity, viewer.mAvatar.getTargetUserId());
        });
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_heart_static_received;
    }

    @Override
    public int viewType() {
        // View type 25 differs from 26 and 27, which are used for the animated hearts.
        return 25;
    }

    private static class Viewer {
        private UserCacheAvatar mAvatar;

        private Viewer(BaseViewHolder helper) {
            mAvatar = helper.getView(R.id.avatar);
        }
    }

}
