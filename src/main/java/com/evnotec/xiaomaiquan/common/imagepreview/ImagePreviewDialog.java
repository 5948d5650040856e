/*
 * Builds, in the constructor, a dimmed and cancelable ViewDialog over parentView whose content is
 * a horizontal RecyclerView with one item per url, in the given order. Everything is wired before
 * show() runs, so show() only displays the already filled pager.
 */
package com.evnotec.xiaomaiquan.common.imagepreview;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.idonans.backstack.dialog.ViewDialog;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.Host;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over image urls, one zoomable image a page (CommonImagePreviewItemProvider:
 * long press saves); a tap or back closes it. Uses the chat media preview's layout.
 */
public class ImagePreviewDialog {

    private final ViewDialog mViewDialog;

    public ImagePreviewDialog(Activity activity, ViewGroup parentView, List<String> urls) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_im_image_or_video_preview)
                .setParentView(parentView)
                .dimBackground(true)
                .setCancelable(true)
                .create();

        RecyclerView recyclerView = mViewDialog.getContentView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The snap helper settles each fling or drag on a single page, so one image at a time
        // fills the view.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        UnionTypeAdapter adapter = new UnionTypeAdapter(Host.Factory.create(activity), recyclerView);
        List<UnionTypeDataObject> items = new ArrayList<>();
        for (String url : urls) {
            // All pages share one item type and wrap only the url; an empty url list gives an
            // empty pager.
            items.add(new UnionTypeDataObject(45, new DataObject<>(url)));
        }
        adapter.setNewData(items);
        // Attached after setNewData and shared by every page, whatever its position.
        adapter.setOnItemClickListener((a, view, position) -> mViewDialog.hide(false));
        recyclerView.setAdapter(adapter);
    }

    public void show() {
        mViewDialog.show();
    }
}
