/*
 * Keeps an ordered list of fragments in one FragmentManager and shows or hides them by list index.
 * Each fragment is tagged with its position, so addFragment first looks the tag up and reuses any
 * fragment the manager already holds instead of creating a new one. Add, show and hide steps all
 * go into one shared pending transaction, which finishUpdate commits and executes. start and stop
 * call finishUpdate themselves, but after addFragment the caller must call it. Each entry's isShow
 * flag records the last show or hide request for that index.
 */
package com.evnotec.xiaomaiquan.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通Fragment的管理类
 */
public class CommonFragmentController {
    private final FragmentManager mFragmentManager;
    /**
     * Entries are only appended, so an entry's index, and with it its tag, stays fixed until
     * onDestroy clears the list.
     */
    protected List<FragmentInfo> mFragments;
    /**
     * Created lazily by whichever step needs it first, and set back to null only by finishUpdate.
     */
    private FragmentTransaction mCurTransaction;

    /**
     * 0 means no container, and fragments are then added by tag only, without a view.
     */
    private int mContainerViewId = 0;   // 用于存放Fragment的容器的View
    /**
     * Custom animations are applied only when both resource ids are positive. Leaving either at 0
     * keeps the default transitions.
     */
    private int enterAnim;
    private int exitAnim;

    public CommonFragmentController(FragmentManager fm, int containerViewId) {
        mFragmentManager = fm;
        this.mContainerViewId = containerViewId;
        mFragments = new ArrayList<>();
    }

    public CommonFragmentController(FragmentManager fm) {
        this(fm, 0);
    }

    /**
     * 添加fragment
     * 添加完成之后默认状态为hide
     */
    public <T extends Fragment> T addFragment(Class<T> wantFragment) {
        return addFragment(wantFragment, false);
    }

    /**
     * 添加fragment
     *
     * @param isStartShow 是否立即显示,true立即显示,false是隐藏状态
     */
    public <T extends Fragment> T addFragment(Class<T> wantFragment, boolean isStartShow) {
        // 新加载的fragment放到队列的末尾
        int index = mFragments.size();
        // 新建fragment，并加入队列
        FragmentInfo info = new FragmentInfo();
        // The lookup uses the tag for the next index. For example, with three entries already
        // listed it searches for "android:fragment:manager:3".
        Fragment fragment = getFragmentFromActivity(index);
        if (fragment == null) {
            fragment = ClassUtils.createClass(wantFragment);
            info.fragment = fragment;
            mFragments.add(info);
            // 将fragment添加到Activity中
            attackToActivity(index);
        } else {
            info.fragment = fragment;
            mFragments.add(info);

            // A fragment found by tag is already known to the manager. It is therefore not added
            // again, only re-attached if it was detached.
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            if (fragment.isDetached()) {
                mCurTransaction.attach(fragment);
            }
        }

        // The hide is queued in the same transaction as the add, so both take effect together when
        // finishUpdate commits.
        if (!isStartShow) {
            hideFragment(fragment);
        }
        info.isShow = isStartShow;
        return (T) fragment;
    }

    /**
     * 刷新fragment的状态
     * 必须在其他操作之后调用
     */
    public void finishUpdate() {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss still commits after the activity state has been saved.
            // Resetting the field makes the next step open a fresh transaction.
            // executePendingTransactions applies the commit at once, so tag lookups see the result
            // right away.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * 摧毁函数
     */
    public void onDestroy() {
        // Only the list is cleared. The fragments stay in the FragmentManager.
        mFragments.clear();
    }

    /**
     * 根据下标将Fragment加入到Activity中
     */
    private void attackToActivity(int index) {
        // 新加载的fragment放到队列的末尾
        FragmentInfo info = mFragments.get(index);

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final Fragment fragment = info.fragment;

        // 将fragment add到Activity中
        final String fragmentTag = getFragmentTag(index);
        if (this.mContainerViewId != 0) {
            mCurTransaction.add(this.mContainerViewId, fragment, fragmentTag);
        } else {
            mCurTransaction.add(fragment, fragmentTag);
        }
    }

    /**
     * 显示Fragment
     */
    public void start(int index) {
        // index must be in 0..size-1, otherwise List.get throws IndexOutOfBoundsException.
        FragmentInfo info = mFragments.get(index);
        showFragment(info.fragment);
        info.isShow = true;
        finishUpdate();
    }

    /**
     * 隐藏Fragment
     */
    public void stop(int index) {
        FragmentInfo info = mFragments.get(index);
        hideFragment(info.fragment);
        finishUpdate();
        info.isShow = false;
    }

    /**
     * 是否是显示状态
     */
    public boolean isShow(int index) {
        return mFragments.get(index).isShow;
    }

    /**
     * 隐藏所有的fragment
     */
    public void stop() {
        // Each stop(i) commits on its own, so hiding n fragments makes n separate commits.
        for (int i = 0; i < mFragments.size(); i++) {
            stop(i);
        }
    }

    /**
     * 显示Fragment
     */
    protected void showFragment(Fragment fragment) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // Custom animations apply to the show or hide operations queued after this call in the
        // same transaction.
        if (enterAnim > 0 && exitAnim > 0) {
            mCurTransaction.setCustomAnimations(enterAnim, exitAnim);
        }
        mCurTransaction.show(fragment);
    }

    /**
     * 隐藏Fragment
     */
    protected void hideFragment(Fragment fragment) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        if (enterAnim > 0 && exitAnim > 0) {
            mCurTransaction.setCustomAnimations(enterAnim, exitAnim);
        }
        mCurTransaction.hide(fragment);
    }

    /**
     * 从对应容器中获取fragment
     */
    public Fragment getFragmentFromActivity(int index) {
        final String fragmentTag = getFragmentTag(index);
        return getFragmentFromActivity(fragmentTag);
    }

    /**
     * 从对应容器中获取fragment
     */
    private Fragment getFragmentFromActivity(String fragmentTag) {
        return mFragmentManager.findFragmentByTag(fragmentTag);
    }

    private static String getFragmentTag(int index) {
        // The same tag is used both to add and to find a fragment, e.g. index 2 always maps to
        // "android:fragment:manager:2".
        return "android:fragment:manager:" + index;
    }

    /**
     * FragmentInfo
     */
    protected class FragmentInfo {
        Fragment fragment;
        boolean isShow;
    }

    /**
     * 添加切换动画效果
     */
    public void setAnim(int enterAnim, int exitAnim) {
        // Affects only later show and hide calls. Passing 0 for either value turns the custom
        // animations off.
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }
}
