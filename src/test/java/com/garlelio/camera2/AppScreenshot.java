/*
 * Sets up the phone, starts and shows the activity and hands its view a texture. It then waits
 * until layout has settled and draws the decor view into a bitmap saved as PNG. The native
 * graphics mode is what makes that drawing produce real pixels.
 */
package com.garlelio.camera2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.TextureView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the app on a phone with two cameras and writes what the screen shows to
 * target/screenshot.png. Its name keeps it out of the test run: `mvn test -Dtest=AppScreenshot`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppScreenshot {

    private static View screen(CameraActivity activity) {
        // The decor view holds the whole window, status area included, so the picture is the full
        // screen.
        return activity.getWindow().getDecorView();
    }

    @Test
    public void start() throws Exception {
        Phone.setUp(2, true);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().visible().get();
        Phone.giveTexture((TextureView) activity.findViewById(R.id.ep));
        View preview = activity.findViewById(R.id.d5);
        // Waits first for a laid-out height on d5, then for no pending layout in the window, so
        // the capture shows the final layout rather than a half-measured one.
        Phone.await(() -> preview.getLayoutParams().height > 0);
        Phone.await(() -> !screen(activity).isLayoutRequested());
        View screen = screen(activity);
        // At w360dp-h640dp and xhdpi (twice the dp), the bitmap is 720 by 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
