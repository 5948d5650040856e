/*
 * Base for the chat-message rows of a union-type list. Subclasses bind one ChatMessage row each,
 * and this class supplies the shared time header. Through the static CreateHelper it also maps a
 * message to a row type and handles the long-press menu and the tap preview. The time header
 * compares each message's msgLocalTime with the row above and shows it only after a gap of
 * getShowTimeDuration. Menu actions lead to two shared paths: saving an image goes through the
 * single static FileDownloadHelper after a storage permission request, while deleting asks for
 * confirmation, removes the row from the adapter, then deletes the stored message on a background
 * thread.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.Manifest.permission;
import android.app.Activity;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.NetUtil;
import com.idonans.lang.util.SystemUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.FileDownloadHelper;
import com.evnotec.xiaomaiquan.common.impopup.IMChatMessageMenuDialog;
import com.evnotec.xiaomaiquan.common.impreview.IMImageOrVideoPreview;
import com.evnotec.xiaomaiquan.common.locationpreview.LocationPreviewDialog;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleContentConfirmDialog;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.Host;
import com.evnotec.xiaomaiquan.common.uniontype.UnionType;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.utils.ClipboardUtil;
import com.evnotec.xiaomaiquan.utils.FormatUtil;
import com.evnotec.xiaomaiquan.utils.TipUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Subclasses supply viewType, layout and binding, and call updateMessageTimeView from their bind
 * so their rows follow the same time-gap rule.
 */
public abstract class IMMessageItemProvider extends BaseUnionTypeItemProvider<ChatMessage> {

    // 全局文件下载
    private static final FileDownloadHelper fileDownloadHelper = new FileDownloadHelper();

    static {
        // The listener is attached once when the class loads, so every download enqueued by
        // download() reports through these callbacks, whichever row or activity started it.
        fileDownloadHelper.setOnFileDownloadListener(new FileDownloadHelper.OnSampleFileDownloadListener(true, new FileDownloadHelper.OnFileDownloadListener() {
            @Override
            public void onDownloadSuccess(String id, String path, String url) {
                // The result of addToMediaStore picks the tip: true means the file was registered
                // in the media store, so the user is told it is in the album; otherwise a plain
                // download-succeeded tip is shown.
                boolean handled = SystemUtil.addToMediaStore(new File(path));
                if (handled) {
                    TipUtil.show("已添加到相册");
                } else {
                    TipUtil.show("下载成功");
                }
            }

            @Override
            public void onDownloadFail(String id, String url, Throwable e) {
                // A missing network is checked first, so the expired-message tip only appears when
                // the download failed while a connection was available.
                if (!NetUtil.hasActiveNetwork()) {
                    TipUtil.showNetworkError();
                    return;
                }

                TipUtil.show("消息已过期");
            }
        }));
    }

    /**
     * 下载文件
     */
    private static void download(final Host host, final String url) {
        // Each guard below logs and drops the request, so a tap from a host without a usable
        // AppCompatActivity does nothing. The cast needs the instanceof check first. The
        // saved-state check is needed because RxPermissions works through the activity's fragment
        // manager, which must not be changed after its state is saved.
        Activity activity = host.getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }

        if (!(activity instanceof AppCompatActivity)) {
            Timber.e("activity is not AppCompatActivity: %s", activity);
            return;
        }

        if (((AppCompatActivity) activity).getSupportFragmentManager().isStateSaved()) {
            Timber.e("fragment manager already state saved");
            return;
        }

        // Both storage permissions are requested together, and granted is true only when all of
        // them are granted; a refusal shows a tip instead of downloading.
        new RxPermissions((FragmentActivity) activity)
                .request(permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                                if (!granted) {
                                    TipUtil.show("缺少存储权限");
                                    return;
                                }

                                // No id is given, and the shared callbacks above do not read it.
                                fileDownloadHelper.enqueueFileDownload(null, url);
                            }
                );
    }

    public IMMessageItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    /**
     * 与上一条消息间隔达到多长时间时显示时间，小于等于 0 表示每条都显示
     *
     * @return 时间间隔(ms)
     */
    protected long getShowTimeDuration() {
        // The default gap is 5 minutes, i.e. 300000 ms; a subclass returning 0 or less makes
        // needShowTime return true for every row.
        return TimeUnit.MINUTES.toMillis(5);
    }

    // 与上一条消息比较，返回 true 表示需要显示 time，否则不显示
    protected boolean needShowTime(BaseViewHolder holder, DataObject<ChatMessage> item) {
        // Example with the 5-minute default: previous message at 10:00:00 and this one at 10:04:00
        // gives 240000 ms, below 300000, so false and the header is hidden; at 10:05:00 the gap
        // equals 300000 and the header shows, since the test is >=.
        final long timeDuration = getShowTimeDuration();
        if (timeDuration <= 0) {
            return true;
        }

        // A missing item counts as needing the time; updateMessageTimeView then still hides the
        // view because it finds no valid time.
        if (item == null || item.object == null) {
            return true;
        }

        // A non-positive time is only logged, not rejected, so the gap below is still computed
        // from it.
        long current = item.object.msgLocalTime;
        if (current <= 0) {
            Timber.e(new IllegalArgumentException("invalid msgLocalTime " + item.object));
        }

        // The position comes from the adapter for this holder; 0 (the first row) or a negative
        // value skips the comparison and falls through to true.
        int position = adapter.getClickPosition(holder);
        if (position > 0) {
            Object dataObject = adapter.getItem(position - 1);
            // Only a previous row that wraps a ChatMessage is compared; if the row above is any
            // other kind of item, the header is shown.
            if (dataObject instanceof UnionTypeDataObject) {
                UnionTypeDataObject unionTypeDataObject = (UnionTypeDataObject) dataObject;
                if (unionTypeDataObject.dataObject != null) {
                    if (unionTypeDataObject.dataObject.object instanceof ChatMessage) {
                        ChatMessage prev = (ChatMessage) unionTypeDataObject.dataObject.object;
                        long prevTime = prev.msgLocalTime;
                        if (prevTime <= 0) {
                            Timber.e(new IllegalArgumentException("invalid msgLocalTime " + prev));
                        }

                        // If the messages are out of order the difference is negative, which is
                        // below any positive duration, so the header is hidden.
                        return current - prevTime >= timeDuration;
                    }
                }
            }
        }
        return true;
    }

    /**
     * needShowTime runs before the time check, so a row may pass the gap rule and still be hidden
     * when its own msgLocalTime is missing or not positive.
     */
    protected void updateMessageTimeView(TextView messageTimeView, BaseViewHolder holder, DataObject<ChatMessage> item) {
        if (messageTimeView == null) {
            Timber.v("updateMessageTimeView ignore null messageTimeView");
            return;
        }

        // 不显示 time
        if (!needShowTime(holder, item)) {
            messageTimeView.setVisibility(View.GONE);
            return;
        }

        // -1 stands for no message, which the check below treats like any other invalid time.
        long time = -1;
        if (item != null && item.object != null) {
            time = item.object.msgLocalTime;
        }

        if (time <= 0) {
            Timber.v("invalid current message time: %s", time);
            messageTimeView.setVisibility(View.GONE);
            return;
        }

        messageTimeView.setText(formatTime(time));
        messageTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * Protected so a subclass can change the header text; the gap rule in needShowTime does not
     * depend on this formatting.
     */
    protected String formatTime(long time) {
        return FormatUtil.getHumanTimeDistance(time, new FormatUtil.DefaultDateFormatOptions());
    }

    /**
     * Static helpers with no state of their own. The create methods turn a wrapped ChatMessage
     * into a row type, and showMenu and showPreview react to taps on an existing adapter row.
     */
    public static class CreateHelper {

        // 按消息类型及收发方向创建对应的列表项
        @Nullable
        public static UnionTypeDataObject createDefault(DataObject<ChatMessage> obj, long sessionUserId) {
            // toMe is true when toUserId equals the session user, i.e. a received message. In
            // that case each pair below picks the *_RECEIVED view type, otherwise the *_SEND
            // one; for example, msgType 0 gives 8 when true and 7 when false.
            boolean toMe = obj.object.toUserId == sessionUserId;

            // Returns null for a type it cannot map, so callers have to skip such messages. The
            // system, match and blacklist types get a single row type whatever the direction.
            switch (obj.object.msgType) {
                case IMConstant.MessageType.MESSAGE_TYPE_TEXT:
                    return toMe ? new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_TEXT_RECEIVED, obj) : new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_TEXT_SEND, obj);
                case IMConstant.MessageType.MESSAGE_TYPE_IMAGE:
                    return toMe ? new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_IMAGE_RECEIVED, obj) : new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_IMAGE_SEND, obj);
                case IMConstant.MessageType.MESSAGE_TYPE_VOICE:
                    return toMe ? new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_VOICE_RECEIVED, obj) : new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_VOICE_SEND, obj);
                case IMConstant.MessageType.MESSAGE_TYPE_VIDEO:
                    return toMe ? new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_STATIC_VIDEO_RECEIVED, obj) : new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_STATIC_VIDEO_SEND, obj);
                case IMConstant.MessageType.MESSAGE_TYPE_LOCATION:
                    return toMe ? new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_LOCATION_RECEIVED, obj) : new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_LOCATION_SEND, obj);
                case IMConstant.MessageType.MESSAGE_TYPE_HEART:
                    // msgNumber above 1 selects the animated heart row, while 1, 0 or a negative
                    // count gives the static one. Example: msgNumber 3 from the other user gives
                    // the dynamic received row.
                    if (obj.object.msgNumber > 1) {
                        return toMe ? new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_HEART_DYNAMIC_RECEIVED, obj) : new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_HEART_DYNAMIC_SEND, obj);
                    }
                    return toMe ? new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_HEART_STATIC_RECEIVED, obj) : new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_HEART_STATIC_SEND, obj);
                case IMConstant.MessageType.MESSAGE_TYPE_SYSTEM_LIKE:
                    return new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_SYSTEM_LIKE, obj);
                case IMConstant.MessageType.MESSAGE_TYPE_SYSTEM_COMMENTS:
                    return new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_SYSTEM_COMMENTS, obj);
                case IMConstant.MessageType.MESSAGE_TYPE_MATCH_SUCCESS:
                    return new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_MATCH_EACH_OTHER, obj);
                case IMConstant.MessageType.MESSAGE_TYPE_LOCAL_IN_MY_BLACK_LIST:
                    return new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_LOCAL_IN_MY_BLACK_LIST, obj);
                case IMConstant.MessageType.MESSAGE_TYPE_LOCAL_IN_OTHER_BLACK_LIST:
                    return new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_LOCAL_IN_OTHER_BLACK_LIST, obj);
                default: {
                    // Any type above 99 that none of the cases above matched becomes a system
                    // notice: 100 yields a notice row, while an unmatched 99 is logged and yields
                    // null.
                    if (obj.object.msgType > 99) {
                        return new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_ITEM_SYSTEM_NOTICE, obj);
                    }
                    Timber.e("createDefault unknown message type: %s", obj.object);
                    return null;
                }
            }
        }

        // 预览只支持文本、图片与视频消息
        @Nullable
        public static UnionTypeDataObject createPreviewDefault(DataObject<ChatMessage> obj, long sessionUserId) {
            // Only text, image and video map to preview rows; every other type yields null, and
            // the direction plays no part.
            switch (obj.object.msgType) {
                case IMConstant.MessageType.MESSAGE_TYPE_TEXT:
                    return new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_PREVIEW_ITEM_TEXT, obj);
                case IMConstant.MessageType.MESSAGE_TYPE_IMAGE:
                    return new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_PREVIEW_ITEM_IMAGE, obj);
                case IMConstant.MessageType.MESSAGE_TYPE_VIDEO:
                    return new UnionTypeDataObject(UnionType.UNION_TYPE_IM_MESSAGE_PREVIEW_ITEM_VIDEO, obj);
                default: {
                    Timber.e("createPreviewDefault unknown message type: %s", obj.object);
                    return null;
                }
            }
        }

        /**
         * Returns true only when a dialog was shown. The item is checked step by step, and each
         * failure logs and returns false. Text, image and video all open the same
         * IMImageOrVideoPreview. Location opens a map preview built from the message's lat, lng,
         * zoom and address fields, and any other type returns false.
         */
        public static boolean showPreview(Lifecycle lifecycle, Activity activity, BaseQuickAdapter adapter, View itemView, int position, long sessionUserId, long sessionPremiumId) {
            Object dataObject = adapter.getItem(position);
            if (!(dataObject instanceof UnionTypeDataObject)) {
                Timber.e("showMenu unknown item object %s", dataObject);
                return false;
            }
            UnionTypeDataObject unionItem = (UnionTypeDataObject) dataObject;
            if (unionItem.dataObject == null || unionItem.dataObject.object == null) {
                Timber.e("showMenu unknown data object %s", unionItem);
                return false;
            }
            if (!(unionItem.dataObject.object instanceof ChatMessage)) {
                Timber.e("showMenu ChatMessage object not found %s", unionItem.dataObject.object);
                return false;
            }
            ChatMessage chatMessage = (ChatMessage) unionItem.dataObject.object;
            if (activity == null) {
                Timber.e("showMenu activity is null");
                return false;
            }
            if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_TEXT) {
                new IMImageOrVideoPreview(lifecycle, activity, activity.findViewById(android.R.id.content), chatMessage, sessionPremiumId, SessionManager.getInstance().getSessionUserId()).show();
                return true;
            } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_IMAGE) {
                new IMImageOrVideoPreview(lifecycle, activity, activity.findViewById(android.R.id.content), chatMessage, sessionPremiumId, SessionManager.getInstance().getSessionUserId()).show();
                return true;
            } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_VIDEO) {
                new IMImageOrVideoPreview(lifecycle, activity, activity.findViewById(android.R.id.content), chatMessage, sessionPremiumId, SessionManager.getInstance().getSessionUserId()).show();
                return true;
            } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_LOCATION) {
                LocationPreviewDialog dialog = new LocationPreviewDialog(
                        activity,
                        activity.findViewById(android.R.id.content),
                        chatMessage.msgLocationLat,
                        chatMessage.msgLocationLng,
                        chatMessage.msgLocationZoom,
                        chatMessage.msgLocationAddress);
                dialog.show();
                return true;
            }
            Timber.v("unknown message type: %s", chatMessage);
            return false;
        }

        /**
         * 显示菜单
         *
         * @param activity      上下文
         * @param adapter       适配器
         * @param itemView      当前点击的 view
         * @param position      当前点击的位置
         * @param sessionUserId 当前用户
         * @return 是否成功处理显示菜单
         */
        public static boolean showMenu(Activity activity, UnionTypeAdapter adapter, View itemView, int position, long sessionUserId) {
            // Returns true only if a menu dialog was shown, so the caller can fall back when it
            // gets false. Each type finds its anchor view by id in the row. The dialog is placed
            // against that view, so a missing anchor, or one with zero width or height (not yet
            // laid out), aborts.
            UnionTypeDataObject item = adapter.getItem(position);
            if (item == null) {
                Timber.e("showMenu item object is null");
                return false;
            }

            if (item.dataObject == null || item.dataObject.object == null) {
                Timber.e("showMenu unknown data object %s", item);
                return false;
            }

            if (!(item.dataObject.object instanceof ChatMessage)) {
                Timber.e("showMenu ChatMessage object not found %s", item.dataObject.object);
                return false;
            }

            ChatMessage chatMessage = (ChatMessage) item.dataObject.object;
            if (activity == null) {
                Timber.e("showMenu activity is null");
                return false;
            }

            // toMe only picks the bubble cover drawable for text and voice; the other types use a
            // fixed cover.
            boolean toMe = Long.compare(chatMessage.toUserId, sessionUserId) == 0;

            if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_TEXT) {
                View anchor = itemView.findViewById(R.id.message_text);
                if (anchor == null) {
                    Timber.v("showMenu MESSAGE_TYPE_TEXT R.id.message_text not found");
                    return false;
                }

                if (anchor.getWidth() <= 0 || anchor.getHeight() <= 0) {
                    Timber.v("showMenu anchor view not layout");
                    return false;
                }

                IMChatMessageMenuDialog menuDialog = new IMChatMessageMenuDialog(activity, activity.findViewById(android.R.id.content), anchor,
                        toMe ? R.drawable.union_type_message_text_or_voice_received_cover : R.drawable.union_type_message_text_or_voice_send_cover,
                        "复制",
                        "删除"
                );
                menuDialog.setOnIMMenuClickListener(
                        (menuText, menuIndex) -> {
                            // Menu indexes follow the order of the labels passed above: 0 is copy
                            // and 1 is delete.
                            if (menuIndex == 0) {
                                ClipboardUtil.copy(chatMessage.msgText);
                            } else if (menuIndex == 1) {
                                confirmToDelete(adapter, item, position, chatMessage);
                            } else {
                                Timber.e("showMenu onItemMenuClick invalid menuText:%s, menuIndex:%s", menuText, menuIndex);
                            }
                        }
                );
                menuDialog.show();
                return true;
            } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_IMAGE) {
                View anchor = itemView.findViewById(R.id.image);
                if (anchor == null) {
                    Timber.v("showMenu MESSAGE_TYPE_IMAGE R.id.image not found");
                    return false;
                }

                if (anchor.getWidth() <= 0 || anchor.getHeight() <= 0) {
                    Timber.v("showMenu anchor view not layout");
                    return false;
                }

                IMChatMessageMenuDialog menuDialog = new IMChatMessageMenuDialog(activity, activity.findViewById(android.R.id.content), anchor,
                        R.drawable.union_type_message_default_cover,
                        "保存",
                        "删除"
                );
                menuDialog.setOnIMMenuClickListener(
                        (menuText, menuIndex) -> {
                            if (menuIndex == 0) {
                                // Index 0 is save: the server URL is preferred, and the local URL
                                // is used only when the server one is empty.
                                String download = chatMessage.msgImageServerUrl;
                                if (TextUtils.isEmpty(download)) {
                                    download = chatMessage.msgImageLocalUrl;
                                }
                                download(adapter.host, download);
                            } else if (menuIndex == 1) {
                                confirmToDelete(adapter, item, position, chatMessage);
                            } else {
                                Timber.e("showMenu onItemMenuClick invalid menuText:%s, menuIndex:%s", menuText, menuIndex);
                            }
                        }
                );
                menuDialog.show();
                return true;
            } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_VIDEO) {
                // 视频消息不开放保存功能
                View anchor = itemView.findViewById(R.id.image);
                if (anchor == null) {
                    Timber.v("showMenu MESSAGE_TYPE_VIDEO R.id.image not found");
                    return false;
                }

                if (anchor.getWidth() <= 0 || anchor.getHeight() <= 0) {
                    Timber.v("showMenu anchor view not layout");
                    return false;
                }

                // Only a delete entry is passed, so index 0 means delete here.
                IMChatMessageMenuDialog menuDialog = new IMChatMessageMenuDialog(activity, activity.findViewById(android.R.id.content), anchor,
                        R.drawable.union_type_message_default_cover,
                        "删除"
                );
                menuDialog.setOnIMMenuClickListener(
                        (menuText, menuIndex) -> {
                            if (menuIndex == 0) {
                                confirmToDelete(adapter, item, position, chatMessage);
                            } else {
                                Timber.e("showMenu onItemMenuClick invalid menuText:%s, menuIndex:%s", menuText, menuIndex);
                            }
                        }
                );
                menuDialog.show();
                return true;
            } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_VOICE) {
                View anchor = itemView.findViewById(R.id.player);
                if (anchor == null) {
                    Timber.v("showMenu MESSAGE_TYPE_VOICE R.id.player not found");
                    return false;
                }

                if (anchor.getWidth() <= 0 || anchor.getHeight() <= 0) {
                    Timber.v("showMenu anchor view not layout");
                    return false;
                }

                IMChatMessageMenuDialog menuDialog = new IMChatMessageMenuDialog(activity, activity.findViewById(android.R.id.content), anchor,
                        toMe ? R.drawable.union_type_message_text_or_voice_received_cover : R.drawable.union_type_message_text_or_voice_send_cover,
                        "删除"
                );
                menuDialog.setOnIMMenuClickListener(
                        (menuText, menuIndex) -> {
                            if (menuIndex == 0) {
                                confirmToDelete(adapter, item, position, chatMessage);
                            } else {
                                Timber.e("showMenu onItemMenuClick invalid menuText:%s, menuIndex:%s", menuText, menuIndex);
                            }
                        }
                );
                menuDialog.show();
                return true;
            } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_HEART) {
                // A factor of 0.75 scales red, green and blue to 75% and keeps alpha, so a channel
                // value of 200 becomes 150. This darkens a plain ImageView anchor while the menu
                // is open.
                float factor = 0.75f;
                float[] colorFilterMatrix = {
                        factor, 0, 0, 0, 0,
                        0, factor, 0, 0, 0,
                        0, 0, factor, 0, 0,
                        0, 0, 0, 1, 0,
                };

                View anchor = itemView.findViewById(R.id.image);
                if (anchor == null) {
                    Timber.v("showMenu MESSAGE_TYPE_HEART R.id.image not found");
                    return false;
                }

                if (anchor.getWidth() <= 0 || anchor.getHeight() <= 0) {
                    Timber.v("showMenu anchor view not layout");
                    return false;
                }

                // Cover resource 0 is passed, and the anchor itself is dimmed in onShow and
                // restored in onHide. A Lottie view gets alpha 0xda (218 of 255) and is reset to
                // fully opaque 0xff; any other ImageView gets the color filter, which is cleared
                // again afterwards.
                IMChatMessageMenuDialog menuDialog = new IMChatMessageMenuDialog(activity, activity.findViewById(android.R.id.content), anchor,
                        0,
                        "删除"
                ) {
                    @Override
                    protected void onShow() {
                        super.onShow();
                        if (anchor instanceof LottieAnimationView) {
                            ((LottieAnimationView) anchor).setImageAlpha(0xda);
                        } else if (anchor instanceof ImageView) {
                            ((ImageView) anchor).setColorFilter(new ColorMatrixColorFilter(colorFilterMatrix));
                        }
                    }

                    @Override
                    protected void onHide() {
                        super.onHide();
                        if (anchor instanceof LottieAnimationView) {
                            ((LottieAnimationView) anchor).setImageAlpha(0xff);
                        } else if (anchor instanceof ImageView) {
                            ((ImageView) anchor).setColorFilter(null);
                        }
                    }
                };
                menuDialog.setOnIMMenuClickListener(
                        (menuText, menuIndex) -> {
                            if (menuIndex == 0) {
                                confirmToDelete(adapter, item, position, chatMessage);
                            } else {
                                Timber.e("showMenu onItemMenuClick invalid menuText:%s, menuIndex:%s", menuText, menuIndex);
                            }
                        }
                );
                menuDialog.show();
                return true;
            } else if (chatMessage.msgType == IMConstant.MessageType.MESSAGE_TYPE_LOCATION) {
                // Location rows anchor the menu on their resizable image view.
                View anchor = itemView.findViewById(R.id.resize_image_view);
                if (anchor == null) {
                    Timber.v("showMenu MESSAGE_TYPE_LOCATION R.id.resize_image_view not found");
                    return false;
                }

                if (anchor.getWidth() <= 0 || anchor.getHeight() <= 0) {
                    Timber.v("showMenu anchor view not layout");
                    return false;
                }

                IMChatMessageMenuDialog menuDialog = new IMChatMessageMenuDialog(activity, activity.findViewById(android.R.id.content), anchor,
                        R.drawable.union_type_message_default_cover,
                        "删除"
                );
                menuDialog.setOnIMMenuClickListener(
                        (menuText, menuIndex) -> {
                            if (menuIndex == 0) {
                                confirmToDelete(adapter, item, position, chatMessage);
                            } else {
                                Timber.e("showMenu onItemMenuClick invalid menuText:%s, menuIndex:%s", menuText, menuIndex);
                            }
                        }
                );
                menuDialog.show();
                return true;
            } else {
                Timber.e("unknown message type: %s", chatMessage);
                return false;
            }
        }

        /**
         * Nothing changes until the user presses the right-hand button, and no dialog appears when
         * the host has no activity. The row is removed from the adapter first, and the stored
         * message is deleted on a background thread only if removeNear reports success, so storage
         * stays untouched when the removal fails.
         */
        private static void confirmToDelete(UnionTypeAdapter adapter, UnionTypeDataObject item, int position, ChatMessage chatMessage) {
            Activity activity = adapter.host.getActivity();
            if (activity == null) {
                Timber.v("activity is null");
                return;
            }

            SimpleContentConfirmDialog dialog = new SimpleContentConfirmDialog(activity, "确认删除?");
            dialog.setOnBtnRightClickListener(() -> {
                if (adapter.removeNear(item, position)) {
                    Threads.postBackground(() -> IMManager.getInstance().deleteChatMessage(chatMessage));
                }
            });
            dialog.show();
        }
    }
}
