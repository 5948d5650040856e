/*
 * Binds a match row that shows two avatars and a list of text lines. The left avatar is bound to
 * the message's recipient, and the right one, plus the info label and tag, to its sender; tapping
 * either avatar opens that user's profile. Each non-empty string in msgMsgs becomes one inflated
 * line, where every #topic loses its hash, is percent-decoded and colored, later topics get a 、
 * prefix, and the plain text around them is trimmed and decoded.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.app.Activity;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.widget.UserCacheAvatar;
import com.evnotec.xiaomaiquan.widget.UserCacheTagPrefixTextView;
import com.evnotec.xiaomaiquan.widget.UserCacheTagView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class IMMessageMatchEachOtherItemProvider extends IMMessageItemProvider {

    /**
     * Matches a # followed by one or more characters that are neither # nor whitespace, so a topic
     * ends at the next space or hash and a bare # never matches.
     */
    private final Pattern TOPIC_PATTERN = Pattern.compile("(#[^#\\s]+)");

    public IMMessageMatchEachOtherItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    //消息跟布局绑定
    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject unionDataObject, DataObject<ChatMessage> data) {
        Viewer viewer = new Viewer(holder);
        ChatMessage message = data.object;

        updateMessageTimeView(viewer.mMessageTime, holder, data);

        viewer.mAvatarLeft.setTargetUserId(message.toUserId);
        viewer.mAvatarRight.setTargetUserId(message.fromUserId);
        viewer.mBaseInfoLabel.setTargetUserId(message.fromUserId);
        viewer.mBaseInfoTag.setWrap(true, Integer.MAX_VALUE);
        viewer.mBaseInfoTag.setTargetUserId(message.fromUserId);

        // Each click reads the avatar's current target id, so a reused holder opens the user it
        // was bound to last.
        ViewUtil.onClick(viewer.mAvatarLeft, v -> {
            Activity activity = adapter.host.getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }
            UserProfileActivity.start(activity, viewer.mAvatarLeft.getTargetUserId());
        });

        ViewUtil.onClick(viewer.mAvatarRight, v -> {
            Activity activity = adapter.host.getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }
            UserProfileActivity.start(activity, viewer.mAvatarRight.getTargetUserId());
        });

        // Clears the lines from an earlier bind first; the holder may be reused, and without this
        // the lines of different messages would pile up.
        viewer.mMatchItemsContainer.removeAllViews();
        if (message.msgMsgs != null) {
            for (String msg : message.msgMsgs) {
                if (TextUtils.isEmpty(msg)) {
                    continue;
                }
                Matcher matcher = TOPIC_PATTERN.matcher(msg);
                // lastIndex is the end of the last consumed topic; isSuffix turns true after the
                // first topic, so every later topic in the same line gets the 、 separator.
                int lastIndex = 0;
                boolean isSuffix = false;
                int groupCount;
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                // Example: for "a #x #y b" the first match spans 2..4, so "a" is appended, then
                // colored "x"; the second spans 5..7 and the one-space gap appends nothing, then
                // colored "、y"; after the loop " b" trims to "b", giving "ax、yb".
                while (matcher.find()) {
                    groupCount = matcher.groupCount();
                    if (groupCount >= 1) {
                        int st = matcher.start(1);
                        int ed = matcher.end(1);
                        // Skips an empty topic and any match starting before text already
                        // consumed.
                        if (ed > st + 1 && st >= lastIndex) {
                            // Plain text before a topic is appended only when the gap is longer
                            // than one character, so a single separating character such as a space
                            // is dropped.
                            if (st > lastIndex + 1) {
                                String content = msg.substring(lastIndex, st).trim();
                                ssb.append(decode(content));
                            }

                            String topicContent = msg.substring(st + 1, ed).trim();
                            topicContent = decode(topicContent);
                            SpannableString topicSpannableString;
                            if (isSuffix) {
                                topicSpannableString = new SpannableString("、" + topicContent);
                                isSuffix = false;
                            } else {
                                topicSpannableString = new SpannableString(topicContent);
                            }

                            // The whole topic, including any 、 prefix, is drawn in opaque gray.
                            topicSpannableString.setSpan(new ForegroundColorSpan(0xFF555555), 0, topicSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.append(topicSpannableString);
                            isSuffix = true;
                            lastIndex = ed;
                        }
                    }

                }
                // Appends whatever follows the last topic, or the whole string when no topic was
                // found.
                if (lastIndex < msg.length()) {
                    String content = msg.substring(lastIndex).trim();
                    ssb.append(decode(content));
                }

                View matchItem = adapter.host.getInflater().inflate(R.layout.union_type_im_message_item_match_each_other_item, viewer.mMatchItemsContainer, false);
                TextView matchItemTextView = matchItem.findViewById(R.id.text);
                matchItemTextView.setText(ssb);
                viewer.mMatchItemsContainer.addView(matchItem);
            }
        }
    }

    /**
     * Percent-decodes text with Uri.decode; null or empty input comes back as is, and if decoding
     * throws, the error is logged and the input is returned unchanged.
     */
    private String decode(String text) {
        try {
            if (TextUtils.isEmpty(text)) {
                return text;
            }
            return Uri.decode(text);
        } catch (Throwable e) {
            Timber.e(e);
        }
        return text;
    }

    @Override
    public int viewType() {
        return 28;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_match_each_other;
    }

    private static class Viewer {
        private TextView mMessageTime;
        private UserCacheAvatar mAvatarLeft;
        private UserCacheAvatar mAvatarRight;
        private UserCacheTagPrefixTextView mBaseInfoLabel;
        private UserCacheTagView mBaseInfoTag;
        private ViewGroup mMatchItemsContainer;

        private Viewer(BaseViewHolder holder) {
            mMessageTime = holder.getView(R.id.message_time);
            mAvatarLeft = holder.getView(R.id.avatar_left);
            mAvatarRight = holder.getView(R.id.avatar_right);
            mBaseInfoLabel = holder.getView(R.id.target_base_info_label);
            mBaseInfoTag = holder.getView(R.id.target_base_info_tag);
            mMatchItemsContainer = holder.getView(R.id.match_items_container);
        }
    }
}
