/*
 * Shows a background image behind the publish screen. The image comes from one of two sources: a
 * tap opens a multi-image picker, and changeBg picks a random URL from the shared ugc_bg list.
 * Both paths set imageInfo and then call Load. Load and changeBlur all send Glide results into the
 * single target field, which shows the drawable and fills in any missing size on imageInfo.
 * changeBlur switches between the plain darkened look and a blurred, darker look of the same url,
 * and the ischange flag tracks which one is showing.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.baseData.BaseDataProvider;
import com.evnotec.xiaomaiquan.common.multiimagepicker.ImageData;
import com.evnotec.xiaomaiquan.common.multiimagepicker.MultiImagePickerDialog;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.bitmap.BlurTransformation;
import com.evnotec.xiaomaiquan.utils.bitmap.ColorFilterTransformation;
import com.evnotec.xiaomaiquan.widget.FixWidthBitmapTransformation;

import java.util.List;
import java.util.Random;

public class PublishBgView extends FrameLayout{
    private ImageView bg_image;
    private String url;
    private boolean ischange;
    private ImageData.ImageInfo imageInfo;
    private OnBgPictureChangeListener onBgPictureChangeListener;

    public PublishBgView(@NonNull Context context) {
        super(context);
        initView();
    }

    public PublishBgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PublishBgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.publish_bg_view_layout,this);
        bg_image = findViewById(R.id.bg_image);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host context is cast to Activity both to build the picker and to find the
                // content root it attaches to, so this view must sit in an Activity.
                MultiImagePickerDialog picker = new MultiImagePickerDialog((Activity) getContext(),(ViewGroup)(((Activity) getContext()).findViewById(android.R.id.content)));
                picker.setOnImagePickListener(new MultiImagePickerDialog.OnImagePickListener() {
                    @Override
                    public boolean onImagePick(@NonNull ImageData.ImageInfo data) {
                        imageInfo = data;
                        // The picked ImageInfo is kept as it is, so any positive width and height
                        // from the picker survive, and onResourceReady fills in only the missing
                        // ones.
                        Load(imageInfo.path);
                        if (onBgPictureChangeListener!=null){
                            onBgPictureChangeListener.OnChange();
                        }
                        return true;
                    }
                });
                picker.show();
            }
        });
    }

    public void changeBg(){
        // The list must not be empty, since get(0) below would throw.
        List<String> bgs = BaseDataProvider.getInstance().getData().ugc_bg;
        int value = 0;
        if(bgs.size()>1){
            int randomMax=bgs.size() - 1;
            int randomMin=0;
            Random random = new Random();
            // nextInt(size) already gives a value from 0 to size-1, and the modulo by the same
            // size leaves it unchanged; for example, size 4 gives 0 to 3. With one entry, value
            // stays 0.
            int s = random.nextInt(randomMax + 1)%(randomMax-randomMin+1);
            value = value + s;
        }

        String url = bgs.get(value);
        imageInfo = new ImageData.ImageInfo();
        imageInfo.path = url;
        Load(url);
    }

    @SuppressLint("CheckResult")
    private void Load(String url){
        this.url = url;
        // Each new image starts unblurred, so the next changeBlur call applies the blur.
        ischange = false;
        Glide.with(getContext()).load(url)
                .optionalTransform(new MultiTransformation<Bitmap>(new FixWidthBitmapTransformation(), new ColorFilterTransformation(Color.parseColor("#66000000"))))
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(new MultiTransformation<Bitmap>(new FixWidthBitmapTransformation(), new ColorFilterTransformation(Color.parseColor("#66000000")))))
                .into(target);

    }

    /**
     * A single shared target means each new Glide load into it takes the place of the previous
     * request for this view.
     */
    CustomViewTarget<View, Drawable> target = new CustomViewTarget<View, Drawable>(this) {
        @Override
        protected void onResourceCleared(@Nullable Drawable placeholder) {
            bg_image.setImageResource(R.mipmap.bg_placeholder);
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

            try {
                // Sizes are taken from the drawable only when not already positive, so sizes
                // supplied by the picker take priority.
                if (imageInfo.width<=0)
                    imageInfo.width = resource.getIntrinsicWidth();
                if (imageInfo.height<=0)
                    imageInfo.height = resource.getIntrinsicHeight();
                // Animated results, such as WebP drawables, start playing here before they are
                // shown.
                if (resource instanceof Animatable)
                    ((Animatable) resource).start();
                bg_image.setImageDrawable(resource);
            } catch (Exception e) {
                KQLog.e("PublishBgView",e.toString());
            }

        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {

        }
    } ;

    /**
     * A side still at 0, for example because no load has finished yet, is reported as 200.
     */
    public ImageData.ImageInfo getImage(){
        if (imageInfo.width==0 )
            imageInfo.width = 200;
        if (imageInfo.height==0 )
            imageInfo.height=200;
        return imageInfo;
    }

    public void changeBlur(){
        if (TextUtils.isEmpty(url)){
            return;
        }
        //高斯模糊
        if(ischange){
                Glide.with(getContext()).load(url)
                    .optionalTransform(new MultiTransformation<Bitmap>(new FixWidthBitmapTransformation(), new ColorFilterTransformation(Color.parseColor("#66000000"))))
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(new MultiTransformation<Bitmap>(new FixWidthBitmapTransformation(), new ColorFilterTransformation(Color.parseColor("#66000000")))))

                    .into(target);
        }else {
            Glide.with(getContext()).load(url)
                    .optionalTransform(new MultiTransformation<Bitmap>(new FixWidthBitmapTransformation(), new BlurTransformation(25, 5), new ColorFilterTransformation(Color.parseColor("#99000000"))))
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(new MultiTransformation<Bitmap>(new FixWidthBitmapTransformation(),new BlurTransformation(25, 5),new ColorFilterTransformation(Color.parseColor("#99000000")))))
                    .into(target);
        }
        ischange = !ischange;
    }

    public void setOnBgPictureChangeListener(OnBgPictureChangeListener onBgPictureChangeListener) {
        this.onBgPictureChangeListener = onBgPictureChangeListener;
    }

    public interface OnBgPictureChangeListener{
        void OnChange();
    }
}
