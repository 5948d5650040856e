/*
 * Hosts exactly two children and slides the second across the first horizontally, tracking the
 * slide as a fraction from 1 (second layer pushed one full width to the right, first layer shown)
 * to 0 (second layer covering the view). Direct touches and nested scrolls from children both turn
 * pixel deltas into fraction changes in OffsetHelper. Its callback translates the second child,
 * fades a gradient painted just above the first child, and reports progress to
 * OnIndexUpdateListener. When a drag ends, the last scroll direction picks index 0 or 1, and
 * setPendingIndex drives the fraction to the matching end. Starting a drag needs a logged-in
 * session; otherwise the login screen opens and the rest of that gesture is blocked.
 */
package com.evnotec.xiaomaiquan.widget;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;

import javax.annotation.Nonnull;

import timber.log.Timber;

/**
 * 两层使用动画切换展示的布局，不支持两层以上的布局。
 * 动画效果为 第二层覆盖在第一层上滑入，最终动画结束展示最上层。
 *
 * 只支持固定的两层，第一层主要用于对齐、承载背景及渐变色，第二层为真正要展示的内容。
 * 现阶段滑动方向只支持横向滑动。
 * */
public class AnimTwoLayerLayout extends FrameLayout implements NestedScrollingParent2, NestedScrollingChild2 {

    /** 当前是否开启 Debug 信息 */
    private final boolean DEBUG = Debug.isDebugWidget();

    /**
     * 自定义绘制的颜色分割的透明度 0-1
     */
    @FloatRange(from = 0, to = 1)
    private float mAnimLayerColorAlpha = 0.0f;

    /**
     * 自定义绘制的颜色分割层 Paint.
     * */
    private Paint mColorLayerPaint;

    /**
     * Cached children. Index 0 is the first layer, drawn under the gradient, and index 1 is the
     * layer that gets translated. Stays null until ensureLayers finds children.
     */
    @Nullable
    private View[] mLayers;
    /**
     * Obtained on events handled by onTouchEvent and recycled only in the early-exit paths of the
     * touch methods. Its x velocity is passed along while dragging.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Last pointer position in view coordinates. Deltas are computed as last minus current, so a
     * finger moving left gives a positive dx.
     */
    private int mLastMotionX;
    private int mLastMotionY;
    /**
     * Minimum horizontal travel before a drag starts, taken from ViewConfiguration in
     * initFromAttributes.
     */
    private int mTouchSlop;

    /**
     * Set once startDragging accepts the gesture. It makes onInterceptTouchEvent take the stream
     * from children and lets onTouchEvent apply offsets.
     */
    private boolean mIsBeingDragged;

    // 记录当前手指下的手指 id
    private int mActivePointerId = -1;

    /**
     * Tracks nested scrolls accepted from descendants. While its axes are nonzero, both touch
     * methods bail out.
     */
    private NestedScrollingParentHelper mNestedScrollingParentHelper;
    /**
     * Forwards scrolls and flings up to an ancestor that supports nested scrolling.
     */
    private NestedScrollingChildHelper mNestedScrollingChildHelper;

    /**
     * Owns the slide fraction and its animator. The callback set in initFromAttributes applies
     * every change to the views.
     */
    private OffsetHelper mOffsetHelper;

    // 是否首次布局
    private boolean mFirstLayout = true;

    // 当前操作的 index
    private int mCurrentIndex = 0;

    /**
     * Receives index changes from setPendingIndex and every fraction change from the OffsetHelper
     * callback.
     */
    private OnIndexUpdateListener mOnIndexUpdateListener;

    /**
     * A one-element array, so that startDragging can write the abort flag back to its callers. It
     * is set when the login check fails and cleared only on ACTION_DOWN, so the whole gesture
     * stays blocked.
     */
    private boolean[] mForceAbort = {false};

    public AnimTwoLayerLayout(Context context) {
        this(context, null);
    }

    public AnimTwoLayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimTwoLayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public AnimTwoLayerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads the touch slop, enables drawing, wires both nested scrolling helpers and creates the
     * OffsetHelper whose callback renders each fraction.
     */
    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        setWillNotDraw(false);
        mNestedScrollingParentHelper = new NestedScrollingParentHelper(this);
        mNestedScrollingChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimTwoLayerLayout, defStyleAttr, defStyleRes);
        a.recycle();

        // Every fraction change lands here: the alpha becomes 1 - percent and the second layer
        // shifts right by width * percent. Example: width 1080 and percent 0.25 give alpha 0.75
        // and translationX 270.
        mOffsetHelper = new OffsetHelper((helper, animate) -> {
            ensureLayers();
            if (mLayers == null) {
                Timber.e("layers is null");
                return;
            }
            final float percent = helper.getCurrentOffsetPercent();

            // 从 1 - 0 变化
            mAnimLayerColorAlpha = 1.0f - percent;

            // 从 0 - [widget.width] 变化也就是从 第一层 至 第二层 展示。
            if (getWidth() <= 0) {
                // Before layout the fraction is still stored in the helper; onLayout applies the
                // translation later.
                Timber.e("current view not layout");
                return;
            }
            final int offsetX = (int) (getWidth() * percent);
            mLayers[1].setTranslationX(offsetX);
            notifyOffsetChanged(animate);

            if (DEBUG) {
                Timber.v("OffsetHelper changed percent:%s, mAnimLayerColorAlpha:%s, offsetX:%s", percent, mAnimLayerColorAlpha, offsetX);
            }

            // Redraw so that drawColorLayer picks up the new alpha.
            invalidate();
        });
    }

    /**
     * 获取当前选中的 View 的 index.
     *
     * @return 当前选中的 View 的 index. 0 为第一个页面, 1 为第二个页面
     * */
    @IntRange(from = 0, to = 1)
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * 设置展示的元素 index。
     * @param index index == 0 表示展示第一个View，与当前 index 相同时忽略。
     * @throws IllegalArgumentException 非法值。
     * */
    public void setCurrentIndex(@IntRange(from = 0, to = 1) int index) {
        // Only 0 and 1 are accepted; any other value throws before any state changes.
        if (index != 0 && index != 1) {
            throw new IllegalArgumentException("invalid index value " + index + ", only can set 0 or 1");
        }
        if (mCurrentIndex == index) {
            Timber.v("ignore index not changed %s", mCurrentIndex);
            return;
        }
        // Animates when called after the first layout; before that, the fraction jumps to its end
        // without animation.
        setPendingIndex(index);
    }

    /** 设置当前展示页面的监听器 */
    public void setOnIndexUpdateListener(OnIndexUpdateListener listener) {
        mOnIndexUpdateListener = listener;
    }

    /** 获取偏移辅助类 */
    public OffsetHelper getOffsetHelper() {
        return mOffsetHelper;
    }

    /**
     * 获取 第一层 View 对象。
     * */
    @Nullable
    public View getFirstLayer() {
        // Returns null while no children are attached. Throws IllegalStateException from
        // ensureLayers when the child count is neither 0 nor 2.
        ensureLayers();
        return mLayers != null ? mLayers[0] : null;
    }

    /**
     * 获取 第二层 View 对象。
     * */
    @Nullable
    public View getSecondLayer() {
        ensureLayers();
        return mLayers != null ? mLayers[1] : null;
    }

    /**
     * Keeps the standard behavior and only adds logging.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        if (DEBUG) {
            Timber.v("requestDisallowInterceptTouchEvent disallowIntercept:%s", disallowIntercept);
        }
    }

    /**
     * Returns true, taking the gesture from children, once a horizontal drag is accepted. Returns
     * false while disabled, while the second layer can still scroll horizontally in the positive
     * direction, or during a nested scroll.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (DEBUG) {
            Timber.v("onInterceptTouchEvent");
        }
        ensureLayers();
        if (mLayers == null) {
            Timber.e("layers is null");
            return false;
        }

        // 基本判断，如果子控件可以滚动或正在嵌套滚动，那么不拦截该事件
        if (!isEnabled() || canChildScroll() || getNestedScrollAxes() != 0) {
            if (DEBUG) {
                Timber.v("onInterceptTouchEvent\uff0c fast return false.");
            }
            // The tracker is discarded so that a later gesture starts with a fresh one.
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            return false;
        }

        // The masked action drops the pointer index bits, so multi-touch downs and ups map to
        // their base constants.
        final int action = ev.getActionMasked();
        if (DEBUG) {
            Timber.v("onInterceptTouchEvent action:%s, event x:%s. y:%s", action, ev.getX(), ev.getY());
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // 收到按下事件，重置拖动状态。
                mActivePointerId = ev.getPointerId(0);
                mIsBeingDragged = false;
                mLastMotionX = (int) ev.getX(0);
                mLastMotionY = (int) ev.getY(0);
                // A new gesture clears any login block left by the previous one.
                mForceAbort[0] = false;
                break;
            }

            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down pointer is not intercepted.
                if (mActivePointerId < 0) {
                    Timber.e("onInterceptTouchEvent ACTION_MOVE but no active pointer id.");
                    return false;
                }

                final int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    Timber.e("onInterceptTouchEvent ACTION_MOVE but active pointer id invalid.");
                    return false;
                }

                // A blocked gesture is never intercepted. Skipping startDragging here also opens
                // the login screen at most once per gesture.
                if (mForceAbort[0]) {
                    return false;
                }

                // startDragging may set mIsBeingDragged, which becomes the return value below and
                // routes later events to onTouchEvent.
                startDragging((int) ev.getX(index), (int) ev.getY(index), mForceAbort);
                if (mForceAbort[0]) {
                    return false;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the gesture resets drag state. The tracker is cleared rather than
                // recycled, so it can be reused.
                mIsBeingDragged = false;
                mActivePointerId = -1;
                clearVelocityTrackerMovement();
                break;
        }

        return mIsBeingDragged;
    }

    /**
     * Returns true and opens LoginActivity when no session is logged in. Callers treat true as a
     * block for the rest of the gesture.
     */
    private boolean filterForceAbortDrag() {
        // 只有登录了才可以拖动出一级页面。
        if (!SessionManager.getInstance().isLogin()) {
            LoginActivity.start(getContext());
            return true;
        }
        return false;
    }

    /**
     * 更新速度监听。
     *
     * @param ev 当前触摸事件。
     * */
    private void addVelocityTrackerMovement(MotionEvent ev) {
        // Obtains a tracker lazily and feeds it the event.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * Keeps the tracker but drops its history. Used when the gesture ends or the tracked pointer
     * changes.
     */
    private void clearVelocityTrackerMovement() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
    }

    /**
     * 尝试清理速度统计对象。
     * */
    private void deleteVelocityTrackerMovement() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Uses the same guards as onInterceptTouchEvent. After they pass, it returns true for every
     * event, so the view keeps receiving the stream even before a drag starts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (DEBUG) {
            Timber.v("onTouchEvent");
        }
        ensureLayers();
        if (mLayers == null) {
            Timber.e("layers is null");
            return false;
        }

        if (!isEnabled() || canChildScroll() || getNestedScrollAxes() != 0) {
            if (DEBUG) {
                Timber.v("onTouchEvent\uff0c fast return false.");
            }
            deleteVelocityTrackerMovement();
            return false;
        }

        // Every event passes through the tracker before the switch, including the down that starts
        // the gesture.
        addVelocityTrackerMovement(event);

        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Same reset as in onInterceptTouchEvent. It is needed when no child consumed the
                // down and the event arrives here directly.
                mActivePointerId = event.getPointerId(0);
                mIsBeingDragged = false;
                mLastMotionX = (int) event.getX(0);
                mLastMotionY = (int) event.getY(0);
                mForceAbort[0] = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                if (mActivePointerId < 0) {
                    Timber.e("onTouchEvent ACTION_MOVE but no active pointer id.");
                    return false;
                }

                final int index = event.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    Timber.e("onTouchEvent ACTION_MOVE but active pointer id invalid.");
                    return false;
                }

                final int x = (int) event.getX(index);
                final int y = (int) event.getY(index);

                // Returning false for a blocked gesture keeps it from moving the layers.
                if (mForceAbort[0]) {
                    return false;
                }

                // A drag not yet started can still be accepted here. The first accepted move only
                // records its position, and offsets apply from the next move on.
                if (!mIsBeingDragged) {
                    startDragging(x, y, mForceAbort);
                    if (mForceAbort[0]) {
                        return false;
                    }
                } else {
                    // dx is last minus current, so a finger moving left by 40 px gives +40, which
                    // shrinks the fraction and slides the second layer in.
                    applyPullOffset(mLastMotionX - x, mLastMotionY - y, mVelocityTracker.getXVelocity(mActivePointerId));
                    mLastMotionX = x;
                    mLastMotionY = y;
                }
                break;
            }

            // A release settles to the end chosen by the last scroll direction.
            case MotionEvent.ACTION_UP: {
                if (mIsBeingDragged) {
                    finishOffset(false);
                    mIsBeingDragged = false;
                }
                mActivePointerId = -1;
                break;
            }
            // A cancel settles back to the index held before the drag.
            case MotionEvent.ACTION_CANCEL: {
                if (mIsBeingDragged) {
                    finishOffset(true);
                    mIsBeingDragged = false;
                }
                mActivePointerId = -1;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
        }

        return true;
    }

    /**
     * 将滑动事件应用于第二层页面。 第二层 View 也即发生位移的 View 对象。
     *
     * @param offsetX 横向滑动距离。
     * @param offsetY 纵向滑动距离。
     * @param initialVelocity 速率。
     * */
    private boolean applyPullOffset(int offsetX, int offsetY, float initialVelocity) {
        // Returns false when the layers are missing or the helper did not move.
        ensureLayers();
        if (mLayers == null) {
            Timber.e("layers is null");
            return false;
        }

        // Only the horizontal delta is used, and it is applied without animation.
        return mOffsetHelper.appendOffset(offsetX, initialVelocity);
    }

    /**
     * 当手指或其他指示设备抬起时，调用该方法。
     *
     * @param isCancel 当前是否因为事件取消而抬起手指。
     * */
    private void finishOffset(boolean isCancel) {
        ensureLayers();
        if (mLayers == null) {
            Timber.e("layers is null");
            return;
        }
        // The direction of the latest fraction change picks the target. A decreasing fraction
        // (left) shows layer 1 and an increasing one (right) shows layer 0; with direction 0 the
        // current index is kept.
        int currentIndex = mCurrentIndex;
        final int scrollOrientation = mOffsetHelper.getScrollOrientation();
        if (scrollOrientation == OffsetHelper.SCROLL_ORIENTATION_LEFT) {
            currentIndex = 1;
        } else if (scrollOrientation == OffsetHelper.SCROLL_ORIENTATION_RIGHT) {
            currentIndex = 0;
        }

        if(isCancel) {
            // 滑动事件取消的时候，恢复到当前滑动之前。
            currentIndex = mCurrentIndex;
        }

        // Even when the index is unchanged, this snaps the fraction back to its end, for example
        // after a short drag that stopped at 0.9.
        setPendingIndex(currentIndex);
    }

    /**
     * Stores the index and notifies the listener only on change. It then drives the fraction to 1
     * for index 0 or to 0 for index 1, animating only after the first layout. The zero velocity
     * makes the animation length depend on distance alone.
     */
    private void setPendingIndex(int pendingIndex) {
        ensureLayers();
        if (mLayers == null) {
            Timber.e("layers is null");
            return;
        }
        final boolean changed = mCurrentIndex != pendingIndex;

        mCurrentIndex = pendingIndex;

        if(changed) {
            notifyIndexChanged();
        }

        // 强制展示。
        mOffsetHelper.setOffsetPercent(mCurrentIndex == 0 ? 1 : 0, !mFirstLayout, 0.0f);
    }

    /** 触发页面切换的监听事件 */
    private void notifyIndexChanged() {
        if (mOnIndexUpdateListener != null) {
            mOnIndexUpdateListener.onIndexChanged(mCurrentIndex);
        }
    }

    /** 触发位置变化的监听事件 */
    private void notifyOffsetChanged(boolean animate) {
        if (mOnIndexUpdateListener != null) {
            mOnIndexUpdateListener.onOffsetChanged(mOffsetHelper.getCurrentOffsetPercent(), animate);
        }
    }

    /**
     * Accepts a drag only when horizontal travel exceeds the touch slop toward a direction the
     * fraction can still move, and exceeds vertical travel, i.e. within 45 degrees of horizontal.
     * Example: slop 16 at fraction 1. dx +20 with dy 5 qualifies, while dx -20 does not, because
     * the fraction cannot exceed 1.
     */
    private void startDragging(int x, int y, boolean[] forceAbort) {
        if (mIsBeingDragged) {
            return;
        }
        int offset = mLastMotionX - x;
        int absOffset = Math.abs(offset);
        int absOtherOffset = Math.abs(mLastMotionY - y);

        if (DEBUG) {
            Timber.v("dx:%s, mTouchSlop:%s, mOffsetHelper.getCurrentOffsetPercent:%s, absDx:%s, absDy:%s", offset, mTouchSlop, mOffsetHelper.getCurrentOffsetPercent(), absOffset, absOtherOffset);
        }

        // 只有在还能继续偏移的方向上超过 touch slop 才开始拖动。
        boolean shouldDrag = (offset > mTouchSlop && mOffsetHelper.getCurrentOffsetPercent() > 0) || (offset < -mTouchSlop && mOffsetHelper.getCurrentOffsetPercent() < 1);

        if (shouldDrag && absOffset > absOtherOffset) {
            // 控制滑动角度在 45° 之内
            mLastMotionX = x;
            mLastMotionY = y;

            // 接收到滑动事件时询问是否是强制禁止的操作，如果是强阻断，则标记当前事件流中需要持续阻断。
            if (!forceAbort[0]) {
                // Login is checked at most once per gesture; a failure opens the login screen.
                forceAbort[0] = filterForceAbortDrag();
            }

            if (!forceAbort[0]) {
                mIsBeingDragged = true;
            }
        }

        // Stops ancestors from intercepting once this view owns the drag.
        if (mIsBeingDragged) {
            final ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    /**
     * When the tracked pointer lifts, tracking moves to another pointer: index 1 if index 0
     * lifted, otherwise index 0. Tracking restarts from that pointer's position, so the layers do
     * not jump.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = ev.getPointerId(newPointerIndex);
            mLastMotionX = (int) ev.getX(newPointerIndex);
            mLastMotionY = (int) ev.getY(newPointerIndex);
            clearVelocityTrackerMovement();
        }
    }

    /**
     * 判断当前展示的 View 是否可以滚动。
     * */
    private boolean canChildScroll() {
        // Only the second layer is consulted, whichever index is shown.
        return canChildScrollRight();
    }

    /**
     * 判断第二层 View 是否可以横向滚动内容。
     * */
    private boolean canChildScrollRight() {
        ensureLayers();
        if (mLayers == null) {
            Timber.e("layers is null");
            return false;
        }
        // True while the second layer has more content to reveal in the positive horizontal
        // direction; while it is true, touches are left to that layer.
        return mLayers[1].canScrollHorizontally(1);
    }

    // 固定为横向滑动
    private boolean isPullVertical() {
        // Keeps the nested-scroll axis checks on their horizontal branch.
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (DEBUG) {
            Timber.v("onLayout changed:%s, [%s, %s, %s, %s]", changed, l, t, r, b);
        }
        // FrameLayout lays out the children first. The translation is then reapplied from the
        // stored fraction, so a width change keeps the same proportion.
        super.onLayout(changed, l, t, r, b);
        ensureLayers();
        if (mLayers == null) {
            Timber.e("layers is null");
            return;
        }

        // 更新 View 位置。
        if (mOffsetHelper == null) {
            Timber.e("offset helper is null");
            return;
        }
        final float percent = mOffsetHelper.getCurrentOffsetPercent();

        final int offsetX = (int) (getWidth() * percent);
        if (mLayers[1].getTranslationX() != offsetX) {
            mLayers[1].setTranslationX(offsetX);
        }

        // From here on, setPendingIndex animates.
        mFirstLayout = false;
    }

    /**
     * Fills the whole view with a top-to-bottom gradient. Its alpha follows mAnimLayerColorAlpha:
     * 0 at fraction 1, full at fraction 0.
     */
    private void drawColorLayer(Canvas canvas) {
        if (mColorLayerPaint == null) {
            mColorLayerPaint = new Paint();
            // The shader is built once, on first draw, from the height at that moment.
            Shader mShader = new LinearGradient(
                    0, 0, 0, getHeight(),
                    new int[]{0xff35d8c9, 0xff4dded3, 0xff56f3de},
                    new float[]{0, 0.5f, 1},
                    Shader.TileMode.CLAMP);
            mColorLayerPaint.setShader(mShader);
        }

        // Example: alpha 0.4 gives paint alpha 102.
        mColorLayerPaint.setAlpha((int) (mAnimLayerColorAlpha * 255));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mColorLayerPaint);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        // Painting right after the first child places the gradient between the two layers, so it
        // tints only the first layer.
        if (mLayers != null && mLayers[0] == child) {
            // 绘制背景渐变 Layer
            drawColorLayer(canvas);
        }
        return more;
    }

    /**
     * Caches the two children on first use. With no children it returns with mLayers still null,
     * so callers log and bail out; any count other than 0 or 2 throws. Children added or removed
     * after caching are not picked up.
     */
    private void ensureLayers() {
        if (mLayers == null) {
            final int childCount = getChildCount();
            if (childCount == 0) {
                Timber.e("child not found.");
                return;
            }
            if (childCount != 2) {
                throw new IllegalStateException("child count error " + childCount);
            }
            mLayers = new View[2];
            mLayers[0] = getChildAt(0);
            mLayers[1] = getChildAt(1);
        }
    }

    // NestedScrollingParent2
    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes) {
        // These short overloads forward with TYPE_TOUCH.
        return onStartNestedScroll(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        ensureLayers();
        if (mLayers == null) {
            Timber.e("layers is null");
            return false;
        }

        if (type != ViewCompat.TYPE_TOUCH) {
            return false; // 只接收触摸引起的嵌套滚动
        }

        if(!isEnabled()) {
            return false; // 已禁用
        }

        // Accepts only when the child offers the horizontal axis, since isPullVertical is fixed to
        // false.
        if (isPullVertical()) {
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        } else {
            return (axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
        }
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {
        onNestedScrollAccepted(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        // Keeps only the horizontal bit and records it, making getNestedScrollAxes nonzero, which
        // disables this view's own touch handling. The scroll is then passed up to ancestors.
        int mLocalAxes = 0;
        if (isPullVertical()) {
            mLocalAxes = axes & ViewCompat.SCROLL_AXIS_VERTICAL;
        } else {
            mLocalAxes = axes & ViewCompat.SCROLL_AXIS_HORIZONTAL;
        }
        mNestedScrollingParentHelper.onNestedScrollAccepted(child, target, mLocalAxes, type);
        startNestedScroll(mLocalAxes, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target) {
        onStopNestedScroll(target, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        // Ending a nested scroll settles the layers as a finger release would, then ends the
        // ancestor's nested scroll.
        mNestedScrollingParentHelper.onStopNestedScroll(target, type);
        finishOffset(false);
        stopNestedScroll(type);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        ensureLayers();
        final int[] parentConsumed = new int[2];

        if (mLayers == null) {
            Timber.e("layers is null");
            // Without layers, the scroll is only forwarded.
            dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, parentConsumed, type);
            return;
        }

        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, parentConsumed, type);

        dxUnconsumed += parentConsumed[0];
        dyUnconsumed += parentConsumed[1];

        // 只有登录情况下才处理剩余的滑动偏移
        if(!SessionManager.getInstance().isLogin()) {
            return;
        }

        // A rightward leftover (positive dx) that the second layer cannot take itself moves the
        // fraction toward 0. Leftward leftovers are ignored.
        if (dxUnconsumed > 0 && !canChildScrollRight()) {
            applyPullOffset(dxUnconsumed, dyUnconsumed, 0.0f);
        }
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Nothing is consumed here; only the ancestor may fill consumed.
        ensureLayers();
        // 预滚动交给父布局处理。
        dispatchNestedPreScroll(dx, dy, consumed, null, type);
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        // Flings pass straight through to ancestors; the layers do not react to them.
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public int getNestedScrollAxes() {
        // Nonzero while a nested scroll accepted in onNestedScrollAccepted is active; both touch
        // methods check this.
        return mNestedScrollingParentHelper.getNestedScrollAxes();
    }

    // NestedScrollingChild2
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Every child-side call delegates to the helper.
        mNestedScrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mNestedScrollingChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return mNestedScrollingChildHelper.startNestedScroll(axes, type);
    }

    @Override
    public void stopNestedScroll() {
        stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void stopNestedScroll(int type) {
        mNestedScrollingChildHelper.stopNestedScroll(type);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        return mNestedScrollingChildHelper.hasNestedScrollingParent(type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow) {
        return dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type) {
        return mNestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow) {
        return dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow, int type) {
        return mNestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mNestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mNestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Callbacks for index changes and for progress of the slide fraction.
     */
    public interface OnIndexUpdateListener {
        /**
         * index 变动回调，index变化一定会触发。
         * */
        void onIndexChanged(int index);

        /**
         * offset percent 变动的回调，拖动或动画过程中会频繁触发。
         * */
        void onOffsetChanged(@FloatRange(from = 0.0, to = 1.0) float percent, boolean animate);
    }

    /**
     * 滑动动画辅助类。
     * */
    public class OffsetHelper {
        /** 偏移方向，-1 向左边 */
        private static final int SCROLL_ORIENTATION_LEFT = -1;
        /** 偏移方向，1 向右边 */
        private static final int SCROLL_ORIENTATION_RIGHT = 1;

        /**
         * The callback from initFromAttributes. It runs after each stored fraction change with a
         * flag telling whether the change comes from an animation.
         */
        @NonNull
        private final OnOffsetChangedListener mOffsetChangedListener;

        /**
         * Quintic ease-out, (t - 1)^5 + 1, with a fast start and a slow finish. At t = 0.5 it
         * returns 0.96875.
         */
        private final Interpolator mInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };

        /**
         * 1 means the second layer sits one full width to the right (index 0 shown); 0 means it
         * covers the view (index 1).
         */
        private float mCurrentOffsetPercent = 1.0f;

        /**
         * Sign of the latest change: -1 when the fraction decreased, 1 when it increased, and 0
         * before any change.
         */
        private int mScrollOrientation = 0;

        /**
         * The animator currently driving the fraction. It is used both to stop it and to ignore
         * updates from a replaced one.
         */
        private Animator mAnimator;

        private OffsetHelper(OnOffsetChangedListener offsetChangedListener) {
            mOffsetChangedListener = offsetChangedListener;
        }

        /**
         * Detaches before cancelling, so the cancelled animator's update listener sees it is no
         * longer current.
         */
        private void clear() {
            final Animator animator = mAnimator;
            mAnimator = null;
            if (animator != null) {
                animator.cancel();
            }
        }

        public float getCurrentOffsetPercent() {
            return mCurrentOffsetPercent;
        }

        public int getScrollOrientation() {
            return mScrollOrientation;
        }

        private boolean appendOffset(int offset, float initialVelocity) {
            // The view width converts pixel deltas into fractions. Before layout the width is 0
            // and nothing moves.
            final int targetLength = getWidth();
            if (DEBUG) {
                Timber.v("appendOffset dx:%s, width:%s", offset, targetLength);
            }
            if (targetLength <= 0) {
                return false; // 未 layout 不处理
            }

            ensureLayers();
            if (mLayers == null) {
                Timber.e("layers is null");
                return false;
            }

            if (offset == 0) {
                return false;
            } else if (offset < 0) {
                // Negative offsets push the second layer back out and stop at 1; positive offsets
                // pull it in and stop at 0.
                if (mCurrentOffsetPercent >= 1.0f) {
                    return false;
                }

                // Example: width 1000 at fraction 0.97 with offset -50 gives (970 + 50) / 1000 =
                // 1.02, clamped to 1.
                final float percent = (mCurrentOffsetPercent * targetLength - offset) / targetLength;
                return setOffsetPercent((percent > 1.0f ? 1.0f : percent), false, initialVelocity);
            } else {
                if (mCurrentOffsetPercent <= 0.0f) {
                    return false;
                }

                // Example: width 1000 at fraction 1.0 with offset +30 gives (1000 - 30) / 1000 =
                // 0.97.
                final float percent = (mCurrentOffsetPercent * targetLength - offset) / targetLength;
                return setOffsetPercent((percent < 0.0f ? 0.0f : percent), false, initialVelocity);
            }
        }

        /**
         * Sets or animates the fraction to target, cancelling any running animation first. Returns
         * false only when the fraction already equals target; in that case the orientation is also
         * left unchanged.
         */
        private boolean setOffsetPercent(float target, boolean animate, float initialVelocity) {
            if (DEBUG) {
                Timber.v("setOffsetPercent current:%s, target:%s, animate:%s, initialVelocity:%s", mCurrentOffsetPercent, target, animate, initialVelocity);
            }

            if (mCurrentOffsetPercent == target) {
                return false;
            }

            clear();

            // The direction is recorded before moving, so finishOffset sees the latest change even
            // in the middle of an animation.
            if (mCurrentOffsetPercent > target) {
                mScrollOrientation = SCROLL_ORIENTATION_LEFT;
            } else {
                mScrollOrientation = SCROLL_ORIENTATION_RIGHT;
            }

            final int targetLength = getWidth();
            // Without a width, or without animation, the value is set at once and the callback
            // runs with animate false.
            if (targetLength <= 0 || !animate) {
                mCurrentOffsetPercent = target;
                mOffsetChangedListener.onOffsetChanged(OffsetHelper.this, false);
                // clear() already stop
                return true;
            }

            // The callback fires once with the old value to mark the start of the animation, then
            // again on every frame.
            mOffsetChangedListener.onOffsetChanged(OffsetHelper.this, true);

            // Duration example: width 1000 moving from 1 to 0 gives diff 1000 px. At 8000 px/s,
            // round(0.125 * 1000) * 4 = 500, capped to 200. Without velocity, 1.0 * 200 = 200, and
            // a half-page move gives 100.
            final float diff = targetLength * Math.abs(mCurrentOffsetPercent - target);
            final int baseDuration;
            final int velocity = (int) Math.abs(initialVelocity);
            if (velocity > 0) {
                baseDuration = Math.round(Math.abs(diff / velocity) * 1000) * 4;
            } else {
                final float pageDelta = diff / targetLength;
                baseDuration = (int) (pageDelta * 200);
            }

            // Clamps the duration to the range 0 to 200 ms.
            final int duration = Math.max(0, Math.min(baseDuration, 200));

            final ValueAnimator animator = new ValueAnimator();
            animator.setInterpolator(mInterpolator);
            mAnimator = animator;
            // Animates a single named value from the current fraction to target; the same name is
            // read back in the update listener.
            animator.setValues(PropertyValuesHolder.ofFloat("offsetPercent", mCurrentOffsetPercent, target));
            animator.setDuration(duration);
            animator.addUpdateListener((ValueAnimator va) -> {
                // Updates from an animator that has been replaced or cleared are dropped.
                if(mAnimator != animator) return;
                mCurrentOffsetPercent = (float) va.getAnimatedValue("offsetPercent");
                mOffsetChangedListener.onOffsetChanged(OffsetHelper.this, true);
            });
            animator.start();

            return true;
        }
    }

    /**
     * Internal hook from OffsetHelper back to the layout.
     */
    private interface OnOffsetChangedListener {
        void onOffsetChanged(@Nonnull OffsetHelper offsetHelper, boolean animate);
    }
}
