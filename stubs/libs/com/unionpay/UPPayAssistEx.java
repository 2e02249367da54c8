package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Stand-in for the UnionPay payment client (com.unionpay.UPPayAssistEx), which no registry serves.
 * The UnionPay app it would hand the transaction number to is a billing service that does not exist
 * here, so nothing is ever paid: startPay answers the way the UnionPay app answers a payment that
 * could not be made, a result to the calling activity's onActivityResult (on the main thread, after
 * startPay has returned) whose "pay_result" extra is "fail".
 */
public class UPPayAssistEx {
    private static final int REQUEST_CODE = 10;

    public static void startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
        final Intent data = new Intent().putExtra("pay_result", "fail");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // onActivityResult is protected, and a createPendingResult result is not delivered under
                // Robolectric, so the result is handed in directly.
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
