/*
 * Carries upload credentials and storage directory names returned by the server, converted field
 * by field from the API object. The top-level valueOf fills the credential strings, then hands the
 * directory block to FileDirs, which hands each area to FileDir; every level leaves a section null
 * when its source is null.
 */
package com.evnotec.xiaomaiquan.common.entity.format;

import com.evnotec.xiaomaiquan.common.entity.api.ApiUploadFileSign;

public class UploadFileSign {

    /**
     * Directory names for one area, one per media kind.
     */
    public static class FileDir {
        public String images;// 图片
        public String video;// 视频
        public String file;// 其他文件目录
        public String audio;// 音频

        public static FileDir valueOf(ApiUploadFileSign.ApiFileDir apiFileDir) {
            FileDir fileDir = new FileDir();
            fileDir.images = apiFileDir.images;
            fileDir.video = apiFileDir.video;
            fileDir.file = apiFileDir.file;
            fileDir.audio = apiFileDir.audio;

            return fileDir;
        }
    }

    /**
     * Per-area directory sets; each absent area stays null, so callers must check chat, ugc and
     * other before use.
     */
    public static class FileDirs {
        public FileDir chat; // 会话目录存放
        public FileDir ugc; // 动态目录存放
        public FileDir other;// 其它

        public static FileDirs valueOf(ApiUploadFileSign.ApiFileDirs apiFileDirs) {
            FileDirs fileDirs = new FileDirs();
            if (apiFileDirs.chat != null) {
                fileDirs.chat = FileDir.valueOf(apiFileDirs.chat);
            }
            if (apiFileDirs.ugc != null) {
                fileDirs.ugc = FileDir.valueOf(apiFileDirs.ugc);
            }
            if (apiFileDirs.other != null) {
                fileDirs.other = FileDir.valueOf(apiFileDirs.other);
            }
            return fileDirs;
        }
    }

    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    /**
     * Kept as the server's string; nothing here parses it into a time.
     */
    public String expireTime;
    public String bucketName;
    public String endpoint;
    public String cdnHost;
    public FileDirs fileDirs;

    public static UploadFileSign valueOf(ApiUploadFileSign apiUploadFileSign) {
        UploadFileSign uploadFileSign = new UploadFileSign();
        uploadFileSign.accessKeyId = apiUploadFileSign.access_key_id;
        uploadFileSign.accessKeySecret = apiUploadFileSign.access_key_secret;
        uploadFileSign.securityToken = apiUploadFileSign.security_token;
        uploadFileSign.expireTime = apiUploadFileSign.expire_time;
        uploadFileSign.bucketName = apiUploadFileSign.bucket_name;
        uploadFileSign.endpoint = apiUploadFileSign.endpoint;
        uploadFileSign.cdnHost = apiUploadFileSign.cdn_host;

        // Without filedir from the server, fileDirs stays null rather than an empty FileDirs.
        if (apiUploadFileSign.filedir != null) {
            uploadFileSign.fileDirs = FileDirs.valueOf(apiUploadFileSign.filedir);
        }

        return uploadFileSign;
    }
}
