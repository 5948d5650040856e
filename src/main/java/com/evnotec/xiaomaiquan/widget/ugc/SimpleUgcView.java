/*
 * Abstract base view for one post card. A subclass inflates its own layout through setContentView.
 * Each onUgcInfoUpdate then pushes the post's user id and type into whichever optional child views
 * the layout has, and rebinds handlers: avatar and name open the author's profile, "more" offers
 * delete or report and blacklist, "gift" opens comments, and a press-and-hold gesture on the like
 * button sends a like count. Network calls run on the io scheduler and are observed on the main
 * thread, with each subscription stored in one shared holder. Successful results are announced
 * over EventBus and to the optional listeners.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.idonans.lang.DisposableHolder;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;
import com.evnotec.xiaomaiquan.MainActivity;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.TopActivity;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleBottomSheetDialog;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleTitleContentConfirmDialog;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleTitleContentNoticeDialog;
import com.evnotec.xiaomaiquan.manager.BlackListManager;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.eventbus.AddBlackLstEvent;
import com.evnotec.xiaomaiquan.manager.eventbus.DeleteUgcEvent;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;
import com.evnotec.xiaomaiquan.moudle.meet.CommentDialog;
import com.evnotec.xiaomaiquan.moudle.meet.view.likeanimation.MutualLikeDialog;
import com.evnotec.xiaomaiquan.moudle.meet.view.likeanimation.UgcLikeAnimationView;
import com.evnotec.xiaomaiquan.moudle.publish.PublishEntryAcyivity;
import com.evnotec.xiaomaiquan.moudle.publish.util.ActivityUtil;
import com.evnotec.xiaomaiquan.moudle.report.ReportActivity;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.utils.VibratorUtil;
import com.evnotec.xiaomaiquan.widget.FixWidthImageView;
import com.evnotec.xiaomaiquan.widget.UserCacheAvatar;
import com.evnotec.xiaomaiquan.widget.UserCacheNameText;
import com.evnotec.xiaomaiquan.widget.UserCacheTagView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public abstract class SimpleUgcView extends BaseUgcView {

	/**
	 * Every bound child is nullable because each subclass layout may leave it out, so each use is
	 * guarded by a null check.
	 */
	@BindView(R.id.user_cache_tag_view)
	@Nullable
	UserCacheTagView mUserCacheTagView;
	@BindView(R.id.auto_show_user_info_city_and_position)
	@Nullable
	AutoShowUserInfoCityAndPositionView mAutoShowUserInfoCityAndPositionView;
	@BindView(R.id.item_action_gift)
	@Nullable
	View mItemActionGift;
	@BindView(R.id.item_action_more)
	@Nullable
	View mItemActionMore;
	@BindView(R.id.item_action_like)
	@Nullable
	AnimHeartView mItemActionLike;
	@BindView(R.id.inset_top)
	@Nullable
	View mInsetTop;
	@BindView(R.id.inset_bottom)
	@Nullable
	View mInsetBottom;
	@BindView(R.id.user_avatar)
	@Nullable
	UserCacheAvatar mUserAvatar;
	@BindView(R.id.username)
	@Nullable
	UserCacheNameText mUsername;
	@BindView(R.id.background_image)
	@Nullable
	FixWidthImageView mBackgroundImage;
	@BindView(R.id.ugc_type_view)
	@Nullable
	UgcTypeView mUgcTypeView;
	@BindView(R.id.tiny_loading_view)
	@Nullable
	TinyLoadingView mTinyLoadingView;
	@BindView(R.id.manual_pause_flag)
	View mManualPauseFlag;
	@BindView(R.id.animation_container)
	@Nullable
	UgcLikeAnimationView mAnimationContainer;

	@BindView(R.id.ugc_dislike_image)
	@Nullable
	ImageView mUgcDislikeImage;
	@BindView(R.id.ugc_like_image)
	@Nullable
	ImageView mUgcLikeImage;

	/**
	 * Gain applied to the swipe offset after its dead zone is removed: with 2.5, an offset of 0.2
	 * + 0.4 = 0.6 already reaches full scale.
	 */
	private float thresholdValue = 2.5f;

	/**
	 * Created in the constructor, so it exists before any subclass calls setContentView.
	 */
	LayoutInflater mInflater;
	/**
	 * The subscription of each delete, blacklist, unblock and like request in this class is stored
	 * here through set, so the latest request takes the single slot.
	 */
	private final DisposableHolder mRequestHolder = new DisposableHolder();
	@Nullable
	private OnAddToBlackListListener mOnAddToBlackListListener;
	@Nullable
	private OnDeleteListener mOnDeleteListener;

	public SimpleUgcView(@NonNull Context context) {
		this(context, null);
	}

	public SimpleUgcView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public SimpleUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置页面布局
	 */
	protected void setContentView(@LayoutRes int layoutResId) {
		// Inflation must come before bindView so the annotated fields can find the newly added
		// children; fields stay null until then.
		mInflater.inflate(layoutResId, this, true);
		bindView();
	}

	/**
	 * The value goes unchanged into setMinimumHeight, which is only called when it differs from
	 * the current minimum, so an unchanged inset triggers no new layout request.
	 */
	public void setTopInset(int topInsetDp) {
		if (mInsetTop != null) {
			if (mInsetTop.getMinimumHeight() != topInsetDp) {
				mInsetTop.setMinimumHeight(topInsetDp);
			}
		}
	}

	public void setBottomInset(int bottomInsetDp) {
		if (mInsetBottom != null) {
			if (mInsetBottom.getMinimumHeight() != bottomInsetDp) {
				mInsetBottom.setMinimumHeight(bottomInsetDp);
			}
		}
	}

	/**
	 * True only for these four subclasses; used to decide whether the meet-page analytics events
	 * are recorded.
	 */
	public boolean isInMeetPage() {
		return this instanceof VideoUgcView
				|| this instanceof VoiceUgcView
				|| this instanceof TextUgcView
				|| this instanceof ImageUgcView;// todo 是否可以用UgcTypeView 判断？
	}

	@Override
	protected void onUgcInfoUpdate(@Nullable UgcInfo ugcInfo) {
		super.onUgcInfoUpdate(ugcInfo);

		// A null post leaves id 0 and type -1, and these placeholder values are still pushed to
		// the child views below.
		long userId = 0L;
		int ugcType = -1;
		if (ugcInfo != null) {
			userId = ugcInfo.userId;
			ugcType = ugcInfo.type;
		}

		// The background and pause flag are refreshed on every update because a new post may
		// differ in type.
		updateBackground(ugcInfo);
		updateManualPauseFlag();

		if (mUserCacheTagView != null) {
			mUserCacheTagView.setTargetUserId(userId);
		}
		if (mAutoShowUserInfoCityAndPositionView != null) {
			mAutoShowUserInfoCityAndPositionView.setUserInfo(ugcInfo == null ? null : ugcInfo.userInfo);
		}
		if (mUserAvatar != null) {
			mUserAvatar.setTargetUserId(userId);
		}
		if (mUsername != null) {
			mUsername.setTargetUserId(userId);
		}
		if (mUgcTypeView != null) {
			mUgcTypeView.setUgcType(ugcType);
		}

		// The listener captures the ugcInfo of this update, so a click always opens the profile of
		// the post shown when it was bound, and does nothing if that post was null.
		OnClickListener onClickListener = v -> {
			if (ugcInfo == null) {
				return;
			}
			if (!checkSession(true)) {
				return;
			}
			Activity activity = TopActivity.getInstance().get();
			if (activity == null) {
				Timber.e("activity is null");
				return;
			}
			UserProfileActivity.start(activity, ugcInfo.userId);
		};
		// Handlers are rebound on each update so that none keeps the previous post.
		ViewUtil.onClick(mUserAvatar, onClickListener);
		ViewUtil.onClick(mUsername, onClickListener);

		ViewUtil.onClick(mItemActionMore, v -> showActionMoreDialog());

		ViewUtil.onClick(mItemActionGift, v -> showActionCommentsDialog());

		// Rebinding also resets the like button to the new post's liked state.
		bindLikeMotionEvent(ugcInfo);
	}


	/**
	 * 显示礼物/评论窗口
	 */
	protected void showActionCommentsDialog() {
		// The analytics event is sent before the login check, so taps by logged-out users are
		// counted as well.
		if (isInMeetPage()) {
			MobclickAgent.onEvent(ContextUtil.getContext(), "click_meet_gift");
		}
		if (!checkSession(true)) {
			return;
		}

		final UgcInfo ugcInfo = getUgcInfo();
		if (ugcInfo == null) {
			Timber.e("ugc info is null");
			return;
		}

		// Compares the logged-in user's id with the post author to block commenting on one's own
		// post.
		boolean isSelf = SessionManager.getInstance().getSessionUserId() == ugcInfo.userId;

		Activity activity = TopActivity.getInstance().get();
		if (activity == null) {
			Timber.e("activity is null");
			return;
		}

		if (isSelf) {
			TipUtil.show("无法对自己操作");
		} else {
			// The comment dialog is attached to the activity's content root rather than to this
			// view.
			new CommentDialog(activity, (ViewGroup) activity.findViewById(android.R.id.content), ugcInfo).show();
		}
	}

	/**
	 * Own posts get a one-action sheet (delete), other posts get a two-action sheet (report,
	 * blacklist); the position passed to the click listener indexes those actions in order.
	 */
	protected void showActionMoreDialog() {
		if (!checkSession(true)) {
			return;
		}

		final UgcInfo ugcInfo = getUgcInfo();
		if (ugcInfo == null) {
			Timber.e("ugc info is null");
			return;
		}

		boolean isSelf = SessionManager.getInstance().getSessionUserId() == ugcInfo.userId;

		Activity activity = TopActivity.getInstance().get();
		if (activity == null) {
			Timber.e("activity is null");
			return;
		}

		if (isSelf) {
			final SimpleBottomSheetDialog dialog = new SimpleBottomSheetDialog(activity, "删除");
			dialog.setOnActionClickListener((position, actionText, view) -> {
				// The sheet is hidden first so the confirm dialog or the next screen is not shown
				// under it.
				dialog.hide();
				if (position == 0) {
					// Only the confirm button starts the request; firstOrError takes the first
					// emission and turns an empty stream into an error.
					new SimpleTitleContentConfirmDialog(activity, "删除扩聊", "确认要删除自己发布的扩聊吗?")
							.setOnBtnRightClickListener(() -> mRequestHolder.set(CommonHttpApi.deleteUgc(ugcInfo)
									.subscribeOn(Schedulers.io())
									.observeOn(AndroidSchedulers.mainThread())
									.firstOrError()
									.subscribe(new Consumer<Void>() {
										@Override
										public void accept(Void aVoid) throws Exception {
											// 发出事件
											DeleteUgcEvent deleteUgcEvent = new DeleteUgcEvent();
											// Other screens learn of the deletion through the
											// event, and the optional listener lets the owner of
											// this view react, for example by removing the card.
											deleteUgcEvent.ugcdata = ugcInfo.toUGCData();
											EventBus.getDefault().post(deleteUgcEvent);

											if (mOnDeleteListener != null) {
												mOnDeleteListener.onDelete();
											}
										}
									}, new Consumer<Throwable>() {
										@Override
										public void accept(Throwable throwable) throws Exception {
											Timber.e(throwable);
											TipUtil.showNetworkOrServerError(throwable);
										}
									}))).show();

				} else {
					Timber.e("invalid position:%s, actionText:%s", position, actionText);
				}
			});
			dialog.show();
		} else {
			final SimpleBottomSheetDialog dialog = new SimpleBottomSheetDialog(activity,
					"投诉",
					"加入黑名单");
			dialog.setOnActionClickListener((position, actionText, view) -> {
				dialog.hide();
				if (position == 0) {
					// 投诉
					if (isInMeetPage()) {
						MobclickAgent.onEvent(ContextUtil.getContext(), "click_meet_complaint");
					}
					// The report screen is given the constant 2 together with the post id.
					ReportActivity.start(activity, 2, ugcInfo.ugcId);
				} else if (position == 1) {
					//加入黑名单
					if (isInMeetPage()) {
						MobclickAgent.onEvent(ContextUtil.getContext(), "click_meet_black");
					}
					SimpleTitleContentConfirmDialog dialog1 = new SimpleTitleContentConfirmDialog(activity, "确认加入黑名单？", "拉黑后，你将不会再收到Ta的任何消息");

					// Nothing is sent until the user confirms in the second dialog.
					dialog1.setOnBtnRightClickListener(() -> mRequestHolder.set(CommonHttpApi.addToBlack(ugcInfo.userId)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.firstOrError()
							.subscribe(new Consumer<Void>() {
								@Override
								public void accept(Void aVoid) throws Exception {
									// The event is only posted when the post carries its author's
									// info, but the success tip and listener run in either case.
									if (ugcInfo.userInfo != null) {
										AddBlackLstEvent addBlackLstEvent = new AddBlackLstEvent();
										addBlackLstEvent.userInfo = ugcInfo.userInfo;
										EventBus.getDefault().post(addBlackLstEvent);
									}
									TipUtil.showSuccessText("已将对方拉黑");

									if (mOnAddToBlackListListener != null) {
										mOnAddToBlackListListener.onAddToBlackList();
									}
								}
							}, throwable -> {
								Timber.e(throwable);
								TipUtil.showNetworkOrServerError(throwable);
							})));

					dialog1.show();
				} else {
					Timber.e("invalid position:%s, actionText:%s", position, actionText);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Returns whether a user is logged in; when not, it also opens the login screen if openLogin
	 * is true and a top activity exists, and returns false either way.
	 */
	protected boolean checkSession(boolean openLogin) {
		if (!SessionManager.getInstance().isLogin()) {
			Activity activity = TopActivity.getInstance().get();
			if (activity != null && openLogin) {
				LoginActivity.start(activity);
			}
			return false;
		}

		return true;
	}

	/**
	 * Runs a fixed order of checks before a like and returns true only if all pass: posting
	 * allowed, not muted, post and author known, author not blocking the user, author not in the
	 * user's blacklist. Most failures also show a dialog or tip.
	 */
	@Deprecated
	protected boolean checkAllowUgcLike() {
		SessionManager.Session session = SessionManager.getInstance().getSession();
		UserInfo userInfo = session != null ? session.userInfo : null;
		if (userInfo == null) {
			// impossible
			Timber.e("user info is null, session: %s", session);
			return false;
		}

		// A missing activity is only logged; later checks still run and just skip their dialogs.
		Activity activity = TopActivity.getInstance().get();
		if (activity == null) {
			Timber.e("activity is null");
		}

		// 确认是否可发布扩聊
		if (userInfo.allowUgc != 1) {
			if (DEBUG) {
				Timber.v("userInfo.allowUgc: %s", userInfo.allowUgc);
			}
			if (activity != null) {
				SimpleTitleContentConfirmDialog dialog = new SimpleTitleContentConfirmDialog(activity,
						(ViewGroup) activity.findViewById(android.R.id.content),
						"提示",
						"喜欢Ta，发布一条真实扩聊\n若发布的内容审核不通过，需要重新发布",
						"再看看",
						"发布扩聊"
				);
				dialog.setOnBtnRightClickListener(() -> PublishEntryAcyivity.start(activity, 2));
				dialog.show();
			}
			return false;
		}

		// 不能发表内容
		if ((userInfo.notSpeakOption & 0x1000) > 0
				&& userInfo.notSpeakTime > System.currentTimeMillis()) {
			if (DEBUG) {
				Timber.v("userInfo not speak option:%s, not speak time:%s, time now:%s",
						userInfo.notSpeakOption,
						userInfo.notSpeakTime,
						System.currentTimeMillis()
				);
			}
			if (activity != null) {
				new SimpleTitleContentNoticeDialog(activity,
						(ViewGroup) activity.findViewById(android.R.id.content),
						"无法喜欢",
						"抱歉，你的\"喜欢\"功能已被禁止使用",
						"我知道了"
				).show();
			}
			return false;
		}

		final UgcInfo ugcInfo = getUgcInfo();
		if (ugcInfo == null) {
			Timber.e("ugc info is null");
			return false;
		}

		if (ugcInfo.userInfo == null) {
			Timber.e("ugc info's user info is null");
			return false;
		}

		if (ugcInfo.userInfo.inTargetBlackList == 1) {
			Timber.e("in target black list");
			TipUtil.show("你不能对Ta喜欢哦~");
			return false;
		}
		// Even when the user agrees to unblock, this returns false, so the like is not sent during
		// the same call.
		if (BlackListManager.getInstance().isInBlackList(ugcInfo.userInfo.userId)) {
			if (activity != null) {
				new SimpleTitleContentConfirmDialog(activity,
						(ViewGroup) activity.findViewById(android.R.id.content),
						"提示",
						"Ta在你的黑名单中，继续将解除黑名单关系？",
						"取消",
						"继续")
						.setOnBtnRightClickListener(() -> {
							// The unblock result is only logged; failures go to Timber without a
							// tip.
							mRequestHolder.set(CommonHttpApi.removeFromBlack(ugcInfo.userInfo.userId)
									.subscribeOn(Schedulers.io())
									.observeOn(AndroidSchedulers.mainThread())
									.firstOrError()
									.subscribe(new Consumer<Void>() {
										@Override
										public void accept(Void aVoid) throws Exception {
											if (DEBUG) {
												Timber.v("success remove black with user id:%s", ugcInfo.userInfo.userId);
											}
										}
									}, Timber::e));
						}).show();
			}
			return false;
		}

		return true;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindLikeMotionEvent(@Nullable final UgcInfo ugcInfo) {
		if (mItemActionLike == null) {
			return;
		}

		if (mAnimationContainer == null) {
			Timber.e("animation container not found");
			return;
		}

		// The button starts in the liked state only when the post's author info says hasNice
		// equals 1.
		mItemActionLike.resetState(ugcInfo != null && ugcInfo.userInfo != null && ugcInfo.userInfo.hasNice == 1);

		GeneralGestureDetector detector = new GeneralGestureDetector(mItemActionLike, new GeneralGestureDetector.OnGestureListener() {
			// Per-gesture flag telling onGestureEnd whether the long press started the counting
			// animation.
			private boolean mHasLongClick;

			@Override
			public boolean onGestureStart(GeneralGestureDetector detector) {
				if (DEBUG) {
					Timber.v("onGestureStart %s", detector.getTargetView());
				}
				// A logged-out user is sent to login, and returning false skips the center
				// animation.
				if (!checkSession(true)) {
					return false;
				}

				// Reset at every start so a long press from an earlier gesture does not change the
				// count of a later tap.
				mHasLongClick = false;
				mItemActionLike.animateToCenter();
				return true;
			}

			@Override
			public void onGestureClick(GeneralGestureDetector detector) {
				if (DEBUG) {
					Timber.v("onGestureClick %s", detector.getTargetView());
				}

			}

			@Override
			public void onGestureLongClick(GeneralGestureDetector detector) {
				if (DEBUG) {
					Timber.v("onGestureLongClick %s", detector.getTargetView());
				}

				mHasLongClick = true;
				int[] addLocation = new int[2];
				int[] containerLocation = new int[2];
				mItemActionLike.getLocationInWindow(addLocation);
				mAnimationContainer.getLocationInWindow(containerLocation);
				// Converts the button's window position into container coordinates. Example:
				// button at (600, 1500), container at (0, 200), size 100×100 gives an animation
				// origin of (650, 1350).
				int offsetX = addLocation[0] - containerLocation[0];
				int offsetY = addLocation[1] - containerLocation[1];
				mAnimationContainer.initAnimation(offsetX + mItemActionLike.getWidth() / 2,
						offsetY + mItemActionLike.getHeight() / 2,
						50);
				mAnimationContainer.start();
			}

			@Override
			public void onGestureEnd(GeneralGestureDetector detector) {
				if (DEBUG) {
					Timber.v("onGestureEnd %s", detector.getTargetView());
				}

				// The button animation and the counting animation are stopped before the count is
				// read, so the value below is final.
				mItemActionLike.animateToEnd(true);

				mAnimationContainer.cancle();

				// A plain tap sends one like and vibrates; after a long press the count comes from
				// the animation container.
				int likeCount = 1;
				if (mHasLongClick) {
					likeCount = mAnimationContainer.getLikeCount();
				} else {
					VibratorUtil.vibrate(30);
				}

				if (ugcInfo != null) {
					// Sends nothing when the gesture ended with no post bound, though the button
					// has already been animated.
					mRequestHolder.set(CommonHttpApi.likeUgc(likeCount, ugcInfo).firstOrError()
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Consumer<Void>() {
								@Override
								public void accept(Void aVoid) throws Exception {
									if (ugcInfo.userInfo != null) {
										// Changes the shared UgcInfo object itself, so other
										// holders of the same object see the like and the cleared
										// blacklist flag.
										ugcInfo.userInfo.hasNice = 1;
										ugcInfo.userInfo.inMineBlackList = 0;
									}
									// Reference comparison: the view may have been given another
									// post while the request ran, and only the post still shown
									// updates the button.
									if (getUgcInfo() == ugcInfo) {
										mItemActionLike.resetState(true);
									}
								}
							}, throwable -> {
								ApiException apiException = TipUtil.findApiException(throwable);
								if (apiException != null) {
									// 匹配成功
									if (apiException.getCode() == 3001) {
										Activity activity = ActivityUtil.getActivity(getContext());
										if (activity != null) {
											if (ugcInfo.userInfo != null) {
												new MutualLikeDialog(activity, ugcInfo.userInfo).show();
											}
										}
										return;
									}

									//无ugc,跳转到发布页
									if (apiException.getCode() == 2009) {
										Activity activity = ActivityUtil.getActivity(getContext());
										if (activity != null) {
											SimpleTitleContentConfirmDialog dialog = new SimpleTitleContentConfirmDialog(activity,
													(ViewGroup) activity.findViewById(android.R.id.content),
													"提示",
													apiException.getMessage(),
													"再看看",
													"发布扩聊"
											);
											dialog.show();
											dialog.setOnBtnRightClickListener(() -> {
												Activity topActivity = TopActivity.getInstance().get();
												// If MainActivity is on top, its publish action is
												// invoked directly; otherwise it is brought forward
												// with CLEAR_TOP and SINGLE_TOP, and the boolean
												// extra asks it to start publishing.
												if (topActivity instanceof MainActivity) {
													((MainActivity) topActivity).invokePublishPerformClickLoop();
												} else if (topActivity != null) {
													Intent intent = new Intent(topActivity, MainActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
													intent.putExtra("invoke_publish_action_20190717", true);
													topActivity.startActivity(intent);
												}
											});
										}
									} else {
										// Any other API error code shows the generic network or
										// server error tip.
										TipUtil.showNetworkOrServerError(throwable, null);
									}
								}
								if (getUgcInfo() == ugcInfo) {
									// Failure restores the button to the stored liked state, again
									// only if the view still shows this post.
									mItemActionLike.resetState(ugcInfo.userInfo != null && ugcInfo.userInfo.hasNice == 1);
								}

								Timber.e(throwable);

								// 非ApiException
								if (apiException == null) {
									// Non-API errors (for example network failures) get the tip
									// here, since the branches above only handle ApiException.
									TipUtil.showNetworkOrServerError(throwable, null);
								}
							})
					);
				}
			}
		});
		detector.start();
	}

	private void updateBackground(@Nullable UgcInfo ugcInfo) {
		if (mBackgroundImage == null) {
			return;
		}

		String bgImageUrl = null;
		if (ugcInfo != null) {
			// Only post types 1 and 3 use a background image; every other type, a null post or a
			// missing bgImage passes null to the image view.
			if (ugcInfo.type == 1) {
				bgImageUrl = ugcInfo.bgImage != null ? ugcInfo.bgImage.url : null;
			} else if (ugcInfo.type == 3) {
				bgImageUrl = ugcInfo.bgImage != null ? ugcInfo.bgImage.url : null;
			}
		}
		mBackgroundImage.setUrl(bgImageUrl);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		// The pause flag is refreshed on each lifecycle change because it depends on the resumed
		// state.
		updateManualPauseFlag();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateManualPauseFlag();
	}

	@Override
	protected void onPause() {
		super.onPause();
		updateManualPauseFlag();
	}

	private void updateManualPauseFlag() {
		if (mManualPauseFlag != null) {
			// The flag shows only when playback is in manual mode and the view is not resumed; in
			// every other case it is hidden.
			if (isManual() && !isResumed()) {
				ViewUtil.setVisibilityIfChanged(mManualPauseFlag, View.VISIBLE);
			} else {
				ViewUtil.setVisibilityIfChanged(mManualPauseFlag, View.GONE);
			}
		}
	}

	/**
	 * At most one listener is kept; a new call replaces the old one, and null disables it.
	 */
	public void setOnAddToBlackListListener(OnAddToBlackListListener onAddToBlackListListener) {
		mOnAddToBlackListListener = onAddToBlackListListener;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		mOnDeleteListener = onDeleteListener;
	}

	public interface OnAddToBlackListListener {
		void onAddToBlackList();
	}

	public interface OnDeleteListener {
		void onDelete();
	}

	//根据滑动偏移缩放并淡入喜欢/不喜欢图标
	public void startLikeAnimation(float slideOffest) {
		// An offset of exactly zero leaves both icons unchanged, unlike a small offset, which
		// resets them below.
		if (slideOffest == 0) {
			return;
		}

		// Removes a 0.2 dead zone toward zero and clamps at zero, so offsets between -0.2 and 0.2
		// become 0.
		float vaule = slideOffest > 0 ? slideOffest - 0.2f : slideOffest + 0.2f;
		vaule = slideOffest > 0 ? (vaule <= 0 ? 0 : vaule) : (vaule >= 0 ? 0 : vaule);
		// Example: 0.5 becomes 0.3, times 2.5 is 0.75, giving scale 0.925 and alpha 0.6 on the
		// like icon; -0.7 becomes -0.5, times 2.5 is -1.25, clamped to -1, giving the dislike icon
		// scale 1.0 and alpha 0.8.
		vaule *= thresholdValue;

		if (vaule < -1) {
			vaule = -1f;
		} else if (vaule > 1) {
			vaule = 1f;
		}

		// Positive values drive the like icon and negative values the dislike icon; the icon not
		// chosen keeps its current scale and alpha.
		if (vaule > 0) {
			if (mUgcLikeImage == null) {
				return;
			}
			mUgcLikeImage.setScaleX(0.7f + 0.3f * vaule);
			mUgcLikeImage.setScaleY(0.7f + 0.3f * vaule);
			mUgcLikeImage.setAlpha(vaule * 0.8f);
		} else if (vaule < 0) {
			// Flipped to a magnitude so the same scale and alpha formulas serve the dislike icon.
			vaule = -vaule;
			if (mUgcDislikeImage == null) {
				return;
			}
			mUgcDislikeImage.setScaleX(0.7f + 0.3f * vaule);
			mUgcDislikeImage.setScaleY(0.7f + 0.3f * vaule);
			mUgcDislikeImage.setAlpha(vaule * 0.8f);
		} else {
			resetLikeView();
		}
	}

	/**
	 * Puts both icons back to 0.7 scale and fully transparent, the same state startLikeAnimation
	 * produces for a value of 0.
	 */
	public void resetLikeView() {
		if (mUgcLikeImage != null) {
			mUgcLikeImage.setScaleX(0.7f);
			mUgcLikeImage.setScaleY(0.7f);
			mUgcLikeImage.setAlpha(0);
		}

		if (mUgcDislikeImage != null) {
			mUgcDislikeImage.setScaleX(0.7f);
			mUgcDislikeImage.setScaleY(0.7f);
			mUgcDislikeImage.setAlpha(0);
		}
	}
}
