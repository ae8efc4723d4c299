/*
 * Hosts a RedPacketView that, while shown, jumps to random spots inside this layout and swings
 * between two angles. show makes the packet visible, passes the handler and id 20009 to
 * AppState.timer.scheduleRepeating, and rotates once. The handler acts only on messages whose what
 * is 20009: it sets random margins and rotates again. hide hides the packet and cancels that id.
 * The sizes of both views come from their onSizeChanged.
 */
package com.xf.grid.screen.ui.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.xf.grid.screen.R;
import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.log.Logger;

import java.util.Random;

/**
 * 红包的展现容器
 */
public class RedPacketLayout extends RelativeLayout {

    private RedPacketView packetView;

    private RedPacketHandler handler = new RedPacketHandler();

    private int width;

    private int height;

    /**
     * True means the next rotate goes to -90 degrees. It flips after every call, so the targets
     * alternate -90, 0, -90.
     */
    private boolean rotateNext = true;

    public RedPacketLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain a RedPacketView with id v_red_packet. It starts hidden.
        packetView = (RedPacketView) findViewById(R.id.v_red_packet);
        packetView.setVisibility(View.GONE);
    }

    public RedPacketLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedPacketLayout(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        Logger.info(width, height);
    }

    /**
     * The packet regenerates its QR code without a logo.
     */
    public void setRedPacketUrl(String url) {
        packetView.setQrInfo(url);
    }

    public void show() {
        packetView.setVisibility(View.VISIBLE);
        AppState.timer.scheduleRepeating(20009, handler);
        rotate();
    }

    public void hide() {
        Logger.info("");
        packetView.setVisibility(View.GONE);
        AppState.timer.cancelTimer(20009);
    }

    private void rotate() {
        // 在-90度与0度之间交替摇摆
        RotationAnimator.of(packetView).animate().rotateTo(rotateNext ? -90 : 0);
        rotateNext = !rotateNext;
    }

    // 收到消息后随机移动红包位置并摇摆
    private final class RedPacketHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 20009:
                // The margins stay within the space left after the packet's size is taken off. A
                // layout 1080 wide with a packet 300 wide gives left margins 0..779. Both
                // differences must be positive, or the modulo throws.
                int maxLeft = RedPacketLayout.this.width - packetView.width;
                int maxTop = RedPacketLayout.this.height - packetView.height;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) packetView.getLayoutParams();
                Random random = new Random();
                lp.leftMargin = Math.abs(random.nextInt()) % maxLeft;
                lp.topMargin = Math.abs(random.nextInt()) % maxTop;
                packetView.setLayoutParams(lp);

                rotate();
                break;
            }
        }
    }
}
