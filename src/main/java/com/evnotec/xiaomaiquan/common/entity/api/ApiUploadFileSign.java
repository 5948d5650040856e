/*
 * Holds upload settings from the API: a CDN host, bucket and endpoint names, temporary access
 * credential fields with an expiry string, and target directories per category.
 */
package com.evnotec.xiaomaiquan.common.entity.api;

public class ApiUploadFileSign {

    public ApiFileDirs filedir;
    public String cdn_host;
    public String bucket_name;
    public String endpoint;
    public String access_key_secret;
    public String security_token;
    public String access_key_id;
    public String expire_time;

    /**
     * Three directory sets, for chat, ugc and other, each an ApiFileDir naming a path per media
     * kind.
     */
    public static class ApiFileDirs {
        public ApiFileDir chat;
        public ApiFileDir ugc;
        public ApiFileDir other;
    }

    public static class ApiFileDir {
        /**
         * 语音
         */
        public String audio;
        /**
         * 拍照或者上传的图片
         */
        public String images;
        /**
         * 拍照和上传的视频
         */
        public String video;
        public String file;
    }
}
