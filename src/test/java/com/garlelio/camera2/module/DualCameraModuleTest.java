/*
 * Robolectric tests that open the dual camera module on a 720×1280 px screen, which is 360×640 dp
 * at xhdpi's 2× density. They drive it with real touch events and check which cameras the Phone
 * helpers record as receiving repeating preview requests, and how big the views are laid out. Each
 * test waits for both camera ids "0" and "1" to appear before it asserts anything, because preview
 * starts asynchronously.
 */
package com.garlelio.camera2.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.garlelio.camera2.CameraActivity;
import com.garlelio.camera2.Phone;
import com.garlelio.camera2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Sessions.class, qualifiers = "w360dp-h640dp-xhdpi")
public class DualCameraModuleTest {

    /**
     * JUnit runs this after every test, including one that fails.
     */
    @After
    public void settle() {
        Phone.settle();
    }

    @Test
    public void bothCamerasOpenAndPreviewWithTheSecondarySized() {
        CameraActivity activity = Phone.open(2, 2);
        Phone.await(() -> Phone.repeatingCameras.contains("0") && Phone.repeatingCameras.contains("1"));
        ViewGroup.LayoutParams secondary = activity.findViewById(R.id.a8).getLayoutParams();
        // 216 × 384 is 30% of the 720 × 1280 px screen in each dimension.
        assertEquals(216, secondary.width);
        assertEquals(384, secondary.height);
        // 1280 is the full screen height in pixels at this density.
        assertEquals(1280, activity.findViewById(R.id.d5).getLayoutParams().height);
    }

    /** Taps the middle of a view through the whole screen, as a finger does. */
    private static void tap(CameraActivity activity, View view) {
        // getLocationInWindow gives window coordinates, which are what the decor view expects for
        // a touch.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // The events go to the decor view rather than straight to the target, so hit testing picks
        // the receiver, and any view lying on top of the target gets the touch first, as with a
        // finger.
        View screen = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // DOWN and UP land on the same point 50 ms apart, so the view reads them as a plain tap
        // and not a long press or a drag.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the switch button and waits until both cameras preview again. */
    private static void switchCameras(CameraActivity activity) {
        // The count taken before the tap marks where new requests begin, so cameras that were
        // already previewing do not satisfy the wait. Using Phone.repeating's size as an index
        // into Phone.repeatingCameras relies on the two lists growing in step.
        int sent = Phone.repeating.size();
        tap(activity, activity.findViewById(R.id.af));
        Phone.await(() -> {
            List<String> since = Phone.repeatingCameras.subList(sent, Phone.repeatingCameras.size());
            return since.contains("0") && since.contains("1");
        });
    }

    @Test
    public void aSwitchTapSwapsThePrimaryAndSecondaryCameras() {
        CameraManager manager = Phone.setUp(2, true);
        CameraCharacteristics fourThirds = Phone.characteristics(CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(fourThirds).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x22, new Size(1440, 1080)).build());
        // Replaces camera "1" with front-facing characteristics whose only listed output size is
        // 1440×1080, a 4:3 stream, so the two cameras have different aspect ratios.
        shadowOf(manager).removeCamera("1");
        shadowOf(manager).addCamera("1", fourThirds);
        CameraActivity activity = Phone.show(2);
        Phone.await(() -> Phone.repeatingCameras.contains("0") && Phone.repeatingCameras.contains("1"));
        View panel = activity.findViewById(R.id.d5);
        View secondary = activity.findViewById(R.id.a8);
        assertEquals(1280, panel.getLayoutParams().height);
        // With the secondary view still 216 wide, the 4:3 camera gives 216 × 1440/1080 = 288.
        assertEquals(288, secondary.getLayoutParams().height);
        TextureView preview = Phone.preview(activity);
        // Reports two new frames, the same step VideoModuleTest's interactive() takes before it
        // touches the preview.
        preview.getSurfaceTextureListener().onSurfaceTextureUpdated(preview.getSurfaceTexture());
        preview.getSurfaceTextureListener().onSurfaceTextureUpdated(preview.getSurfaceTexture());

        switchCameras(activity);
        // The 4:3 camera now fills the 720 px width: 720 × 4/3 = 960. The secondary gets 216 ×
        // 16/9 = 384, which is the same ratio as the 720 × 1280 panel before the switch.
        assertEquals(960, panel.getLayoutParams().height);
        assertEquals(384, secondary.getLayoutParams().height);
        // After the switch, a tap on the main preview must put focus regions on the camera now
        // shown there, which is "1".
        tap(activity, preview);
        assertNotNull(Phone.lastRepeating().get(CaptureRequest.CONTROL_AF_REGIONS));
        assertEquals("1", Phone.repeatingCameras.get(Phone.repeatingCameras.size() - 1));

        // A second switch must restore the first layout exactly.
        switchCameras(activity);
        assertEquals(1280, panel.getLayoutParams().height);
        assertEquals(288, secondary.getLayoutParams().height);
    }

    @Test
    public void bothCamerasThatOpenAfterThePauseAreClosed() throws InterruptedException {
        Phone.assertClosed(Phone.pauseBeforeTheCamerasOpen(2), 2);
    }
}
