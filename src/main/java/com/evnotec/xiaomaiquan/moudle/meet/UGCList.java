package com.evnotec.xiaomaiquan.moudle.meet;

import java.util.List;

/**
 * Holds one batch of UGCData posts in its ugc_list field.
 */
public class UGCList {
    public List<UGCData> ugc_list;
}
