/*
 * Loads the cached base data package and the hybrid web bundle from local storage when
 * constructed, copying them from the bundled assets when they are missing, and publishes the
 * parsed package through BaseDataProvider. startCheck records the server's pack version and URL in
 * checkData, and excuteCheckDataProcess then compares the app, hybrid and pack versions against
 * it. An outdated app posts a sticky UpdateAppEvent, while a new hybrid or pack version starts a
 * download that unzips into the local directory; the pack download also re-runs getLocalData.
 * Progress is announced through LoginEvent flags on the EventBus, and checkData is kept until
 * resetCheckPack clears it.
 */
package com.evnotec.xiaomaiquan.base.baseData;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.google.gson.Gson;
import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.bean.KqBaseDatabean;
import com.evnotec.xiaomaiquan.bean.RDataPackInfo;
import com.evnotec.xiaomaiquan.common.FileDirManager;
import com.evnotec.xiaomaiquan.manager.eventbus.LoginEvent;
import com.evnotec.xiaomaiquan.manager.eventbus.UpdateAppEvent;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.download.DownloadAPI;
import com.evnotec.xiaomaiquan.utils.FileUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.PreferencesUtils;
import com.evnotec.xiaomaiquan.utils.ZLibUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 基础数据管理类
 */
public class BaseDataManger {
    private static final String TAG = BaseDataManger.class.getSimpleName();

    /**
     * Parsed base data package; null until a base.json has been found and parsed, and set back to
     * null by clear.
     */
    private KqBaseDatabean xmqDataPacket;

    private DownloadAPI mDownloadAPI;

    private String outPath = "";
    /**
     * Server-reported versions and URLs. startCheck creates it only when a pack version is given,
     * and it survives until resetCheckPack, so later startCheck calls reuse it and ignore their
     * arguments.
     */
    private RDataPackInfo checkData;
    /**
     * Hybrid bundle version last installed, read from and written to the "hybird_h5_version"
     * preference.
     */
    private String h5Version;

    /**
     * Does file I/O and decompression synchronously and posts a LoginEvent through getLocalData;
     * any exception from it propagates to the caller, which in RequestInitController runs on a
     * background thread.
     */
    public BaseDataManger() throws Exception {
        outPath = KQApplication.getApp().getExternalCacheDir().getAbsolutePath();
        long start = System.currentTimeMillis();

        getLocalData();
        h5Version = PreferencesUtils.getString("hybird_h5_version");
        KQLog.d(TAG, String.format("init datamanager getLocalData take %s ", String.valueOf(System.currentTimeMillis() - start)));
        mDownloadAPI = new DownloadAPI(null);
    }


    /**
     * 清除所有缓存 以便服务端有更新的时候, 本地重新加载数据
     */
    public void clear(){
        // With the packet dropped, isDataCanUse reports false and isLocalDataNewest reports true
        // until getLocalData runs again.
        xmqDataPacket = null;
        File f = new File(FileDirManager.getInstance().getBaseDataDir());
        if(f.exists()){
            FileUtils.deleteFile(f);
        }
        // An empty stored version makes the next constructed manager treat any non-empty remote
        // h5_version as new and download it.
        PreferencesUtils.putString("hybird_h5_version", "");
    }

    public KqBaseDatabean getData(){
        return xmqDataPacket;
    }

    /**
     * Returns false only when a packet is loaded and a non-empty server pack version differs from
     * its sn, e.g. sn "12" against data_pack_ver "13"; with no packet or no check data it reports
     * newest, so a missing local pack does not trigger a download here.
     */
    private boolean isLocalDataNewest(){
        if(xmqDataPacket != null){
            if(checkData != null && !TextUtils.isEmpty(checkData.data_pack_ver)){
                if(!checkData.data_pack_ver.equals(xmqDataPacket.sn)){
                    return false;
                }
            }
        }

        return true;
    }

    public void resetCheckPack(){
        checkData = null;
    }

    /**
     * Runs the app version check, then the hybrid sync, then the pack sync, and always ends by
     * posting checkPackReady, even while the asynchronous downloads are still running.
     */
    private void excuteCheckDataProcess(){
        // 检查重点在于找到网络上最新的版本信息,并更新数据包
        checkLocalVersion();

        // 同步h5包
        if(checkData != null){
        KQLog.e(TAG, String.format("remote h5_version %s, and_local_version %s", checkData.h5_version,h5Version));

        // The field and preference are updated only in _onNext, after the archive was saved and
        // unzipped, so a failed download keeps the old version and is retried on the next check.
        if(!TextUtils.isEmpty(checkData.h5_version) && !h5Version.equals(checkData.h5_version)){
            downloadHybird(checkData.h5_version).subscribe(new RequestListener<String>() {
                @Override
                protected void _onNext(String s) {
                    KQLog.e(TAG, String.format("download h5_version %s", checkData.h5_version));
                    h5Version = checkData.h5_version;
                    PreferencesUtils.putString("hybird_h5_version", h5Version);
                }
            });
        }
        }

        // isLocalDataNewest returns false only when checkData is non-null, so data_pack_url can be
        // read here; the result is ignored because downloadDataPack reloads the data and posts its
        // own event.
        if(!isLocalDataNewest()){
            downloadDataPack(checkData.data_pack_url).subscribe(new RequestListener<String>() {
                @Override
                protected void _onNext(String s) {

                }
            });
        }

        LoginEvent loginEvent = new LoginEvent();
        loginEvent.checkPackReady = true;
        EventBus.getDefault().post(loginEvent);
    }

    /**
     * All work happens synchronously inside this call; the returned Observable just emits one
     * empty string.
     */
    public Observable<String> startCheck(String data_pack_ver, String data_pack_url) {

        // Once checkData exists, the version and URL passed in are ignored.
        if(checkData != null){
            // 已经请求拉结束, 直接使用 checkData 处理
            excuteCheckDataProcess();
            return Observable.just("");
        }

        // 根据返回数据做出判断
        if(!TextUtils.isEmpty(data_pack_ver)){
            checkData = new RDataPackInfo();
            checkData.data_pack_url = data_pack_url;
            checkData.data_pack_ver = data_pack_ver;
        }

        excuteCheckDataProcess();

        return Observable.just("");
    }

    /**
     * Needs checkData with both and_version and and_min_version, otherwise nothing is posted. An
     * installed versionName below the minimum posts a forced update, and one below only the target
     * posts an optional update; e.g. local "2.3", min "2.4", target "2.5" gives minCmp -1 and a
     * forced update. Sticky posting lets subscribers registered later still receive the event.
     */
    public void checkLocalVersion(){

        if(checkData == null || checkData.and_version == null || checkData.and_min_version == null){
            return ;
        }

        Context context = KQApplication.getApp();
        String packageName = context.getPackageName();
        if(isSpace(packageName)){
            return ;
        }

        try {
            PackageInfo pi=context.getPackageManager().getPackageInfo(packageName, 0);

            KQLog.e(TAG, String.format("remote and_version %s, and_min_version %s", checkData.and_version,checkData.and_min_version));
            KQLog.e(TAG, String.format("local and_version %s, and_name %s", pi.versionCode,pi.versionName));

            String[] localArrs = pi.versionName.split("\\.");
            String[] minArrs = checkData.and_min_version.split("\\.");
            String[] targetArrs = checkData.and_version.split("\\.");
            int minCmp = compareVersion(localArrs, minArrs), targetCmp = compareVersion(localArrs, targetArrs);

            KQLog.e(TAG, String.format("local version %s, remote target: %s, remote min: %s", pi.versionName,checkData.and_version,checkData.and_min_version));

            if(minCmp < 0){
                checkData.needForceUpdate = true;
                UpdateAppEvent updateAppEvent = new UpdateAppEvent();
                updateAppEvent.forceUpdateData = checkData;
                EventBus.getDefault().postSticky(updateAppEvent);
                KQLog.e(TAG,"start force update dialog");
            }else if(targetCmp < 0){
                checkData.needForceUpdate = false;
                UpdateAppEvent updateAppEvent = new UpdateAppEvent();
                updateAppEvent.forceUpdateData = checkData;
                EventBus.getDefault().postSticky(updateAppEvent);
                KQLog.e(TAG,"start update dialog");
            }

        } catch(Exception e) {
            KQLog.e(TAG, "check local version error!", new RuntimeException(e));
        }
    }

    /**
     * Compares segment by segment as integers, treating missing or empty segments as 0, so "1.2"
     * equals "1.2.0" and "1.10" is greater than "1.9"; returns -1, 0 or 1.
     */
    private static int compareVersion(String[] a, String[] b){
        for(int i = 0; i < Math.max(a.length, b.length); i++){
            int x = (i < a.length && !TextUtils.isEmpty(a[i])) ? Integer.valueOf(a[i]) : 0;
            int y = (i < b.length && !TextUtils.isEmpty(b[i])) ? Integer.valueOf(b[i]) : 0;
            if(x != y){
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * True for null, empty or whitespace-only strings.
     */
    private static boolean isSpace(String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取本地缓存数据以及config配置信息
     * @throws Exception
     */
    private void getLocalData()  throws Exception{
        // get hybird data
        File h5Path = new File(FileDirManager.getInstance().getHybirdDir());
        // The bundled "hybird" asset is extracted only when the hybrid directory exists without
        // hybirdZip.zip; downloadHybird saves its archive under that name, so after a download the
        // assets are not extracted again.
        if(h5Path.exists() && h5Path.isDirectory()){
            File h5Zip = new File(h5Path.getAbsolutePath(), "hybirdZip.zip");
            if(!h5Zip.exists()){
                FileDirManager.getAssertFileToLocal("hybird", h5Path.getAbsolutePath());
                FileDirManager.unZip(h5Path.getAbsolutePath());
                KQLog.d(TAG, "unzip hybird file from assert");
            }
        }

        // 获取基础数据包
        File dirPath = new File(FileDirManager.getInstance().getBaseDataDir());

        Gson gson = new Gson();
        KqBaseDatabean tmpData  = null;
        // If the base data directory does not exist, nothing is read and the packet ends up null.
        if(dirPath.exists() && dirPath.isDirectory()){
            File tmpBase = new File(dirPath.getAbsoluteFile(), "base.json");

            // 如果base数据包不存在则需要重新创建
            if(!tmpBase.exists()){
                FileDirManager.getAssertFileToLocal("xmqdata", dirPath.getAbsolutePath());
                FileDirManager.unZip(dirPath.getAbsolutePath());
            }

            // Checked again because extracting the assets may have just created it. base.json
            // holds zlib-compressed JSON, decoded as UTF-8 into KqBaseDatabean.
            if(tmpBase.exists()){
                byte[] tmpContent = FileIOUtils.readFile2BytesByChannel(tmpBase);
                byte[] tmpUnZipContent = ZLibUtils.decompress(tmpContent);
                KQLog.d(TAG, String.format("file: %s , size is: %s", tmpBase.getName(), String.valueOf(tmpUnZipContent.length)));
                tmpData = gson.fromJson(new String(tmpUnZipContent, "UTF-8"), KqBaseDatabean.class);
            }

            // Every .json file, base.json included, is decompressed here only to log its size; the
            // contents are not kept.
            File[] files = dirPath.listFiles();
            for(File f : files){
                if(f != null && f.exists() && !f.isDirectory() && f.getName().endsWith(".json")){
                    byte[] content = FileIOUtils.readFile2BytesByChannel(f);
                    byte[] unZipContent = ZLibUtils.decompress(content);
                    KQLog.d(TAG, String.format("file: %s , size is: %s", f.getName(), String.valueOf(unZipContent.length)));
                }
            }
        }

        /** 设备一些数据 */
        prepareCollegeSpecialData(tmpData);
        // The packet is replaced even when null, and the provider gets the same reference, so
        // other code reads it through BaseDataProvider.getInstance.
        xmqDataPacket = tmpData;
        BaseDataProvider.getInstance().setData(xmqDataPacket);

        KQLog.d(TAG, "base data parse data succes, version: " + (xmqDataPacket != null ? xmqDataPacket.sn : null));

        // Posted on every call, both at construction and after each pack download.
        LoginEvent loginEvent = new LoginEvent();
        loginEvent.getLocalBaseDataReady = true;
        EventBus.getDefault().post(loginEvent);
    }

    /**
     * 准备数据
     * @param dataManger
     */
    private void prepareCollegeSpecialData(KqBaseDatabean dataManger) {
        if (dataManger == null) return;

        long start = System.currentTimeMillis();
        KQLog.d(TAG, String.format("prepareCollegeSpecialData take %s ", String.valueOf(System.currentTimeMillis() - start)));
    }

    /**
     * 数据包是否与服务下发的版本一致
     * @return
     */
    boolean isDataValide(){
        // True only when the loaded packet's sn matches the server pack version;
        // RequestInitController uses it to skip startCheck.
        return checkData != null && xmqDataPacket != null && checkData.data_pack_ver.equals(xmqDataPacket.sn);
    }

    /**
     * Only checks that a packet is loaded, whatever its version.
     */
    boolean isDataCanUse(){
        return xmqDataPacket != null;
    }

    /**
     * 下载并且保存分包数据包到sd卡
     */
    private Observable<String> downloadDataPack(String url){
        // The download runs only on subscription; the map runs on a new thread and emits on the
        // main thread.
        Observable<Response> observable = mDownloadAPI.download(url);
        return observable.map(new Function<Response, String>() {
            @Override
            public String apply(@NonNull Response response) throws Exception {
                long start = System.currentTimeMillis();
                // The whole response body is read into memory before it is written to
                // xmq_data.zip.
                byte[] bytes = response.body().bytes();
                KQLog.d(TAG, String.format("base origin data size  %s ", String.valueOf(bytes.length)));
                String savePath = FileDirManager.getInstance().getBaseDataDir();
                String fileName = "xmq_data.zip";
                File f = new File(savePath, fileName);
                FileIOUtils.writeFileFromBytesByChannel(f, bytes, true);
                if(f.exists()){
                    KQLog.d(TAG, String.format("unzip file: %s , size is: %s", f.getAbsoluteFile(), f.length()));
                    ZipUtils.unzipFile(f.getAbsolutePath(), savePath);

                    // Re-reads base.json from the freshly extracted files, replacing the packet
                    // and the provider's data, and posts getLocalBaseDataReady before
                    // downloadBaseDataReady.
                    getLocalData();
                    if(xmqDataPacket != null){
                        KQLog.d(TAG, String.format("resolve downloadDataPack take %s ", String.valueOf(System.currentTimeMillis() - start)));
                        LoginEvent loginEvent = new LoginEvent();
                        loginEvent.downloadBaseDataReady = true;
                        EventBus.getDefault().post(loginEvent);

                        return "";
                    }
                }

                // Reached when the archive was not written or the reload produced no packet; the
                // exception goes to the subscriber's error path.
                throw new Exception("save file error!");
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<String> downloadHybird(String version){
        // The archive address is built by inserting the version into a fixed template.
        String url = String.format("https://assets.example/xmq-hybrid-%s.zip", version);
        KQLog.d(TAG, String.format("downloadHybird url is:  %s ", url));
        Observable<Response> observable = mDownloadAPI.download(url);
        return observable.map(new Function<Response, String>() {
            @Override
            public String apply(@NonNull Response response) throws Exception {
                long start = System.currentTimeMillis();
                byte[] bytes = response.body().bytes();
                KQLog.d(TAG, String.format("downloadHybird data size  %s ", String.valueOf(bytes.length)));
                String savePath = FileDirManager.getInstance().getHybirdDir();
                String fileName = "hybirdZip.zip";
                File f = new File(savePath, fileName);
                FileIOUtils.writeFileFromBytesByChannel(f, bytes, true);
                if(f.exists()){
                    KQLog.d(TAG, String.format("hybirdZip file: %s , size is: %s", f.getAbsoluteFile(), f.length()));
                    // Extracts over the hybrid directory and posts downloadH5DataReady; h5Version
                    // is left for the caller's _onNext to record.
                    ZipUtils.unzipFile(f.getAbsolutePath(), savePath);

                    KQLog.d(TAG, String.format("resolve downloadDataPack take %s ", String.valueOf(System.currentTimeMillis() - start)));
                    LoginEvent loginEvent = new LoginEvent();
                    loginEvent.downloadH5DataReady = true;
                    EventBus.getDefault().post(loginEvent);

                    return "";

                }

                throw new Exception("save file error!");
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }
}
