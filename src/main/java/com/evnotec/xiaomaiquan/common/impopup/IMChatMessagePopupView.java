/*
 * Shows a horizontal row of single-line text menu items next to an anchor view, with a small
 * triangle pointing from the row to the anchor. showForAnchorView stores the anchor's global
 * visible rect, optionally loads a cover drawable, rebuilds the item TextViews and requests layout
 * and redraw. onMeasure sizes the row without limits, onLayout puts the row above or below the
 * anchor and positions the triangle, and onDraw paints the triangle. Tapping an item forwards its
 * text and index to the registered OnIMMenuClickListener. The two cover methods set or clear the
 * anchor's foreground on API 23 and later.
 */
package com.evnotec.xiaomaiquan.common.impopup;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;

import timber.log.Timber;

public class IMChatMessagePopupView extends ViewGroup {

    private final boolean DEBUG = Debug.isDebugWidget();

    private LinearLayout mMenuLayout;

    @Nullable
    private View mAnchorView;

    /**
     * Anchor bounds in window coordinates, used unchanged as this view's local coordinates in
     * onLayout. The field is null until showForAnchorView runs, so that call must come before the
     * first layout pass.
     */
    private Rect mAnchorViewRect;

    @Nullable
    private Drawable mAnchorViewCover;

    private int mMenuTextSize = DimenUtil.dp2px(12);

    private int mMenuTextColor = 0xFFFFFFFF;

    private int mMenuTextPaddingLeft = DimenUtil.dp2px(12);

    private int mMenuTextPaddingRight = DimenUtil.dp2px(12);

    private int mMenuTextPaddingTop = DimenUtil.dp2px(9);

    private int mMenuTextPaddingBottom = DimenUtil.dp2px(9);

    /**
     * Gap between the anchor edge and the menu row; the 3dp triangle sits inside this gap,
     * touching the row.
     */
    private int mMenuAnchorSpace = DimenUtil.dp2px(10);

    private AnchorSpaceDrawable mAnchorSpaceDrawable = new AnchorSpaceDrawable();

    public IMChatMessagePopupView(Context context) {
        this(context, null);
    }

    public IMChatMessagePopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMChatMessagePopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IMChatMessagePopupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mMenuLayout = new LinearLayout(context);
        mMenuLayout.setBackgroundResource(R.drawable.ic_common_rect_corners_8dp_333333);
        mMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        mMenuLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        final int dividerWidth = DimenUtil.dp2px(1);
        // A ColorDrawable reports no intrinsic width, and LinearLayout takes a vertical divider's
        // width from it, so the override gives each divider 1dp. The divider padding then trims
        // 7dp from its top and bottom.
        ColorDrawable colorDrawable = new ColorDrawable(0x33FFFFFF) {
            @Override
            public int getIntrinsicWidth() {
                return dividerWidth;
            }
        };
        mMenuLayout.setDividerDrawable(colorDrawable);
        mMenuLayout.setDividerPadding(DimenUtil.dp2px(7));

        // Keeps the rounded background at least 35dp square even when there are no items.
        mMenuLayout.setMinimumHeight(DimenUtil.dp2px(35));
        mMenuLayout.setMinimumWidth(DimenUtil.dp2px(35));

        mMenuLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mMenuLayout);

        // ViewGroups skip onDraw by default; without this the triangle drawn in onDraw would never
        // appear.
        setWillNotDraw(false);
    }

    public void showForAnchorView(View anchorView, @DrawableRes int anchorViewerCoverResId, String[] menus) {
        mAnchorViewRect = new Rect();
        anchorView.getGlobalVisibleRect(mAnchorViewRect);
        mAnchorView = anchorView;
        // Zero means no cover; in that case any cover loaded by an earlier call is kept.
        if (anchorViewerCoverResId != 0) {
            mAnchorViewCover = getResources().getDrawable(anchorViewerCoverResId, null);
        }

        updateMenus(menus);
        requestLayout();
        invalidate();
    }

    private void updateMenus(String[] menus) {
        // Old items are removed first so each call replaces the menu; null menus leave an empty
        // row.
        mMenuLayout.removeAllViews();
        if (menus == null) {
            return;
        }

        for (int i = 0; i < menus.length; i++) {
            // Per-iteration final copies let each click lambda report its own text and index, e.g.
            // the second item always reports index 1.
            final String menuText = menus[i];
            final int menuIndex = i;
            final TextView menuView = new TextView(getContext());
            menuView.setText(menuText);
            menuView.setIncludeFontPadding(false);
            menuView.setMaxLines(1);
            menuView.setSingleLine();
            // Pixel unit because mMenuTextSize already holds a converted value; using SP here
            // would scale it a second time.
            menuView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuTextSize);
            menuView.setTextColor(mMenuTextColor);
            menuView.setPadding(mMenuTextPaddingLeft, mMenuTextPaddingTop, mMenuTextPaddingRight, mMenuTextPaddingBottom);
            ViewUtil.onClick(menuView, v -> {
                dispatchMenuClick(menuView, menuText, menuIndex);
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            menuView.setLayoutParams(layoutParams);

            mMenuLayout.addView(menuView);
        }
    }

    private void dispatchMenuClick(View menuView, String menuText, int menuIndex) {
        if (DEBUG) {
            Timber.v("dispatchMenuClick menuText:%s, menuIndex:%s", menuText, menuIndex);
        }

        // The listener is read once into a local so the null check and the call see the same
        // object.
        OnIMMenuClickListener listener = mOnIMMenuClickListener;
        if (listener != null) {
            listener.onItemMenuClick(menuText, menuIndex);
        }
    }

    private OnIMMenuClickListener mOnIMMenuClickListener;

    public void setOnIMMenuClickListener(OnIMMenuClickListener listener) {
        mOnIMMenuClickListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 布置 mMenuLayout
        final int menuWidth = mMenuLayout.getMeasuredWidth();
        final int halfMenuWidth = menuWidth / 2;
        final int menuHeight = mMenuLayout.getMeasuredHeight();

        int menuLayoutTop;
        boolean menuLayoutTopAnchor;
        // Picks the side with more room, with ties going above. Example: anchor top 800, bottom
        // 900 and view bottom 1920 give 800 above versus 1020 below, so the row goes below, at 900
        // plus the gap.
        if (mAnchorViewRect.top >= b - mAnchorViewRect.bottom) {
            menuLayoutTop = mAnchorViewRect.top - mMenuAnchorSpace - menuHeight;
            menuLayoutTopAnchor = true;
        } else {
            menuLayoutTop = mAnchorViewRect.bottom + mMenuAnchorSpace;
            menuLayoutTopAnchor = false;
        }

        // Centres the row on the anchor, then clamps it into 0..r only when it fits. For example,
        // anchor left 20, width 100 and row width 300 give -80, which is clamped to 0. A row wider
        // than r stays centred and overflows both sides.
        int menuLayoutLeft = mAnchorViewRect.left + mAnchorViewRect.width() / 2 - halfMenuWidth;
        if (menuWidth < r) {
            if (menuLayoutLeft < 0) {
                menuLayoutLeft = 0;
            }

            if (menuLayoutLeft + menuWidth > r) {
                menuLayoutLeft = r - menuWidth;
            }
        }

        mMenuLayout.layout(menuLayoutLeft, menuLayoutTop, menuLayoutLeft + menuWidth, menuLayoutTop + menuHeight);

        // 布置 mAnchorSpaceDrawable
        final int anchorSpaceWidth = mAnchorSpaceDrawable.getIntrinsicWidth();
        final int anchorSpaceHeight = mAnchorSpaceDrawable.getIntrinsicHeight();

        // The triangle is centred on the anchor, not on the row, so it keeps pointing at the
        // anchor after the row is shifted sideways.
        int anchorSpaceLeft = mAnchorViewRect.left + mAnchorViewRect.width() / 2 - anchorSpaceWidth / 2;
        int anchorSpaceTop;
        // The triangle touches the row's edge that faces the anchor: below the row when the row is
        // above, and above the row when it is below.
        if (menuLayoutTopAnchor) {
            anchorSpaceTop = menuLayoutTop + menuHeight;
        } else {
            anchorSpaceTop = menuLayoutTop - anchorSpaceHeight;
        }

        mAnchorSpaceDrawable.setBounds(anchorSpaceLeft, anchorSpaceTop, anchorSpaceLeft + anchorSpaceWidth, anchorSpaceTop + anchorSpaceHeight);
        // The path points down, so it is flipped when the row sits below the anchor and the
        // triangle must point up.
        mAnchorSpaceDrawable.setReverse(!menuLayoutTopAnchor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default View measurement takes the size offered by the parent for this view; it does
        // not measure children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 测量 mMenuLayout 的宽高
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mMenuLayout.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mAnchorSpaceDrawable != null) {
            mAnchorSpaceDrawable.draw(canvas);
        }
    }

    public void showAnchorViewCover() {
        if (mAnchorView != null && mAnchorViewCover != null) {
            // View.setForeground on arbitrary views exists from API 23; older devices show no
            // cover.
            if (Build.VERSION.SDK_INT >= 23) {
                mAnchorView.setForeground(mAnchorViewCover);
            }
        }
    }

    public void hideAnchorViewCover() {
        if (mAnchorView != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                mAnchorView.setForeground(null);
            }
        }
    }

    /**
     * A 5dp by 3dp filled triangle drawn inside its bounds, pointing down unless reversed.
     */
    private class AnchorSpaceDrawable extends Drawable {
        private int mWidth;
        private int mHeight;
        private Path mPath;
        private Paint mPaint;
        private boolean mReverse;

        public AnchorSpaceDrawable() {
            mWidth = DimenUtil.dp2px(5);
            mHeight = DimenUtil.dp2px(3);
            mPath = new Path();

            mPaint = new Paint();
            mPaint.setDither(true);
            mPaint.setAntiAlias(true);
            mPaint.setColor(0xFF333333);
            mPaint.setStyle(Paint.Style.FILL);
        }

        public void setReverse(boolean reverse) {
            mReverse = reverse;
        }

        @Override
        public int getIntrinsicWidth() {
            return mWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return mHeight;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            final Rect bounds = getBounds();

            // Rotating 180 degrees about the bounds centre turns the downward triangle upward in
            // place; save and restore keep the rotation to this drawable.
            if (mReverse) {
                canvas.save();
                canvas.rotate(180, bounds.left + bounds.width() / 2f, bounds.top + bounds.height() / 2f);
            }

            // The path is rebuilt on each draw from the current bounds: top-left, then top-right,
            // then the bottom midpoint.
            mPath.reset();
            mPath.moveTo(bounds.left, bounds.top);
            mPath.lineTo(bounds.right, bounds.top);
            mPath.lineTo(bounds.left + bounds.width() / 2f, bounds.bottom);
            mPath.close();

            canvas.drawPath(mPath, mPaint);

            if (mReverse) {
                canvas.restore();
            }
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        /**
         * Translucent because the triangle leaves the rest of its rectangular bounds uncovered.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

}
