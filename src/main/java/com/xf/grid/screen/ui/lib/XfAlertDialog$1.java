package com.xf.grid.screen.ui.lib;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Keeps the confirm button disabled while the input is empty.
 */
class XfAlertDialog$1 implements TextWatcher {

    XfAlertDialog dialog;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The latest text is cached here for afterTextChanged and the confirm handler.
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
