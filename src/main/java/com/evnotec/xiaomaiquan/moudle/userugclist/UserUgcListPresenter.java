/*
 * Drives the paged ugc list: it loads either one ugc detail or the user's profile pages and turns
 * each UgcInfo into a union-type list item. The mode and ids are copied from the view once, in the
 * constructor. mPageNo records the last page shown: a network init sets it to 1, each successful
 * next page adds 1, and a payload from the fragment sets it to payload.pageNo. Loading a previous
 * page is not supported.
 */
package com.evnotec.xiaomaiquan.moudle.userugclist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.idonans.dynamic.page.PagePresenter;
import com.idonans.dynamic.page.PageView;
import com.idonans.dynamic.page.UnionTypeStatusPageView;
import com.idonans.uniontype.UnionTypeItemObject;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;

import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

public class UserUgcListPresenter extends PagePresenter<UnionTypeItemObject, UnionTypeStatusPageView> {

    private final boolean mTargetUgc;
    private final long mTargetUgcId;
    private final long mTargetUserId;

    private int mPageNo;

    public UserUgcListPresenter(UserUgcListFragment.UserUgcListView view) {
        // The third base-class argument is false in single-item mode and true in list mode.
        super(view, false, !view.isTargetUgc());
        mTargetUgc = view.isTargetUgc();
        mTargetUgcId = view.getTargetUgcId();
        mTargetUserId = view.getTargetUserId();
    }

    @Nullable
    @Override
    public UserUgcListFragment.UserUgcListView getView() {
        return (UserUgcListFragment.UserUgcListView) super.getView();
    }

    @Nullable
    @Override
    protected SingleSource<Collection<UnionTypeItemObject>> createInitRequest() throws Exception {
        // The single detail is wrapped in a list so that it goes through the same create path as
        // page data. singleOrError fails the request if the source emits nothing or more than one
        // value.
        if (mTargetUgc) {
            return CommonHttpApi.getUgcInfoDetail(mTargetUgcId)
                    .map(data -> {
                        List<UgcInfo> infoList = new ArrayList<>();
                        infoList.add(data);
                        return infoList;
                    })
                    .map(this::create)
                    .singleOrError();
        } else {
            // The first page of the user's profile data is page 1, and only its ugcs are used.
            return CommonHttpApi.getUserProfilePage(mTargetUserId, 1)
                    .map(userProfileData -> create(userProfileData.ugcs))
                    .singleOrError();
        }
    }

    @Override
    protected void onInitRequestResult(@NonNull PageView<UnionTypeItemObject> view, @NonNull Collection<UnionTypeItemObject> data) {
        // The page number changes only when a result arrives, so a failed init leaves it as it
        // was.
        mPageNo = 1;
        super.onInitRequestResult(view, data);
    }

    @Nullable
    @Override
    protected SingleSource<Collection<UnionTypeItemObject>> createNextPageRequest() throws Exception{
        // Asks for the page after the last one shown; after an init, mPageNo is 1, so page 2 is
        // requested, and on success mPageNo becomes 2.
        return CommonHttpApi.getUserProfilePage(mTargetUserId, mPageNo + 1)
                .map(userProfileData -> create(userProfileData.ugcs))
                .singleOrError();
    }

    @Override
    protected void onNextPageRequestResult(@NonNull PageView<UnionTypeItemObject> view, @NonNull Collection<UnionTypeItemObject> data) {
        mPageNo += 1;
        super.onNextPageRequestResult(view, data);
    }

    @Nullable
    @Override
    protected SingleSource<Collection<UnionTypeItemObject>> createPrePageRequest() throws Exception {
        return null;
    }

    /**
     * Without usable items, this falls back to the base network init. Otherwise it shows the
     * handed-over items directly. For example, a payload with pageNo 3 and position 7 shows the
     * items, scrolls to item 7, and makes the next page request ask for page 4.
     */
    public void requestInit(@Nullable UserUgcListFragment.UnsafePayload payload) {
        UserUgcListFragment.UserUgcListView view = getView();
        if (view == null) {
            Timber.e("view is null");
            return;
        }

        if (payload == null || payload.items == null || payload.items.isEmpty()) {
            requestInit();
            return;
        }

        Collection<UnionTypeItemObject> collection = create(payload.items);
        mPageNo = payload.pageNo;

        // The initial loading state is hidden before the data is delivered, as the network init
        // path would do.
        view.hideInitLoading();
        view.onInitDataLoad(collection);
        view.scrollToPosition(payload.position);
    }

    /**
     * A null source yields an empty list, and null entries are skipped, so the output can be
     * shorter than the input.
     */
    private Collection<UnionTypeItemObject> create(Collection<UgcInfo> source) {
        List<UnionTypeItemObject> out = new ArrayList<>();
        if (source != null) {
            for (UgcInfo info : source) {
                if (info == null) {
                    continue;
                }

                out.add(create(info));
            }
        }
        return out;
    }

    private UnionTypeItemObject create(@NonNull UgcInfo data) {
        // maps the ugc type to its preview union type
        switch (data.type) {
            case 1: {
                return UnionTypeItemObject.valueOf(2, new DataObject<>(data));
            }
            case 2: {
                return UnionTypeItemObject.valueOf(3, new DataObject<>(data));
            }
            case 3: {
                return UnionTypeItemObject.valueOf(4, new DataObject<>(data));
            }
            default: {
                return UnionTypeItemObject.valueOf(5, new DataObject<>(data));
            }
        }
    }
}
