/*
 * Sets the launcher badge number by broadcasting the app's launch component together with a count,
 * and resetBadgeCount sends zero. Nothing is sent when the package has no launch intent or
 * component.
 */
package com.velvero.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标: 发送启动器通用的角标广播
 */
public class IconBageUtils {

    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative counts are clamped, so -3 is sent as 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }

    public static void resetBadgeCount(Context context) {
        setBadgeCount(context, 0);
    }
}
