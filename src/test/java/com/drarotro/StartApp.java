package com.drarotro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program here: the replacement API server from stubs/, then the app (Indexisto and
 * IndexistoActivity from the manifest) in Robolectric, pointed at that server. It runs a few seconds
 * of looper time, taps OK on the first-run greeting as a person would, saves a screenshot of the
 * window to target/screenshot.png and prints the texts on screen.
 * Run with: mvn test -Dtest=StartApp [-Dport=8080]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // -Dport fixes the server port. When it is absent or 0, a free port is chosen.
        int port = Integer.getInteger("port", 0);
        if (port == 0) {
            // Binding port 0 lets the system pick a free port. The socket is closed right away so
            // the server can bind that number.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        ApiServer server = new ApiServer();
        server.start(port);
        System.out.println("Replacement API server on http://127.0.0.1:" + port);
        // The hosts are written before the activity is built, so its first requests already go to
        // this server.
        RuntimeEnvironment.getApplication().getSharedPreferences("indx", Context.MODE_MULTI_PROCESS).edit()
                .putString("apiHost", "http://127.0.0.1:" + port)
                .putString("imageHost", "http://127.0.0.1:" + port + "/images/").commit();
        try {
            IndexistoActivity activity = Robolectric.buildActivity(IndexistoActivity.class).setup().get();
            // 4000 ms of looper time for the first requests and the first-run screen.
            run(4000);
            View ok = activity.findViewById(R.id.startAutocreateOk);
            // The greeting appears only on a first start. On other runs the button is absent or
            // hidden and is left alone.
            if (ok != null && ok.isShown()) {
                ok.performClick();
                run(2000);
            }
            View root = activity.getWindow().getDecorView();
            // Measured and laid out at the window's own size, so the drawing fills the bitmap
            // exactly.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            // createBitmap throws when the window's width or height is 0.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
            System.out.println("Texts on screen:");
            printTexts(root);
        } finally {
            // The server stops even when a step throws, which frees its port.
            server.stop();
        }
    }

    /** Runs the given milliseconds of looper time, letting the requests' threads work meanwhile. */
    private static void run(long millis) throws InterruptedException {
        // Each round advances 50 ms of looper time and sleeps 20 ms of real time, so 4000 ms takes
        // 80 rounds.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        // A hidden view and all its children are skipped. Empty texts are not printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
