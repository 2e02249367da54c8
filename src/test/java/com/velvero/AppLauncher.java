/*
 * Runs one Robolectric test that starts StubServer and launches MainActivity. It waits until the
 * restaurant list holds a row, then dumps the visible texts and a PNG of the window. The server is
 * stopped in finally whether or not any step fails.
 */
package com.velvero;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvero.stubserver.StubServer;
import com.velvero.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program (README, "Start the app"): the replacement server on 127.0.0.1:8360 with its data
 * file, then MainActivity under Robolectric, the phone's stand-in. Prints the texts the screen shows and
 * writes target/app-start.png. The normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // The server listens on port 8360, the same port as in Constant.domain, so the app's
        // requests reach it.
        StubServer server = StubServer.start(8360, new File("stubs/server/data.json"), new File("target/stubserver-key"));
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            final RecyclerView list = (RecyclerView) a.findViewById(R.id.recyview_res);
            // The condition needs both an attached adapter and at least one row, so an adapter set
            // before the data arrives does not pass.
            Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            View root = a.getWindow().getDecorView().getRootView();
            System.out.println("== texts on the screen ==");
            printTexts(root);
            // The bitmap takes the decor view's laid-out size. Under the native graphics mode set
            // on the class, draw renders real pixels into it.
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream("target/app-start.png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("== screenshot: target/app-start.png ==");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View v) {
        // Hidden subtrees are skipped entirely, because isShown is false for a view with an
        // invisible ancestor. Empty texts are not printed.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
