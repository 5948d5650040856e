/*
 * Shows the list of video filters as a horizontal picker. Each entry is a filter folder path, and
 * a null or empty path stands for "no filter". Binding draws the icon and name, and gives the
 * selected position a dark border and text while the others get a grey style. A click restyles the
 * previously selected holder and the clicked holder directly, records the new position, and sends
 * an EffectInfo describing the filter to the registered listener. setDataList puts the no-filter
 * entry first, so adapter positions count it as index 0.
 */
package com.evnotec.xiaomaiquan.moudle.publish.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter;
import com.bumptech.glide.Glide;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.publish.bean.EffectInfo;
import com.evnotec.xiaomaiquan.moudle.publish.bean.UIEditorPage;
import com.evnotec.xiaomaiquan.moudle.publish.listener.OnFilterItemClickListener;
import com.evnotec.xiaomaiquan.widget.CircleImageView;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;

    /**
     * Filter directory paths. A null or empty entry is rendered as the original, unfiltered clip.
     */
    private List<String> mFilterList;

    public FilterAdapter(Context context, List<String> data) {
        mContext = context;
        mFilterList = data;
    }

    /**
     * -1 means nothing is highlighted until setSelectedPosition or a click picks an item.
     */
    private int mSelectedPos = -1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.alivc_svideo_item_effect_filter, parent, false);
        FilterViewHolder viewHolder = new FilterViewHolder(v);
        // Stored on the holder, but the image and name views used during binding are looked up in
        // the constructor.
        viewHolder.frameLayout = (FrameLayout) v.findViewById(R.id.resource_image);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;

        String name = null;
        String path = mFilterList.get(position);
        // The empty path shows the built-in "none" icon and the label "原片" instead of loading from
        // disk.
        if (path == null || "".equals(path)) {
            filterViewHolder.mImage.setImageResource(R.mipmap.alivc_svideo_effect_none);
            name = "原片";
        } else {
            // The display name comes from the filter folder, and its icon is expected at
            // <path>/icon.png.
            EffectFilter filter = new EffectFilter(path);
            name = filter.getName();
            if (filterViewHolder != null) {
                Glide.with(mContext).load(filter.getPath() + "/icon.png").into(filterViewHolder.mImage);
            }
        }
        // A stale selection past the end of a shorter list falls back to 0. For example, with a
        // saved position of 7 and only 5 items, the first item is highlighted.
        if (mSelectedPos >= mFilterList.size()) {
            mSelectedPos = 0;
        }
        //对选择的item赋予特殊颜色
        if (mSelectedPos == position) {
            ((FilterViewHolder) holder).mImage.setBorderColor(ContextCompat.getColor(mContext, R.color.C333333));
            ((FilterViewHolder) holder).mName.setTextColor(ContextCompat.getColor(mContext, R.color.C333333));
            // Remembered so that a later click can un-highlight this holder without rebinding the
            // list.
            mSelectedHolder = (FilterViewHolder) holder;
        } else {
            ((FilterViewHolder) holder).mImage.setBorderColor(ContextCompat.getColor(mContext, R.color.CCACACA));
            ((FilterViewHolder) holder).mName.setTextColor(ContextCompat.getColor(mContext, R.color.C909090));
        }

        // The holder is stored as the view's tag, so the shared click handler can get back to the
        // holder and its current position.
        holder.itemView.setTag(holder);
        ((FilterViewHolder) holder).mName.setText(name);
        // The adapter itself is the click listener for every row, and onClick tells the rows apart
        // by their tags.
        holder.itemView.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return mFilterList.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks change nothing, including the highlight.
        if (mItemClick != null) {
            FilterViewHolder holder = (FilterViewHolder) v.getTag();
            // Uses the holder's adapter position at click time, so it stays correct after items
            // move.
            int position = holder.getAdapterPosition();
            // Clicking the already selected item does nothing and does not notify the listener
            // again.
            if (mSelectedPos != position) {
                //将原来选中的效果滤镜清除边框颜色
                if (mSelectedHolder != null && mSelectedHolder.mImage != null) {
                    mSelectedHolder.mImage.setBorderColor(ContextCompat.getColor(mContext, R.color.CCACACA));
                    mSelectedHolder.mName.setTextColor(ContextCompat.getColor(mContext, R.color.C909090));

                }
                //将当前效果滤镜设置选中颜色
                holder.mImage.setBorderColor(ContextCompat.getColor(mContext, R.color.C333333));
                holder.mName.setTextColor(ContextCompat.getColor(mContext, R.color.C333333));
                mSelectedPos = position;
                mSelectedHolder = holder;
                //对外设置接口，处理业务逻辑
                EffectInfo info = new EffectInfo();
                // Marks the result as a filter effect. The id is the adapter position, so with the
                // leading no-filter entry, id 0 means no filter.
                info.type = UIEditorPage.FILTER_EFFECT;
                info.setPath(mFilterList.get(position));
                info.id = position;
                mItemClick.onItemClick(info, position);
            }
        }
    }

    /**
     * ViewHolder
     */
    private static class FilterViewHolder extends RecyclerView.ViewHolder {
        CircleImageView mImage;
        TextView mName;
        FrameLayout frameLayout;

        /**
         * Looks up the circular icon and the name label once per holder, so binding does not
         * search the view tree again.
         */
        public FilterViewHolder(View itemView) {
            super(itemView);
            mImage = (CircleImageView) itemView.findViewById(R.id.resource_image_view);
            mName = (TextView) itemView.findViewById(R.id.resource_name);
        }
    }

    /**
     * 初始化数据
     */
    public void setDataList(List<String> mFilterList) {
        // Fills the existing list in place. A null goes first, and it is bound as the no-filter
        // item. For example, ["a","b"] becomes [null,"a","b"], so position 1 maps to "a".
        this.mFilterList.clear();
        this.mFilterList.add(null);
        this.mFilterList.addAll(mFilterList);
    }

    /**
     * Only stores the index. The highlight appears on the next bind, and an index past the end
     * resets to 0 then.
     */
    public void setSelectedPosition(int position) {
        mSelectedPos = position;
    }

    //将上一次选择的ViewHolder保存
    private FilterViewHolder mSelectedHolder;
    /**
     * Receives the EffectInfo and position for each change of selection.
     */
    private OnFilterItemClickListener mItemClick;

    public void setOnItemClickListener(OnFilterItemClickListener listener) {
        mItemClick = listener;
    }

}
