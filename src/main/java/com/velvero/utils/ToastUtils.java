/*
 * Shows a short toast on the main thread whatever thread calls it, posting to the main looper when
 * needed.
 */
package com.velvero.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具, 可在任意线程调用(非主线程时转到主线程显示)
 */
public class ToastUtils {

    public static void showShort(Context context, final String msg) {
        // Prefers the application context so no Activity is kept alive. A null context falls back
        // to Constant.AppContext, and if that is also unset nothing is shown.
        final Context ctx = context != null ? context.getApplicationContext() : Constant.AppContext;
        if (ctx == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
