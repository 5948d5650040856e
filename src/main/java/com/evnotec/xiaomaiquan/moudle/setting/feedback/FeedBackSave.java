/*
 * Keeps saved feedback entries in one in-memory list, reached through the shared instance from
 * getInstance. updateBackBeans replaces any entry with the same id, and removeFeedBack drops one
 * by id.
 */
package com.evnotec.xiaomaiquan.moudle.setting.feedback;

import com.idonans.lang.Singleton;
import com.evnotec.xiaomaiquan.moudle.setting.bean.SaveFeedBackBean;

import java.util.ArrayList;
import java.util.List;

public class FeedBackSave {
    private static final Singleton<FeedBackSave> sInstance = new Singleton<FeedBackSave>() {
        @Override
        protected FeedBackSave create() {
            return new FeedBackSave();
        }
    };
    public static FeedBackSave getInstance() {
        return sInstance.get();
    }
    /**
     * getBackBeans returns this same list, so changes callers make to it show up here too.
     */
    private List<SaveFeedBackBean> backBeans =new ArrayList<>();

    public List<SaveFeedBackBean> getBackBeans() {
        return backBeans;
    }

    public void updateBackBeans(SaveFeedBackBean saveFeedBackBean) {
        // Removes the first entry with the same id and then appends, so the updated entry moves to
        // the end: ids [3, 5] updated with 3 become [5, 3].
        for(int i=0;i<backBeans.size();i++)
        {
             if(saveFeedBackBean.id==backBeans.get(i).id)
             {
                 backBeans.remove(backBeans.get(i));
                 break;
             }
        }
        this.backBeans.add(saveFeedBackBean);
    }

    public void removeFeedBack(int feedback_library_id) {
        // Only the first entry with a matching id is removed; an unknown id leaves the list
        // unchanged.
        if(backBeans.size()==0)return;
        for (int i=0;i<backBeans.size();i++) {
            if (feedback_library_id == backBeans.get(i).id) {
                backBeans.remove(backBeans.get(i));
                break;
            }
        }
    }
}
