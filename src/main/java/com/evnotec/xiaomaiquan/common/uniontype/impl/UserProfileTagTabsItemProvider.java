/*
 * Binds a profile card that shows a user's tags, interests and topics as three tabs, each with a
 * clickable header, a caption, an indicator and a FlowLayout of chips. onBindViewHolder sets the
 * captions by comparing the user with the session user and wires the tab clicks. It then calls
 * updateViewerMine for the session user or updateViewerOther for anyone else. Both paths rebuild
 * every FlowLayout through inflateTextItem and end in setTabSelect, which shows the indicator and
 * chips of at most one tab. On the session user's own card, each chip opens an editor dialog whose
 * submission writes a new list into the shared UserInfo and runs updateViewerMine again.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.usertageditorlike.UserInterestEditorDialog;
import com.evnotec.xiaomaiquan.common.usertageditorlike.UserTagEditorDialog;
import com.evnotec.xiaomaiquan.common.usertageditorlike.UserTopicEditorDialog;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.widget.flowLayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The two margins are converted from dp once per provider and applied to every chip this provider
 * inflates, so inflateTextItem never converts units itself.
 */
public class UserProfileTagTabsItemProvider extends BaseUnionTypeItemProvider<UserInfo> {

    /**
     * Left and right margin of each chip in pixels, from 4dp.
     */
    private final int mTagItemMarginStartEnd;
    /**
     * Top and bottom margin of each chip in pixels, from 8dp.
     */
    private final int mTagItemMarginTopBottom;

    public UserProfileTagTabsItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
        mTagItemMarginStartEnd = DimenUtil.dp2px(4f);
        mTagItemMarginTopBottom = DimenUtil.dp2px(8f);
    }

    @Override
    public int layout() {
        return R.layout.union_type_user_profile_tag_tabs_item;
    }

    @Override
    public int viewType() {
        return 33;
    }

    /**
     * Holds the twelve views looked up from the holder, four per tab: header, caption, indicator
     * and chip FlowLayout. A new Viewer is built on every bind, and the click lambdas and editor
     * callbacks capture that instance, so later rebuilds write into the same views.
     */
    static class Viewer {
        private View mTabTags;
        private TextView mTabTagsText;
        private View mTabTagsIndicator;
        private FlowLayout mTabTagsFlowLayout;

        private View mTabInterests;
        private TextView mTabInterestsText;
        private View mTabInterestsIndicator;
        private FlowLayout mTabInterestsFlowLayout;

        private View mTabTopics;
        private TextView mTabTopicsText;
        private View mTabTopicsIndicator;
        private FlowLayout mTabTopicsFlowLayout;

        private Viewer(BaseViewHolder holder) {
            mTabTags = holder.getView(R.id.tab_tags);
            mTabTagsText = holder.getView(R.id.tab_tags_text);
            mTabTagsIndicator = holder.getView(R.id.tab_tags_indicator);
            mTabTagsFlowLayout = holder.getView(R.id.flow_layout_tags);

            mTabInterests = holder.getView(R.id.tab_interests);
            mTabInterestsText = holder.getView(R.id.tab_interests_text);
            mTabInterestsIndicator = holder.getView(R.id.tab_interests_indicator);
            mTabInterestsFlowLayout = holder.getView(R.id.flow_layout_interests);

            mTabTopics = holder.getView(R.id.tab_topics);
            mTabTopicsText = holder.getView(R.id.tab_topics_text);
            mTabTopicsIndicator = holder.getView(R.id.tab_topics_indicator);
            mTabTopicsFlowLayout = holder.getView(R.id.flow_layout_topics);
        }
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject holderData, DataObject<UserInfo> dataObject) {
        final Viewer viewer = new Viewer(holder);
        final UserInfo userInfo = dataObject.object;

        // The session user gets one set of captions. For other users, a gender value of 1 picks
        // one caption set and any other value, including an unset one, picks the other. The topics
        // caption is the same in all three branches.
        if (userInfo.userId == SessionManager.getInstance().getSessionUserId()) {
            viewer.mTabTagsText.setText("我的标签");
            viewer.mTabInterestsText.setText("我的兴趣");
            viewer.mTabTopicsText.setText("想聊的话题");
        } else {
            if (userInfo.gender == 1) {
                viewer.mTabTagsText.setText("他的标签");
                viewer.mTabInterestsText.setText("他的兴趣");
                viewer.mTabTopicsText.setText("想聊的话题");
            } else {
                viewer.mTabTagsText.setText("她的标签");
                viewer.mTabInterestsText.setText("她的兴趣");
                viewer.mTabTopicsText.setText("想聊的话题");
            }
        }

        // Tab clicks only switch which prepared flow layout is visible and never rebuild chips.
        // The analytics event is sent only when the card belongs to someone other than the session
        // user.
        ViewUtil.onClick(viewer.mTabTags, v -> {
            if (userInfo.userId != SessionManager.getInstance().getSessionUserId()) {
                MobclickAgent.onEvent(ContextUtil.getContext(),"click_profile_tag");
            }
            setTabSelect(viewer, viewer.mTabTags);
        });
        ViewUtil.onClick(viewer.mTabInterests, v -> {
            if (userInfo.userId != SessionManager.getInstance().getSessionUserId()) {
                MobclickAgent.onEvent(ContextUtil.getContext(), "click_profile_interest");
            }
            setTabSelect(viewer, viewer.mTabInterests);
        });
        ViewUtil.onClick(viewer.mTabTopics, v -> {
            if (userInfo.userId != SessionManager.getInstance().getSessionUserId()) {
                MobclickAgent.onEvent(ContextUtil.getContext(), "click_profile_topic");
            }
            setTabSelect(viewer, viewer.mTabTopics);
        });

        if (userInfo.userId == SessionManager.getInstance().getSessionUserId()) {
            // mine
            // 默认选择标签
            updateViewerMine(viewer, userInfo, viewer.mTabTags);
        } else {
            // other
            // 默认选择一个非空的 tab
            updateViewerOther(viewer, userInfo);
        }
    }

    /**
     * Read-only view of another user's card: its chips get no click handlers, and a tab whose list
     * is null or empty is hidden. A list holding only empty strings still counts as present, so
     * that tab is shown with an empty flow layout.
     */
    private void updateViewerOther(Viewer viewer, UserInfo userInfo) {
        boolean hasTag = userInfo.tags != null && !userInfo.tags.isEmpty();
        boolean hasInterest = userInfo.interests != null && !userInfo.interests.isEmpty();
        boolean hasTopic = userInfo.topics != null && !userInfo.topics.isEmpty();

        // The flow layout is cleared first because inflateTextItem appends to it. Without this,
        // binding a reused holder would stack the new chips after the old ones.
        viewer.mTabTagsFlowLayout.removeAllViews();
        if (hasTag) {
            for (String text : userInfo.tags) {
                if (!TextUtils.isEmpty(text)) {
                    inflateTextItem(adapter.host.getInflater(), viewer.mTabTagsFlowLayout, false, text, true, false);
                }
            }
        }

        viewer.mTabInterestsFlowLayout.removeAllViews();
        if (hasInterest) {
            for (String text : userInfo.interests) {
                if (!TextUtils.isEmpty(text)) {
                    inflateTextItem(adapter.host.getInflater(), viewer.mTabInterestsFlowLayout, false, text, true, false);
                }
            }
        }

        viewer.mTabTopicsFlowLayout.removeAllViews();
        if (hasTopic) {
            for (String text : userInfo.topics) {
                if (!TextUtils.isEmpty(text)) {
                    // Only topic chips pass isTopic as true, which gives them the topic icon.
                    inflateTextItem(adapter.host.getInflater(), viewer.mTabTopicsFlowLayout, false, text, true, true);
                }
            }
        }

        ViewUtil.setVisibilityIfChanged(viewer.mTabTags, hasTag ? View.VISIBLE : View.GONE);
        ViewUtil.setVisibilityIfChanged(viewer.mTabInterests, hasInterest ? View.VISIBLE : View.GONE);
        ViewUtil.setVisibilityIfChanged(viewer.mTabTopics, hasTopic ? View.VISIBLE : View.GONE);

        // The default selection is the first non-empty tab in the order tags, interests, topics.
        // For example, with tags empty and interests ["a"], the interests tab is selected and the
        // tags tab stays hidden.
        if (hasTag) {
            setTabSelect(viewer, viewer.mTabTags);
        } else if (hasInterest) {
            setTabSelect(viewer, viewer.mTabInterests);
        } else if (hasTopic) {
            setTabSelect(viewer, viewer.mTabTopics);
        } else {
            // all tabs are empty
            Timber.e(new IllegalStateException("all tab is empty"));
            // Passing null matches none of the headers, so setTabSelect deselects all three and
            // hides every indicator and flow layout.
            setTabSelect(viewer, null);
        }
    }

    /**
     * Compares by reference against the three header views, so at most one flag is true, and null
     * or any other view clears all three. Each tab's header selected state, its indicator and its
     * flow layout are switched together.
     */
    private void setTabSelect(Viewer viewer, View selectedTab) {
        boolean tabTagsSelected = (viewer.mTabTags == selectedTab);
        boolean tabInterestsSelected = (viewer.mTabInterests == selectedTab);
        boolean tabTopicsSelected = (viewer.mTabTopics == selectedTab);

        viewer.mTabTags.setSelected(tabTagsSelected);
        ViewUtil.setVisibilityIfChanged(viewer.mTabTagsIndicator, tabTagsSelected ? View.VISIBLE : View.GONE);
        ViewUtil.setVisibilityIfChanged(viewer.mTabTagsFlowLayout, tabTagsSelected ? View.VISIBLE : View.GONE);

        viewer.mTabInterests.setSelected(tabInterestsSelected);
        ViewUtil.setVisibilityIfChanged(viewer.mTabInterestsIndicator, tabInterestsSelected ? View.VISIBLE : View.GONE);
        ViewUtil.setVisibilityIfChanged(viewer.mTabInterestsFlowLayout, tabInterestsSelected ? View.VISIBLE : View.GONE);

        viewer.mTabTopics.setSelected(tabTopicsSelected);
        ViewUtil.setVisibilityIfChanged(viewer.mTabTopicsIndicator, tabTopicsSelected ? View.VISIBLE : View.GONE);
        ViewUtil.setVisibilityIfChanged(viewer.mTabTopicsFlowLayout, tabTopicsSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds one chip, attaches it to parent and returns it so callers can add a click handler.
     * When add is true the chip gets the ic_add_black_small start icon. Otherwise, when isTopic is
     * true, it gets ic_topic_white_small. If both flags are true, add wins.
     */
    private View inflateTextItem(LayoutInflater layoutInflater, ViewGroup parent, boolean add, String text, boolean selected, boolean isTopic) {
        // attachToRoot is false so that root is the chip itself and its generated LayoutParams can
        // be changed before the addView below.
        View root = layoutInflater.inflate(R.layout.common_tag_text_view_selected_normal, parent, false);
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        // Margins are set only if the parent produced MarginLayoutParams; otherwise the chip keeps
        // the layout's own spacing.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
            marginLayoutParams.leftMargin = mTagItemMarginStartEnd;
            marginLayoutParams.rightMargin = mTagItemMarginStartEnd;
            marginLayoutParams.topMargin = mTagItemMarginTopBottom;
            marginLayoutParams.bottomMargin = mTagItemMarginTopBottom;
        }

        TextView textView = root.findViewById(R.id.text);
        textView.setText(text);

        if (add || isTopic) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    add ? R.mipmap.ic_add_black_small : R.mipmap.ic_topic_white_small,
                    0,
                    0,
                    0);

            // The 5dp gap between icon and text is used only when there is text. An add chip with
            // empty text gets zero padding and shows just the icon.
            if (!TextUtils.isEmpty(text)) {
                textView.setCompoundDrawablePadding(DimenUtil.dp2px(5));
            } else {
                textView.setCompoundDrawablePadding(0);
            }
        } else {
            // Drawables and padding are cleared explicitly so that a chip without an icon has
            // neither, whatever the layout sets by default.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            textView.setCompoundDrawablePadding(0);
        }

        // Data chips are inflated as selected and add chips as unselected.
        root.setSelected(selected);
        parent.addView(root);

        return root;
    }

    /**
     * Editable view of the session user's own card: all three tabs stay visible, each non-empty
     * entry becomes a chip that opens the matching editor, and every tab ends with an add chip.
     * selectedTab is applied last. Each submit listener passes the edited tab, so that tab stays
     * open after the rebuild.
     */
    private void updateViewerMine(Viewer viewer, UserInfo userInfo, View selectedTab) {
        viewer.mTabTagsFlowLayout.removeAllViews();
        // Only non-empty strings set hasTag, so a list of empty strings still gets the captioned
        // add chip.
        boolean hasTag = false;
        if (userInfo.tags != null) {
            for (String text : userInfo.tags) {
                if (!TextUtils.isEmpty(text)) {
                    hasTag = true;

                    View item = inflateTextItem(adapter.host.getInflater(), viewer.mTabTagsFlowLayout, false, text, true, false);
                    // Tapping an existing chip opens the same full editor as the add chip, seeded
                    // with the current list.
                    ViewUtil.onClick(item, v -> {
                        Activity activity = adapter.host.getActivity();
                        // With no activity the tap is logged and ignored, since the dialog needs
                        // the activity and its content view.
                        if (activity == null) {
                            Timber.e("activity is null");
                            return;
                        }

                        // The editor is attached to the activity's content view. onHide calls
                        // setLightStatusBar(false) each time the dialog hides.
                        new UserTagEditorDialog(activity, activity.findViewById(android.R.id.content), userInfo.tags) {
                            @Override
                            protected void onHide(UserTagEditorDialog userTagEditorDialog) {
                                userTagEditorDialog.setLightStatusBar(false);
                            }
                        }.setOnSubmitListener((userTagEditorDialog, submittedData) -> {
                            List<String> data = submittedData;
                            // A null submission becomes an empty list. Storing a new ArrayList
                            // means userInfo.tags does not share the list object the dialog
                            // returned.
                            if (data == null) {
                                data = new ArrayList<>();
                            }
                            userInfo.tags = new ArrayList<>(data);
                            // Rebuilds all three tabs from the updated UserInfo and reopens the
                            // tags tab.
                            updateViewerMine(viewer, userInfo, viewer.mTabTags);
                        }).show();
                    });
                }
            }
        }

        {
            // The add chip always comes after the data chips. With no non-empty tag it shows a
            // caption; otherwise its empty text leaves only the add icon.
            View item = inflateTextItem(adapter.host.getInflater(), viewer.mTabTagsFlowLayout, true, hasTag ? "" : "添加标签", false, false);
            ViewUtil.onClick(item, v -> {
                Activity activity = adapter.host.getActivity();
                if (activity == null) {
                    Timber.e("activity is null");
                    return;
                }

                new UserTagEditorDialog(activity, activity.findViewById(android.R.id.content), userInfo.tags) {
                    @Override
                    protected void onHide(UserTagEditorDialog userTagEditorDialog) {
                        userTagEditorDialog.setLightStatusBar(false);
                    }
                }.setOnSubmitListener((userTagEditorDialog, submittedData) -> {
                    List<String> data = submittedData;
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    userInfo.tags = new ArrayList<>(data);
                    updateViewerMine(viewer, userInfo, viewer.mTabTags);
                }).show();
            });
        }

        // Interests repeat the tag steps with UserInterestEditorDialog and userInfo.interests, and
        // their submissions reopen the interests tab.
        viewer.mTabInterestsFlowLayout.removeAllViews();
        boolean hasInterest = false;
        if (userInfo.interests != null) {
            for (String text : userInfo.interests) {
                if (!TextUtils.isEmpty(text)) {
                    hasInterest = true;

                    View item = inflateTextItem(adapter.host.getInflater(), viewer.mTabInterestsFlowLayout, false, text, true, false);
                    ViewUtil.onClick(item, v -> {
                        Activity activity = adapter.host.getActivity();
                        if (activity == null) {
                            Timber.e("activity is null");
                            return;
                        }

                        new UserInterestEditorDialog(activity, activity.findViewById(android.R.id.content), userInfo.interests) {
                            @Override
                            protected void onHide(UserInterestEditorDialog userInterestEditorDialog) {
                                userInterestEditorDialog.setLightStatusBar(false);
                            }
                        }.setOnSubmitListener((userInterestEditorDialog, submittedData) -> {
                            List<String> data = submittedData;
                            if (data == null) {
                                data = new ArrayList<>();
                            }
                            userInfo.interests = new ArrayList<>(data);
                            updateViewerMine(viewer, userInfo, viewer.mTabInterests);
                        }).show();
                    });
                }
            }
        }

        {
            View item = inflateTextItem(adapter.host.getInflater(), viewer.mTabInterestsFlowLayout, true, hasInterest ? "" : "添加兴趣", false, false);
            ViewUtil.onClick(item, v -> {
                Activity activity = adapter.host.getActivity();
                if (activity == null) {
                    Timber.e("activity is null");
                    return;
                }

                new UserInterestEditorDialog(activity, activity.findViewById(android.R.id.content), userInfo.interests) {
                    @Override
                    protected void onHide(UserInterestEditorDialog userInterestEditorDialog) {
                        userInterestEditorDialog.setLightStatusBar(false);
                    }
                }.setOnSubmitListener((userInterestEditorDialog, submittedData) -> {
                    List<String> data = submittedData;
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    userInfo.interests = new ArrayList<>(data);
                    updateViewerMine(viewer, userInfo, viewer.mTabInterests);
                }).show();
            });
        }

        // Topics repeat the same steps with UserTopicEditorDialog. Their data chips pass isTopic
        // as true and get the topic icon.
        viewer.mTabTopicsFlowLayout.removeAllViews();
        boolean hasTopic = false;
        if (userInfo.topics != null) {
            for (String text : userInfo.topics) {
                if (!TextUtils.isEmpty(text)) {
                    hasTopic = true;

                    View item = inflateTextItem(adapter.host.getInflater(), viewer.mTabTopicsFlowLayout, false, text, true, true);
                    ViewUtil.onClick(item, v -> {
                        Activity activity = adapter.host.getActivity();
                        if (activity == null) {
                            Timber.e("activity is null");
                            return;
                        }

                        new UserTopicEditorDialog(activity, activity.findViewById(android.R.id.content), userInfo.topics) {
                            @Override
                            protected void onHide(UserTopicEditorDialog userTopicEditorDialog) {
                                userTopicEditorDialog.setLightStatusBar(false);
                            }
                        }.setOnSubmitListener((userTopicEditorDialog, submittedData) -> {
                            List<String> data = submittedData;
                            if (data == null) {
                                data = new ArrayList<>();
                            }
                            userInfo.topics = new ArrayList<>(data);
                            updateViewerMine(viewer, userInfo, viewer.mTabTopics);
                        }).show();
                    });
                }
            }
        }

        {
            // isTopic is also true here, but add takes precedence in inflateTextItem, so this chip
            // shows the add icon.
            View item = inflateTextItem(adapter.host.getInflater(), viewer.mTabTopicsFlowLayout, true, hasTopic ? "" : "添加话题", false, true);
            ViewUtil.onClick(item, v -> {
                Activity activity = adapter.host.getActivity();
                if (activity == null) {
                    Timber.e("activity is null");
                    return;
                }

                new UserTopicEditorDialog(activity, activity.findViewById(android.R.id.content), userInfo.topics) {
                    @Override
                    protected void onHide(UserTopicEditorDialog userTopicEditorDialog) {
                        userTopicEditorDialog.setLightStatusBar(false);
                    }
                }.setOnSubmitListener((userTopicEditorDialog, submittedData) -> {
                    List<String> data = submittedData;
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    userInfo.topics = new ArrayList<>(data);
                    updateViewerMine(viewer, userInfo, viewer.mTabTopics);
                }).show();
            });
        }

        // Runs after all three flow layouts are rebuilt, so every tab's visibility is set again.
        // On the first bind this selects the tags tab.
        setTabSelect(viewer, selectedTab);
    }

}
