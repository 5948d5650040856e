/*
 * Holds the parsed college list. Only the nested entry type is Serializable, so a single college
 * can be serialized but the holder cannot.
 */
package com.evnotec.xiaomaiquan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Result of Common/collegelist and Common/lbscollege: {datalist:[{college_id, college_name}]}.
 */
public class CollegeDataBean {

    private List<CollegeBean> datalist;

    public List<CollegeBean> getDatalist() {
        return datalist;
    }

    public static class CollegeBean implements Serializable {
        private long college_id;
        private String college_name;

        public long getCollege_id() {
            return college_id;
        }

        public String getCollege_name() {
            return college_name;
        }
    }
}
