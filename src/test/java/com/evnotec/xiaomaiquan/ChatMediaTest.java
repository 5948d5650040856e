package com.evnotec.xiaomaiquan;

import static com.evnotec.xiaomaiquan.ChatTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evnotec.xiaomaiquan.common.locationpicker.SimpleLocation;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.im.impl.ProtoMessages;
import com.evnotec.xiaomaiquan.moudle.chat.single.SingleChatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** A voice, a picture, a video and a location sent in one chat, uploaded and relayed to the other user. */
public class ChatMediaTest extends AppTestBase {

    /**
     * With these two shadows, the geocoder answers only for the point set below and the place
     * search returns no places, so the picker's only place data is the geocoded address.
     */
    @Test
    @Config(shadows = {AmapWeb.class, AmapWeb.Places.class})
    public void voicePictureVideoAndLocationUploadedAndRelayed() throws Exception {
        loginAs("13800000001");
        long other = createUser("13800000002", "小红", 2);
        // The later pick(single, 0) and pick(single, 1) calls rely on this picture and the video
        // below sitting at those gallery positions.
        addMedia("a.png", new byte[64], "image/png", 64, 48, 0);
        // The last argument, 3000 here, is expected back as a video duration of 3 in the
        // assertions at the end.
        File video = addMedia("b.mp4", new byte[2048], "video/mp4", 320, 240, 3000);
        // Gives the metadata retriever a frame for the video; the test later requires the video's
        // thumb to be stored under chat/images/.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        Activity single = launch(new Intent(app, SingleChatActivity.class).putExtra("user_id_20190619", other));
        RecyclerView list = single.findViewById(R.id.recycler_view);

        // Switches to voice input and starts recording, then lets 1500 ms pass so the later
        // duration >= 1 check holds, and taps the progress view to stop.
        click(single.findViewById(R.id.im_k_voice));
        click(single.findViewById(R.id.btn_start_voice));
        idle(1500);
        click(single.findViewById(R.id.progress_voice_view));
        View done = single.findViewById(R.id.btn_select);
        // The done button is awaited before tapping it, so the send happens only after the
        // recording has finished.
        waitUntil("recorded", () -> done.getVisibility() == View.VISIBLE);
        idle(200);
        click(done);
        // Each step waits for the relayed count to grow by one, so indexes 0 to 3 of the relayed
        // list follow the order voice, picture, video, location.
        waitUntil("voice relayed", () -> relayed(other).size() == 1);

        pick(single, 0);
        pick(single, 1);
        waitUntil("picture and video relayed", () -> relayed(other).size() == 3);

        // This value is the one point AmapWeb resolves, and the assertion below expects the same
        // coordinates back.
        System.setProperty("amap.location", "31.2304,121.4737");
        click(single.findViewById(R.id.im_k_location));
        View confirm = single.findViewById(R.id.btn_confirm);
        waitUntil("place found", confirm::isEnabled);
        click(confirm);
        waitUntil("location relayed", () -> relayed(other).size() == 4);
        // The expected title is AmapWeb's district followed by its township, and the expected
        // address is its formatted address.
        ProtoMessages.Location place = relayed(other).get(3).getData().getLocation();
        assertEquals("31.2304,121.4737,黄浦区外滩街道,上海市黄浦区中山东一路1号",
                place.getLat() + "," + place.getLng() + "," + place.getTitle() + "," + place.getAddress());

        waitUntil("all four shown", () -> list.getAdapter().getItemCount() == 4);

        List<ProtoMessages.ChatR> sent = relayed(other);
        ProtoMessages.Voice voice = sent.get(0).getData().getVoice();
        // The expected type codes are 2 for voice, 1 for the picture and 3 for the video; stored
        // maps each URL to its file store key, so the prefix shows the folder it went to.
        assertEquals(2, sent.get(0).getType());
        assertTrue(voice.getDuration() >= 1);
        assertTrue(voice.getUrl(), stored(voice.getUrl()).startsWith("chat/audio/"));
        ProtoMessages.Image image = sent.get(1).getData().getImage();
        assertEquals(1, sent.get(1).getType());
        assertEquals(64, image.getWidth());
        assertTrue(image.getUrl(), stored(image.getUrl()).startsWith("chat/images/"));
        ProtoMessages.Video v = sent.get(2).getData().getVideo();
        assertEquals(3, sent.get(2).getType());
        assertEquals(3, v.getDuration());
        assertEquals(320, v.getWidth());
        assertTrue(v.getUrl(), stored(v.getUrl()).startsWith("chat/video/"));
        assertTrue(v.getThumb(), stored(v.getThumb()).startsWith("chat/images/"));
    }

    /**
     * The file is deleted after it is registered but before it is picked, so the upload has
     * nothing to read.
     */
    @Test
    public void pictureGoneFromTheDevice_uploadFailsAndTheMessageShowsFailed() throws Exception {
        loginAs("13800000001");
        long other = createUser("13800000002", "小红", 2);
        File picture = addMedia("a.png", new byte[64], "image/png", 64, 48, 0);
        Activity single = launch(new Intent(app, SingleChatActivity.class).putExtra("user_id_20190619", other));
        RecyclerView list = single.findViewById(R.id.recycler_view);
        picture.delete();
        pick(single, 0);
        // Keeps waiting until the send status view in row 0 holds a drawable created from the fail
        // resource; it compares by resource id rather than by image.
        waitUntil("failed", () -> {
            Drawable mark = row(list, 0) == null ? null // no mark until the row's message is read from the store
                    : ((ImageView) ((ViewGroup) row(list, 0).findViewById(R.id.send_status_view)).getChildAt(0)).getDrawable();
            return mark != null && shadowOf(mark).getCreatedFromResId() == R.mipmap.ic_im_conversation_send_status_small_fail;
        });
        // The failed message must not reach the receiver.
        assertTrue(relayed(other).isEmpty());
    }

    @Test
    public void gigapixelPanorama_isRefusedAsTooLarge() throws Exception {
        loginAs("13800000001");
        long other = createUser("13800000002", "小红", 2);
        // 65536 by 16384 is 1,073,741,824 pixels; selecting this picture must show the refusal
        // toast.
        addMedia("pano.jpg", new byte[64], "image/jpeg", 65536, 16384, 0);
        Activity single = launch(new Intent(app, SingleChatActivity.class).putExtra("user_id_20190619", other));
        click(single.findViewById(R.id.im_k_image));
        RecyclerView grid = single.findViewById(R.id.grid_recycler_view);
        waitUntil("gallery", () -> row(grid, 0) != null);
        click(row(grid, 0).findViewById(R.id.flag_select));
        assertEquals("图片过大，无法选择", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = {AmapWeb.class, PagedPlaces.class})
    public void placeSearchLoadMore_showsTheSecondPage() throws Exception {
        loginAs("13800000001");
        long other = createUser("13800000002", "小红", 2);
        Activity single = launch(new Intent(app, SingleChatActivity.class).putExtra("user_id_20190619", other));
        System.setProperty("amap.location", "31.2304,121.4737");
        click(single.findViewById(R.id.im_k_location));
        View confirm = single.findViewById(R.id.btn_confirm);
        waitUntil("place found", confirm::isEnabled);
        click(single.findViewById(R.id.btn_search));
        EditText input = single.findViewById(R.id.search_input);
        input.setText("咖啡");
        // Triggers the search the way the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The result list is looked up two parents above the input, because the chat itself also
        // holds a view with the id recycler_view.
        RecyclerView list = ((View) input.getParent().getParent()).findViewById(R.id.recycler_view);
        UnionTypeAdapter adapter = (UnionTypeAdapter) list.getAdapter();
        // Item 19 is the last place of the first 20-place page; scrolling to the end should load
        // the next page, whose first place lands at index 20.
        waitUntil("first page", () -> adapter.getItem(19) != null);
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitUntil("second page", () -> adapter.getItem(20) != null);
        // PagedPlaces names each place after the requested page, so p2-0 shows that the second
        // load asked for page 2.
        assertEquals("p2-0", ((SimpleLocation) adapter.getItem(20).dataObject.object).title);
    }

    /** AMap's place search: 20 places on each page, named by the page the SDK asked for. */
    @Implements(PoiSearch.class)
    public static class PagedPlaces {
        /**
         * The real PoiSearch, read for the query the app built, so the page number comes from the
         * app's own request.
         */
        @RealObject
        private PoiSearch real;

        @Implementation
        protected PoiResult searchPOI() {
            // For page 2 this builds p2-0 through p2-19, all at the same point.
            int page = real.getQuery().getPageNum();
            ArrayList<PoiItem> places = new ArrayList<>();
            for (int i = 0; i < 20; i++) {
                places.add(new PoiItem("p" + page + "-" + i, new LatLonPoint(31.23, 121.47), "p" + page + "-" + i, ""));
            }
            return PoiResult.createPagedResult(real.getQuery(), null, null, null, 20, 5, places);
        }
    }

    @Test
    public void backWhileRecordingEndsIt_backAgainLeavesTheVoiceInput() {
        loginAs("13800000001");
        long other = createUser("13800000002", "小红", 2);
        Activity single = launch(new Intent(app, SingleChatActivity.class).putExtra("user_id_20190619", other));
        click(single.findViewById(R.id.im_k_voice));
        click(single.findViewById(R.id.btn_start_voice));
        idle(1500);
        View done = single.findViewById(R.id.btn_select);
        // The first back arrives while recording; the test expects it to end the recording, which
        // brings up the done button.
        back(single);
        waitUntil("recorded", () -> done.getVisibility() == View.VISIBLE);
        idle(200);
        // The second back should close the voice input, and the unsent voice must not be relayed.
        back(single);
        waitUntil("voice input left", () -> !done.isShown());
        assertTrue(relayed(other).isEmpty());
    }

    /** The system back key, as the focused window receives it. */
    private static void back(Activity activity) {
        // Sends a down event and then an up event, as a real key press would, and then idles for
        // 50 ms so the UI can react.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(50);
    }

    /** Opens the media picker, selects the item at position and sends it. */
    private static void pick(Activity single, int position) {
        // Waits for the row at position to be bound before tapping its select flag, then submits
        // from the top bar.
        click(single.findViewById(R.id.im_k_image));
        RecyclerView grid = single.findViewById(R.id.grid_recycler_view);
        waitUntil("gallery", () -> row(grid, position) != null);
        click(row(grid, position).findViewById(R.id.flag_select));
        click(single.findViewById(R.id.grid_top_bar_submit));
    }

    /**
     * Messages the backend holds for uid, using the same false flag that sentTo in ChatTest
     * passes.
     */
    private List<ProtoMessages.ChatR> relayed(long uid) {
        return backend.getImMessages(uid, false);
    }

    /** The file store key a URL names; fails when nothing is stored there. */
    private String stored(String url) {
        // Returns the first key that the URL ends with after a slash; for example, a URL ending in
        // /chat/images/x.png matches the key chat/images/x.png.
        for (String key : backend.getStoredFileKeys()) {
            if (url.endsWith("/" + key)) {
                return key;
            }
        }
        // The failure message lists every stored key, so it shows what was stored instead.
        throw new AssertionError("not stored: " + url + " in " + backend.getStoredFileKeys());
    }

    /** AMap's reverse-geocoding web service (the served search library calls it over the internet): one known place. */
    @Implements(GeocodeSearch.class)
    public static class AmapWeb {
        @Implementation
        protected RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
            // Any point other than exactly 31.2304, 121.4737 throws AMapException, so a test using
            // this shadow must supply that point.
            LatLonPoint point = query.getPoint();
            if (point.getLatitude() != 31.2304 || point.getLongitude() != 121.4737) {
                throw new AMapException("no address for " + point);
            }
            // Only the district, township and formatted address are set; the location test expects
            // the first two joined as the title.
            RegeocodeAddress address = new RegeocodeAddress();
            address.setDistrict("黄浦区");
            address.setTownship("外滩街道");
            address.setFormatAddress("上海市黄浦区中山东一路1号");
            return address;
        }

        /** Its place search: no places nearby. */
        @Implements(PoiSearch.class)
        public static class Places {
            @Implementation
            protected PoiResult searchPOI() {
                // Returns an empty page with no query attached.
                return PoiResult.createPagedResult(null, null, null, null, 20, 0, new ArrayList<>());
            }
        }
    }
}
