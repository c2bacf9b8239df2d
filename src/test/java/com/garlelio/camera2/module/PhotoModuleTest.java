/*
 * Checks the photo module's still capture from end to end. A shutter click must send one capture
 * request carrying the JPEG orientation. Then the test feeds known JPEG bytes through the
 * request's own output surface and waits for the media insert. Finally it compares the file on
 * disk byte for byte with what it fed in.
 */
package com.garlelio.camera2.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import com.garlelio.camera2.CameraActivity;
import com.garlelio.camera2.Phone;
import com.garlelio.camera2.R;
import com.garlelio.camera2.utils.CameraFileHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.Sessions.class, Phone.Jpeg.class}, qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoModuleTest {

    @After
    public void settle() {
        Phone.settle();
    }

    @Test
    public void shutterCapturesWithTheJpegOrientationAndTheImageIsSaved() throws Exception {
        CameraActivity activity = Phone.open(2, 0);
        activity.findViewById(R.id.ag).performClick();
        assertEquals(1, Phone.captures.size());
        CaptureRequest still = Phone.captures.get(0);
        // 90 degrees is expected for this portrait screen configuration.
        assertEquals(90, (int) still.get(CaptureRequest.JPEG_ORIENTATION));

        // CaptureRequest has no public getter for its targets, so the private mSurfaceSet is read
        // by reflection. The test takes the first surface as the JPEG target, which relies on the
        // still request listing that surface first.
        Collection<Surface> targets = ReflectionHelpers.getField(still, "mSurfaceSet");
        Surface jpeg = targets.iterator().next();
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // A real 40×30 JPEG, so that any decoding along the save path sees valid data.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        Phone.Jpeg.jpeg = picture.toByteArray();
        // Posting a frame to the target surface stands in for the camera delivering the image, and
        // the Jpeg shadow then supplies the bytes set above.
        jpeg.unlockCanvasAndPost(jpeg.lockCanvas(null));
        Phone.await(() -> !Phone.media.inserted.isEmpty());
        // Asks for the same output path the module is expected to have written, so the read
        // compares the saved file.
        File written = CameraFileHelper.createOutputFile(1, "IMG");
        assertArrayEquals(Phone.Jpeg.jpeg, Files.readAllBytes(written.toPath()));
    }
}
