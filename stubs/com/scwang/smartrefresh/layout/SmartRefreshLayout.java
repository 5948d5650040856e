// Stand-in for com.scwang.smartrefresh.layout (SmartRefreshLayout 1.x): a small working replacement written from this app's calls.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A layout around one content view. Pulling the content down past the header's height and
 * releasing runs the refresh listener; pulling it up at its end (or scrolling to its end) runs the
 * load-more listener. autoRefresh/autoLoadMore start the same runs from code. Each run lasts until
 * finishRefresh/finishLoadMore; only one runs at a time.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int ANIMATION_MS = 250;

    private View mContent;
    private RefreshHeader mHeader;
    private ClassicsFooter mFooter;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * The kernel handed to headers has no methods in this stub, unlike the library's
     * RefreshKernel, through which a header can move the spinner or change the layout's state.
     */
    private final RefreshKernel mKernel = new RefreshKernel() {
    };

    private RefreshState mState = RefreshState.None;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore;
    private boolean mManualLoadMore;
    private boolean mNoMoreData;
    private boolean mLoadSuccess = true;
    private boolean mEnableHeaderTranslationContent = true;
    private boolean mEnableFooterTranslationContent = true;
    private float mHeaderMaxDragRate = 2.5f;
    private float mFooterTriggerRate = 1f;
    private final int mDefaultHeight;
    private int mHeaderHeight;
    private boolean mHeaderInitialized;
    private int mFooterHeight;

    // >0: the header is pulled out that far; <0: the footer is.
    private int mSpinner;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mDragging;

    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = this::loadMoreIfAtEnd;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
        mHeaderHeight = mDefaultHeight;
        mFooterHeight = mDefaultHeight;
        setChildrenDrawingOrderEnabled(true);
    }

    public void setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        addView(header.getView(), headerFooterParams(header.getView()));
    }

    public void setRefreshFooter(ClassicsFooter footer) {
        if (mFooter != null) {
            removeView(mFooter);
        }
        mFooter = footer;
        addView(footer, headerFooterParams(footer));
        footer.update(mState, mLoadSuccess, mNoMoreData);
    }

    private LayoutParams headerFooterParams(View view) {
        LayoutParams lp = view.getLayoutParams();
        return lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    // Setting a listener turns load-more on, unless setEnableLoadMore chose otherwise.
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        if (!mManualLoadMore) {
            mEnableLoadMore = listener != null;
        }
    }

    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
    }

    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter != null) {
            mFooter.update(mState, mLoadSuccess, mNoMoreData);
        }
    }

    public void setHeaderMaxDragRate(float rate) {
        mHeaderMaxDragRate = rate;
    }

    // The share of the footer's height it must be pulled out to start loading.
    public void setFooterTriggerRate(float rate) {
        mFooterTriggerRate = rate;
    }

    public void setEnableHeaderTranslationContent(boolean enabled) {
        mEnableHeaderTranslationContent = enabled;
    }

    public void setEnableFooterTranslationContent(boolean enabled) {
        mEnableFooterTranslationContent = enabled;
    }

    // The content is never scrolled after a refresh here, whatever the value.
    public void setEnableScrollContentWhenRefreshed(boolean enabled) {
    }

    public void autoRefresh() {
        if (mState == RefreshState.None && mEnableRefresh) {
            startRefresh();
        }
    }

    public void autoLoadMore() {
        if (mState == RefreshState.None && mEnableLoadMore && !mNoMoreData) {
            startLoadMore();
        }
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        animateSpinner(mHeaderHeight, null);
        if (mHeader != null) {
            mHeader.onReleased(this, mHeaderHeight, maxHeaderDrag());
            mHeader.onStartAnimator(this, mHeaderHeight, maxHeaderDrag());
        }
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        animateSpinner(-mFooterHeight, null);
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public void finishRefresh() {
        finishRefresh(0, true, false);
    }

    @Override
    public void finishRefresh(int delayed) {
        finishRefresh(delayed, true, false);
    }

    @Override
    public void finishRefresh(boolean success) {
        finishRefresh(0, success, false);
    }

    @Override
    public void finishRefreshWithNoMoreData() {
        finishRefresh(0, true, true);
    }

    private void finishRefresh(int delayed, boolean success, boolean noMoreData) {
        postDelayed(() -> {
            if (noMoreData) {
                setNoMoreData(true);
            }
            if (mState != RefreshState.Refreshing) {
                return;
            }
            int stay = mHeader == null ? 0 : mHeader.onFinish(this, success);
            setState(RefreshState.RefreshFinish);
            postDelayed(this::close, stay);
        }, delayed);
    }

    @Override
    public void finishLoadMore() {
        finishLoadMore(0, true, false);
    }

    @Override
    public void finishLoadMore(int delayed) {
        finishLoadMore(delayed, true, false);
    }

    @Override
    public void finishLoadMore(boolean success) {
        finishLoadMore(0, success, false);
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        finishLoadMore(0, true, true);
    }

    private void finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        postDelayed(() -> {
            if (noMoreData) {
                setNoMoreData(true);
            }
            if (mState != RefreshState.Loading) {
                return;
            }
            mLoadSuccess = success;
            setState(RefreshState.LoadFinish);
            close();
        }, delayed);
    }

    private void close() {
        animateSpinner(0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setState(RefreshState.None);
            }
        });
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
        if (mFooter != null) {
            mFooter.update(state, mLoadSuccess, mNoMoreData);
        }
    }

    private int maxHeaderDrag() {
        return Math.round(mHeaderHeight * mHeaderMaxDragRate);
    }

    private void animateSpinner(int to, Animator.AnimatorListener listener) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, to);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(a -> moveSpinner((Integer) a.getAnimatedValue(), false));
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.start();
    }

    private void moveSpinner(int spinner, boolean dragging) {
        mSpinner = spinner;
        if (mHeader != null) {
            View header = mHeader.getView();
            header.setTranslationY(Math.max(spinner, 0));
            if (spinner >= 0) {
                mHeader.onMoving(dragging, (float) spinner / mHeaderHeight, spinner, mHeaderHeight, maxHeaderDrag());
            }
        }
        if (mFooter != null) {
            mFooter.setTranslationY(Math.min(spinner, 0));
        }
        if (mContent != null) {
            boolean follow = spinner > 0 ? mEnableHeaderTranslationContent : mEnableFooterTranslationContent;
            mContent.setTranslationY(follow ? spinner : 0);
        }
    }

    // Starts loading when the content has been scrolled to its very end.
    private void loadMoreIfAtEnd() {
        if (mState == RefreshState.None && mEnableLoadMore && !mNoMoreData && mOnLoadMoreListener != null
                && mContent != null && mContent.isShown()
                && mContent.canScrollVertically(-1) && !mContent.canScrollVertically(1)) {
            startLoadMore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mHeader == null) {
                mHeader = (RefreshHeader) child;
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mContent == null && !(child instanceof RefreshHeader) && child != mFooter
                && (mHeader == null || child != mHeader.getView())) {
            mContent = child;
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == mContent) {
            mContent = null;
        }
    }

    // The content is drawn first, so a header or footer that does not move it shows on top of it.
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int contentIndex = mContent == null ? -1 : indexOfChild(mContent);
        if (contentIndex < 0) {
            return i;
        }
        if (i == 0) {
            return contentIndex;
        }
        return i <= contentIndex ? i - 1 : i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mContent != null && mContent.getVisibility() != GONE) {
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = mContent.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            }
        }
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (mHeader != null) {
            measureChild(mHeader.getView(), widthMeasureSpec, unbounded);
            int headerHeight = mHeader.getView().getMeasuredHeight();
            headerHeight = headerHeight > 0 ? headerHeight : mDefaultHeight;
            if (headerHeight != mHeaderHeight || !mHeaderInitialized) {
                mHeaderHeight = headerHeight;
                mHeaderInitialized = true;
                mHeader.onInitialized(mKernel, mHeaderHeight, maxHeaderDrag());
            }
        }
        if (mFooter != null) {
            measureChild(mFooter, widthMeasureSpec, unbounded);
            mFooterHeight = mFooter.getMeasuredHeight() > 0 ? mFooter.getMeasuredHeight() : mDefaultHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        if (mContent != null) {
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
            bottom = top + mContent.getMeasuredHeight();
        }
        if (mHeader != null) {
            View header = mHeader.getView();
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (mFooter != null) {
            mFooter.layout(left, bottom, left + mFooter.getMeasuredWidth(), bottom + mFooter.getMeasuredHeight());
        }
        // A run started before the sizes were known opens to the measured size.
        boolean idle = mAnimator == null || !mAnimator.isRunning();
        if (idle && mState == RefreshState.Refreshing && mSpinner != mHeaderHeight) {
            moveSpinner(mHeaderHeight, false);
        } else if (idle && mState == RefreshState.Loading && mSpinner != -mFooterHeight) {
            moveSpinner(-mFooterHeight, false);
        }
    }

    /**
     * Pulls are caught only from touch events in this stub, while the library's layout also takes
     * nested scrolling from its content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDragIfPulled(ev.getY());
    }

    private boolean startDragIfPulled(float y) {
        if (mDragging || mState != RefreshState.None || mContent == null) {
            return mDragging;
        }
        float dy = y - mDownY;
        if (dy > mTouchSlop && mEnableRefresh && !mContent.canScrollVertically(-1)) {
            mDragging = true;
        } else if (dy < -mTouchSlop && mEnableLoadMore && !mNoMoreData && !mContent.canScrollVertically(1)) {
            mDragging = true;
        }
        if (mDragging) {
            mDownY += dy > 0 ? mTouchSlop : -mTouchSlop;
        }
        return mDragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfPulled(ev.getY())) {
                    drag(Math.round((ev.getY() - mDownY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
            default:
                return mDragging;
        }
    }

    private void drag(int offset) {
        if (offset > 0 && mEnableRefresh) {
            int spinner = Math.min(offset, maxHeaderDrag());
            setState(spinner >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            moveSpinner(spinner, true);
        } else if (offset < 0 && mEnableLoadMore && !mNoMoreData) {
            int spinner = Math.max(offset, -2 * mFooterHeight);
            setState(-spinner >= mFooterHeight * mFooterTriggerRate ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            moveSpinner(spinner, true);
        } else {
            setState(RefreshState.None);
            moveSpinner(0, true);
        }
    }

    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (mState == RefreshState.ReleaseToLoad) {
            startLoadMore();
        } else {
            close();
        }
    }
}
