/*
 * Shows one image URL in a zoomable PhotoView inside a recycler list and lets a long press save
 * that image to the device. onBindViewHolder loads the URL with Glide, passes single taps on to
 * the adapter's item click listener, and sends long presses to showBottomDialog. That dialog asks
 * for the storage permissions through RxPermissions and then queues the URL on one download helper
 * shared by every instance. The helper's static listener registers the saved file with the media
 * store and shows a tip for success or failure.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.Manifest;
import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.chrisbanes.photoview.PhotoView;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.NetUtil;
import com.idonans.lang.util.SystemUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.FileDownloadHelper;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleBottomSheetDialog;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.utils.TipUtil;

import java.io.File;

import timber.log.Timber;

public class CommonImagePreviewItemProvider extends BaseUnionTypeItemProvider<String> {

    public CommonImagePreviewItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject unionTypeDataObject, DataObject<String> dataObject) {
        final Viewer viewer = new Viewer(helper);
        final String imageUrl = dataObject.object;
        // The same CenterInside transform is registered twice: once for ordinary bitmaps and once,
        // wrapped, for animated WebP drawables. Both kinds then fit inside the view without
        // cropping.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new CenterInside())
                .transform(WebpDrawable.class, new WebpDrawableTransformation(new CenterInside()));

        // Glide is given the application context, so the request is not bound to the host
        // activity's lifecycle.
        Glide.with(ContextUtil.getContext()).load(imageUrl).apply(requestOptions).into(viewer.mImage);
        // Taps arrive through PhotoView's view-tap callback. The position is read from the holder
        // when the tap happens, not captured at bind time.
        viewer.mImage.setOnViewTapListener((view, x, y) -> {
            if (adapter.getOnItemClickListener() != null) {
                adapter.getOnItemClickListener().onItemClick(adapter, view, adapter.getClickPosition(helper));
            }
        });
        // Returning true consumes the long press.
        viewer.mImage.setOnLongClickListener(v -> {
            showBottomDialog(imageUrl);
            return true;
        });
    }

    /**
     * One static helper and one listener serve every instance of this provider, so downloads
     * started from any list report through the same callback.
     */
    private static final FileDownloadHelper fileDownloadHelper = new FileDownloadHelper();

    static {
        // On success the file is added to the media store; if that fails it is only logged and the
        // success tip still shows. On failure, a missing network shows the network-error tip
        // instead of the generic failure tip.
        fileDownloadHelper.setOnFileDownloadListener(new FileDownloadHelper.OnSampleFileDownloadListener(true, new FileDownloadHelper.OnFileDownloadListener() {
            @Override
            public void onDownloadSuccess(String url, String filePath, String md5) {
                boolean addToMediaStore = SystemUtil.addToMediaStore(new File(filePath));
                if (!addToMediaStore) {
                    Timber.e("fail to add to media store %s", filePath);
                }
                TipUtil.showSuccessText("保存成功");
            }

            @Override
            public void onDownloadFail(String url, String filePath, Throwable throwable) {

                if (!NetUtil.hasActiveNetwork()) {
                    TipUtil.showNetworkError();
                    return;
                }
                TipUtil.show("保存失败");

            }
        }));
    }

    private void showBottomDialog(String imageUrl) {
        // With no host activity there is nothing to show the dialog on or to request permissions
        // from, so the method logs and returns.
        final Activity activity = adapter.host.getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }

        // The dialog is attached to the activity's content view and is given a single action.
        // Index 0 is therefore the save action, and any other index is only logged.
        final SimpleBottomSheetDialog dialog = new SimpleBottomSheetDialog(activity, (ViewGroup) activity.findViewById(android.R.id.content), "保存");
        dialog.setOnActionClickListener((position, actionText, actionView) -> {
            if (position == 0) {
                dialog.hide();
                // The cast throws if the host activity is not a FragmentActivity.
                RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);
                rxPermissions.request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ).subscribe(granted -> {
                    // The download is queued only when both storage permissions are granted. A
                    // denial shows a tip and queues nothing.
                    if (!granted) {
                        TipUtil.show("缺少存储权限");
                        return;
                    }
                    fileDownloadHelper.enqueueFileDownload(null, imageUrl);
                });
                return;
            }

            Timber.e("unknown position:%s, actionText:%s", position, actionText);
        });
        dialog.show();
    }

    @Override
    public int layout() {
        return R.layout.union_type_common_image_preview_item;
    }

    @Override
    public int viewType() {
        // View type 45 differs from the other providers here, which use 1, 25, 26 and 27.
        return 45;
    }

    private static class Viewer {
        private PhotoView mImage;

        private Viewer(BaseViewHolder helper) {
            // The view is looked up by R.id.image in the layout returned by layout().
            mImage = helper.getView(R.id.image);
        }
    }

}
