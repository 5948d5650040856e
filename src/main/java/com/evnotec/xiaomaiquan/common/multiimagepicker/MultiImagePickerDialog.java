/*
 * Shows a dimmed dialog with a "suggest" tab and a "local" tab, each holding a three-column image
 * grid, and hands the tapped image to a caller-supplied listener. The constructor builds the
 * dialog, binds the grid views and starts an image loader. The loader reports back through
 * onLoadFinish, which wraps the result and, on the UI thread, pushes both lists into the two
 * adapters. A tap is checked by the selector stored with that data and, if it can be selected,
 * goes through finishPick, whose listener decides whether the dialog closes. hide() also closes
 * the loader.
 */
package com.evnotec.xiaomaiquan.common.multiimagepicker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.backstack.ViewBackLayer;
import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.Host;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.utils.FileUtils;
import com.evnotec.xiaomaiquan.utils.StringUtils;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.widget.GridItemDecoration;

import timber.log.Timber;

public class MultiImagePickerDialog implements ImageData.ImageLoaderCallback, ViewBackLayer.OnBackPressedListener {

    private static final boolean DEBUG = Debug.isDebugWidget();

    private final Activity mActivity;
    private final LayoutInflater mInflater;

    /**
     * The order matters: GridView binds to the dialog's content view, so the dialog must exist
     * first. The loader is started last, after both adapters it will feed exist.
     */
    public MultiImagePickerDialog(final Activity activity, ViewGroup parentView) {
        mActivity = activity;
        mInflater = activity.getLayoutInflater();

        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_multi_image_picker_dialog)
                .defaultAnimation()
                .setOnBackPressedListener(this)
                .setParentView(parentView)
                .dimBackground(true)
                .create();

        mGridView = new GridView();

        // Field initializers run before this body, so mInnerMultiImageSelector is already set when
        // it is handed to the loader.
        mImageLoader = new ImageData.ImageLoader(this, mInnerMultiImageSelector);
        mImageLoader.start();
    }

    /**
     * Combines the optional outer selector with the default rules. The outer selector is asked
     * first and can only veto. For example, if outer canSelect returns false, false is returned
     * and the default checks, with their tips, never run.
     */
    private final MultiImageSelector mInnerMultiImageSelector = new MultiImageSelector.SimpleMultiImageSelector() {
        @Override
        public boolean accept(@NonNull ImageData.ImageInfo imageInfo) {
            if (mOutMultiImageSelector != null && !mOutMultiImageSelector.accept(imageInfo)) {
                return false;
            }
            return super.accept(imageInfo);
        }

        @Override
        public boolean canSelect(@NonNull ImageData.ImageInfo imageInfo) {
            if (mOutMultiImageSelector != null && !mOutMultiImageSelector.canSelect(imageInfo)) {
                return false;
            }
            return super.canSelect(imageInfo);
        }
    };

    private ImageData.ImageLoader mImageLoader;

    @Nullable
    private UnionTypeImageData mUnionTypeImageData;

    @Nullable
    private MultiImageSelector mOutMultiImageSelector;

    /**
     * The inner selector reads this field on every call, so setting it after construction affects
     * only the checks made after that point.
     */
    public MultiImagePickerDialog setImageSelector(@Nullable MultiImageSelector multiImageSelector) {
        mOutMultiImageSelector = multiImageSelector;
        return this;
    }

    /**
     * Replaces the full contents of both grids with the lists prebuilt in the wrapper. If no load
     * has finished yet, it logs and does nothing.
     */
    private void notifyImageDataChanged() {
        if (mUnionTypeImageData == null) {
            Timber.e("notifyImageDataChanged mUnionTypeImageData is null");
            return;
        }

        mGridView.mSuggestDataAdapter.setNewData(mUnionTypeImageData.suggestUnionTypeGridItems);
        mGridView.mLocalDataAdapter.setNewData(mUnionTypeImageData.localUnionTypeGridItems);
    }

    private ViewDialog mViewDialog;
    private GridView mGridView;

    public void show() {
        mViewDialog.show();
    }

    /**
     * Closes the loader as well as the dialog. show() does not restart the loader.
     */
    public void hide() {
        mViewDialog.hide(false);
        mImageLoader.close();
    }

    /**
     * 九宫格照片展示
     */
    class GridView {

        @BindView(R.id.grid_top_bar_close)
        View mGridTopBarClose;

        @BindView(R.id.grid_top_bar_title)
        TextView mGridTopBarTitle;

        @BindView(R.id.tab_suggest)
        View mTabSuggest;

        @BindView(R.id.tab_suggest_text)
        TextView mTabSuggestText;

        @BindView(R.id.tab_suggest_indicator)
        View mTabSuggestIndicator;

        @BindView(R.id.tab_local)
        View mTabLocal;

        @BindView(R.id.tab_local_text)
        TextView mTabLocalText;

        @BindView(R.id.tab_local_indicator)
        View mTabLocalIndicator;

        @BindView(R.id.suggest_grid_recycler_view)
        RecyclerView mSuggestRecyclerView;

        /**
         * Adapter for the suggest grid, filled by notifyImageDataChanged.
         */
        private UnionTypeAdapter mSuggestDataAdapter;

        @BindView(R.id.local_grid_recycler_view)
        RecyclerView mLocalRecyclerView;
        private UnionTypeAdapter mLocalDataAdapter;

        /**
         * Needs mViewDialog already built, because all the bound views come from its content view.
         */
        private GridView() {
            ButterKnife.bind(GridView.this, mViewDialog.getContentView());

            // Three columns with a 2dp gap between cells. The local grid uses the same setup.
            mSuggestRecyclerView.setLayoutManager(new GridLayoutManager(mSuggestRecyclerView.getContext(), 3));
            mSuggestRecyclerView.setHasFixedSize(true);
            mSuggestRecyclerView.addItemDecoration(new GridItemDecoration(3, DimenUtil.dp2px(2.0f), false));
            mSuggestDataAdapter = new UnionTypeAdapter(Host.Factory.create(mActivity), mSuggestRecyclerView);
            // A tap goes through only if the item wraps an ImageInfo and carries its ImageData as
            // the first extra object, as UnionTypeImageData stores it. Any other item is ignored
            // without a message.
            mSuggestDataAdapter.setOnItemClickListener((adapter, view, position) -> {
                UnionTypeDataObject dataObject = mSuggestDataAdapter.getItem(position);
                if (dataObject == null) {
                    Timber.e("dataObject is null");
                    return;
                }

                if (dataObject.dataObject == null || !(dataObject.dataObject.object instanceof ImageData.ImageInfo)) {
                    return;
                }

                ImageData.ImageInfo imageInfo = (ImageData.ImageInfo) dataObject.dataObject.object;
                Object obj = dataObject.dataObject.getExtObjectObject1(null);
                if (!(obj instanceof ImageData)) {
                    return;
                }

                ImageData imageData = (ImageData) obj;
                // Asks the selector held by that ImageData, which is the inner selector given to
                // the loader. A rejection may show a tip from the default rules, and the dialog
                // stays open.
                if (imageData.multiImageSelector.canSelect(imageInfo)) {
                    finishPick(imageInfo);
                }
            });
            mSuggestRecyclerView.setAdapter(mSuggestDataAdapter);

            // Tapping either tab switches which list is visible. Both grids stay loaded.
            ViewUtil.onClick(mTabSuggest, v -> setTabSelected(mTabSuggest));

            ViewUtil.onClick(mTabLocal, v -> setTabSelected(mTabLocal));

            mLocalRecyclerView.setLayoutManager(new GridLayoutManager(mLocalRecyclerView.getContext(), 3));
            mLocalRecyclerView.setHasFixedSize(true);
            mLocalRecyclerView.addItemDecoration(new GridItemDecoration(3, DimenUtil.dp2px(2.0f), false));
            mLocalDataAdapter = new UnionTypeAdapter(Host.Factory.create(mActivity), mLocalRecyclerView);
            mLocalDataAdapter.setOnItemClickListener((adapter, view, position) -> {
                UnionTypeDataObject dataObject = mLocalDataAdapter.getItem(position);
                if (dataObject == null) {
                    Timber.e("dataObject is null");
                    return;
                }

                if (dataObject.dataObject == null || !(dataObject.dataObject.object instanceof ImageData.ImageInfo)) {
                    return;
                }

                ImageData.ImageInfo imageInfo = (ImageData.ImageInfo) dataObject.dataObject.object;
                Object obj = dataObject.dataObject.getExtObjectObject1(null);
                if (!(obj instanceof ImageData)) {
                    return;
                }

                ImageData imageData = (ImageData) obj;
                if (imageData.multiImageSelector.canSelect(imageInfo)) {
                    finishPick(imageInfo);
                }
            });
            mLocalRecyclerView.setAdapter(mLocalDataAdapter);

            // onBackPressed always returns false here, so the close button always ends in hide().
            ViewUtil.onClick(mGridTopBarClose, v -> {
                if (onBackPressed()) {
                    return;
                }
                hide();
            });

            // The local tab is shown first.
            setTabSelected(mTabLocal);
        }

        private boolean isLocalTabSelected() {
            return mTabLocal.isSelected();
        }

        /**
         * Any view other than mTabLocal selects the suggest tab. Indicators go INVISIBLE so the
         * tab row keeps its space, while the hidden list goes GONE.
         */
        private void setTabSelected(View view) {
            if (mTabLocal == view) {
                mTabLocal.setSelected(true);
                mTabLocalText.setSelected(true);
                ViewUtil.setVisibilityIfChanged(mTabLocalIndicator, View.VISIBLE);
                ViewUtil.setVisibilityIfChanged(mLocalRecyclerView, View.VISIBLE);

                mTabSuggest.setSelected(false);
                mTabSuggestText.setSelected(false);
                ViewUtil.setVisibilityIfChanged(mTabSuggestIndicator, View.INVISIBLE);
                ViewUtil.setVisibilityIfChanged(mSuggestRecyclerView, View.GONE);
            } else {
                mTabLocal.setSelected(false);
                mTabLocalText.setSelected(false);
                ViewUtil.setVisibilityIfChanged(mTabLocalIndicator, View.INVISIBLE);
                ViewUtil.setVisibilityIfChanged(mLocalRecyclerView, View.GONE);

                mTabSuggest.setSelected(true);
                mTabSuggestText.setSelected(true);
                ViewUtil.setVisibilityIfChanged(mTabSuggestIndicator, View.VISIBLE);
                ViewUtil.setVisibilityIfChanged(mSuggestRecyclerView, View.VISIBLE);
            }
        }

    }

    /**
     * The wrapper is built on whichever thread calls this. Only the assignment and the adapter
     * update are posted to the UI thread, so the adapters are changed only there.
     */
    @Override
    public void onLoadFinish(@NonNull ImageData imageData) {
        if (DEBUG) {
            Timber.v("onLoadFinish suggest:%s, local:%s, all:%s"
                    , imageData.suggestImageInfos.size()
                    , imageData.localImageInfos.size()
                    , imageData.allImageInfosMap.size());
        }

        final UnionTypeImageData unionTypeImageData = new UnionTypeImageData(imageData);
        Threads.runOnUi(() -> {
            mUnionTypeImageData = unionTypeImageData;
            notifyImageDataChanged();
        });
    }

    /**
     * Returning false means the back press is not consumed here.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 选择完成
     */
    public void finishPick(ImageData.ImageInfo imageInfo) {
        // Without a listener the pick is dropped, and the dialog stays open.
        if (imageInfo == null) {
            return;
        }

        if (mOnImagePickListener != null) {
            // HTTP URLs skip the file check. A local path whose file is gone shows a toast and
            // stops, so the listener never receives a missing file.
            if (!StringUtils.isHttpUrl(imageInfo.path) && !FileUtils.checkFileExist(imageInfo.path)) {
                ToastUtils.showShortToast("资源不存在，请刷新");
                return;
            }

            // Closes the dialog only when the listener returns true. On false the dialog stays
            // open for another pick.
            if (mOnImagePickListener.onImagePick(imageInfo)) {
                hide();
            }
        }
    }

    private OnImagePickListener mOnImagePickListener;

    public MultiImagePickerDialog setOnImagePickListener(OnImagePickListener listener) {
        mOnImagePickListener = listener;
        return this;
    }

    public interface OnImagePickListener {
        /**
         * 返回 true 表示收起选择列表
         */
        boolean onImagePick(@NonNull ImageData.ImageInfo imageInfo);
    }

}
