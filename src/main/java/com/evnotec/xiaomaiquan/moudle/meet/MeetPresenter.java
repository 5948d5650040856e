/*
 * Posts one comment or like for a UGC item to "Friend"/"message": submitComment copies uid, msg,
 * thumb and ugc_id from the bean, runs the request on a new thread and delivers on the main
 * thread.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import com.evnotec.xiaomaiquan.moudle.meet.bean.CommentResultBean;
import com.evnotec.xiaomaiquan.moudle.meet.bean.SubmitCommentBean;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class MeetPresenter {

    /**
     * 发弹幕或点赞
     */
    public void submitComment(SubmitCommentBean bean) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", bean.getUid());
        params.put("msg", bean.getMsg());
        params.put("thumb", bean.getThumb());
        params.put("ugc_id", bean.getUgc_id());
        XmqRequest.getInstance().request("Friend", "message", params, CommentResultBean.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<CommentResultBean>() {

                    // The reply is ignored; callers are not told whether the post succeeded.
                    @Override
                    protected void _onNext(CommentResultBean bean) {
                    }

                    @Override
                    protected void _onError(ApiException ex) {
                        // Errors get only the base listener's handling.
                        super._onError(ex);
                    }

                });
    }

}
