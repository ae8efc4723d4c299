/*
 * Keeps one app-wide progress dialog over AppState.currentActivity. showProgress posts to that
 * activity's UI thread, closes the dialog it is still showing, then builds and shows a new
 * XfProgressDialog in bar or animation mode. hideProgress cancels the dialog and drops it, and
 * updateProgress forwards a value to it. All three calls share the dialog and showing fields.
 */
package com.xf.grid.screen.ui.lib;

import android.app.Activity;

import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.log.Logger;
import com.xf.grid.screen.util.ExceptionUtils;

/**
 * 与进度对话框相关的管理类
 *
 */
public class ProgressDialogManager {
    
    private static ProgressDialogManager instance;

    private XfProgressDialog dialog;

    private boolean showing;

    private ProgressDialogManager() {
    }

    /**
     * Created lazily on the first call, with no locking.
     */
    public static ProgressDialogManager getInstance() {
        if (instance == null) {
            instance = new ProgressDialogManager();
        }
        return instance;
    }

    /**
     * 显示进度对话框
     * 
     * @param title
     *            标题
     * @param showBar
     *            true显示进度条并可相应设置进度 false显示加载动画
     */
    public void showProgress(final int title, final boolean showBar) {

        // With no current activity nothing is posted, and showing keeps its old value.
        if (AppState.currentActivity != null) {
            AppState.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 如果正在显示，取消之前的显示
                    if (showing && dialog != null) {
                        hideProgress();
                    }
                    try {
                        // An activity embedded in a parent uses the parent as the dialog's
                        // context.
                        Activity parent = AppState.currentActivity.getParent();
                        dialog = new XfProgressDialog(parent == null ? AppState.currentActivity : parent);

                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(true);
                        dialog.setTitle(title);
                        dialog.setShowBar(showBar);

                        dialog.show();
                    } catch (Throwable e) {
                        Logger.error(ExceptionUtils.getStackTraceString(e));
                    }
                    // Set after the try block, so showing becomes true even when building or
                    // showing the dialog threw.
                    showing = true;
                }
            });
        }
    }

    /**
     * Runs on the calling thread, unlike showProgress. An exception from cancel is printed, and
     * the reference is still dropped.
     */
    public void hideProgress() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            dialog = null;
        }
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Does nothing without a dialog. In animation mode, XfProgressDialog ignores the value.
     */
    public void updateProgress(int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }
}
