/*
 * Gives one shared Otto Bus whose post delivers every non-null event on the main thread.
 * Subscribers may therefore touch views whichever thread posts.
 */
package com.velvero.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * 全局唯一的 Otto 总线, 事件总在主线程上交给订阅者
 */
public class OttoBusUtils {

    private static final Bus Instance = new MainThreadBus();

    public static Bus getInstance() {
        return Instance;
    }

    private static class MainThreadBus extends Bus {
        @Override
        public void post(final Object event) {
            //Otto 不能投递 null, 没有订阅者能收到它
            if (event == null) {
                return;
            }
            // On the main thread the event is delivered at once. From any other thread it is
            // queued and delivered later, after post has already returned.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
