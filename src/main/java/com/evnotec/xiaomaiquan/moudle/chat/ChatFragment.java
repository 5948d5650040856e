package com.evnotec.xiaomaiquan.moudle.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.idonans.dynamic.page.UnionTypeStatusPageView;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.IOUtil;
import com.idonans.lang.util.ViewUtil;
import com.idonans.uniontype.Host;
import com.idonans.uniontype.UnionTypeAdapter;
import com.idonans.uniontype.UnionTypeItemObject;
import com.idonans.uniontype.UnionTypeViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.BaseFragment;
import com.evnotec.xiaomaiquan.common.SafetyRunnable;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.UnionTypeAppImplMapper;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.chat.imcomments.IMCommentsActivity;
import com.evnotec.xiaomaiquan.moudle.chat.imlike.IMLikeActivity;
import com.evnotec.xiaomaiquan.moudle.chat.imnotice.IMNoticeActivity;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;
import com.evnotec.xiaomaiquan.widget.IMConversationUnreadCountView;

public class ChatFragment extends BaseFragment {

    public static ChatFragment newInstance() {
        Bundle args = new Bundle();
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.im_like_container)
    View mImLikeContainer;
    @BindView(R.id.im_like_img)
    View mImLikeImage;
    @BindView(R.id.im_like_dot)
    IMConversationUnreadCountView mImLikeDot;

    @BindView(R.id.im_comments_container)
    View mImCommentsContainer;
    @BindView(R.id.im_comments_img)
    View mImCommentsImage;
    @BindView(R.id.im_comments_dot)
    IMConversationUnreadCountView mImCommentsDot;

    @BindView(R.id.im_notice_container)
    View mImNoticeContainer;
    @BindView(R.id.im_notice_img)
    View mImNoticeImage;
    @BindView(R.id.im_notice_dot)
    IMConversationUnreadCountView mImNoticeDot;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.loading_container)
    View mLoadingContainer;

    @BindView(R.id.loading_animation_view)
    LottieAnimationView mLoadingAnimation;

    private ChatFragmentPresenter mPresenter;
    private ChatFragmentView mView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        if (container == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        ViewCompat.requestApplyInsets(view);

        ViewUtil.onClick(mImLikeContainer, v -> {
            MobclickAgent.onEvent(ContextUtil.getContext(), "click_new_like");
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (!SessionManager.getInstance().isLogin()) {
                LoginActivity.start(getContext());
            } else {
                IMLikeActivity.start(activity);
            }
        });

        ViewUtil.onClick(mImCommentsContainer, v -> {
            MobclickAgent.onEvent(ContextUtil.getContext(), "click_new_gift");
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (!SessionManager.getInstance().isLogin()) {
                LoginActivity.start(getContext());
            } else {
                IMCommentsActivity.start(activity);
            }
        });

        ViewUtil.onClick(mImNoticeContainer, v -> {
            MobclickAgent.onEvent(ContextUtil.getContext(), "click_new_system");
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (!SessionManager.getInstance().isLogin()) {
                LoginActivity.start(getContext());
            } else {
                IMNoticeActivity.start(activity);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext(), RecyclerView.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        UnionTypeAdapter adapter = new UnionTypeAdapter();
        adapter.setHost(Host.Factory.create(ChatFragment.this, mRecyclerView, adapter));
        adapter.setUnionTypeMapper(new UnionTypeAppImplMapper() {
            {
                // empty view shown when there is no conversation
                put(-1005, host -> new CustomEmptyViewHolder(host));
            }
        });
        mRecyclerView.setAdapter(adapter);
        mView = new ChatFragmentView(adapter);
        clearPresenter();
        mPresenter = new ChatFragmentPresenter(mView);
    }

    private class CustomEmptyViewHolder extends UnionTypeViewHolder<Object> {

        public CustomEmptyViewHolder(@NonNull Host host) {
            super(host, R.layout.empty_view_none_of_imconversation);
        }

        @Override
        public void onBind(int position, Object itemObject) {
        }
    }

    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    private void clearPresenter() {
        IOUtil.closeQuietly(mPresenter);
        mPresenter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearPresenter();
    }

    class ChatFragmentView extends UnionTypeStatusPageView {

        private final Object mMergeLoadingTagOfShow = new Object();
        private final Object mMergeLoadingTagOfHide = new Object();
        private Object mMergeLoadingTag;

        public ChatFragmentView(@NonNull UnionTypeAdapter unionTypeAdapter) {
            super(unionTypeAdapter);
        }

        public void showMergeLoading() {
            if (mMergeLoadingTag == mMergeLoadingTagOfShow) {
                return;
            }
            mMergeLoadingTag = mMergeLoadingTagOfShow;
            Threads.postUi(new SafetyRunnable(() -> {
                if (mMergeLoadingTag != mMergeLoadingTagOfShow) {
                    return;
                }

                if (mLoadingContainer != null) {
                    ViewUtil.setVisibilityIfChanged(mLoadingContainer, View.VISIBLE);
                    if (mLoadingAnimation != null) {
                        if (!mLoadingAnimation.isAnimating()) {
                            mLoadingAnimation.playAnimation();
                        }
                    }
                }
            }), 200L);
        }

        public void hideMergeLoading() {
            if (mMergeLoadingTag == mMergeLoadingTagOfHide) {
                return;
            }
            mMergeLoadingTag = mMergeLoadingTagOfHide;
            Threads.postUi(new SafetyRunnable(() -> {
                if (mMergeLoadingTag != mMergeLoadingTagOfHide) {
                    return;
                }
                if (mLoadingContainer != null) {
                    ViewUtil.setVisibilityIfChanged(mLoadingContainer, View.GONE);
                }
            }), 200L);
        }

        public long getFirstConversationId() {
            UnionTypeItemObject item = getAdapter().getItem(0);
            if (item == null) {
                return -1L;
            }

            if (item.itemObject instanceof DataObject && ((DataObject) item.itemObject).object instanceof ChatConversation) {
                return ((ChatConversation) ((DataObject) item.itemObject).object).id;
            }

            return -1L;
        }

        public void updateSystemConversations() {
            if (mImLikeDot != null) {
                ChatConversation likeChatConversation = IMManager.getInstance().getLikeConversation();
                if (likeChatConversation != null) {
                    mImLikeDot.setTargetConversationId(likeChatConversation.id);
                }
            }

            if (mImCommentsDot != null) {
                ChatConversation commentsChatConversation = IMManager.getInstance().getCommentsConversation();
                if (commentsChatConversation != null) {
                    mImCommentsDot.setTargetConversationId(commentsChatConversation.id);
                }
            }

            if (mImNoticeDot != null) {
                ChatConversation noticeChatConversation = IMManager.getInstance().getNoticeConversation();
                if (noticeChatConversation != null) {
                    mImNoticeDot.setTargetConversationId(noticeChatConversation.id);
                }
            }
        }
    }
}
