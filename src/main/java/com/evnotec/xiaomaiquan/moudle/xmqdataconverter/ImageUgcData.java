/*
 * Plain data holder for one post: its id and the URLs of its images.
 */
package com.evnotec.xiaomaiquan.moudle.xmqdataconverter;

import java.util.ArrayList;

public class ImageUgcData {
    public long ugc_id;
    public ArrayList<String> images;
}
