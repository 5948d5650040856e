/*
 * Shows a text post with a background image and background music so it can be checked before
 * publishing. The image is loaded with Glide and fitted to width, for both static and animated
 * WebP images. The text is shown through a length filter. Music plays through the shared
 * SingleMusicPlayer singleton: it plays again on resume, pauses on pause and is released on
 * destroy. Publishing stores the data in PublishFetchManager, posts a PublishEvent with
 * startPublish set through EventBus, then calls PublishEntryAcyivity.finishPublish. The activity
 * registers with PublishFinic in initData and removes itself in onDestroy.
 */
package com.evnotec.xiaomaiquan.moudle.publish.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.common.StringLengthInputFilter;
import com.evnotec.xiaomaiquan.moudle.publish.PublishEntryAcyivity;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PublishWordsBeean;
import com.evnotec.xiaomaiquan.moudle.publish.event.PublishEvent;
import com.evnotec.xiaomaiquan.moudle.publish.music.SingleMusicPlayer;
import com.evnotec.xiaomaiquan.moudle.publish.util.PublishFetchManager;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.finic.PublishFinic;
import com.evnotec.xiaomaiquan.widget.FixWidthBitmapTransformation;

import org.greenrobot.eventbus.EventBus;

public class EditorWordsActivity extends XMLBaseActivity {
    private View record_title_view, publish_bt;
    private ImageView mBackgroundImage;
    private View aliyun_back;

    private TextView contentView;
    private PublishWordsBeean wordsBeean;

    /**
     * The bean travels as a Serializable extra under "data", and initData reads it back with the
     * same key, so the two keys must stay equal.
     */
    public static void start(Context context,PublishWordsBeean wordsBeean){
        Intent intent=new Intent(context,EditorWordsActivity.class);
        intent.putExtra("data",wordsBeean);
        context.startActivity(intent);
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_editor_words);
    }

    @Override
    protected void initView() {
        record_title_view =getView(R.id.record_title_view);
        publish_bt=getView(R.id.publish_bt);
        mBackgroundImage=(ImageView) getView(R.id.bg_image);
        aliyun_back=getView(R.id.aliyun_back);
        contentView=(TextView) getView(R.id.contentView);
    }

    @Override
    protected void initData(Bundle bundle) {
        StatusBarUtil.setMargin(getContext(),record_title_view);
        PublishFinic.add(this);
        wordsBeean= (PublishWordsBeean) getIntent().getSerializableExtra("data");
        // A missing extra leaves the bean null, so nothing is shown and onResume skips playback.
        if (wordsBeean==null){
            return;
        }
        showDataView();
    }

    private void showDataView() {
        // The second optionalTransform applies the same width fitting to WebpDrawable results, so
        // animated WebP backgrounds get the same width fitting as static bitmaps.
        Glide.with(getContext())
                .load(wordsBeean.localImageData.url)
                .optionalTransform(new FixWidthBitmapTransformation())
                .optionalTransform(WebpDrawable.class,new WebpDrawableTransformation(new FixWidthBitmapTransformation()))
                .into(mBackgroundImage);
        // The filter is installed before setText because TextView runs its filters on set text, so
        // the stored content is also held to the 120 limit.
        contentView.setFilters(new InputFilter[]{new StringLengthInputFilter(120,true)});
        contentView.setText(wordsBeean.content);
        SingleMusicPlayer.getInstance().playMusic(wordsBeean.localBgMusicData.url);
    }

    @Override
    protected void initLinstener() {
        publish_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {//防止重复快速点击
                    return;
                }
                // The words source is stored before the event is posted, so the data is already in
                // place when subscribers handle startPublish.
                PublishFetchManager.getInstance().addWordsSource(wordsBeean.localBgMusicData,wordsBeean.content,wordsBeean.localImageData);
                PublishEvent event=new PublishEvent();
                event.startPublish=true;
                EventBus.getDefault().post(event);
                PublishEntryAcyivity.finishPublish(getContext());
            }
        });
        aliyun_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches PublishFinic.add in initData; releasing the singleton player stops music for any
        // screen that shares it.
        PublishFinic.remove(this);
        SingleMusicPlayer.getInstance().releasePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wordsBeean!=null){
            // This calls playMusic rather than resume. On first launch it runs right after
            // showDataView has already called playMusic with the same url.
            SingleMusicPlayer.getInstance().playMusic(wordsBeean.localBgMusicData.url);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause needs no bean check because it does not use the url.
        SingleMusicPlayer.getInstance().pause();
    }
}
