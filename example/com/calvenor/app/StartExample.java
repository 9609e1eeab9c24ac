/*
 * Drives the app end to end: a BackendServer is started, the first entry of
 * EnvironmentUtils.HOSTS2 is pointed at it and that environment is selected, then the launcher
 * activity is built, sized, drawn and saved as a PNG. The host swap comes before buildActivity so
 * that anything the activity reads from the environment during setup already sees the server's
 * URL.
 */
package com.calvenor.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calvenor.basemvvm.network.EnvironmentUtils;
import com.calvenor.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric (its host here) against the backend stand-in on
 * 127.0.0.1, opens the launcher activity and writes its screen to target/start.png.
 * Run with: mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartExample {
    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer();
        server.start();
        EnvironmentUtils.HOSTS2[0] = server.url("");
        EnvironmentUtils.switchEnvironment(0);

        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force a 720 by 1280 root whatever the views request, and layout gives it
        // the same box, so the bitmap of the same size holds the whole screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png; backend stand-in at " + server.url(""));
        server.shutdown();
    }
}
