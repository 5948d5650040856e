// Stand-in for com.idonans.uniontype (idonans uniontype library): a small working replacement written from this app's calls.
package com.idonans.uniontype;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * RecyclerView adapter over numbered groups of items. Groups are shown in ascending group number;
 * each row's union type picks its view holder through the SimpleUnionTypeMapper.
 */
public class UnionTypeAdapter extends RecyclerView.Adapter<UnionTypeViewHolder<?>> {

    private Host mHost;
    private SimpleUnionTypeMapper mUnionTypeMapper;
    private final Data mData = new Data();

    public void setHost(Host host) {
        mHost = host;
    }

    public Host getHost() {
        return mHost;
    }

    public void setUnionTypeMapper(SimpleUnionTypeMapper unionTypeMapper) {
        mUnionTypeMapper = unionTypeMapper;
    }

    public Data getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).unionType;
    }

    @NonNull
    @Override
    public UnionTypeViewHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SimpleUnionTypeMapper.Creator creator = mUnionTypeMapper == null ? null : mUnionTypeMapper.get(viewType);
        if (creator == null) {
            throw new IllegalStateException("no view holder mapped for union type " + viewType);
        }
        return creator.create(mHost);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull UnionTypeViewHolder<?> holder, int position) {
        ((UnionTypeViewHolder<Object>) holder).onBind(position, mData.get(position).itemObject);
    }

    /**
     * Null when the position is out of range.
     */
    @Nullable
    public UnionTypeItemObject getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Nullable
    public UnionTypeItemObject getGroupItem(int group, int index) {
        List<UnionTypeItemObject> items = mData.mGroups.get(group);
        return items != null && index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void appendGroupItems(int group, Collection<UnionTypeItemObject> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<UnionTypeItemObject> list = mData.group(group);
        int start = mData.groupStart(group) + list.size();
        list.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * Replaces the group's items and notifies only the differences. Item objects that implement
     * DeepDiff decide sameness themselves; others are the same item when equal, and always
     * re-bound.
     */
    public void setGroupItems(int group, Collection<UnionTypeItemObject> items) {
        final List<UnionTypeItemObject> oldItems = new ArrayList<>(mData.group(group));
        final List<UnionTypeItemObject> newItems = items == null ? new ArrayList<>() : new ArrayList<>(items);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                UnionTypeItemObject o = oldItems.get(oldPosition);
                UnionTypeItemObject n = newItems.get(newPosition);
                if (o.unionType != n.unionType) {
                    return false;
                }
                if (o.itemObject instanceof DeepDiff) {
                    return ((DeepDiff) o.itemObject).isSameItem(n.itemObject);
                }
                return o.itemObject == null ? n.itemObject == null : o.itemObject.equals(n.itemObject);
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                Object o = oldItems.get(oldPosition).itemObject;
                return o instanceof DeepDiff && ((DeepDiff) o).isSameContent(newItems.get(newPosition).itemObject);
            }
        });
        mData.group(group).clear();
        mData.group(group).addAll(newItems);
        final int start = mData.groupStart(group);
        diff.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(start + position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(start + position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(start + fromPosition, start + toPosition);
            }

            @Override
            public void onChanged(int position, int count, @Nullable Object payload) {
                notifyItemRangeChanged(start + position, count, payload);
            }
        });
    }

    public void clearGroupItems(int group) {
        List<UnionTypeItemObject> list = mData.group(group);
        int count = list.size();
        if (count > 0) {
            int start = mData.groupStart(group);
            list.clear();
            notifyItemRangeRemoved(start, count);
        }
    }

    public void removeGroupItem(int group, int index) {
        List<UnionTypeItemObject> list = mData.group(group);
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            notifyItemRemoved(mData.groupStart(group) + index);
        }
    }

    /**
     * Removes the row at the adapter position; false when out of range.
     */
    public boolean removeItem(int position) {
        int start = 0;
        for (List<UnionTypeItemObject> list : mData.mGroups.values()) {
            if (position >= start && position < start + list.size()) {
                list.remove(position - start);
                notifyItemRemoved(position);
                return true;
            }
            start += list.size();
        }
        return false;
    }

    public static class Data {

        private final TreeMap<Integer, List<UnionTypeItemObject>> mGroups = new TreeMap<>();

        /**
         * A snapshot of the group's items.
         */
        public List<UnionTypeItemObject> getGroupItems(int group) {
            List<UnionTypeItemObject> items = mGroups.get(group);
            return items == null ? Collections.<UnionTypeItemObject>emptyList() : new ArrayList<>(items);
        }

        public int getGroupItemCount(int group) {
            List<UnionTypeItemObject> items = mGroups.get(group);
            return items == null ? 0 : items.size();
        }

        List<UnionTypeItemObject> group(int group) {
            List<UnionTypeItemObject> items = mGroups.get(group);
            if (items == null) {
                items = new ArrayList<>();
                mGroups.put(group, items);
            }
            return items;
        }

        int groupStart(int group) {
            int start = 0;
            for (Map.Entry<Integer, List<UnionTypeItemObject>> entry : mGroups.headMap(group).entrySet()) {
                start += entry.getValue().size();
            }
            return start;
        }

        int size() {
            int size = 0;
            for (List<UnionTypeItemObject> items : mGroups.values()) {
                size += items.size();
            }
            return size;
        }

        UnionTypeItemObject get(int position) {
            for (List<UnionTypeItemObject> items : mGroups.values()) {
                if (position < items.size()) {
                    return items.get(position);
                }
                position -= items.size();
            }
            throw new IndexOutOfBoundsException("position " + position + " out of range");
        }
    }

}
