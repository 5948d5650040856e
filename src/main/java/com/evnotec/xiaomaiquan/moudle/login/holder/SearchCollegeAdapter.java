/*
 * Lists colleges that match a search and colours the first case-insensitive occurrence of the
 * current query inside each name. setSearchText stores the query, and bindData reads it on every
 * bind. Rows already on screen change only when they are bound again. valueOf builds the coloured
 * text and also works on its own.
 */
package com.evnotec.xiaomaiquan.moudle.login.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.bean.CollegeDataBean;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewAdapter;
import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.utils.DensityUtils;

public class SearchCollegeAdapter extends EasyRecycleViewAdapter<CollegeDataBean.CollegeBean> {

    /**
     * May be null or empty, and then names are shown with no highlight.
     */
    private String searchText;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout holderContainer = new FrameLayout(parent.getContext());
        // Each row's container is full width and 45dp high in pixels, matching the inflated item's
        // size.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(45));
        holderContainer.setLayoutParams(layoutParams);
        return new CollegeSearchHolder(holderContainer,parent.getContext());
    }

    class CollegeSearchHolder extends EasyRecycleViewHolder<CollegeDataBean.CollegeBean> {

        private TextView title;
        private Context context;
        public CollegeSearchHolder(@NonNull ViewGroup parent, Context context) {
            super(parent);
            title = parent.findViewById(R.id.title);
            this.context=context;
        }

        @Override
        public void bindData(CollegeDataBean.CollegeBean data) {
            // valueOf is called with the adapter's query as it stands at bind time.
            title.setText(valueOf(data.getCollege_name(),searchText));
        }

        /**
         * 初始化界面的UI
         */
        @Override
        public View getContentView(Context context) {
            // The null inflate root drops the XML root params, so the row size is set again
            // explicitly.
            View view = LayoutInflater.from(context).inflate(R.layout.item_search_college_layout,null);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(45)));
            return view;
        }
    }

    /**
     * A null name, or a null or empty query, returns the name unchanged. With a query that matches
     * nothing, the result is a SpannableString with no span. Example: "Peking University" with
     * query "uni" gives index 7, so the span covers positions 7 to 10, which is "Uni".
     */
    public CharSequence valueOf(String value ,String matchs) {
        if (value == null ||matchs == null || matchs.length() <= 0) {
            return value;
        }
        SpannableString spannableString = new SpannableString(value);

        // Lowercasing both sides makes the match case-insensitive. indexOf finds only the first
        // occurrence, so later repeats stay uncoloured.
        int start = value.toLowerCase().indexOf(matchs.toLowerCase());

        if (start >= 0) {
            // The colour is an ARGB literal with full alpha. The span end is start plus the
            // query's length, and exclusive-exclusive bounds keep text inserted at either edge
            // outside the span.
            spannableString.setSpan(new ForegroundColorSpan(0xff333333), start, start + matchs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * The new query takes effect only for rows bound after this call, so the caller must refresh
     * the list for visible rows to change.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
