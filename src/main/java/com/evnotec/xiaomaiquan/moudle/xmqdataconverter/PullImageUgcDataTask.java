/*
 * Supplies the list of image posts to convert. start() builds a fixed list in memory, two posts
 * with ids 1 and 2, each holding the same five image URLs. It passes that list to the listener
 * before returning, on the caller's thread, with no network request.
 */
package com.evnotec.xiaomaiquan.moudle.xmqdataconverter;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class PullImageUgcDataTask implements ITask {

    /**
     * Receives the whole list in one call; the activity treats a null or empty list as zero posts.
     */
    interface IPullImageUgcListener {
        void onGetIamgeUgcList(ArrayList<ImageUgcData> list);
    }

    private IPullImageUgcListener mCallback;

    /**
     * The listener is stored and used only once, at the end of start().
     */
    public PullImageUgcDataTask(@NotNull IPullImageUgcListener listener) {
        mCallback = listener;
    }

    @Override
    public void start() {
        // Both posts carry identical URLs, so the two videos are built from the same images.
        ArrayList<ImageUgcData> list = new ArrayList<>();
        ImageUgcData data1 = new ImageUgcData();
        data1.ugc_id = 1;
        data1.images = new ArrayList<>();
        data1.images.add("https://cdn.example/ugc/images/2019/08/266/Android_32d9c83784f849f180ea607a458c848c.jpg?x-oss-process=image/resize,p_70");
        data1.images.add("https://cdn.example/ugc/images/2019/08/254/31B7B110-492D-43DD-AA5A-B805A50C71C2.png?x-oss-process=image/resize,p_70");
        data1.images.add("https://cdn.example/other/images/2019/08/0/Android_a9492adeb37e4054a19273690dc9e930.jpg");
        data1.images.add("https://cdn.example/other/images/2019/08/0/1565664714510816h.jpg");
        data1.images.add("https://cdn.example/other/images/2019/08/0/Android_26ff498884b84325bb12e63aa44dc310.jpg");
        list.add(data1);

        ImageUgcData data2 = new ImageUgcData();
        data2.ugc_id = 2;
        data2.images = new ArrayList<>();
        data2.images.add("https://cdn.example/ugc/images/2019/08/266/Android_32d9c83784f849f180ea607a458c848c.jpg?x-oss-process=image/resize,p_70");
        data2.images.add("https://cdn.example/ugc/images/2019/08/254/31B7B110-492D-43DD-AA5A-B805A50C71C2.png?x-oss-process=image/resize,p_70");
        data2.images.add("https://cdn.example/other/images/2019/08/0/Android_a9492adeb37e4054a19273690dc9e930.jpg");
        data2.images.add("https://cdn.example/other/images/2019/08/0/1565664714510816h.jpg");
        data2.images.add("https://cdn.example/other/images/2019/08/0/Android_26ff498884b84325bb12e63aa44dc310.jpg");
        list.add(data2);

        // Delivery is synchronous, so the activity's list handler, and the first
        // HandleImageUgcTask it starts, run inside this call.
        mCallback.onGetIamgeUgcList(list);
    }
}
