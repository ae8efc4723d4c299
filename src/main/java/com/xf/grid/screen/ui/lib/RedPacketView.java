/*
 * Holds the red-packet QR view and records its own size. width and height are public, set in
 * onSizeChanged and stay 0 until the first layout. RedPacketLayout reads them to limit its random
 * moves. setQrInfo needs onFinishInflate to have found the QR child.
 */
package com.xf.grid.screen.ui.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.xf.grid.screen.R;

/**
 * 红包，包含二维码
 */
public class RedPacketView extends RelativeLayout {

    public int width;

    public int height;

    private QRView qrView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        qrView = (QRView) findViewById(R.id.qr_red_packet);
    }

    public RedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedPacketView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    public void setQrInfo(String url) {
        qrView.generateQr(url, false);
    }
}
