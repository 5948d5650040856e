/*
 * Hosts an ImagePicker2Dialog over the activity's content view and finishes, without animation,
 * when the dialog is dismissed. The selector caps a selection at 20 images and lets it be
 * completed only with at least 3. The picked list is handed to
 * CreatPublishImageUtil.transImageData with this activity as the context.
 */
package com.evnotec.xiaomaiquan.moudle.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.common.imagepicker2.ImageData;
import com.evnotec.xiaomaiquan.common.imagepicker2.ImagePicker2Dialog;
import com.evnotec.xiaomaiquan.common.imagepicker2.ImageSelector;
import com.evnotec.xiaomaiquan.moudle.publish.util.CreatPublishImageUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;

import java.util.List;

public class PublishImageChoiceActivity extends XMLBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, PublishImageChoiceActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_publish_image_choice);
    }

    @Override
    protected void initView() {
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        ImagePicker2Dialog dialog = new ImagePicker2Dialog(this,
                ((ViewGroup) findViewById(android.R.id.content)), true);
        dialog.setDismissListener(new ImagePicker2Dialog.OnDismissListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onDismiss() {
                // Dismissal of any kind ends this screen, so the activity lives only as long as
                // the picker does.
                finish();
            }
        });

        dialog.setImageSelector(new ImageSelector.SimpleImageSelector() {

            @Override
            public boolean canSelect(@NonNull List<ImageData.ImageInfo> selectedImages, @NonNull ImageData.ImageInfo targetImage) {
                // The check runs on the images already chosen, before the target is added. With 20
                // selected, the 21st tap is refused with a toast, so the most that can be chosen
                // is 20.
                int maxSelectCount = 20;
                if (selectedImages.size() >= maxSelectCount) {
                    ToastUtils.showShortToast("最多选择" + maxSelectCount + "张照片");
                    return false;
                }
                return true;
            }

            @Override
            public boolean canFinishSelect(@NonNull List<ImageData.ImageInfo> selectedImages) {
                // With two images selected, finishing stays disabled; the third allows it.
                return selectedImages.size() >= 3;
            }
        });

        dialog.setOnImagePickListener(new ImagePicker2Dialog.OnImagePickListener() {
            @Override
            public boolean onImagePick(@NonNull List<ImageData.ImageInfo> imageInfoList) {

                CreatPublishImageUtil.transImageData(PublishImageChoiceActivity.this, imageInfoList, null);
                // transImageData receives null as its third argument, and false goes back to the
                // dialog unchanged.
                return false;
            }
        });
        dialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
