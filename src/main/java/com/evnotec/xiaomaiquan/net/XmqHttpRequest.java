/*
 * Sends every API call as one form-encoded POST to a single address built from NetConfig, with
 * device, location and session headers on each request. request wraps the work in an Observable
 * map, so the blocking OkHttp call runs on whatever scheduler the subscriber chooses. The body is
 * DES3-decoded when the Encryption header is "1", and the response's Token and package headers go
 * to SessionManager and RequestInitController before the text is returned. A failure to send
 * becomes ApiException -101, and a bad status or unreadable body becomes -88. initSSL is a
 * separate static helper; the constructor does not call it.
 */
package com.evnotec.xiaomaiquan.net;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.base.baseData.RequestInitController;
import com.evnotec.xiaomaiquan.base.encryption.DES3;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.utils.DistanceUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

public class XmqHttpRequest extends APIRequest {
    /**
     * Both flags are read once, at class load. Either one adds a logging interceptor, and the body
     * flag raises its level from BASIC to BODY.
     */
    private static final boolean DEBUG = Debug.isDebug();
    private static final boolean DEBUG_HTTP_BODY = Debug.isDebugHttpBody();

    private OkHttpClient mOkHttpClient;

    public XmqHttpRequest() {
        // Connect, read and write each get a 5-second limit, so a stalled connection throws
        // instead of hanging, and request turns that into an ApiException.
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS);
        if (DEBUG || DEBUG_HTTP_BODY) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            if (DEBUG_HTTP_BODY) {
                // 打印所有请求信息.
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            }
            builder.addInterceptor(logging);
        }

        mOkHttpClient = builder.build();
    }

    /**
     * header() replaces any earlier value with the same name, so a custom entry whose key matches
     * a common header, for example "token", overrides it. Custom entries with an empty key or an
     * empty value are skipped.
     */
    private void appendCommonHeaders(Request.Builder requestBuilder, Map<String, String> customHeaders) {
        requestBuilder.header("app_version", "2.9.2");
        requestBuilder.header("device_id", Build.ID);
        // 设备品牌_型号
        requestBuilder.header("device_name", Build.BRAND + "_" + Build.MODEL);
        requestBuilder.header("system_version", Build.VERSION.RELEASE);

        // 安卓
        requestBuilder.header("login_os", "2");

        // getLocation is called once for each header: index 0 becomes lat and index 1 becomes lon.
        requestBuilder.header("lat", String.valueOf(DistanceUtils.getLocation()[0]));
        requestBuilder.header("lon", String.valueOf(DistanceUtils.getLocation()[1]));
        /** header 不支持中文. */
        String city = DistanceUtils.getCity();
        if (!TextUtils.isEmpty(city)) {
            // Uri.encode percent-escapes non-ASCII text so the header value stays ASCII. City and
            // address are sent only when they are non-empty.
            requestBuilder.header("city", Uri.encode(city));
        }

        String address = DistanceUtils.getAddress();
        if (!TextUtils.isEmpty(address)) {
            requestBuilder.header("address", Uri.encode(address));
        }

        // When no token is stored, the header is left out entirely rather than sent empty.
        String token = SessionManager.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            requestBuilder.header("token", token);
        }

        if (customHeaders != null) {
            for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                String value = entry.getValue();
                if (TextUtils.isEmpty(value)) {
                    continue;
                }

                requestBuilder.header(key, Uri.encode(value));
            }
        }

    }

    /**
     * Each request starts from a fresh map holding the fixed service entry; class, method and the
     * optional data are added per call.
     */
    private Map<String, String> createCommonParams() {
        Map<String, String> data = new HashMap<>();
        data.put("service", "a");
        return data;
    }

    @Override
    public Observable<String> request(APIParams apiParams) {
        return Observable.just(apiParams)
                .map(new Function<APIParams, String>() {
                    @Override
                    public String apply(APIParams apiParams) throws Exception {
                        Request.Builder requestBuilder = new Request.Builder();
                        // Runs once per subscription, so resubscribing to the returned Observable
                        // sends a new request with the same params.
                        appendCommonHeaders(requestBuilder, apiParams.getCustomHeaders());

                        // 请求的 params
                        Map<String, String> data = createCommonParams();
                        data.put("class", apiParams.getClassName());
                        data.put("method", apiParams.getMethodName());
                        String jsonData = apiParams.getJsonData();
                        // A null JSON payload leaves the data field out of the form instead of
                        // sending it empty.
                        if (jsonData != null) {
                            data.put("data", jsonData);
                        }

                        FormBody.Builder formBodyBuilder = new FormBody.Builder();
                        for (Map.Entry<String, String> entry : data.entrySet()) {
                            formBodyBuilder.add(entry.getKey(), entry.getValue());
                        }

                        Response response;
                        try {
                            Request request = requestBuilder
                                    .url(NetConfig.HTTP_PROTOCAL + NetConfig.HTTP_HOST + ":" + NetConfig.HTTP_PORT)
                                    .post(formBodyBuilder.build())
                                    .build();
                            // execute blocks the calling thread until the response headers arrive,
                            // so subscribers should subscribe on a background scheduler.
                            response = mOkHttpClient.newCall(request).execute();
                        } catch (Throwable e) {
                            Timber.e(e);
                            // Any failure to build or send the request, such as a timeout or an
                            // unreachable host, reaches callers as code -101.
                            throw new ApiException(-101, "网络不给力");
                        }

                        try {
                            // A non-2xx status throws here; the catch below rethrows it as a new
                            // ApiException -88, and finally still closes the response.
                            if (!response.isSuccessful()) {
                                throw new ApiException(-88, "服务器忙");
                            }

                            // Encryption 头为 1 表示内容已加密
                            String rlt = null;
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                // string() reads the whole body once. The decoded text replaces it
                                // only when the Encryption header equals "1", so a missing header
                                // leaves the body as received; a null body makes the method return
                                // null.
                                rlt = responseBody.string();
                                String Encryption = response.header("Encryption");
                                if ("1".equals(Encryption)) {
                                    rlt = DES3.decode("YOUR_DES3_KEY", rlt);
                                }
                            }

                            String token = response.header("Token");
                            // The Token header is passed on even when it is absent, in which case
                            // updateToken receives null.
                            SessionManager.getInstance().updateToken(token);
                            String Pkgversion = response.header("Pkg-version");
                            String Pkgurl = response.header("Pkg-url");
                            // The package version and URL headers from every response go to
                            // RequestInitController, whatever the API call was.
                            RequestInitController.getInstance().excuteInitProcess(Pkgversion, Pkgurl);
                            return rlt;
                        } catch (Throwable e) {
                            Timber.e(e);
                            throw new ApiException(-88, "服务器忙");
                        } finally {
                            // Closing in finally releases the connection on both success and
                            // failure; by then the body has already been read fully into rlt.
                            response.close();
                        }
                    }
                });
    }

    /**
     * Builds a TLS SSLContext around a KLX509TrustManager and gives the builder both its socket
     * factory and that same manager, so OkHttp checks certificates with it. Any failure is logged
     * and swallowed, and the builder keeps its default TLS settings.
     */
    public static void initSSL(OkHttpClient.Builder builder) {
        try {
            //1.创建信任管理器
            final KLX509TrustManager km = new KLX509TrustManager();
            //2.创建一个SSLContext对象，传入信任管理器
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null SecureRandom make the context use the default client
            // keys and default randomness.
            sslContext.init(null, new TrustManager[]{km}, null);
            //为OkHttpClient设置SSL
            builder.sslSocketFactory(sslContext.getSocketFactory(), km);

            Timber.v("finish initSSL");
        } catch (Throwable e) {
            KQLog.d("RoyDebug", "initSSL Throwable:" + e.getMessage());
            e.printStackTrace();
        }
    }
}
