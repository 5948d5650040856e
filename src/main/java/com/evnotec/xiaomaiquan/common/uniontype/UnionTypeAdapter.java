/*
 * Backs a RecyclerView whose rows can each use a different layout, driven by a list of
 * UnionTypeDataObject items. The constructor stores the host and RecyclerView and then runs
 * library setup, which calls registerItemProvider to build one provider per row kind; each
 * provider is handed this adapter and the RecyclerView. For each item, getViewType returns its
 * unionType code, and the library uses that code to pick which registered provider creates and
 * binds the row. getClickPosition and removeNear let providers turn a holder into a data index and
 * remove an item that may have shifted by one place.
 */
package com.evnotec.xiaomaiquan.common.uniontype;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.evnotec.xiaomaiquan.common.player.RealLifecycleRecyclerViewMediaPlayersManager;
import com.evnotec.xiaomaiquan.common.uniontype.impl.CommonImagePreviewItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMConversationItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageHeartDynamicReceivedItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageHeartDynamicSendItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageHeartStaticReceivedItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageHeartStaticSendItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageImageReceivedItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageImageSendItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageLocalInMyBlackListItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageLocalInOtherBlackListItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageLocationReceivedItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageLocationSendItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageMatchEachOtherItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessagePreviewImageItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessagePreviewTextItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessagePreviewVideoItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageSystemCommentsItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageSystemLikeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageSystemNoticeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageTextReceivedItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageTextSendItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageVideoStaticReceivedItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageVideoStaticSendItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageVoiceReceivedItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.IMMessageVoiceSendItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.ImagePickerBucketItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.ImagePickerGridItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.ImagePickerPagerItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.LikeMeGridEmptyItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.LikeMeGridUserItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.LocationPickerSimpleLocationItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.LocationPickerSimpleLocationSearchItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.MediaPickerBucketItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.MediaPickerGridItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.MediaPickerPagerItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.MediaPickerPagerVideoItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.MultiImagePickerGridItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.UnknownItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.UserProfileEditItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.UserProfileSquareHeaderItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.UserProfileTagTabsItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.UserProfileUgcHeaderMineItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.UserProfileUgcHeaderOtherItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.UserProfileUgcListMineItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.UserProfileUgcListOtherItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.impl.VideoPickerGridItemProvider;

/**
 * Items are UnionTypeDataObject wrappers; the wrapper's integer code, not its payload class,
 * decides which provider renders the row.
 */
public class UnionTypeAdapter extends MultipleItemRvAdapter<UnionTypeDataObject, BaseViewHolder> {

    /**
     * Handed out to providers through the adapter reference they receive; its type is not examined
     * here.
     */
    public final Host host;
    public final RecyclerView recyclerView;
    /**
     * Not set by the constructor, so it stays null until setMediaPlayersManager is called;
     * providers that read it through the adapter must cope with that.
     */
    public RealLifecycleRecyclerViewMediaPlayersManager mediaPlayersManager;

    /**
     * Fields are assigned before finishInitialize because that call leads into
     * registerItemProvider, which passes recyclerView to every provider; reversing the order would
     * hand each provider a null RecyclerView.
     */
    public UnionTypeAdapter(Host host, RecyclerView recyclerView) {
        // No initial data list is given here; rows are supplied to the adapter later.
        super(null);
        this.host = host;
        this.recyclerView = recyclerView;
        finishInitialize();
    }

    /**
     * Can be called at any time after construction, replacing any earlier manager; providers see
     * the new value on their next read of the field.
     */
    public void setMediaPlayersManager(RealLifecycleRecyclerViewMediaPlayersManager mediaPlayersManager) {
        this.mediaPlayersManager = mediaPlayersManager;
    }

    /**
     * A null item maps to view type 0; any other item's unionType is returned unchanged, so it
     * must equal the view type of some registered provider for that row to render with a matching
     * layout.
     */
    @Override
    protected int getViewType(UnionTypeDataObject unionTypeDataObject) {
        if (unionTypeDataObject == null) return 0;
        return unionTypeDataObject.unionType;
    }

    /**
     * Runs once, from finishInitialize during construction. Every provider gets the same adapter
     * and RecyclerView, which is how it reaches host, mediaPlayersManager and the helpers below.
     * Adding a row kind means creating a UnionTypeDataObject with a new code and registering a
     * provider for that code here.
     */
    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new UnknownItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMConversationItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new ImagePickerGridItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new ImagePickerBucketItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new ImagePickerPagerItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new VideoPickerGridItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new LocationPickerSimpleLocationItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new LocationPickerSimpleLocationSearchItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageTextSendItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageTextReceivedItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageVoiceSendItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageVoiceReceivedItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageVideoStaticSendItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageVideoStaticReceivedItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageImageSendItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageImageReceivedItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessagePreviewTextItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessagePreviewImageItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessagePreviewVideoItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageLocationSendItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageLocationReceivedItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageSystemLikeItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageSystemCommentsItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageSystemNoticeItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageHeartStaticReceivedItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageHeartStaticSendItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageHeartDynamicSendItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageHeartDynamicReceivedItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageMatchEachOtherItemProvider(this, recyclerView));

        mProviderDelegate.registerProvider(new UserProfileSquareHeaderItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new UserProfileTagTabsItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new UserProfileUgcHeaderMineItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new UserProfileUgcHeaderOtherItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new UserProfileUgcListMineItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new UserProfileUgcListOtherItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new UserProfileEditItemProvider(this, recyclerView));

        mProviderDelegate.registerProvider(new MultiImagePickerGridItemProvider(this, recyclerView));

        mProviderDelegate.registerProvider(new MediaPickerBucketItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new MediaPickerGridItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new MediaPickerPagerItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new MediaPickerPagerVideoItemProvider(this, recyclerView));

        mProviderDelegate.registerProvider(new CommonImagePreviewItemProvider(this, recyclerView));

        mProviderDelegate.registerProvider(new LikeMeGridUserItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new LikeMeGridEmptyItemProvider(this, recyclerView));

        mProviderDelegate.registerProvider(new IMMessageLocalInMyBlackListItemProvider(this, recyclerView));
        mProviderDelegate.registerProvider(new IMMessageLocalInOtherBlackListItemProvider(this, recyclerView));
    }

    /**
     * Converts the holder's layout position into an index in the data list by subtracting the
     * header rows. For example, with 1 header a holder at layout position 3 gives index 2. A
     * holder sitting inside the header area is clamped to 0, so it cannot be told apart from the
     * first data item.
     */
    public int getClickPosition(BaseViewHolder vh) {
        return vh.getLayoutPosition() >= getHeaderLayoutCount() ? vh.getLayoutPosition() - getHeaderLayoutCount() : 0;
    }

    // Removes the object at index, or at an adjacent position if the list has shifted by one.
    public boolean removeNear(UnionTypeDataObject unionTypeDataObject, int index) {
        if (unionTypeDataObject == null) return false;
        boolean removed;
        // The exact index is tried first, which covers the usual case where the caller's position
        // is still current.
        if (getItem(index) == unionTypeDataObject) {
            remove(index);
            removed = true;
        } else {
            removed = false;
            for (int i = 1; i < 2; i++) {
                UnionTypeDataObject object = getItem(index - i);
                // A null neighbour ends the search on that side without throwing.
                if (object == null) break;
                if (object == unionTypeDataObject) {
                    remove(index - i);
                    removed = true;
                    break;
                }
            }
            // Looks one step forward only if the backward check found nothing, so an item one
            // place earlier is preferred over one place later.
            if (!removed) {
                for (int i = 1; i < 2; i++) {
                    UnionTypeDataObject object = getItem(index + i);
                    if (object == null) break;
                    if (object == unionTypeDataObject) {
                        remove(index + i);
                        removed = true;
                        break;
                    }
                }
            }
        }
        return removed;
    }
}
