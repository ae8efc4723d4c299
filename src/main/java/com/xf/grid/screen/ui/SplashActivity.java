/*
 * Chooses the first screen. It reads the MAC address as the device id and asks screenListApi for
 * the gallery, then routes to ImageDisplayActivity on result code 100 and to QRCodeActivity
 * otherwise. Without a device id it goes straight to the QR screen, and a 50002 connectivity
 * message retries once the network is back.
 */
package com.xf.grid.screen.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.xf.grid.screen.R;
import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.service.MessageRouter;
import com.xf.grid.screen.util.DeviceUtils;
import com.xf.grid.screen.util.NetworkUtils;

public class SplashActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.currentActivity = this;
        uiHandler = new SplashHandler();
    }

    // BaseActivity 接口实现
    @Override
    protected void setupViews() {
        setContentView(R.layout.activity_splash);

        // The background matches the static screen of ImageDisplayActivity, including its rotated
        // variant.
        findViewById(R.id.root).setBackgroundResource(AppState.rotated ? R.drawable.bg_wxc_rotate : R.drawable.bg_wxc);
    }

    // BaseActivity 接口实现
    @Override
    protected void loadData() {
        AppState.deviceId = DeviceUtils.getMacAddress();
        if (!TextUtils.isEmpty(AppState.deviceId)) {
            screenListApi.fetch(AppState.deviceId);
        } else {
            // 设备号为空, 进入绑定界面.
            AppState.startActivity(QRCodeActivity.class, true);
        }
    }

    // Activity 生命周期
    @Override
    protected void onResume() {
        super.onResume();

        MessageRouter.getInstance().register(logTag, uiHandler);
        // loadData runs on every resume, so coming back to this screen repeats the lookup.
        loadData();
    }
    // Activity 生命周期
    @Override
    protected void onPause() {
        super.onPause();
        MessageRouter.getInstance().unregister(logTag);
    }

    private final class SplashHandler extends UiHandler {
        Class<?> nextActivity;
        Bundle extras;

        private SplashHandler() {
            nextActivity = null;
            extras = new Bundle();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 10000: {
                    // Any result other than 100, including 121, goes to the QR screen here; the QR
                    // screen's own handler then sends 121 on to the slideshow.
                    if (errorId != 100) {
                        nextActivity = QRCodeActivity.class;
                    } else {
                        nextActivity = ImageDisplayActivity.class;
                    }
                    break;
                }
                case 50002: {
                    if (NetworkUtils.isNetworkConnected()) {
                        loadData();
                    }
                    break;
                }
            }

            // Runs after every message; for 50002, nextActivity is still null unless an earlier
            // result set it.
            AppState.startActivity(nextActivity, extras, true);
        }
    }
}
