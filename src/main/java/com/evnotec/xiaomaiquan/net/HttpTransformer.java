/*
 * Turns a stream of raw JSON response strings into typed results. resolveResult parses each
 * string. A nonzero "code" is thrown as ApiException, which RxJava delivers as onError, and some
 * codes clear the session first. Code 0 yields the "data" field converted to the class given at
 * construction. getData can also be called on its own to convert a JSON string into any Type.
 */
package com.evnotec.xiaomaiquan.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.utils.KQLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class HttpTransformer<T> implements ObservableTransformer<String, T> {

    private static final String TAG = "KQ_HTTP_API";

    /**
     * Each upstream string is resolved inside its own single-item Observable, so an exception from
     * resolveResult reaches subscribers as onError.
     */
    private Function<String, Observable<T>> mFunc1 = new Function<String, Observable<T>>() {

        @Override
        public Observable<T> apply(@NonNull String s) throws Exception {
            return Observable.just(s).map(new Function<String, T>() {
                @Override
                public T apply(@NonNull String s) throws Exception {

                    return resolveResult(s);
                }
            });
        }
    };

    private Class<T> mType;

    public HttpTransformer(Class<T> type) {
        mType = type;
    }

    @Override
    public ObservableSource<T> apply(@NonNull Observable<String> upstream) {
        return upstream.flatMap(mFunc1);
    }

    private T resolveResult(String response) throws Exception {
        JSONObject obj = new JSONObject(response);

        String netData = "";
        String msg = "";
        // Defaults for missing keys: no "code" leaves -1, so a response without one is treated as
        // a failure.
        int code = -1;
        try {
            if (obj.has("code")) {
                code = obj.getInt("code");
            }
            if (obj.has("data")) {
                netData = obj.getString("data");
            }
            if (obj.has("message")) {
                msg = obj.getString("message");
            }
        } catch (Exception e) {
            // If a field read fails, for example when "code" is not a number, the data is dropped
            // but code and msg keep whatever was read before the failure.
            netData = "";
        }
        KQLog.w(TAG, String.format("response: code: %d, msg: %s \n data: %s, ",
                code, msg, netData));
        if (code != 0) {
            // Codes 2, 3, 4 and 10 also clear the session before the exception is thrown.
            if (code == 10 || code == 2 || code == 3 || code == 4) {
                SessionManager.getInstance().clearSession();
            }

            ApiException ex = new ApiException(code, msg);
            // Only codes from 2000 up carry the raw data string in the exception: 2005 does, 1500
            // does not.
            if (code >= 2000) {
                ex.setData(netData);
            }

            throw ex;
        }

        if (TextUtils.isEmpty(netData)) {
            // Code 0 with empty or missing data yields a new instance from the no-argument
            // constructor, so T needs one; for String this is "".
            return mType.newInstance();
        } else {
            T data = getData(mType, netData);
            if (data == null) {
                throw new ApiException(-1, "json parse error");
            }
            return data;
        }
    }

    /**
     * When the target is String, returns the JSON text itself; otherwise returns Gson's result. A
     * parse failure is logged and gives null, and so does JSON "null"; resolveResult reports
     * either as a parse error.
     */
    public static <W> W getData(Type typeOfT, String json) {
        W result = null;
        Type stringType = new TypeToken<String>() {
        }.getType();

        Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
        try {
            if (stringType.equals(typeOfT)) {
                result = (W) json;
            } else {
                result = gson.fromJson(json, typeOfT);
            }
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            KQLog.e(TAG, "json parse error!", e);
        }
        return null;
    }
}
