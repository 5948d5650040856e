/*
 * Asks the Common/collegelist endpoint for colleges, sending only the filters that are set, and
 * passes the result or error to one registered listener. The request runs on a new thread and its
 * result arrives on the main thread. If no listener is set by then, the result is dropped, though
 * the base error handling still runs.
 */
package com.evnotec.xiaomaiquan.moudle.login;

import android.text.TextUtils;

import com.evnotec.xiaomaiquan.bean.CollegeDataBean;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class CollegePresenter {

    /**
     * 请求学校数据
     */
    public void getCollege(int province, int parentId, String keywords) {
        // province and parentId are sent only when above 0 and keywords only when not empty; for
        // example (0, 12, "") sends just parent_id=12.
        Map<String, Object> map = new HashMap<>();
        if (province > 0) {
            map.put("province", province);
        }
        if (parentId > 0) {
            map.put("parent_id", parentId);
        }
        if (!TextUtils.isEmpty(keywords)) {
            map.put("keywords", keywords);
        }
        XmqRequest.getInstance().request("Common", "collegelist", map, CollegeDataBean.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<CollegeDataBean>() {
                    @Override
                    protected void _onNext(CollegeDataBean data) {
                        if (onRequestBackListener != null) {
                            onRequestBackListener.onRequest(data);
                        }
                    }

                    @Override
                    protected void _onError(ApiException data) {
                        // The base error handling runs first, then the listener is told.
                        super._onError(data);
                        if (onRequestBackListener != null) {
                            onRequestBackListener.onError(data);
                        }
                    }
                });

    }

    /**
     * Holds a single listener; each call to the setter replaces the previous one.
     */
    private OnCollegeRequestBackListener onRequestBackListener;

    public void setOnCollegeRequestBackListener(OnCollegeRequestBackListener listener) {
        onRequestBackListener = listener;
    }

    public interface OnCollegeRequestBackListener {
        void onRequest(CollegeDataBean data);
        void onError(ApiException data);
    }
}
