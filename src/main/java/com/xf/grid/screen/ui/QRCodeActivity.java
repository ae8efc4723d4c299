/*
 * Shows the device's binding QR code, or a status line while the code cannot be built yet.
 * refreshStatus checks location, device id and binding state in order, and calls showQrCode only
 * when all of them are met and the network is up. A repeating 20001 timer re-sends the device
 * registration through screenListApi. Each 10000 result either moves on to ImageDisplayActivity or
 * marks the binding as verified. The QR text describes the screen as JSON when AppState.online is
 * false and as Base64 protobuf otherwise, and on a rotated screen the whole layout is captured and
 * shown as an image turned by -90 degrees.
 */
package com.xf.grid.screen.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xf.grid.screen.R;
import com.xf.grid.screen.api.ReportApi;
import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.log.Logger;
import com.xf.grid.screen.net.proto.ScreenInfoProtos;
import com.xf.grid.screen.service.MessageRouter;
import com.xf.grid.screen.ui.lib.QRView;
import com.xf.grid.screen.util.AppUtils;
import com.xf.grid.screen.util.AspectRatioUtils;
import com.xf.grid.screen.util.BitmapUtils;
import com.xf.grid.screen.util.DeviceUtils;
import com.xf.grid.screen.util.NetworkUtils;

import org.json.JSONObject;

public class QRCodeActivity extends BaseActivity {
    private View contentView;
    private TextView infoText;
    private QRView qrView;
    private TextView debugText;
    private View testModeView;
    private ImageView errorIcon;
    private ImageView rotateIcon;
    private TextView versionText;
    private boolean isPhone;
    /**
     * Set once a fetch result other than 100 or 121 arrives; until then the screen shows the
     * binding message instead of the QR code.
     */
    private boolean bindingVerified;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_code);

        uiHandler = new QRCodeHandler();
        initLocation();

        // 5 秒后刷新状态.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing true skips the wait for a location, so after five seconds the QR code
                // can appear without a fix and with zero coordinates.
                refreshStatus(true);
            }
        }, 5 * 1000);
    }

    // BaseActivity 接口实现
    @Override
    protected void setupViews() {
        contentView = findViewById(R.id.content);
        qrView = ((QRView) findViewById(R.id.v_qr_code));
        infoText = (TextView) findViewById(R.id.tv_info);
        debugText = (TextView) findViewById(R.id.tv_debug);
        versionText = (TextView) findViewById(R.id.tv_version);
        errorIcon = (ImageView) findViewById(R.id.iv_error);
        rotateIcon = (ImageView) findViewById(R.id.iv_rotate);
        testModeView = findViewById(R.id.tv_test_mode);
    }

    // BaseActivity 接口实现
    @Override
    protected void loadData() {
        versionText.setText("Version: " + AppUtils.getVersionName());
        testModeView.setVisibility(AppState.debug ? View.VISIBLE : View.GONE);

        // Location is started only when online; otherwise the no-network view stays until a 50002
        // connectivity message arrives.
        if (NetworkUtils.isNetworkConnected()) {
            startLocation();
        } else {
            showNoNetwork();
        }
    }

    // Activity 生命周期
    @Override
    protected void onResume() {
        super.onResume();

        MessageRouter.getInstance().register(logTag, uiHandler);
        isPhone = DeviceUtils.isPhone();

        // 20001 runs requestDeviceRegistration on each tick while the activity is resumed, and
        // onPause cancels it.
        AppState.timer.scheduleRepeating(20001, uiHandler);
    }

    // Activity 生命周期
    @Override
    protected void onPause() {
        super.onPause();

        MessageRouter.getInstance().unregister(logTag);
        AppState.timer.cancelTimer(20001);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLocation();
    }

    // BaseActivity 基础方法重载
    @Override
    protected void startLocation() {
        // 获取位置.
        stopAfterFix = true;
        super.startLocation();

        // Any shown QR code, location details and error icon are hidden while a new fix is
        // requested.
        qrView.setVisibility(View.GONE);
        debugText.setText("");
        errorIcon.setVisibility(View.GONE);
        showMessage("网络可用, 正在获取当前位置, 请稍候...");
    }

    // BaseActivity 基础方法重载
    @Override
    protected void onLocationUpdated() {
        // A new fix re-runs the status checks, this time including the location step.
        refreshStatus(false);
    }

    private void refreshStatus(boolean checkBinding) {
        if (NetworkUtils.isNetworkConnected()) {
            errorIcon.setVisibility(View.GONE);

            // Order of checks: with checkBinding false a missing location is reported first, then
            // an empty device id, then an unverified binding; offline, nothing is changed.
            if (location == null && !checkBinding) {
                showMessage("正在获取当前位置, 请稍候...");
            } else if (TextUtils.isEmpty(AppState.deviceId)) {
                showMessage("正在初始化, 请稍候...");
            } else if (!bindingVerified) {
                showMessage("正在验证绑定状态, 请稍候...");
            } else {
                showQrCode();
            }
        }
    }

    private void showQrCode() {
        try {
            int w = AppState.displayMetrics.widthPixels;
            int h = AppState.displayMetrics.heightPixels;
            // A rotated screen is drawn turned, so width and height are swapped before measuring.
            if (AppState.rotated) {
                w = AppState.displayMetrics.heightPixels;
                h = AppState.displayMetrics.widthPixels;
            }

            StringBuilder sb = new StringBuilder();
            double size = 0;

            // Example: 1920 x 1080 at 160 dpi gives a diagonal of about 2202.9 px, or 13.77
            // inches, rounded to one decimal as 13.8; a zero dimension leaves size at 0.
            if (w > 0 && h > 0) {
                // 计算屏幕尺寸(英寸).
                size = Math.round((Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2)) / AppState.displayMetrics.densityDpi) * 10) / 10.0;
            }

            String aspectRatio = AspectRatioUtils.getAspectRatio(w, h);

            // The location lines only fill the debug text and are not part of the QR content.
            if (location != null) {
                sb.append("\n定位精度: ").append(location.getAccuracy()).append(" 米");
                sb.append("\n经纬度: (").append(location.getLongitude());
                sb.append(", ").append(location.getLatitude()).append(")");
                sb.append("\n地址: ").append(location.getAddress());
            }

            debugText.setText(sb);

            String code;
            
            // Offline mode encodes plain JSON; size is added only for phones, and without a
            // location the longitude and latitude are 0.0 while address and areaCode are left out.
            if (!AppState.online) {
                JSONObject jo = new JSONObject();
                jo.put("deviceId", AppState.deviceId);
                jo.put("aspectRatio", aspectRatio);

                if (isPhone) {
                    jo.put("size", size);
                }

                jo.put("isPhone", isPhone);

                if (location != null) {
                    jo.put("longitude", location.getLongitude());
                    jo.put("latitude", location.getLatitude());
                    jo.put("address", location.getProvince()
                            + location.getCity() + location.getDistrict()
                            + location.getStreet());
                    jo.put("areaCode", location.getAdCode());
                } else {
                    jo.put("longitude", 0.0);
                    jo.put("latitude", 0.0);
                }

                String info = jo.toString();
                Logger.info("ScreenInfo json:", info.length(), info);
                code = info;
            } else {
                // Online mode carries the same fields as a protobuf message, Base64-encoded with
                // the line breaks of Base64.DEFAULT removed so the QR text is a single line.
                ScreenInfoProtos.ScreenInfo.Builder builder = ScreenInfoProtos.ScreenInfo.newBuilder();
                builder.setDeviceId(AppState.deviceId);
                builder.setAspectRatio(aspectRatio);
                builder.setIsPhone(isPhone);

                if (isPhone) {
                    builder.setSize(size);
                }

                if (location != null) {
                    builder.setLongitude(location.getLongitude());
                    builder.setLatitude(location.getLatitude());
                    builder.setAddress(location.getProvince()
                            + location.getCity() + location.getDistrict()
                            + location.getStreet());
                    builder.setAreaCode(location.getAdCode());
                } else {
                    builder.setLongitude(0);
                    builder.setLatitude(0);
                }

                ScreenInfoProtos.ScreenInfo screenInfo = builder.build();
                byte[] bytes = screenInfo.toByteArray();
                String data = Base64.encodeToString(bytes, Base64.DEFAULT).replaceAll("\n", "");

                Logger.info("ScreenInfo protobuf:", data.length(), data);

                code = data;
            }

            // 生成二维码, 加载到容器中
            qrView.generateQr(code,  true);
            qrView.setVisibility(View.VISIBLE);

            infoText.setText(R.string.txt_scan);

            // On a rotated screen the layout with the new code is captured again, so the rotated
            // image matches it.
            showRotatedScreenshot();
        } catch (Throwable ex) {
            // Any failure while building or drawing the code is only printed, and the screen is
            // left as far as it got.
            ex.printStackTrace();
        }
    }

    /**
     * Shows the wifi-off icon and message in place of the QR code, then refreshes the rotated
     * capture.
     */
    private void showNoNetwork() {
        errorIcon.setImageResource(R.drawable.ic_wifi_off);
        errorIcon.setVisibility(View.VISIBLE);
        qrView.setVisibility(View.GONE);
        infoText.setText(R.string.txt_no_network);
        showRotatedScreenshot();
    }

    private void showMessage(String text) {
        Logger.info(text);
        // Every status text is also posted to ReportApi, so repeated refreshes send repeated
        // reports.
        ReportApi.getInstance().postMessage(text);
        infoText.setText(text);
        infoText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only on rotated screens: content is made visible just for the capture of the root view,
     * then hidden, so only the -90 degree image shows.
     */
    private void showRotatedScreenshot() {
        if (AppState.rotated) {
            rotateIcon.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

            Bitmap bitmap = BitmapUtils.capture(findViewById(R.id.root));
            bitmap = BitmapUtils.rotate(bitmap, -90);
            rotateIcon.setImageBitmap(bitmap);

            rotateIcon.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
    }

    // 发起设备注册.
    private void requestDeviceRegistration() {
        // Records the time of this request and reads the MAC address again as device id before
        // fetching.
        AppState.lastActiveTime = System.currentTimeMillis();
        AppState.deviceId = DeviceUtils.getMacAddress();
        screenListApi.fetch(AppState.deviceId);
    }

    /**
     * Handles fetch results, the 20001 timer and connectivity changes. After every message it
     * passes nextActivity to AppState.startActivity, and a value once set stays for later
     * messages.
     */
    private final class QRCodeHandler extends UiHandler {
        Class<?> nextActivity;
        Bundle extras;

        private QRCodeHandler() {
            nextActivity = null;
            extras = new Bundle();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 10000: {
                    AppState.galleryCode = errorId;
                    AppState.galleryMessage = response.message;

                    // Codes 100 and 121 both lead to the slideshow, which shows the server message
                    // on its static screen for 121; any other code marks the binding as checked
                    // and re-runs the status checks.
                    if (errorId == 100
                            || errorId == 121) {
                        nextActivity = ImageDisplayActivity.class;
                    } else {
                        // 更新绑定状态.
                        bindingVerified = true;
                        refreshStatus(false);
                    }
                    break;
                }
                case 20001: {
                    requestDeviceRegistration();
                    break;
                }
                case 50002: {
                    if (NetworkUtils.isNetworkConnected()) {
                        showMessage("网络变化, 可用...");
                        // The device id is read again on each connection change; if it is empty,
                        // only the status is refreshed, and it then reports the first unmet
                        // condition.
                        AppState.deviceId = DeviceUtils.getMacAddress();
                        if (!TextUtils.isEmpty(AppState.deviceId)) {
                            requestDeviceRegistration();
                            startLocation();
                        } else {
                            refreshStatus(false);
                        }
                    } else {
                        showNoNetwork();
                        showMessage("网络变化, 不可用...");
                    }
                    break;
                }
            }

            AppState.startActivity(nextActivity, extras, true);
        }
    }
}
