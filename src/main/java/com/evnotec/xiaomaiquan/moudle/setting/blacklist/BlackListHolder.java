/*
 * Binds one blacklisted user to a row with an avatar, a name and a remove button. The button
 * reports a click to a listener set by the owning screen, passing the row's position and the bound
 * user. The row's content view is inflated from a layout with its height fixed at 74dp.
 */
package com.evnotec.xiaomaiquan.moudle.setting.blacklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.widget.UserCacheAvatar;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;

public class BlackListHolder extends EasyRecycleViewHolder<UserInfo> {
    private UserCacheAvatar avatar;
    private TextView name;
    private RoundTextView removeBt;
    /**
     * Views are looked up inside the container passed in, so they must already be present in it
     * when this constructor runs.
     */
    public BlackListHolder(@NonNull ViewGroup parent) {
        super(parent);
        avatar = parent.findViewById(R.id.headImage);
        name = parent.findViewById(R.id.name);
        removeBt = parent.findViewById(R.id.remove_bt);
    }

    @Override
    public void bindData(final UserInfo data) {
        // The avatar is set from the user id alone, not from an image URL.
        avatar.setTargetUserId(data.userId);
        name.setText(data.username);
        // A new click listener is attached on every bind, so a recycled row always reports the
        // user it currently shows.
        removeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onRemoveUserClickListener!=null){
                    // The position is read when the click happens, not when the row is bound, so
                    // it reflects any rows removed or inserted since.
                    onRemoveUserClickListener.remove(getAdapterPosition(),data);
                }
            }
        });
    }

    @Override
    public View getContentView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_black_list_layout, null);
        // 74dp is converted to pixels for the current screen density, because layout params take
        // pixels.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(74)));
        return view;
    }

    /**
     * The listener stays null until the owner sets it. Clicks are ignored while it is null.
     */
    private OnRemoveUserClickListener onRemoveUserClickListener;

    public void setOnRemoveUserClickListener(OnRemoveUserClickListener onRemoveUserClickListener) {
        this.onRemoveUserClickListener = onRemoveUserClickListener;
    }

    public interface OnRemoveUserClickListener{
        void remove(int position,UserInfo bean);
    }
}
