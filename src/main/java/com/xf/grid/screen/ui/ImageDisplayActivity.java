/*
 * Shows a fullscreen slideshow of the device's gallery pictures, or a static background and an
 * info line when there are none. Three repeating timers drive it: one refetches the gallery, one
 * moves to the next picture and one reports the location. onResume starts them and onPause cancels
 * them. pruneCache takes the list from screenListApi and drops rotated files that are no longer
 * listed. Each picture passes through loadImage and showBitmap; on a rotated screen the bitmap is
 * turned by -90 degrees, saved and recorded in rotatedUriCache, so later rounds load the saved
 * file. If the network is still down when the one-shot 20008 timer fires, the screen goes back to
 * QRCodeActivity.
 */
package com.xf.grid.screen.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xf.grid.screen.R;
import com.xf.grid.screen.ScreenApp;
import com.xf.grid.screen.api.LocationApi;
import com.xf.grid.screen.api.ReportApi;
import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.data.PictureItem;
import com.xf.grid.screen.log.Logger;
import com.xf.grid.screen.service.MessageRouter;
import com.xf.grid.screen.util.BitmapRecycler;
import com.xf.grid.screen.util.BitmapUtils;
import com.xf.grid.screen.util.DeviceUtils;
import com.xf.grid.screen.util.FileUtils;
import com.xf.grid.screen.util.Md5Utils;
import com.xf.grid.screen.util.NetworkUtils;
import com.xf.grid.screen.ui.lib.RedPacketLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageDisplayActivity extends BaseActivity {
    /**
     * In-animations that showBitmap uses in turn, indexed by animationCounter modulo the array
     * length of 17; fade_in, clockwise_in and anticlockwise_in appear more than once.
     */
    private final static int animationIds[] = new int[] {
            R.anim.anticlockwise_in, R.anim.zoom_in_in, R.anim.fade_in,
            R.anim.scale_l_b_in, R.anim.slide_right_in, R.anim.scale_l_t_in,
            R.anim.clockwise_in, R.anim.scale_r_b_in, R.anim.fade_in,
            R.anim.slide_left_in, R.anim.anticlockwise_in,
            R.anim.scale_r_t_in, R.anim.zoom_out_in, R.anim.fade_in,
            R.anim.slide_bottom_in, R.anim.clockwise_in, R.anim.slide_top_in };

    /**
     * Counts shown pictures to pick the next in-animation, and is reset to 0 once it passes 10000.
     */
    private int animationCounter;
    private float infoTextSize;
    private float errorTextSize;
    private TextView infoText;
    private ImageSwitcher imageSwitcher;
    private ImageView imageView;
    /**
     * URI of the last bitmap handed to showBitmap; a completed load of that same URI is not shown
     * again.
     */
    private String lastUri;

    private RedPacketLayout redPacketLayout;
    /**
     * Current gallery list, replaced from screenListApi in pruneCache; null or empty means the
     * static background is shown.
     */
    private List<PictureItem> galleries;
    /**
     * True while the current picture is an advertisement; back presses are ignored while it is
     * set.
     */
    private boolean locked;
    /**
     * Index of the picture shown last; it starts at 0, so with two or more pictures the first
     * advance shows index 1.
     */
    private int galleryIndex;
    private LruCache<String, String> rotatedUriCache = new LruCache<String, String>(20);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen(true);
        setContentView(R.layout.activity_image_display);

        // Both sizes are read in pixels and later applied with COMPLEX_UNIT_PX, so the info line
        // changes size between normal messages and errors.
        infoTextSize = getResources().getDimensionPixelSize(R.dimen.size_info_text);
        errorTextSize = getResources().getDimensionPixelSize(R.dimen.size_error_text);

        // Created here because onResume registers it with MessageRouter and passes it to the
        // timers.
        uiHandler = new ImageDisplayHandler();
        initLocation();
    }

    // BaseActivity 接口实现
    @Override
    protected void setupViews() {
        imageView = (ImageView) findViewById(R.id.iv_image);

        findViewById(R.id.tv_info).setVisibility(View.GONE);
        findViewById(R.id.tv_info_rotate).setVisibility(View.GONE);

        // Only one of the two info views is shown: the rotated one when AppState.rotated,
        // since the whole screen is then drawn turned by -90 degrees.
        infoText = ((TextView) findViewById(AppState.rotated ? R.id.tv_info_rotate : R.id.tv_info));
        infoText.setVisibility(View.VISIBLE);

        imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // ImageSwitcher calls the factory for its two child views; each one fills the
                // frame and scales the picture to fit without cropping.
                ImageView i = new ImageView(ImageDisplayActivity.this.getApplicationContext());
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                return i;
            }
        });
        // Only the out-animation stays fixed; showBitmap replaces the in-animation before every
        // change.
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        // Stays hidden until showBitmap shows the first picture.
        imageSwitcher.setVisibility(View.GONE);
        imageSwitcher.setImageResource(AppState.rotated ? R.drawable.bg_wxc_rotate : R.drawable.bg_wxc);

        redPacketLayout = (RedPacketLayout) findViewById(R.id.lo_red_packet);
    }

    // BaseActivity 接口实现
    @Override
    protected void loadData() {
        startLocation();
    }

    // Activity 生命周期
    @Override
    protected void onResume() {
        super.onResume();
        MessageRouter.getInstance().register(logTag, uiHandler);

        // Timer ids: 20006 refetches the gallery, 20005 moves to the next picture and 20007
        // reports the location; ImageDisplayHandler handles each one.
        AppState.timer.scheduleRepeating(20006, uiHandler);
        AppState.timer.scheduleRepeating(20005, uiHandler);
        AppState.timer.scheduleRepeating(20007, uiHandler);

        // The list is refreshed from screenListApi before the first picture is chosen, so a resume
        // starts from the newest fetched data.
        pruneCache();
        showNextPicture();
    }

    // Activity 生命周期
    @Override
    protected void onPause() {
        super.onPause();
        MessageRouter.getInstance().unregister(logTag);

        // Cancels the three timers that onResume started.
        AppState.timer.cancelTimer(20006);
        AppState.timer.cancelTimer(20005);
        AppState.timer.cancelTimer(20007);
    }

    @Override
    public void onBackPressed() {
        // Locked is set from the current picture's advertise flag in showNextPicture.
        if (locked) {
            // 广告模式时, 不作响应.
            return;
        }

        // Lets ScreenApp handle the press before the default Activity behaviour finishes the
        // screen.
        ScreenApp.handleBack(this);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLocation();
    }

    private void loadImage(String url) {
        Logger.info("processImage:", url);

        ImageLoader
                .getInstance()
                .loadImage(
                        url, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                                String file = null;
                                if (AppState.rotated && !url.contains("file://")) {
                                    bitmap = BitmapUtils.rotate(bitmap, -90);

                                    // 旋转电视需要处理图片.
                                    file = FileUtils.joinPath(FileUtils.getImageDirectory(),
                                            Md5Utils.toMd5Hex(uri));
                                    // The file is named by the MD5 of the source URI, so the same
                                    // picture always maps to the same file in the image directory.
                                    BitmapUtils.save(bitmap, file);

                                    // showNextPicture later finds this entry by URL and loads the
                                    // saved file instead of downloading and rotating again.
                                    rotatedUriCache.put(uri, "file://" + file);
                                }

                                // 清除加载错误信息.
                                if (NetworkUtils.isNetworkConnected()) {
                                    // A completed load hides the info line, which clears earlier
                                    // errors, but only while online; offline the line stays
                                    // visible.
                                    infoText.setVisibility(View.GONE);
                                } else {
                                    infoText.setVisibility(View.VISIBLE);
                                }

                                Logger.info("rotate:", AppState.rotated, "file:", file, "uri:",
                                        uri, "lastUri", lastUri);

                                // Reloading the URI that was just shown, as with a one-picture
                                // gallery on an unrotated screen, does not replay the switch
                                // animation.
                                if (!uri.equals(lastUri)) {
                                    showBitmap(bitmap);
                                    lastUri = uri;
                                }
                            }
                        });
    }

    private void showBitmap(Bitmap bitmap) {
        animationCounter++;

        // The counter is incremented first, so the first picture uses index 1 (zoom_in_in); at
        // 10001 it wraps to 0, which is index 0 (anticlockwise_in).
        if (animationCounter > 10000) {
            animationCounter = 0;
        }

        // Example: a counter of 23 gives 23 % 17 = 6, which is clockwise_in.
        int i = animationCounter % animationIds.length;
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, animationIds[i]));

        // The bitmap goes into the hidden child, and showNext then animates it in over the current
        // one.
        ImageView nextView = (ImageView) imageSwitcher.getNextView();
        nextView.setImageBitmap(bitmap);
        imageSwitcher.showNext();
        imageSwitcher.setVisibility(View.VISIBLE);

        // Once any picture is shown, the static background view is hidden.
        imageView.setVisibility(View.GONE);
    }

    private void showNextPicture() {
        Logger.info("mGalleries:", galleries, "size:", (galleries != null ? galleries.size() : 0));

        // A missing or empty list shows the no-gallery text and puts the static background in
        // place of the switcher.
        if (galleries == null || galleries.size() <= 0) {
            // 静态图片
            showInfo(getText(R.string.txt_no_gallery));

            // 121 shows the server's message of the last gallery result.
            if (AppState.galleryCode == 121) {
                showInfo(AppState.galleryMessage);
            }

            imageSwitcher.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(AppState.rotated ? R.drawable.bg_wxc_rotate
                    : R.drawable.bg_wxc);
        } else {
            int size = galleries.size();
            // Advances in a cycle; the modulo also brings the index back into range when a
            // refetched list is shorter, e.g. index 4 with a new size of 3 gives 5 % 3 = 2.
            galleryIndex = (galleryIndex + 1) % size;
            PictureItem pictureItem = galleries.get(galleryIndex);
            // The lock follows each picture, so back works again as soon as a picture that is not
            // an advertisement comes up.
            locked = pictureItem.advertise;

            String url = pictureItem.hdPicUrl;
            // On phones, pictures of at least 5,000,000 pixels (e.g. 2500 x 2000) use bigPicUrl
            // instead of hdPicUrl.
            if (DeviceUtils.isPhone() && (pictureItem.width * pictureItem.height >= 5000000)) {
                url = pictureItem.bigPicUrl;
            }

            Logger.info("isPhone:", DeviceUtils.isPhone(), "w:", pictureItem.width, "h:",
                    pictureItem.height, "w*h:", pictureItem.width * pictureItem.height, 5000000,
                    "url:", url);

            // 优先使用已旋转的缓存文件.
            String rotatedUrl = rotatedUriCache.get(url);
            // The lookup uses the URL chosen above, so hdPicUrl and bigPicUrl each get their own
            // cache entry.
            loadImage(rotatedUrl != null ? rotatedUrl : url);

            Logger.info("promotionUrl:", pictureItem.promotionUrl);

            // 显示红包功能
            if (!TextUtils.isEmpty(pictureItem.promotionUrl)) {
                // The red packet overlay takes the picture's promotion URL, and it is hidden for
                // pictures without one.
                redPacketLayout.setRedPacketUrl(pictureItem.promotionUrl);
                redPacketLayout.show();
            } else {
                redPacketLayout.hide();
            }
        }
    }

    private void fetchGallery() {
        // Only starts the request; galleries is not changed here, and only pruneCache reads the
        // items back through getItems.
        screenListApi.fetch(AppState.deviceId);
    }

    private void pruneCache() {
        // showNextPicture reads from this list from now on.
        galleries = screenListApi.getItems();

        List<String> removedUri = new ArrayList<String>();

        if (galleries != null && galleries.size() > 0) {
            // Each cached rotation whose key matches no picture's hdPicUrl is passed to
            // BitmapRecycler and collected for removal.
            for (String uri : rotatedUriCache.snapshot().keySet()) {
                boolean exists = false;

                for (PictureItem i : galleries) {
                    if (i.hdPicUrl.equals(uri)) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    removedUri.add(uri);
                    BitmapRecycler.recycle(rotatedUriCache.get(uri));
                }
            }

            // The entries are removed in a second pass, after every key has been checked against
            // the list.
            for (String uri : removedUri) {
                rotatedUriCache.remove(uri);
            }

            removedUri.clear();
        } else {
            // With no pictures, every cached rotation goes to BitmapRecycler and the cache is
            // emptied.
            for (String uri : rotatedUriCache.snapshot().keySet()) {
                BitmapRecycler.recycle(rotatedUriCache.get(uri));
            }
            rotatedUriCache.evictAll();

            if (AppState.galleryCode == 121) {
                showInfo(AppState.galleryMessage);
            }
        }
    }

    /**
     * Shows text in the normal size; unlike showError, it sends nothing to ReportApi.
     */
    private void showInfo(CharSequence value) {
        Logger.info(value);
        infoText.setText(value);
        infoText.setVisibility(View.VISIBLE);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
        infoText.invalidate();
    }

    /**
     * Shows text in the error size and also posts it to ReportApi through logMessage.
     */
    private void showError(CharSequence value) {
        Logger.info(value);
        infoText.setText(value);
        infoText.setVisibility(View.VISIBLE);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorTextSize);
        infoText.invalidate();
        logMessage(value);
    }

    private void logMessage(CharSequence value) {
        ReportApi.getInstance().postMessage(value.toString());
    }

    private void reportLocation() {
        // Nothing is sent until a location has been obtained.
        if (location != null) {
            LocationApi.getInstance().reportGps(location.getLongitude(), location.getLatitude(),
                    location.getAddress());
        }
    }

    /**
     * Handles fetch results, timer ticks and connectivity changes for this screen. After every
     * message it passes nextActivity to AppState.startActivity; nextActivity starts as null, and
     * once set to QRCodeActivity it stays set for later messages.
     */
    private final class ImageDisplayHandler extends UiHandler {
        Class<?> nextActivity;
        Bundle extras;

        private ImageDisplayHandler() {
            nextActivity = null;
            extras = new Bundle();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 10000: {
                    // The last result code and message are kept for the static screen.
                    AppState.galleryCode = errorId;
                    AppState.galleryMessage = response.message;

                    // Code 100 keeps the slideshow running with the new list, 107 returns to the
                    // QR screen, and any other code is shown as an error and reported.
                    if (errorId == 100) {
                        // 加载到最新图片.
                        pruneCache();
                    } else if (errorId == 107) {
                        // 返回二维码界面
                        nextActivity = QRCodeActivity.class;
                    } else {
                        showError("Error: " + AppState.galleryMessage);
                    }
                    break;
                }
                case 20006: {
                    fetchGallery();
                    break;
                }
                case 20005: {
                    showNextPicture();
                    break;
                }
                case 20007: {
                    reportLocation();
                    break;
                }
                case 20008: {
                    // Fires once after a loss of connectivity; if the device is still offline by
                    // then, the screen switches to QRCodeActivity.
                    if (NetworkUtils.isNetworkConnected()) {
                        infoText.setVisibility(View.GONE);
                    } else {
                        nextActivity = QRCodeActivity.class;
                        logMessage("no network, to QR");
                    }
                    break;
                }
                // 50002 reacts to a change in connectivity: when online the retry timer is stopped
                // and the gallery is fetched, otherwise 20008 is scheduled once to fall back to the
                // QR screen.
                case 50002: {
                    if (NetworkUtils.isNetworkConnected()) {
                        infoText.setVisibility(View.GONE);
                        // Cancels a pending 20008, so the switch back to the QR screen is dropped
                        // once the network returns.
                        AppState.timer.cancelTimer(20008);
                        fetchGallery();
                    } else {
                        AppState.timer.scheduleOnce(20008, uiHandler);
                        showError(getText(R.string.err_no_network));
                    }
                    break;
                }
            }

            // Runs for every message, with nextActivity null unless this message or an earlier one
            // set it.
            AppState.startActivity(nextActivity, extras, true);
        }
    }
}
