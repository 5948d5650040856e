// Stand-in for com.idonans.uniontype (idonans uniontype library): a small working replacement written from this app's calls.
package com.idonans.uniontype;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Union type -> view holder factory. A later put for the same type replaces the earlier one.
 */
public class SimpleUnionTypeMapper {

    public interface Creator {
        @NonNull
        UnionTypeViewHolder<?> create(@NonNull Host host);
    }

    private final SparseArray<Creator> mCreators = new SparseArray<>();

    public void put(int unionType, Creator creator) {
        mCreators.put(unionType, creator);
    }

    @Nullable
    Creator get(int unionType) {
        return mCreators.get(unionType);
    }

}
