/*
 * Presenter for ReportDialog, held weakly through WeakAbortSignal: it loads feedback categories
 * and submits feedback with optional picture attachments. Both requests run on the io scheduler,
 * deliver on the main thread and are stored in the same DisposableHolder, which setAbort clears.
 * Every callback first re-reads the view and does nothing once it is gone or aborted. After a
 * failed submit, attachments whose url is a network url are cached under their local path, so a
 * retry sends that url instead of the path.
 */
package com.evnotec.xiaomaiquan.common.report;

import android.webkit.URLUtil;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.idonans.lang.DisposableHolder;
import com.idonans.lang.WeakAbortSignal;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.api.ApiAttach;
import com.evnotec.xiaomaiquan.common.entity.format.Category;
import com.evnotec.xiaomaiquan.common.imagepicker.ImageData;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.utils.TipUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ReportPresenter extends WeakAbortSignal {

    /**
     * One holder is shared by the submit and category requests; a new request is stored in the
     * same slot as the last one.
     */
    private DisposableHolder mDefaultRequestHolder = new DisposableHolder();
    // 缓存本地 path 对应的服务器上的 url (最近 100 条)，重复提交时复用
    private final LruCache<String, String> mImageServerUrlCache = new LruCache<>(100);

    public ReportPresenter(ReportDialog reportDialog) {
        super(reportDialog);
    }

    @Nullable
    public ReportDialog getView() {
        // Returns null after setAbort, which is how every callback below knows to stop.
        if (isAbort()) {
            return null;
        }

        return (ReportDialog) getObject();
    }

    // 提交反馈
    public void requestSubmit(final Category category, final String content, final List<ImageData.ImageInfo> images
            , final int objType, final long objId) {
        ReportDialog view = getView();
        if (view == null) {
            Timber.e("view is null");
            return;
        }

        view.showLoading();

        // Created outside the callable so the error callback can read back the exact "pictures"
        // list that was sent.
        final Map<String, Object> requestData = new HashMap<>();
        mDefaultRequestHolder.set(Single.fromCallable(() -> {
            if (SessionManager.getInstance().isLogin()) {
                requestData.put("uid", SessionManager.getInstance().getSessionUserId());
            }
            if (category != null) {
                requestData.put("category_id", category.categoryId);
            }
            requestData.put("type", 3);
            // A null content throws here inside fromCallable, so it reaches the error callback
            // instead of crashing the caller.
            requestData.put("content", content.trim());
            if (images != null && !images.isEmpty()) {
                final List<ApiAttach> attachList = new ArrayList<>();
                for (ImageData.ImageInfo imageInfo : images) {
                    ApiAttach attach = new ApiAttach();
                    // A hit only exists after an earlier failed submit cached a network url for
                    // this local path.
                    String cacheServerUrl = mImageServerUrlCache.get(imageInfo.path);
                    if (cacheServerUrl != null) {
                        attach.url = cacheServerUrl;
                    } else {
                        // 未找到缓存的服务器地址时使用本地 path
                        attach.url = imageInfo.path;
                    }
                    attach.width = imageInfo.width;
                    attach.height = imageInfo.height;
                    attach.type = 1;
                    attachList.add(attach);
                }
                requestData.put("pictures", attachList);
            }
            requestData.put("obj_type", objType);
            requestData.put("obj_id", objId);

            // The mapped value is ignored; the same requestData map is sent.
            return requestData;
        }).flatMap(r -> CommonHttpApi.submitFeedback(requestData).firstOrError())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    ReportDialog innerView = getView();
                    if (innerView == null) {
                        Timber.e("view is null");
                        return;
                    }

                    // Only success hides the dialog; on failure it stays open so the user can
                    // retry.
                    innerView.hideLoading();
                    innerView.hide();
                    TipUtil.showSuccessText("提交成功");
                }, ex -> {
                    Timber.e(ex);

                    ReportDialog innerView = getView();
                    if (innerView == null) {
                        Timber.e("view is null");
                        return;
                    }

                    // The cache is updated only while the view still exists, because the null
                    // check above returns first. It records whatever network urls the attachment
                    // objects hold at this point.
                    updateImageServerUrlCache(images, requestData.get("pictures"));

                    innerView.hideLoading();
                    TipUtil.showNetworkOrServerError(ex, "提交失败，请稍后再试");
                }));
    }

    // 将请求数据中已是网络地址的图片 url 按本地 path 写入缓存
    private void updateImageServerUrlCache(@Nullable List<ImageData.ImageInfo> images, @Nullable Object rawObject) {
        try {
            if (images == null) {
                return;
            }
            if (!(rawObject instanceof Collection)) {
                return;
            }

            // Attachments are paired with images by position, so sizes must match. E.g. with 3
            // images and 3 attachments, where the one at index 1 has an https url, that url is
            // cached under images.get(1).path. Entries that are not ApiAttach or not network urls
            // still advance the index.
            if (!images.isEmpty() && images.size() == ((Collection<?>) rawObject).size()) {
                int index = 0;
                for (Object object : (Collection<?>) rawObject) {
                    if (object instanceof ApiAttach) {
                        ApiAttach attach = (ApiAttach) object;
                        if (URLUtil.isNetworkUrl(attach.url)) {
                            mImageServerUrlCache.put(images.get(index).path, attach.url);
                        }
                    }
                    index++;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 请求所有分类
    public void requestAllCategories() {
        ReportDialog view = getView();
        if (view == null) {
            Timber.e("view is null");
            return;
        }

        mDefaultRequestHolder.set(CommonHttpApi.getFeedbackCategories(3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categories -> {
                    ReportDialog innerView = getView();
                    if (innerView == null) {
                        Timber.e("view is null");
                        return;
                    }

                    // 加载分类成功
                    innerView.inflateCategories(categories);
                }, ex -> {
                    // Failure only logs and shows a tip; the dialog is left as it was.
                    Timber.e(ex);
                    TipUtil.showNetworkOrServerError(ex, "加载分类失败，请稍后再试");
                }));
    }

    @Override
    public void setAbort() {
        // Marking abort first makes getView return null for any callback that is still in flight,
        // then the stored request is cleared.
        super.setAbort();
        mDefaultRequestHolder.clear();
    }
}
