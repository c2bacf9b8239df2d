/*
 * Robolectric checks of the size choices in CameraModes, the media store lookup in
 * CameraFileHelper, the metering regions of FocusController and the upright threshold of
 * OrientationTracker. Each runs against the values that Phone sets or against a stream map built
 * in place.
 */
package com.garlelio.camera2.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Looper;
import android.util.Size;

import com.garlelio.camera2.Phone;
import com.garlelio.camera2.ui.CameraOverlay;
import com.garlelio.camera2.utils.CameraFileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** The rules that the preview, recording and touch focus rest on. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

    /**
     * Built from the application alone; JUnit creates a new test instance per test, so each test
     * gets its own.
     */
    private final CameraModes modes = new CameraModes(RuntimeEnvironment.getApplication());

    /**
     * Puts every given size under format 0x22, so the map has no sizes in any other format.
     */
    private static StreamConfigurationMap sizes(Size... sizes) {
        StreamConfigurationMapBuilder builder = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            builder.addOutputSize(0x22, size);
        }
        return builder.build();
    }

    @Test
    public void videoSizeIsTheLargestNoWiderThan1920OrElseTheSmallest() {
        StreamConfigurationMap map = sizes(new Size(3840, 2160), new Size(1920, 1080), new Size(640, 480));
        // Among 3840x2160, 1920x1080 and 640x480, 1920x1080 is the widest whose width is at most
        // 1920.
        assertEquals(new Size(1920, 1080), modes.chooseVideoSize("0", "", map));
        map = sizes(new Size(4096, 2160), new Size(3840, 2160));
        // With no size at or under 1920 wide, the smaller of 4096x2160 and 3840x2160 wins.
        assertEquals(new Size(3840, 2160), modes.chooseVideoSize("0", "", map));
    }

    @Test
    public void previewSizeIsTheLargestOfTheRatioWithin1080pOrElseTheNearestRatio() {
        StreamConfigurationMap map = sizes(new Size(4000, 3000), new Size(1440, 1080),
                new Size(640, 480), new Size(1920, 1080));
        // 4000x3000 and 640x480 also have the 4:3 ratio, but 4000x3000 is over 1080p and 1440x1080
        // is the larger of the rest.
        assertEquals(new Size(1440, 1080), modes.choosePreviewSize(map, 4 / 3.0));
        // Only 1920x1080 is 16:9.
        assertEquals(new Size(1920, 1080), modes.choosePreviewSize(map, 16 / 9.0));
        // No size is 2:1; 16:9 (about 1.78) is nearer to it than 4:3 (about 1.33), so 1920x1080
        // wins again.
        assertEquals(new Size(1920, 1080), modes.choosePreviewSize(map, 2.0));
    }

    @Test
    public void aMediaStoreWithoutCursorGivesNoThumbnail() {
        Phone.setUp(1, true);
        // setUp registers the Media provider, whose query returns null; the helper must then
        // return null rather than fail.
        assertNull(CameraFileHelper.getLastThumbnail(RuntimeEnvironment.getApplication()));
        // Exactly one query reaches the provider for one call.
        assertEquals(1, Phone.media.queries);
    }

    @Test
    public void meteringRegionStaysOnTheSensorAtTheEdges() {
        // The overlay is built directly, outside any layout, with the main looper.
        FocusController focus = new FocusController(
                new CameraOverlay(RuntimeEnvironment.getApplication()), Looper.getMainLooper());
        // A 720 by 1280 view on a back camera with the 4000 by 3000 active array that
        // Phone.characteristics sets.
        focus.setSensorSize(720, 1280, Phone.characteristics(CameraCharacteristics.LENS_FACING_BACK));
        Rect sensor = new Rect(0, 0, 4000, 3000);
        // Two corners and a point outside the view on both axes: every region must still lie
        // inside the active array.
        for (float[] point : new float[][] {{0, 0}, {720, 1280}, {-50, 2000}}) {
            MeteringRectangle region = focus.computeMeteringRectangle(point[0], point[1], false);
            // The message prints the rectangle when it falls outside.
            assertTrue(region.getRect().toShortString(), sensor.contains(region.getRect()));
            assertEquals(MeteringRectangle.METERING_WEIGHT_MAX, region.getMeteringWeight());
        }
        // At the same centre, true must give a narrower region than false.
        Rect small = focus.computeMeteringRectangle(360, 640, true).getRect();
        Rect large = focus.computeMeteringRectangle(360, 640, false).getRect();
        assertTrue(small.width() < large.width());
    }

    @Test
    public void aDeviceTurnedJustShortOfUprightCountsAsUpright() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        OrientationTracker tracker = new OrientationTracker(app);
        // Gravity lies mostly along y: 1.7 against 9.66 is about ten degrees off, which must still
        // read as 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {1.7f, 9.66f, 0}).build());
        assertEquals(0, tracker.getOrientation());
        tracker.release();
    }
}
