package com.xf.grid.screen.ui.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.xf.grid.screen.R;

/**
 * The view fields used by the click handler and text watcher are expected to be wired before the
 * dialog is shown.
 */
public class XfAlertDialog extends Dialog implements View.OnClickListener {

    TextView confirmView;

    private AlertParams params;

    String inputText;

    /**
     * 定义对话框参数
     */
    private static final class AlertParams {
        // 上下文
        Context context;

        // 标题
        CharSequence title = "";

        // 消息
        CharSequence message = "";

        boolean cancelable = false;

        boolean canceledOnTouchOutside = false;

        // 确定按钮的文字
        CharSequence confirmText = "";

        // 取消按钮的文字
        CharSequence cancelText = "";
        // 输入框的提示文字
        CharSequence hintText = "";
        // 提示文字
        CharSequence tipText = "";

        // 确定监听
        DialogInterface.OnClickListener positiveListener;

        // 取消监听
        DialogInterface.OnClickListener negativeListener;
    }

    /**
     * Passes a null Context to Dialog.
     */
    protected XfAlertDialog() {
        super(null);
    }

    public static class Builder {

        private AlertParams params = new AlertParams();

        /**
         * 使用上下文构建对象
         */
        public Builder(Context context) {
            params.context = context;
        }
    }

    /**
     * Fires the listener matching the clicked button, if set, then dismisses for any click,
     * including ids not listed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            if (params.positiveListener != null) {
                params.positiveListener.onClick(this, BUTTON_POSITIVE);
            }
            break;
        case R.id.btn_cancel:
            if (params.negativeListener != null) {
                params.negativeListener.onClick(this, BUTTON_NEGATIVE);
            }
            break;
        }
        dismiss();
    }

}
