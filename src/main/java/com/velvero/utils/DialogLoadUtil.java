/*
 * Shows a modal ProgressDialog with a message and returns it, so the caller can later hand it to
 * closeDialog. closeDialog dismisses it only while it is showing.
 */
package com.velvero.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class DialogLoadUtil {

    /**
     * 显示一个带提示文字的等待对话框
     * @param cancelable 返回键能否关闭
     * @param cancelOnTouchOutside 点击外部能否关闭
     */
    public static Dialog showWaitDialog(Context context, String msg, boolean cancelable, boolean cancelOnTouchOutside) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // The dialog is shown before it is returned, so the context needs a live window, such as a
        // running Activity.
        dialog.show();
        return dialog;
    }

    //关闭对话框, 已关闭或为空时什么都不做
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
