/*
 * Carries one API call's target class name, method name, request payload and optional extra
 * headers. These are assembled through the nested Builder and read back through getters. The
 * Builder's setters return the builder so calls chain, and build copies the four fields into a
 * fresh APIParams. The header map reference is passed over as is, so a map that already existed at
 * build time is shared with the built instance. The payload is kept as an Object and turned into
 * JSON only when getJsonData is called.
 */
package com.evnotec.xiaomaiquan.net;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class APIParams {
    private String mClassName;
    private String mMethodName;
    private Object mData;

    private Map<String, String> mCustomHeaders;

    public String getClassName() {
        return mClassName;
    }

    public String getMethodName() {
        return mMethodName;
    }

    /**
     * Serializes the payload with a new default Gson on each call; a null payload gives Gson's
     * "null" text.
     */
    public String getJsonData() {
        Gson gson = new Gson();
        return gson.toJson(mData);
    }

    /**
     * Null when no header was given to the builder.
     */
    @Nullable
    public Map<String, String> getCustomHeaders() {
        return mCustomHeaders;
    }

    public static class Builder {

        private Object mData;

        private String mClassName;
        private String mMethodName;
        private Map<String, String> mCustomHeaders;

        public Builder setData(Object data) {
            this.mData = data;
            return this;
        }

        public Builder setMethod(String method) {
            this.mMethodName = method;
            return this;
        }

        public Builder setClass(String className) {
            this.mClassName = className;
            return this;
        }

        public Builder setCustomHeaders(Map<String, String> customHeaders) {
            this.mCustomHeaders = customHeaders;
            return this;
        }

        /**
         * The map is created on the first header, so a map passed earlier through setCustomHeaders
         * is written into directly; an equal key replaces the earlier value.
         */
        public Builder setCustomHeader(String key, String value) {
            if (this.mCustomHeaders == null) {
                this.mCustomHeaders = new HashMap<>();
            }
            this.mCustomHeaders.put(key, value);
            return this;
        }

        public APIParams build() {
            APIParams params = new APIParams();
            params.mClassName = mClassName;
            params.mMethodName = mMethodName;
            params.mData = mData;
            params.mCustomHeaders = mCustomHeaders;
            return params;
        }
    }
}
