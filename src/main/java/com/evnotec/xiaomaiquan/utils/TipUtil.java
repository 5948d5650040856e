package com.evnotec.xiaomaiquan.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.idonans.lang.util.NetUtil;

import java.io.IOException;

/**
 * Short user tips (toasts), and the tip for a failed request.
 */
public class TipUtil {

    private static final String NETWORK_ERROR = "网络不给力，请检查网络设置";

    public static void show(String text) {
        ToastUtils.showShortToast(text);
    }

    public static void showSuccessText(String text) {
        ToastUtils.showShortToast(text);
    }

    public static void showNetworkError() {
        show(NETWORK_ERROR);
    }

    public static void showNetworkOrServerError(Throwable e) {
        showNetworkOrServerError(e, null);
    }

    /**
     * No network, an IOException or an ApiException of code -101 in the cause chain: the network
     * tip. Else the message of a server ApiException (code > 0, or -88), else defaultText;
     * nothing when there is neither.
     */
    public static void showNetworkOrServerError(Throwable e, @Nullable String defaultText) {
        ApiException apiException = findApiException(e);
        if (!NetUtil.hasActiveNetwork()
                || (apiException != null && apiException.getCode() == RequestListener.ERROR_NET)
                || (apiException == null && findCause(e, IOException.class) != null)) {
            showNetworkError();
            return;
        }
        if (apiException != null && !TextUtils.isEmpty(apiException.getMessage())
                && (apiException.getCode() > 0 || apiException.getCode() == RequestListener.ERROR_HTTP)) {
            show(apiException.getMessage());
            return;
        }
        if (!TextUtils.isEmpty(defaultText)) {
            show(defaultText);
        }
    }

    /**
     * The first ApiException in the cause chain, or null.
     */
    @Nullable
    public static ApiException findApiException(Throwable e) {
        return findCause(e, ApiException.class);
    }

    @Nullable
    private static <T extends Throwable> T findCause(Throwable e, Class<T> type) {
        while (e != null) {
            if (type.isInstance(e)) {
                return type.cast(e);
            }
            if (e.getCause() == e) {
                break;
            }
            e = e.getCause();
        }
        return null;
    }
}
