/*
 * Renders one publish tab: it inflates a title text and an underline view, reads the title and two
 * text colors from XML attributes, and restyles both children whenever the selection state
 * changes. The color setters only store values, so new colors show up at the next setSelected
 * call. setTilte and setLinColor update their views at once.
 */
package com.evnotec.xiaomaiquan.widget.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;

/**
 * 发表按钮
 */
public class PublishTab extends LinearLayout {
    private RoundTextView line_view;
    private TextView title_text;
    private String tilte;
    private int selectColor;
    private int unSelectColor;
    private int linColor;

    public PublishTab(Context context) {
        super(context);
        initView(context, null);
    }

    public PublishTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PublishTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.publish_tab_layout, this);
        title_text = findViewById(R.id.title_text);
        line_view = findViewById(R.id.line_view);

        // Attributes are read by index in the PublishTab styleable: 1 is the title, 0 the selected
        // color and 2 the unselected color. Missing colors fall back to opaque white and
        // translucent white.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PublishTab);
        tilte = typedArray.getString(1);
        selectColor = typedArray.getColor(0, Color.parseColor("#ffffff"));
        unSelectColor = typedArray.getColor(2, Color.parseColor("#66ffffff"));
        typedArray.recycle();

        // An empty or absent title leaves whatever text the inflated layout already holds.
        if (!TextUtils.isEmpty(tilte)) {
            title_text.setText(tilte);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // INVISIBLE rather than GONE keeps the underline's space, so the title does not shift when
        // selection toggles.
        if (selected) {
            title_text.setTextColor(selectColor);
            line_view.setVisibility(View.VISIBLE);
        } else {
            title_text.setTextColor(unSelectColor);
            line_view.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The text is applied immediately, unlike the color setters below.
     */
    public void setTilte(String tilte) {
        this.tilte = tilte;
        title_text.setText(tilte);
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    public void setUnSelectColor(int unSelectColor) {
        this.unSelectColor = unSelectColor;
    }

    public void setLinColor(int linColor) {
        this.linColor = linColor;
        // The line color is applied through the RoundTextView's delegate rather than the view's
        // own background.
        line_view.getDelegate().setBackgroundColor(linColor);
    }


}
