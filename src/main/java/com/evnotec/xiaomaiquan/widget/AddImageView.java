/*
 * Shows picked images in a horizontal list ending in an add cell and keeps them in infos, where a
 * trailing null stands for that cell. Tapping an image opens a preview, tapping the add cell opens
 * a picker limited to the remaining slots, and deleting restores the add cell; at nine images the
 * add cell is removed. getImageData returns the images without the placeholder. The view's context
 * must be an Activity, since the click handlers cast it.
 */
package com.evnotec.xiaomaiquan.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.imagepicker.ImageData;
import com.evnotec.xiaomaiquan.common.imagepicker.ImagePickerDialog;
import com.evnotec.xiaomaiquan.common.imagepicker.ImageSelector;
import com.evnotec.xiaomaiquan.common.imagepreview.ImagePreviewDialog;
import com.evnotec.xiaomaiquan.moudle.setting.feedback.AddImageViewAdapter;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddImageView extends FrameLayout {
    private RecyclerView mRecyclerView;
    /**
     * Adapter data; the null entry, when present, sits last and is drawn as the add button.
     */
    private ArrayList<ImageData.ImageInfo> infos = new ArrayList<>();
    private int mixSelect =1;

    public AddImageView(@NonNull Context context) {
        super(context);
        initView();
    }

    public AddImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AddImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private int maxSelect =9;

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.add_image_view_layout,this);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
        // Adds a 10dp left gap before every item but the first, so space appears only between
        // items.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition != 0){
                    outRect.left = DensityUtils.dp2px(10);
                }
            }
        });
        AddImageViewAdapter adapter =new AddImageViewAdapter();
        mRecyclerView.setAdapter(adapter);
        // The list starts with just the add cell.
        infos.add(null);
        adapter.syncDatas(infos);
        adapter.setOnImageOrAddClickListener(new AddImageViewAdapter.OnImageOrAddClickListener() {
            @Override
            public void onImageClick(ImageData.ImageInfo imageInfo) {
                List<String> urls = new ArrayList<>();
                urls.add(imageInfo.path);
                ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog((Activity) getContext(), ((Activity) getContext()).findViewById(android.R.id.content), urls);
                imagePreviewDialog.show();
            }

            @Override
            public void onAdddClick() {
                Activity activity = (Activity) getContext();
                // Remaining slots: size counts the add cell, so 10 - size equals 9 minus the
                // images held; with 3 images size is 4 and up to 6 more can be picked.
                maxSelect =10-infos.size();
                ImagePickerDialog imagePickerDialog = new ImagePickerDialog(activity,activity.findViewById(android.R.id.content));
                imagePickerDialog.setImageSelector(new ImageSelector.SimpleImageSelector(){
                    @Override
                    public boolean canSelect(@NonNull List<ImageData.ImageInfo> selected, @NonNull ImageData.ImageInfo imageInfo) {
                        if (selected.size()>= maxSelect){
                            ToastUtils.showShortToast("最多选择9张图片");
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public boolean canFinishSelect(@NonNull List<ImageData.ImageInfo> selected) {
                        if (selected.size()>0){
                            return true;
                        }
                        return false;
                    }

                });
                imagePickerDialog.setOnImagePickListener(new ImagePickerDialog.OnImagePickListener() {
                    @Override
                    public boolean onImagePick(@NonNull List<ImageData.ImageInfo> imageInfos) {
                        // New images go in before the trailing add cell so it stays at the end.
                        infos.addAll(infos.size()-1,imageInfos);
                        // 已选满9张时去掉末尾的添加号
                        if (infos.size()>9){
                            // A size above 9 means nine images plus the add cell, e.g. 6 held plus
                            // 3 picked gives 10 entries, so the last entry, the add cell, is
                            // dropped.
                            infos.remove(infos.size()-1);
                        }
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                });
                imagePickerDialog.show();
            }

            @Override
            public void onDeleteClick(ImageData.ImageInfo imageInfo) {
                infos.remove(imageInfo);
                //如果最后一张图片不是+号（添加号），就添加一个
                if (infos.get(infos.size()-1)!=null){
                    // After deleting from a full list the last entry is an image, so the add cell
                    // is appended again; if the cell is still there nothing is added.
                    infos.add(null);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Copies the list and removes the first null, which is the add cell when present; the view's
     * own list is left unchanged.
     */
    public ArrayList<ImageData.ImageInfo> getImageData(){
        ArrayList<ImageData.ImageInfo> arrayList = new ArrayList<>();
        arrayList.addAll(infos);
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i)==null){
                arrayList.remove(arrayList.get(i));
                break;
            }
        }
        return arrayList;
    }
}
