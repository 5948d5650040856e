/*
 * Wraps server calls as RxJava Observables. Each static method builds a parameter map, asks
 * XmqRequest for a response of a given API type by class and method name, and maps the result into
 * the app's format entities or into a Void marker. Several chains also update shared local state
 * inside map steps, such as the user cache, the blacklist and the session, so those updates happen
 * only when a response is emitted. submitFeedback is the one chain that uploads attached files
 * before sending its request, and it rewrites local paths to remote URLs in place.
 */
package com.evnotec.xiaomaiquan.common.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.idonans.lang.Base64;
import com.evnotec.xiaomaiquan.common.FileUploadHelper;
import com.evnotec.xiaomaiquan.common.entity.api.ApiAttach;
import com.evnotec.xiaomaiquan.common.entity.api.ApiCategory;
import com.evnotec.xiaomaiquan.common.entity.api.ApiCategoryDataListWrapper;
import com.evnotec.xiaomaiquan.common.entity.api.ApiDataListWrapper;
import com.evnotec.xiaomaiquan.common.entity.api.ApiImageCode;
import com.evnotec.xiaomaiquan.common.entity.api.ApiSmsCode;
import com.evnotec.xiaomaiquan.common.entity.api.ApiUgcInfo;
import com.evnotec.xiaomaiquan.common.entity.api.ApiUgcInfoWrapper;
import com.evnotec.xiaomaiquan.common.entity.api.ApiUgcListWrapper;
import com.evnotec.xiaomaiquan.common.entity.api.ApiUploadFileSign;
import com.evnotec.xiaomaiquan.common.entity.api.ApiUserInfo;
import com.evnotec.xiaomaiquan.common.entity.api.ApiUserListWrapper;
import com.evnotec.xiaomaiquan.common.entity.api.ApiUserProfileObjectWrapper;
import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;
import com.evnotec.xiaomaiquan.common.entity.format.Category;
import com.evnotec.xiaomaiquan.common.entity.format.SmsCode;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.entity.format.UploadFileSign;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.entity.format.UserProfileObjectWrapper;
import com.evnotec.xiaomaiquan.manager.BlackListManager;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.UserCacheManager;
import com.evnotec.xiaomaiquan.manager.eventbus.RemoveBlackLstEvent;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PublishDataBean;
import com.evnotec.xiaomaiquan.net.APIParams;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.XmqRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CommonHttpApi {

    /**
     * Only static methods live here, so the class is never instantiated.
     */
    private CommonHttpApi() {

    }

    /**
     * Fetches the upload signature and normalizes its endpoint, so upload code can treat it as a
     * complete URL.
     */
    public static Observable<UploadFileSign> getUploadFileSign() {
        Map<String, Object> params = new HashMap<>();
        return XmqRequest.getInstance()
                .request("Common", "filesign", params, ApiUploadFileSign.class)
                .map(UploadFileSign::valueOf)
                .map(new Function<UploadFileSign, UploadFileSign>() {
                    @Override
                    public UploadFileSign apply(UploadFileSign uploadFileSign) throws Exception {
                        if (!TextUtils.isEmpty(uploadFileSign.endpoint) && !URLUtil.isNetworkUrl(uploadFileSign.endpoint)) {
                            // 添加 https://
                            uploadFileSign.endpoint = "https://" + uploadFileSign.endpoint;
                        }
                        return uploadFileSign;
                    }
                });
    }

    /**
     * Loads one UgcInfo item by id. When the item carries an author, that author is refreshed in
     * the user cache before the item is emitted, so later cache lookups see the latest data.
     */
    public static Observable<UgcInfo> getUgcInfoDetail(long ugcId) {
        Map<String, Object> params = new HashMap<>();
        params.put("ugc_id", ugcId);
        return XmqRequest.getInstance()
                .request("Ugc", "detail", params, ApiUgcInfoWrapper.class)
                .map(new Function<ApiUgcInfoWrapper, UgcInfo>() {
                    @Override
                    public UgcInfo apply(ApiUgcInfoWrapper apiUgcInfoWrapper) throws Exception {
                        UgcInfo ugcInfo = UgcInfo.valueOf(apiUgcInfoWrapper.ugc_data);
                        if (ugcInfo.userInfo != null) {
                            UserCacheManager.getInstance().insertOrUpdateUser(CacheUserInfo.valueOf(ugcInfo.userInfo));
                        }
                        return ugcInfo;
                    }
                });
    }

    /**
     * Loads one page of a user's profile, which holds the user plus a list of UgcInfo items.
     */
    public static Observable<UserProfileObjectWrapper> getUserProfilePage(long uid, int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("page", page);
        return XmqRequest.getInstance()
                .request("Friend", "main", params, ApiUserProfileObjectWrapper.class)
                .map(UserProfileObjectWrapper::valueOf)
                .map(new Function<UserProfileObjectWrapper, UserProfileObjectWrapper>() {
                    @Override
                    public UserProfileObjectWrapper apply(UserProfileObjectWrapper userProfileObjectWrapper) throws Exception {
                        // Items without their own userInfo borrow the profile owner's, so every
                        // item in the page has an author, while items that already have one keep
                        // it. When the profile user is missing, nothing is filled in and nothing
                        // is cached.
                        if (userProfileObjectWrapper.userInfo != null) {
                            if (userProfileObjectWrapper.ugcs != null) {
                                for (UgcInfo ugcInfo : userProfileObjectWrapper.ugcs) {
                                    if (ugcInfo != null && ugcInfo.userInfo == null) {
                                        ugcInfo.userInfo = userProfileObjectWrapper.userInfo;
                                    }
                                }
                            }
                            // Caching happens after the fill-in loop, but it only records the
                            // profile user, not the items.
                            UserCacheManager.getInstance().insertOrUpdateUser(CacheUserInfo.valueOf(userProfileObjectWrapper.userInfo));
                        }
                        return userProfileObjectWrapper;
                    }
                });
    }

    /**
     * Uses the same endpoint as getUserProfilePage, fixed to page 1 with is_pull_user set to 1. It
     * keeps only the user part of the response and, unlike the page call, writes nothing to the
     * user cache.
     */
    public static Observable<UserInfo> getUserProfile(long uid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("page", 1);
        params.put("is_pull_user", 1);
        return XmqRequest.getInstance()
                .request("Friend", "main", params, ApiUserProfileObjectWrapper.class)
                .map(UserProfileObjectWrapper::valueOf)
                .map(new Function<UserProfileObjectWrapper, UserInfo>() {
                    @Override
                    public UserInfo apply(UserProfileObjectWrapper userProfileObjectWrapper) throws Exception {
                        return userProfileObjectWrapper.userInfo;
                    }
                });
    }

    /**
     * Emits the server's datalist as it is, with no conversion or null filtering. The topics and
     * interests methods below follow the same pattern with a different method name.
     */
    public static Observable<ArrayList<String>> getSuggestTags() {
        Map<String, Object> params = new HashMap<>();
        return XmqRequest.getInstance()
                .request("Common", "tags", params, ApiDataListWrapper.class)
                .map(new Function<ApiDataListWrapper, ArrayList<String>>() {
                    @Override
                    public ArrayList<String> apply(ApiDataListWrapper apiDataListWrapper) throws Exception {
                        return apiDataListWrapper.datalist;
                    }
                });
    }

    public static Observable<ArrayList<String>> getSuggestTopics() {
        Map<String, Object> params = new HashMap<>();
        return XmqRequest.getInstance()
                .request("Common", "topics", params, ApiDataListWrapper.class)
                .map(new Function<ApiDataListWrapper, ArrayList<String>>() {
                    @Override
                    public ArrayList<String> apply(ApiDataListWrapper apiDataListWrapper) throws Exception {
                        return apiDataListWrapper.datalist;
                    }
                });
    }

    public static Observable<ArrayList<String>> getSuggestInterests() {
        Map<String, Object> params = new HashMap<>();
        return XmqRequest.getInstance()
                .request("Common", "interests", params, ApiDataListWrapper.class)
                .map(new Function<ApiDataListWrapper, ArrayList<String>>() {
                    @Override
                    public ArrayList<String> apply(ApiDataListWrapper apiDataListWrapper) throws Exception {
                        return apiDataListWrapper.datalist;
                    }
                });
    }

    /**
     * Sends a set of profile fields built by the caller. Copying them into a new map keeps the
     * caller's map out of the request. The response body is discarded and replaced by a Void
     * marker.
     */
    public static Observable<Void> updateUserInfo(@NonNull Map<String, Object> params) {
        Map<String, Object> request = new HashMap<>(params);
        return XmqRequest.getInstance()
                .request("Member", "editinfo", request, Object.class)
                .map(new Function<Object, Void>() {
                    @Override
                    public Void apply(Object o) throws Exception {
                        return newVoid();
                    }
                });
    }

    /**
     * A missing user_list yields an empty list, and null entries are skipped, so subscribers never
     * receive null items.
     */
    public static Observable<List<UserInfo>> getLikeMeList(int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        return XmqRequest.getInstance()
                .request("Member", "niceme", params, ApiUserListWrapper.class)
                .map(new Function<ApiUserListWrapper, List<UserInfo>>() {
                    @Override
                    public List<UserInfo> apply(ApiUserListWrapper apiUserListWrapper) throws Exception {
                        List<UserInfo> list = new ArrayList<>();
                        if (apiUserListWrapper.user_list != null) {
                            for (ApiUserInfo apiUserInfo : apiUserListWrapper.user_list) {
                                if (apiUserInfo != null) {
                                    list.add(UserInfo.valueOf(apiUserInfo));
                                }
                            }
                        }
                        return list;
                    }
                });
    }

    /**
     * The local blacklist gains the uid only after the server call emits. Unlike removeFromBlack,
     * no event is posted here.
     */
    public static Observable<Void> addToBlack(long uid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        return XmqRequest.getInstance()
                .request("Member", "black", params, Object.class)
                .map(new Function<Object, Object>() {
                    @Override
                    public Object apply(Object result) throws Exception {
                        BlackListManager.getInstance().add(uid);
                        return result;
                    }
                })
                .map(new Function<Object, Void>() {
                    @Override
                    public Void apply(Object result) throws Exception {
                        return newVoid();
                    }
                });
    }

    /**
     * Uploads every ApiAttach in the pictures collection, then posts the feedback with the same
     * map, whose attachments by then hold remote URLs.
     */
    public static Observable<Void> submitFeedback(@NonNull Map<String, Object> params) {
        return Observable.just(params)
                .map(new Function<Map<String, Object>, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> apply(Map<String, Object> params) throws Exception {
                        // A one-element array serves as a mutable flag, because the upload
                        // listener is an anonymous class and can only capture effectively final
                        // locals.
                        final boolean[] hasUploadError = new boolean[]{false};
                        Object pictures = params.get("pictures");
                        if (pictures instanceof Collection) {
                            for (Object object : (Collection<?>) pictures) {
                                // Once an upload has failed, the loop stops at the next item, so
                                // later attachments are never uploaded.
                                if (hasUploadError[0]) {
                                    break;
                                }

                                // Items that are not ApiAttach are left in the collection and sent
                                // unchanged.
                                if (object instanceof ApiAttach) {
                                    final ApiAttach attach = (ApiAttach) object;

                                    FileUploadHelper fileUploadHelper = new FileUploadHelper(new FileUploadHelper.FileDirectoryProvider() {
                                        @Override
                                        public String get(UploadFileSign uploadFileSign) {
                                            // Chooses the remote directory by attach.type: 1 and 4
                                            // go to images, 2 to video, 3 and 5 to audio, and any
                                            // other value to file.
                                            switch (attach.type) {
                                                case 1:
                                                    return uploadFileSign.fileDirs.other.images;
                                                case 2:
                                                    return uploadFileSign.fileDirs.other.video;
                                                case 3:
                                                case 5:
                                                    return uploadFileSign.fileDirs.other.audio;
                                                case 4:
                                                    return uploadFileSign.fileDirs.other.images;
                                                default:
                                                    return uploadFileSign.fileDirs.other.file;
                                            }
                                        }
                                    });

                                    fileUploadHelper.setOnFileUploadListener(new FileUploadHelper.OnFileUploadListener() {
                                        @Override
                                        public void onUploadSuccess(String directory, String localPath, String remoteUrl) {
                                            // Overwrites the local path in the same ApiAttach
                                            // object that params holds, which is how the later
                                            // feedback request carries the remote URL.
                                            attach.url = remoteUrl;
                                        }

                                        @Override
                                        public void onUploadFail(String directory, String localPath, Throwable error) {
                                            hasUploadError[0] = true;
                                        }
                                    });

                                    // attach.url is passed in as the local path. On success the
                                    // listener above replaces it with the remote URL; on failure
                                    // it is left as the local path and the error flag is set.
                                    fileUploadHelper.blockingFileUpload(null, attach.url);
                                }
                            }
                        }

                        // Any failed upload ends the chain with an ApiException of code -1, so the
                        // feedback request in flatMap is never sent.
                        if (hasUploadError[0]) {
                            throw new ApiException(-1, "附件上传失败");
                        }

                        return params;
                    }
                })
                .flatMap(new Function<Map<String, Object>, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(Map<String, Object> params) throws Exception {
                        // Reached only after every ApiAttach upload has succeeded, and it sends
                        // the mutated params map.
                        return XmqRequest.getInstance().request("Common", "feedback", params, Object.class);
                    }
                })
                .map(new Function<Object, Void>() {
                    @Override
                    public Void apply(Object object) throws Exception {
                        return newVoid();
                    }
                });
    }

    /**
     * Each listed user is converted, refreshed in the user cache and added to the local blacklist,
     * so loading a page also marks every user on it as blacklisted locally.
     */
    public static Observable<List<UserInfo>> getBlackUserInfos(int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        return XmqRequest.getInstance()
                .request("Member", "blacklist", params, ApiUserListWrapper.class)
                .map(new Function<ApiUserListWrapper, List<UserInfo>>() {
                    @Override
                    public List<UserInfo> apply(ApiUserListWrapper apiUserListWrapper) throws Exception {
                        List<UserInfo> list = new ArrayList<>();
                        if (apiUserListWrapper.user_list != null) {
                            for (ApiUserInfo apiUserInfo : apiUserListWrapper.user_list) {
                                UserInfo userInfo = UserInfo.valueOf(apiUserInfo);
                                UserCacheManager.getInstance().insertOrUpdateUser(CacheUserInfo.valueOf(userInfo));
                                list.add(userInfo);
                                // The blacklist key is taken from the raw user_id of the API
                                // object, not from the converted UserInfo.
                                BlackListManager.getInstance().add(apiUserInfo.user_id);
                            }
                        }
                        return list;
                    }
                });
    }

    /**
     * Handles nulls the same way as getLikeMeList: an absent datalist gives an empty list, and
     * null categories are dropped.
     */
    public static Observable<List<Category>> getFeedbackCategories(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        return XmqRequest.getInstance()
                .request("Common", "feedbackcategory", params, ApiCategoryDataListWrapper.class)
                .map(new Function<ApiCategoryDataListWrapper, List<Category>>() {
                    @Override
                    public List<Category> apply(ApiCategoryDataListWrapper response) throws Exception {
                        List<Category> list = new ArrayList<>();
                        if (response.datalist != null) {
                            for (ApiCategory apiCategory : response.datalist) {
                                if (apiCategory != null) {
                                    list.add(Category.valueOf(apiCategory));
                                }
                            }
                        }
                        return list;
                    }
                });
    }

    /**
     * After the server confirms, the uid leaves the local blacklist and a RemoveBlackLstEvent
     * carrying it is posted on the default EventBus, so any subscriber learns of the removal.
     */
    public static Observable<Void> removeFromBlack(long uid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        return XmqRequest.getInstance()
                .request("Member", "delblack", params, Object.class)
                .map(new Function<Object, Object>() {
                    @Override
                    public Object apply(Object result) throws Exception {
                        BlackListManager.getInstance().remove(uid);
                        RemoveBlackLstEvent event = new RemoveBlackLstEvent();
                        event.userId = uid;
                        EventBus.getDefault().post(event);
                        return result;
                    }
                })
                .map(new Function<Object, Void>() {
                    @Override
                    public Void apply(Object result) throws Exception {
                        return newVoid();
                    }
                });
    }

    /**
     * The token is sent as a custom header rather than in the parameter map, and it is left out
     * entirely when the session has none.
     */
    public static Observable<Void> requestSignout() {
        Map<String, String> params = new HashMap<>();
        String token = SessionManager.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        return XmqRequest.getInstance()
                .request(new APIParams.Builder()
                                .setClass("Account")
                                .setMethod("logout")
                                .setCustomHeaders(params)
                                .build(),
                        Object.class)
                .map(new Function<Object, Void>() {
                    @Override
                    public Void apply(Object result) throws Exception {
                        return newVoid();
                    }
                });
    }

    /**
     * Adds only the parts that are present: content when it is non-empty, and each media object
     * when it is non-null.
     */
    public static Observable<Void> publishUgc(PublishDataBean publishDataBean) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(publishDataBean.content)) {
            params.put("content", publishDataBean.content);
        }
        if (publishDataBean.localVideoData != null) {
            params.put("video", publishDataBean.localVideoData);
        }
        if (publishDataBean.localVoiceData != null) {
            params.put("voice", publishDataBean.localVoiceData);
        }
        if (publishDataBean.localImageData != null) {
            params.put("bg_image", publishDataBean.localImageData);
        }
        if (publishDataBean.localBgMusicData != null) {
            params.put("bg_music", publishDataBean.localBgMusicData);
        }

        // type is always sent and is turned into its decimal string, so 3 becomes "3".
        params.put("type", publishDataBean.type + "");
        return XmqRequest.getInstance()
                .request("Ugc", "create", params, Object.class)
                .map(new Function<Object, Void>() {
                    @Override
                    public Void apply(Object result) throws Exception {
                        return newVoid();
                    }
                });
    }

    /**
     * Works like getLikeMeList but for UgcInfo items, and also caches the author of each converted
     * item.
     */
    public static Observable<List<UgcInfo>> getMeetUgcInfos(int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        return XmqRequest.getInstance()
                .request("Ugc", "lists", params, ApiUgcListWrapper.class)
                .map(new Function<ApiUgcListWrapper, List<UgcInfo>>() {
                    @Override
                    public List<UgcInfo> apply(ApiUgcListWrapper apiUgcListWrapper) throws Exception {
                        List<UgcInfo> list = new ArrayList<>();
                        if (apiUgcListWrapper.ugc_list != null) {
                            for (ApiUgcInfo apiUgcInfo : apiUgcListWrapper.ugc_list) {
                                if (apiUgcInfo != null) {
                                    UgcInfo ugcInfo = UgcInfo.valueOf(apiUgcInfo);
                                    if (ugcInfo.userInfo != null) {
                                        UserCacheManager.getInstance().insertOrUpdateUser(CacheUserInfo.valueOf(ugcInfo.userInfo));
                                    }
                                    list.add(ugcInfo);
                                }
                            }
                        }
                        return list;
                    }
                });
    }

    /**
     * Sets meet_option on the server and, on success, writes the same value into the session user,
     * so local state matches without fetching the user again.
     */
    public static Observable<Void> updateMeetOption(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("meet_option", type);
        return XmqRequest.getInstance()
                .request("Member", "editinfo", params, ApiUserInfo.class)
                .map(new Function<ApiUserInfo, ApiUserInfo>() {
                    @Override
                    public ApiUserInfo apply(ApiUserInfo apiUserInfo) throws Exception {
                        SessionManager.Session session = SessionManager.getInstance().getSession();
                        // When the session holds no user, only the server side is updated.
                        if (session.userInfo != null) {
                            session.userInfo.meetOption = type;
                            SessionManager.getInstance().setSession(session.userInfo);
                        }
                        return apiUserInfo;
                    }
                })
                .map(new Function<ApiUserInfo, Void>() {
                    @Override
                    public Void apply(ApiUserInfo apiUserInfo) throws Exception {
                        return newVoid();
                    }
                });
    }

    /**
     * Reports a like with nice_num set to type. The thumb comes from bgImage for item types 1 and
     * 3 and from video for types 2 and 4. It is omitted for other types, or when that object is
     * null.
     */
    public static Observable<Void> likeUgc(int type, @NonNull UgcInfo ugcInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", ugcInfo.userId);
        params.put("nice_num", type);
        params.put("ugc_id", ugcInfo.ugcId);
        if (ugcInfo.type == 1 || ugcInfo.type == 3) {
            if (ugcInfo.bgImage != null) {
                params.put("thumb", ugcInfo.bgImage.thumb);
            }
        } else if (ugcInfo.type == 4 || ugcInfo.type == 2) {
            if (ugcInfo.video != null) {
                params.put("thumb", ugcInfo.video.thumb);
            }
        }
        return XmqRequest.getInstance()
                .request("Friend", "nice", params, Object.class)
                .map(new Function<Object, Object>() {
                    @Override
                    public Object apply(Object result) throws Exception {
                        // A successful like also drops the item's author from the local blacklist
                        // and posts the same RemoveBlackLstEvent as removeFromBlack.
                        BlackListManager.getInstance().remove(ugcInfo.userId);
                        RemoveBlackLstEvent event = new RemoveBlackLstEvent();
                        event.userId = ugcInfo.userId;
                        EventBus.getDefault().post(event);
                        return result;
                    }
                })
                .map(new Function<Object, Void>() {
                    @Override
                    public Void apply(Object o) throws Exception {
                        return newVoid();
                    }
                });
    }

    /**
     * Sends only the author id and the item id, and changes no local state.
     */
    public static Observable<Void> dislikeUgc(@NonNull UgcInfo ugcInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", ugcInfo.userId);
        params.put("ugc_id", ugcInfo.ugcId);
        return XmqRequest.getInstance()
                .request("Friend", "notnice", params, Object.class)
                .map(new Function<Object, Void>() {
                    @Override
                    public Void apply(Object o) throws Exception {
                        return newVoid();
                    }
                });
    }

    public static Observable<Void> deleteUgc(@NonNull UgcInfo ugcInfo) {
        final Map<String, Object> params = new HashMap<>();
        params.put("ugc_id", ugcInfo.ugcId);
        return XmqRequest.getInstance()
                .request("Ugc", "delete", params, Object.class)
                .map(new Function<Object, Void>() {
                    @Override
                    public Void apply(Object o) throws Exception {
                        return newVoid();
                    }
                });
    }

    /**
     * Fetches an image captcha and decodes its Base64 imgcode field into a Bitmap.
     */
    public static Observable<Bitmap> getImageCode() {
        Map<String, Object> params = new HashMap<>();
        return XmqRequest.getInstance()
                .request("Common", "chgcaptcha", params, ApiImageCode.class)
                .map(new Function<ApiImageCode, Bitmap>() {
                    @Override
                    public Bitmap apply(ApiImageCode apiImageCode) throws Exception {
                        byte[] bytes = Base64.decode(apiImageCode.imgcode);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 stores two bytes per pixel with no alpha, half the memory of
                        // ARGB_8888.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;

                        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    }
                });
    }

    public static Observable<Void> validImageCode(String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        return XmqRequest.getInstance()
                .request("Common", "chkcaptcha", params, Object.class)
                .map(new Function<Object, Void>() {
                    @Override
                    public Void apply(Object o) throws Exception {
                        return newVoid();
                    }
                });
    }

    public static Observable<SmsCode> requestSmsCode(String phoneNumber, int type, int authentication) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("type", type);
        // auth_type is sent only for a positive value, so passing 0 or a negative number leaves it
        // out.
        if (authentication > 0) {
            params.put("auth_type", authentication);
        }
        return XmqRequest.getInstance()
                .request("Account", "smscode", params, ApiSmsCode.class)
                .map(SmsCode::valueOf);
    }

    /**
     * Builds a Void instance, because RxJava 2 rejects a null result from map. Every call here
     * with no useful result still needs a non-null value to emit.
     */
    public static Void newVoid() throws Exception {
        Constructor<Void> constructor = Void.class.getDeclaredConstructor();
        // Void's constructor is private, so it has to be made accessible before newInstance() can
        // call it.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
