/*
 * Image content row that uses the classic image layout and sets the smaller 72 dp bottom inset on
 * its view.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import androidx.annotation.NonNull;

import com.idonans.uniontype.Host;
import com.evnotec.xiaomaiquan.R;

public class UgcImageClassicViewHolder extends SimpleUgcViewHolder {

    public UgcImageClassicViewHolder(@NonNull Host host) {
        super(host, R.layout.union_type_app_impl_ugc_image_classic);
        mUgcView.setBottomInset(CLASSIC_BOTTOM_INSET);
    }

}
