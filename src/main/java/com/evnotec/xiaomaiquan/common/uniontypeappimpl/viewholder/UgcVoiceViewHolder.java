/*
 * Voice content row using the full voice layout with the 136 dp bottom inset; when the view
 * reports an add-to-black-list action, GestureUtils.setMoveToLeft runs on the host RecyclerView.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import androidx.annotation.NonNull;

import com.idonans.uniontype.Host;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.utils.GestureUtils;

public class UgcVoiceViewHolder extends SimpleUgcViewHolder {

    public UgcVoiceViewHolder(@NonNull Host host) {
        super(host, R.layout.union_type_app_impl_ugc_voice);
        mUgcView.setBottomInset(BOTTOM_INSET);
        mUgcView.setOnAddToBlackListListener(() -> {
            GestureUtils.setMoveToLeft(host.getRecyclerView());
        });
    }

}
