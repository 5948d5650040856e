// Stand-in for com.idonans.uniontype (idonans uniontype library): a small working replacement written from this app's calls.
package com.idonans.uniontype;

import androidx.annotation.Nullable;

/**
 * Implemented by item objects that tell the adapter's diff whether another item object is the
 * same item, and whether its content is unchanged.
 */
public interface DeepDiff {

    boolean isSameItem(@Nullable Object other);

    boolean isSameContent(@Nullable Object other);

}
