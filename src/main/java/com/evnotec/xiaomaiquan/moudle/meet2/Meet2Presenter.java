/*
 * Loads the meet feed page by page for Meet2Fragment through PagePresenter and maps each UgcInfo
 * to a union item type. An option passed to requestInit is first saved on the server, and it is
 * cleared only after that save succeeds. After each empty or failed load it keeps a retry action,
 * which the fragment replays through requestLastRetry when the network returns.
 */
package com.evnotec.xiaomaiquan.moudle.meet2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.idonans.dynamic.page.PagePresenter;
import com.idonans.dynamic.page.PageView;
import com.idonans.dynamic.page.UnionTypeStatusPageView;
import com.idonans.lang.thread.Threads;
import com.idonans.uniontype.UnionTypeItemObject;
import com.evnotec.xiaomaiquan.common.MeetUsageDialog;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;

import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Meet2Presenter extends PagePresenter<UnionTypeItemObject, UnionTypeStatusPageView> {

    @Nullable
    private LastRetryListener mLastRetryListener;
    /**
     * Pending filter option. Null means the next init request does not update the option first.
     */
    private Integer mMeetOption;
    /**
     * The last page loaded successfully. The init result sets it to 1, and each next-page result
     * moves it up by one.
     */
    private int mPageNo;

    public Meet2Presenter(Meet2Fragment.Meet2View view) {
        super(view, false, true);
    }

    @Nullable
    @Override
    public Meet2Fragment.Meet2View getView() {
        return (Meet2Fragment.Meet2View) super.getView();
    }

    /**
     * 更新筛选条件，强制刷新
     */
    public void requestInit(int option) {
        // The option is stored before the forced reload so that createInitRequest picks it up.
        mMeetOption = option;
        super.requestInit(true);
    }

    @Nullable
    @Override
    protected SingleSource<Collection<UnionTypeItemObject>> createInitRequest() throws Exception {
        if (mMeetOption != null) {
            // The option is cleared only when the update call emits. If the update fails, the
            // option stays and the next init request sends it again before fetching page 1.
            return CommonHttpApi.updateMeetOption(mMeetOption).map(v -> {
                mMeetOption = null;
                return v;
            })
                    .flatMap(v -> CommonHttpApi.getMeetUgcInfos(1))
                    .map(this::create)
                    .singleOrError();
        }
        return CommonHttpApi.getMeetUgcInfos(1)
                .map(this::create)
                .singleOrError();
    }

    @Override
    protected void onInitRequestResult(@NonNull PageView<UnionTypeItemObject> pageView, @NonNull Collection<UnionTypeItemObject> collection) {
        // Set before super so that a next-page request started by the base class already asks for
        // page 2.
        mPageNo = 1;

        super.onInitRequestResult(pageView, collection);

        // An empty first page stores a full reload as the retry. A filled page drops any retry and
        // may show the usage dialog.
        if (collection.isEmpty()) {
            setLastRetryListener(() -> requestInit(true));
        } else {
            setLastRetryListener(null);
            MeetUsageDialog.showIfNeed();
        }
    }

    @Override
    protected void onInitRequestError(@NonNull PageView<UnionTypeItemObject> pageView, @NonNull Throwable t) {
        super.onInitRequestError(pageView, t);

        setLastRetryListener(() -> requestInit(true));
    }

    @Nullable
    @Override
    protected SingleSource<Collection<UnionTypeItemObject>> createPrePageRequest() throws Exception {
        // Returning null means the feed has no previous page to load.
        return null;
    }

    @Nullable
    @Override
    protected SingleSource<Collection<UnionTypeItemObject>> createNextPageRequest() throws Exception {
        // Asks for the page after the last loaded one. For example, with mPageNo at 3 this
        // requests page 4, and mPageNo becomes 4 only when the result arrives.
        return CommonHttpApi.getMeetUgcInfos(mPageNo + 1)
                .map(this::create)
                .singleOrError();
    }

    @Override
    protected void onNextPageRequestResult(@NonNull PageView<UnionTypeItemObject> pageView, @NonNull Collection<UnionTypeItemObject> collection) {
        mPageNo++;

        super.onNextPageRequestResult(pageView, collection);

        if (collection.isEmpty()) {
            setLastRetryListener(() -> requestNextPage(true));
        } else {
            setLastRetryListener(null);
        }
    }

    @Override
    protected void onNextPageRequestError(@NonNull PageView<UnionTypeItemObject> pageView, @NonNull Throwable t) {
        super.onNextPageRequestError(pageView, t);

        // The page number did not move, so the stored retry asks for the same page again.
        setLastRetryListener(() -> requestNextPage(true));
    }


    private Collection<UnionTypeItemObject> create(Collection<UgcInfo> ugcInfos) {
        List<UnionTypeItemObject> unionTypeItemObjects = new ArrayList<>();
        // A null list gives an empty result, and null entries are skipped.
        if (ugcInfos != null) {
            for (UgcInfo ugcInfo : ugcInfos) {
                if (ugcInfo != null) {
                    UnionTypeItemObject unionTypeItemObject = create(ugcInfo);
                    unionTypeItemObjects.add(unionTypeItemObject);
                }
            }
        }
        return unionTypeItemObjects;
    }

    private UnionTypeItemObject create(@NonNull UgcInfo ugcInfo) {
        // Maps the post type to a view type: 1 to 6, 2 to 7, 3 to 8, and any other value to 9.
        switch (ugcInfo.type) {
            case 1:
                return UnionTypeItemObject.valueOf(6, new DataObject<>(ugcInfo));
            case 2:
                return UnionTypeItemObject.valueOf(7, new DataObject<>(ugcInfo));
            case 3:
                return UnionTypeItemObject.valueOf(8, new DataObject<>(ugcInfo));

            default:
                return UnionTypeItemObject.valueOf(9, new DataObject<>(ugcInfo));
        }
    }

    private interface LastRetryListener {

        void onRetry();

    }

    private void setLastRetryListener(LastRetryListener lastRetryListener) {
        // The field is written on the UI thread, which is where requestLastRetry reads it when the
        // fragment calls it.
        Threads.runOnUi(() -> mLastRetryListener = lastRetryListener);
    }

    public void requestLastRetry() {
        // Does nothing when the last load succeeded with items.
        if (mLastRetryListener != null) {
            mLastRetryListener.onRetry();
        }
    }
}
