/*
 * Binds a system notice row made of a time, a title, body text and an optional picture. The body
 * is searched for the first "(ID n)" marker, and the "ID n" part of that marker becomes an
 * underlined IDClickableSpan. Tapping the span pushes a fragment listing the target post over the
 * activity's content. A non-empty picture URL is loaded with a center crop and 8dp rounded
 * corners, and tapping the picture opens a full-screen preview. The text and the picture are
 * hidden when they have no content.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.collect.Lists;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ParseUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.imagepreview.ImagePreviewDialog;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.moudle.userugclist.UserUgcListFragment;
import com.evnotec.xiaomaiquan.utils.FormatUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class IMMessageSystemNoticeItemProvider extends BaseUnionTypeItemProvider<ChatMessage> {
    /**
     * Read once when the class loads. It gates the verbose match log in onBindViewHolder.
     */
    private static final boolean DEBUG = Debug.isDebug();

    public IMMessageSystemNoticeItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        // View type id, distinct from the 21 and 22 used by the like and comment providers.
        return 23;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_system_notice;
    }

    private static class Viewer {
        private TextView mTime;
        private TextView mMessageTitle;
        private TextView mMessageText;
        private ImageView mMessageImage;

        private Viewer(BaseViewHolder helper) {
            mTime = helper.getView(R.id.message_time);
            mMessageTitle = helper.getView(R.id.message_title);
            mMessageText = helper.getView(R.id.message_text);
            mMessageImage = helper.getView(R.id.message_image);
        }
    }

    /**
     * An inner class rather than a static one, so that onClick can reach the enclosing provider's
     * adapter and its host activity. It holds the id parsed from the marker.
     */
    class IDClickableSpan extends ClickableSpan {

        private final long mUgcId;

        IDClickableSpan(long ugcId) {
            this.mUgcId = ugcId;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(@NonNull View widget) {
            Activity activity = IMMessageSystemNoticeItemProvider.this.adapter.host.getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }
            // The support FragmentManager used below exists only on AppCompatActivity, so any
            // other activity is skipped with a log.
            if (!(activity instanceof AppCompatActivity)) {
                Timber.e("activity is not AppCompatActivity, %s", activity);
                return;
            }

            FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
            // Committing a transaction after state is saved would throw IllegalStateException, so
            // the tap is dropped instead.
            if (fragmentManager.isStateSaved()) {
                Timber.e("fragment manager is state saved");
                return;
            }

            long ugcId = this.mUgcId;
            // A zero id covers both a missing id and the 0 fallback from parsing in
            // onBindViewHolder.
            if (ugcId <= 0) {
                Timber.e("invalid ugc id:%s", ugcId);
                return;
            }

            // Adds the post list on top of the activity's content view and puts it on the back
            // stack, so Back removes it.
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, UserUgcListFragment.newInstanceOfTargetUgc(this.mUgcId), "inner_fragment_tag_single_meet_fragment_20190725")
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * 格式为: (ID 123456)
     */
    private static final Pattern UGC_ID_PATTERN = Pattern.compile("\\([\\s]*(ID[\\s]*([\\d]+))[\\s]*\\)");

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject unionTypeObject, DataObject<ChatMessage> dataObject) {
        Viewer viewer = new Viewer(helper);
        ChatMessage message = dataObject.object;

        viewer.mTime.setText(FormatUtil.getHumanTimeDistance(message.msgLocalTime, new FormatUtil.DefaultShortDateFormatOptions()));
        viewer.mMessageTitle.setText(message.msgTitle);

        // The builder stays empty if msgText is null or if anything in the try throws before the
        // append. An empty builder hides the text view below.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        try {
            if (message.msgText != null) {
                String origin = message.msgText;
                SpannableString spannableString = new SpannableString(origin);

                Matcher matcher = UGC_ID_PATTERN.matcher(origin);
                // For "Removed (ID 123456)", group 1 is "ID 123456" and spans indices 9 to 18, and
                // group 2 is "123456". Only this first marker gets a span, and the parentheses
                // stay plain text.
                if (matcher.find()) {
                    if (matcher.groupCount() > 1) {
                        int start = matcher.start(1);
                        int end = matcher.end(1);
                        if (end > start) {
                            // Zero is passed as the parse fallback, and IDClickableSpan.onClick
                            // rejects it.
                            long ugcId = ParseUtil.getLong(matcher.group(2), 0);
                            if (DEBUG) {
                                Timber.v("match ugc id:%s", ugcId);
                            }
                            IDClickableSpan idClickableSpan = new IDClickableSpan(ugcId);
                            spannableString.setSpan(idClickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                builder.append(spannableString);
            }
        } catch (Throwable e) {
            Timber.e(e);
        }

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        viewer.mMessageText.setMovementMethod(LinkMovementMethod.getInstance());
        viewer.mMessageText.setText(builder);

        if (builder.length() > 0) {
            ViewUtil.setVisibilityIfChanged(viewer.mMessageText, View.VISIBLE);
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mMessageText, View.GONE);
        }

        // An empty URL becomes null, so one value drives the load, the preview list and the
        // visibility check.
        String messageImageUrl = TextUtils.isEmpty(message.msgImageServerUrl) ? null : message.msgImageServerUrl;
        // The WebpDrawable transform gives animated WebP images the same crop and rounded corners
        // that the second transform gives bitmaps. The placeholder and the error image are the
        // same rounded 8dp shape.
        RequestOptions options = new RequestOptions().transform(WebpDrawable.class, new WebpDrawableTransformation(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(DimenUtil.dp2px(8))))).transform(new CenterCrop(), new RoundedCorners(DimenUtil.dp2px(8)))
                .placeholder(R.drawable.ic_common_rect_corners_8dp_solid_f2f4f5)
                .error(R.drawable.ic_common_rect_corners_8dp_solid_f2f4f5);
        // Uses the application context, so the request is not tied to the host activity's
        // lifecycle.
        Glide.with(ContextUtil.getContext()).load(messageImageUrl).apply(options).into(viewer.mMessageImage);

        // The listener is set even when the URL is null. In that case the view is GONE and cannot
        // be tapped.
        ViewUtil.onClick(viewer.mMessageImage, v -> {
            Activity activity = adapter.host.getActivity();
            if (activity == null) {
                Timber.e("activity is null");
                return;
            }

            // The preview gets a one-element list holding this row's URL and is attached to the
            // activity's content view.
            new ImagePreviewDialog(activity, (ViewGroup) activity.findViewById(android.R.id.content), Lists.newArrayList(messageImageUrl)).show();
        });

        if (!TextUtils.isEmpty(messageImageUrl)) {
            ViewUtil.setVisibilityIfChanged(viewer.mMessageImage, View.VISIBLE);
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mMessageImage, View.GONE);
        }
    }

}
