/*
 * Keeps DynamicTagView's behaviour but changes where suggestions come from: createSuggestRequest
 * returns CommonHttpApi.getSuggestInterests.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;

import io.reactivex.Observable;

import java.util.ArrayList;

/**
 * {@link DynamicTagView} offering the server's suggested interests instead of tags.
 */
public class DynamicInterestView extends DynamicTagView {

    public DynamicInterestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Observable<ArrayList<String>> createSuggestRequest() {
        return CommonHttpApi.getSuggestInterests();
    }
}
