/*
 * Parsed region tree: a wrapper holds a list of regions, and each region can hold child regions of
 * the same type, so the data sets the depth.
 */
package com.evnotec.xiaomaiquan.bean;

import java.util.List;

/**
 * The region.json asset: {data:{datalist:[{region_id, region_name, child:[...]}]}}.
 */
public class RegionDataBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<RegionBean> datalist;

        public List<RegionBean> getDatalist() {
            return datalist;
        }

        public static class RegionBean {
            public int region_id;
            public String region_name;
            public List<RegionBean> child;
            /**
             * Transient, so Java serialization skips it. It is not part of the parsed data, starts
             * false and changes only through setSelected.
             */
            private transient boolean selected;

            public int getRegion_id() {
                return region_id;
            }

            public String getRegion_name() {
                return region_name;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
