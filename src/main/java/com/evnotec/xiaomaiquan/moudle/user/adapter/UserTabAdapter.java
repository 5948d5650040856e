/*
 * RecyclerView adapter with two row kinds for UserDetailInterestBean items. getItemViewType maps a
 * bean type of 1002 to view type 1002 and any other type to 1001, and onCreateViewHolder picks
 * AddVH for 1002 and VH otherwise. Both holders wrap a new, empty LinearLayout and supply their
 * row layout through getContentView. That layout is inflated with the LayoutInflater created from
 * the constructor's context.
 */
package com.evnotec.xiaomaiquan.moudle.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.bean.UserDetailInterestBean;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;

public class UserTabAdapter extends EasyRecycleViewAdapter<UserDetailInterestBean> {
    private LayoutInflater mLayoutInflater;

    public UserTabAdapter(Context context) {

        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout view = new LinearLayout(parent.getContext());
        if (viewType == 1002) {
            return new AddVH(view);
        } else {
            return new VH(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads from the inherited mDatas, so position must be within the list. For example, type
        // 1002 gives 1002, while 1001 or 0 gives 1001.
        if (mDatas.get(position).getType() == 1002) {
            return 1002;
        } else {
            return 1001;
        }
    }

    class VH extends EasyRecycleViewHolder<UserDetailInterestBean> {
        private RoundTextView title;

        public VH(@NonNull ViewGroup itemView) {
            super(itemView);
            // The lookup runs on the LinearLayout after super(itemView), so title is found only if
            // the base constructor has already put content into it.
            title = itemView.findViewById(R.id.title);
        }

        @Override
        public View getContentView(Context context) {
            // With a null root, the inflated root's layout parameters from the XML are not
            // applied.
            View view = mLayoutInflater.inflate(R.layout.item_user_tab_layout, null, false);
            return view;
        }

        @Override
        public void bindData(UserDetailInterestBean data) {

        }
    }

    class AddVH extends EasyRecycleViewHolder<UserDetailInterestBean> {
        private RoundTextView title;

        public AddVH(@NonNull ViewGroup itemView) {
            super(itemView);
            // Same lookup as in VH. It depends on the base constructor having filled itemView from
            // item_user_tab_add_layout.
            title = itemView.findViewById(R.id.title);
        }

        @Override
        public View getContentView(Context context) {
            View view = mLayoutInflater.inflate(R.layout.item_user_tab_add_layout, null, false);
            return view;
        }

        @Override
        public void bindData(UserDetailInterestBean data) {

        }
    }
}
