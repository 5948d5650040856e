// Stand-in for com.idonans.dynamic (idonans dynamic library): a small working replacement written from this app's calls.
package com.idonans.dynamic.uniontype.loadingstatus;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.idonans.dynamic.uniontype.loadingstatus.impl.UnionTypeLoadingStatusViewHolder;
import com.idonans.lang.util.DimenUtil;
import com.idonans.uniontype.Host;
import com.idonans.uniontype.SimpleUnionTypeMapper;

/**
 * A mapper that already maps the status rows of UnionTypeStatusPageView (negative union types)
 * to plain text rows built in code; subclasses add their own types and may replace these.
 */
public class UnionTypeLoadingStatus extends SimpleUnionTypeMapper {

    public static final int UNION_TYPE_LOADING_STATUS_LOADING_LARGE = -1000;
    public static final int UNION_TYPE_LOADING_STATUS_LOAD_MORE = -1001;
    public static final int UNION_TYPE_LOADING_STATUS_LOAD_FAIL_LARGE = -1002;
    public static final int UNION_TYPE_LOADING_STATUS_LOAD_FAIL_SMALL = -1003;
    public static final int UNION_TYPE_LOADING_STATUS_NO_MORE_DATA = -1004;
    public static final int UNION_TYPE_LOADING_STATUS_EMPTY = -1005;

    public UnionTypeLoadingStatus() {
        put(UNION_TYPE_LOADING_STATUS_LOADING_LARGE, host -> create(host, "加载中…", true));
        put(UNION_TYPE_LOADING_STATUS_LOAD_MORE, host -> create(host, "加载中…", false));
        put(UNION_TYPE_LOADING_STATUS_LOAD_FAIL_LARGE, host -> create(host, "加载失败，点击重试", true));
        put(UNION_TYPE_LOADING_STATUS_LOAD_FAIL_SMALL, host -> create(host, "加载失败，点击重试", false));
        put(UNION_TYPE_LOADING_STATUS_NO_MORE_DATA, host -> create(host, "没有更多了", false));
        put(UNION_TYPE_LOADING_STATUS_EMPTY, host -> create(host, "暂无内容", true));
    }

    /**
     * A centred text row; large rows fill the list.
     */
    private static UnionTypeLoadingStatusViewHolder create(Host host, String text, boolean large) {
        Context context = host.getRecyclerView().getContext();
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        int padding = DimenUtil.dp2px(16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        textView.setTextColor(0xFF888888); // mid grey: reads on the light and the dark pages
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                large ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        return new UnionTypeLoadingStatusViewHolder(host, textView);
    }

}
