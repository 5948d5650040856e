/*
 * Holds one process-wide reference to the current base data package, which
 * BaseDataManger.getLocalData sets and other code reads.
 */
package com.evnotec.xiaomaiquan.base.baseData;

import com.evnotec.xiaomaiquan.bean.KqBaseDatabean;

public class BaseDataProvider {
    private KqBaseDatabean mData;
    private static BaseDataProvider sBaseDataProvider;

    public static BaseDataProvider getInstance(){
        if(sBaseDataProvider == null){
            sBaseDataProvider = new BaseDataProvider();
        }

        return sBaseDataProvider;
    }

    public void setData(KqBaseDatabean data){
        this.mData = data;
    }

    public KqBaseDatabean getData(){
        // Never returns null: if nothing, or null, was set, it creates and keeps a default
        // KqBaseDatabean.
        if(mData == null){
            mData = new KqBaseDatabean();
        }
        return mData;
    }
}
