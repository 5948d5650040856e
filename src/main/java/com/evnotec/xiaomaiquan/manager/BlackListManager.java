/*
 * Keeps an in-memory list of blocked user ids behind a lazily built singleton; nothing is
 * persisted, and each lookup scans the list.
 */
package com.evnotec.xiaomaiquan.manager;

import com.idonans.lang.Singleton;

import java.util.ArrayList;

public class BlackListManager {


    private static final Singleton<BlackListManager> sInstance = new Singleton<BlackListManager>() {
        @Override
        protected BlackListManager create() {
            return new BlackListManager();
        }
    };

    public static BlackListManager getInstance() {
        return sInstance.get();
    }

    private ArrayList<Long> mBlackList = new ArrayList<>();

    public void clear() {
        mBlackList.clear();
    }

    /**
     * Checking contains first keeps each id in the list at most once.
     */
    public void add(long userId) {
        if (!mBlackList.contains(userId)) {
            mBlackList.add(userId);
        }
    }

    /**
     * The long is boxed to Long, so this calls remove(Object) and removes the id by value, not by
     * index.
     */
    public void remove(long userId) {
        mBlackList.remove(userId);
    }

    public boolean isInBlackList(long userId) {
        return mBlackList.contains(userId);
    }

}
