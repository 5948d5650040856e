/*
 * Binds one like-notification chat row. The avatar, name and tag follow the sender's id, the time
 * uses the default date format options, and the like count and message text are shown as given.
 * Unlike the comment row, the text is not searched for an image tag and is set whole. Tapping the
 * avatar records an analytics event and then opens the sender's profile. Tapping the name opens
 * the profile without the event.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.utils.FormatUtil;
import com.evnotec.xiaomaiquan.widget.IMImageView;
import com.evnotec.xiaomaiquan.widget.UserCacheAvatar;
import com.evnotec.xiaomaiquan.widget.UserCacheNameText;
import com.evnotec.xiaomaiquan.widget.UserCacheTagView;

/**
 * 消息类型为：赞
 * <p>
 */
public class IMMessageSystemLikeItemProvider extends BaseUnionTypeItemProvider<ChatMessage> {

    public IMMessageSystemLikeItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        // View type id, distinct from the 22 and 23 used by the comment and notice providers here.
        return 21;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_system_like;
    }

    /**
     * Child views of the like row, looked up from the holder on each bind. There is no image slot
     * because the text is never parsed for one.
     */
    private static class Viewer {
        private UserCacheAvatar mAvatar;
        private IMImageView mImage;
        private UserCacheNameText mName;
        private UserCacheTagView mUserTag;
        private TextView mMessage;
        private TextView mLikeCount;
        private TextView mTime;

        private Viewer(BaseViewHolder helper) {
            mAvatar = helper.getView(R.id.avatar);
            mImage = helper.getView(R.id.image);
            mName = helper.getView(R.id.name);
            mUserTag = helper.getView(R.id.user_tag);
            mMessage = helper.getView(R.id.message);
            mLikeCount = helper.getView(R.id.like_count);
            mTime = helper.getView(R.id.time);
        }
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject unionTypeObject, DataObject<ChatMessage> dataObject) {
        Viewer viewer = new Viewer(helper);
        final ChatMessage message = dataObject.object;

        viewer.mImage.setChatMessage(message);
        viewer.mName.setTargetUserId(message.fromUserId);
        viewer.mAvatar.setTargetUserId(message.fromUserId);
        viewer.mAvatar.setBorderColor(false);
        viewer.mUserTag.setWrap(true);
        viewer.mUserTag.setTargetUserId(message.fromUserId);

        // Uses DefaultDateFormatOptions, while the comment and notice rows pass
        // DefaultShortDateFormatOptions.
        viewer.mTime.setText(FormatUtil.getHumanTimeDistance(message.msgLocalTime, new FormatUtil.DefaultDateFormatOptions()));

        viewer.mLikeCount.setText(String.valueOf(message.msgUgcNiceNum));
        // msgText is set as it is, even when null. This method never changes the message view's
        // visibility, so it stays as the layout declares.
        viewer.mMessage.setText(message.msgText);

        // A zero or negative count is hidden with INVISIBLE, so its space stays in the layout.
        if (message.msgUgcNiceNum <= 0) {
            ViewUtil.setVisibilityIfChanged(viewer.mLikeCount, View.INVISIBLE);
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mLikeCount, View.VISIBLE);
        }

        ViewUtil.onClick(viewer.mAvatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is recorded before the activity check, so it is counted even when no
                // profile can be opened.
                MobclickAgent.onEvent(ContextUtil.getContext(), "click_like_portrait");
                // A null activity ends the tap without opening anything.
                Activity activity = adapter.host.getActivity();
                if (activity == null) {
                    return;
                }

                UserProfileActivity.start(activity, message.fromUserId);
            }
        });

        ViewUtil.onClick(viewer.mName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = adapter.host.getActivity();
                if (activity == null) {
                    return;
                }

                UserProfileActivity.start(activity, message.fromUserId);
            }
        });
    }
}
