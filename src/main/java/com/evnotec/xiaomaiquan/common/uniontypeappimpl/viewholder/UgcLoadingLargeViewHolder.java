/*
 * Loading-status row that only supplies the large loading layout; all of its behavior is inherited
 * from UnionTypeLoadingStatusViewHolder.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import androidx.annotation.NonNull;

import com.idonans.dynamic.uniontype.loadingstatus.impl.UnionTypeLoadingStatusViewHolder;
import com.idonans.uniontype.Host;
import com.evnotec.xiaomaiquan.R;

public class UgcLoadingLargeViewHolder extends UnionTypeLoadingStatusViewHolder {

    public UgcLoadingLargeViewHolder(@NonNull Host host) {
        super(host, R.layout.union_type_app_impl_ugc_loading_large);
    }

}
