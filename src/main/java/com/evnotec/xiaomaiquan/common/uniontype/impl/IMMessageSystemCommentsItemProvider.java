/*
 * Binds one comment-notification chat row. The sender's avatar, name and tag views are pointed at
 * the sender's user id, and the time and like count are filled in. The message text is split into
 * visible text and an optional trailing image tag: the tag is removed from the text and its
 * content is loaded as an image, and each part is hidden when empty. Tapping the avatar or the
 * name opens the sender's profile when the host still has an activity.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.chad.library.adapter.base.BaseViewHolder;
import com.idonans.lang.util.ViewUtil;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息类型为：评论（点赞)
 * <p>
 */
public class IMMessageSystemCommentsItemProvider extends BaseUnionTypeItemProvider<ChatMessage> {

    public IMMessageSystemCommentsItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        // View type id for this row, distinct from the 21 and 23 returned by the like and notice
        // providers here.
        return 22;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_system_comments;
    }

    /**
     * Holds the row's child views, looked up again from the given holder on every bind.
     */
    private static class Viewer {
        private UserCacheAvatar mAvatar;
        private IMImageView mImage;
        private UserCacheNameText mName;
        private UserCacheTagView mUserTag;
        private TextView mMessage;
        private ImageView mMessageImage;
        private TextView mLikeCount;
        private TextView mTime;

        private Viewer(BaseViewHolder helper) {
            mAvatar = helper.getView(R.id.avatar);
            mImage = helper.getView(R.id.image);
            mName = helper.getView(R.id.name);
            mUserTag = helper.getView(R.id.user_tag);
            mMessage = helper.getView(R.id.message);
            mMessageImage = helper.getView(R.id.message_image);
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

        viewer.mTime.setText(FormatUtil.getHumanTimeDistance(message.msgLocalTime, new FormatUtil.DefaultShortDateFormatOptions()));

        viewer.mLikeCount.setText(String.valueOf(message.msgUgcNiceNum));

        // Both stay null unless set below. A null messageUpdated hides the text view and a null
        // messageImageUrl hides the image view.
        String messageUpdated = null;
        String messageImageUrl = null;
        if (message.msgText != null) {
            Matcher matcher = MESSAGE_TAIL_IMAGE_REG.matcher(message.msgText);
            // For the text "abc[xmq:u]" the match starts at index 3, so the shown text becomes
            // "abc" and the image URL becomes "u". When the tag starts at index 0 nothing comes
            // before it, and the text stays null and is hidden.
            if (matcher.find()) {
                int matchStart = matcher.start();
                if (matchStart > 0) {
                    messageUpdated = message.msgText.substring(0, matchStart);
                }
                // The pattern has a single group, which holds everything between "xmq:" and the
                // closing bracket at the end.
                if (matcher.groupCount() > 0) {
                    messageImageUrl = matcher.group(1);
                }
            } else {
                // With no tag at the end, the whole text is shown and no image URL is set.
                messageUpdated = message.msgText;
            }
        }
        viewer.mMessage.setText(messageUpdated);

        if (TextUtils.isEmpty(messageUpdated)) {
            ViewUtil.setVisibilityIfChanged(viewer.mMessage, View.GONE);
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mMessage, View.VISIBLE);
        }

        // The load runs even for a null URL, so the request on this recycled image view is
        // replaced instead of keeping an earlier row's picture.
        Glide.with(viewer.mMessageImage.getContext())
                .load(messageImageUrl)
                .optionalTransform(new CenterInside())
                .into(viewer.mMessageImage);
        if (TextUtils.isEmpty(messageImageUrl)) {
            ViewUtil.setVisibilityIfChanged(viewer.mMessageImage, View.GONE);
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mMessageImage, View.VISIBLE);
        }

        // A zero or negative count uses INVISIBLE rather than GONE, so the count keeps its space
        // and the row layout does not shift.
        if (message.msgUgcNiceNum <= 0) {
            ViewUtil.setVisibilityIfChanged(viewer.mLikeCount, View.INVISIBLE);
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mLikeCount, View.VISIBLE);
        }

        // The host's activity can be null, for example when it is detached, and the tap then does
        // nothing.
        ViewUtil.onClick(viewer.mAvatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = adapter.host.getActivity();
                if (activity == null) {
                    return;
                }

                UserProfileActivity.start(activity, message.fromUserId);
            }
        });

        // A name tap opens the same profile as an avatar tap.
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

    /**
     * 消息末尾的图片标记: [xmq:图片地址]
     */
    private static final Pattern MESSAGE_TAIL_IMAGE_REG = Pattern.compile("\\[xmq:(.+)\\]$");
}
