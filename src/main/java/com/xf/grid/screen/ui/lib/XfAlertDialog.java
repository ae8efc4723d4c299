/*
 * Builds a custom alert dialog from an AlertParams filled in by its Builder. create passes the
 * params to the constructor, which inflates dialog_xf_alert, fills each text view, hides the ones
 * whose text is empty, and wires both buttons to onClick. onClick calls the matching listener with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE and then dismisses. When a hint is set, the input is shown,
 * and InputWatcher enables confirm only while the input is non-empty.
 */
package com.xf.grid.screen.ui.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.xf.grid.screen.R;

public class XfAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so InputWatcher can enable or disable it.
     */
    TextView confirmView;

    private AlertParams params;

    /**
     * The last text typed into the input, set by InputWatcher. It is null until the first change.
     */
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

        /**
         * False by default, so a Builder dialog cannot be cancelled with back or an outside touch
         * unless these are set.
         */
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
     * Shows each text of the params in its view, hiding the views whose text is empty; with a hint
     * the input is shown and confirm stays disabled while it is empty.
     */
    protected XfAlertDialog(Context context, AlertParams params) {
        super(context);
        this.params = params;
        // Must come before setContentView, because a window feature requested after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_xf_alert);
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.canceledOnTouchOutside);

        showText(R.id.tv_title, params.title);
        showText(R.id.tv_message, params.message);
        showText(R.id.tv_tip, params.tipText);
        // The cancel button is hidden when its text is empty, but it still gets the click
        // listener.
        showText(R.id.btn_cancel, params.cancelText).setOnClickListener(this);
        confirmView = showText(R.id.btn_confirm, params.confirmText);
        confirmView.setOnClickListener(this);

        TextView input = (TextView) findViewById(R.id.et_input);
        input.setHint(params.hintText);
        // The hint is set even when the input is hidden.
        input.setVisibility(TextUtils.isEmpty(params.hintText) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(params.hintText)) {
            InputWatcher watcher = new InputWatcher();
            watcher.dialog = this;
            input.addTextChangedListener(watcher);
            confirmView.setEnabled(false);
        }
    }

    /**
     * Returns the view so callers can attach listeners. Null text counts as empty and hides the
     * view.
     */
    private TextView showText(int id, CharSequence text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }

    public static class Builder {

        /**
         * create hands this same object to the dialog. Listeners set on the builder later are
         * still used at click time, but text set later is not shown, because the views were filled
         * in the constructor.
         */
        private AlertParams params = new AlertParams();

        /**
         * 使用上下文构建对象
         */
        public Builder(Context context) {
            // Every text defaults to empty, so a bare builder gives a dialog with all text views
            // hidden.
            params.context = context;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            params.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Empty text hides the button, but the listener is still stored.
         */
        public Builder setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.confirmText = text;
            params.positiveListener = listener;
            return this;
        }

        public Builder setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.cancelText = text;
            params.negativeListener = listener;
            return this;
        }

        public Builder setHint(CharSequence hintText) {
            params.hintText = hintText;
            return this;
        }

        public Builder setTip(CharSequence tipText) {
            params.tipText = tipText;
            return this;
        }

        /**
         * Each call builds a new dialog that shares the same params object.
         */
        public XfAlertDialog create() {
            return new XfAlertDialog(params.context, params);
        }
    }

    @Override
    public void onClick(View v) {
        // Any other id skips the listeners and only dismisses.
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
        // Dismissing after the listener means the listener runs while the dialog is still showing.
        dismiss();
    }

    /**
     * Static, so the dialog is set through a field, which must happen before any text changes.
     */
    private static class InputWatcher implements TextWatcher {

        XfAlertDialog dialog;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onTextChanged stores the text and afterTextChanged then reads it. Typing "a" enables
            // confirm, and deleting it disables confirm again.
            dialog.inputText = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            dialog.confirmView.setEnabled(!TextUtils.isEmpty(dialog.inputText));
        }
    }
}
