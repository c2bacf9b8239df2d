/*
 * Robolectric tests of the activity on the phone that Phone sets up. They check which module
 * titles appear for one or two cameras, and that pausing and resuming change the preview's
 * children. They also check that a camera opened after the pause ends up closed, and the dialogs
 * shown for no cameras and for a refused permission.
 */
package com.garlelio.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlelio.camera2.camera.ModuleSelector;
import com.garlelio.camera2.module.VideoModule;
import com.garlelio.camera2.ui.IndicatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Runs after every test, so the camera thread of one test is idle and the module index is back
     * at 1 before the next test starts.
     */
    @After
    public void settle() {
        Phone.settle();
    }

    private CameraActivity start(int cameras, boolean granted) {
        Phone.setUp(cameras, granted);
        // Registering the activity through Phone.start is what lets settle find its camera thread.
        return Phone.start(Robolectric.buildActivity(CameraActivity.class).setup());
    }

    private static IndicatorView indicator(CameraActivity activity) {
        return (IndicatorView) activity.findViewById(R.id.c3);
    }

    @Test
    public void opensTheCameraScreenWithOneIndicatorPerModuleAndVideoSelected() {
        CameraActivity activity = start(2, true);
        IndicatorView indicator = indicator(activity);
        // Two cameras give three titles; with one camera the third, "Dual", is left out.
        assertEquals(3, indicator.getChildCount());
        assertEquals("Photo", ((TextView) indicator.getChildAt(0)).getText().toString());
        assertEquals("Dual", ((TextView) indicator.getChildAt(2)).getText().toString());
        // Index 1 is the module selected on start, the one the one-camera test finds titled
        // "Video".
        assertEquals(1, ModuleSelector.getSelectedIndex());
        assertTrue(activity.getOrientationTracker() != null);
    }

    @Test
    public void pauseStopsTheModuleAndResumeStartsItAgain() {
        Phone.setUp(1, true);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        Phone.start(controller);
        ViewGroup preview = (ViewGroup) controller.get().findViewById(R.id.d5);
        // While resumed, d5 has two children; the pause takes one away and the resume puts it
        // back.
        assertEquals(2, preview.getChildCount());
        controller.pause();
        assertEquals(1, preview.getChildCount());
        controller.resume();
        assertEquals(2, preview.getChildCount());
    }

    @Test
    public void aCameraThatOpensAfterThePauseIsClosed() throws InterruptedException {
        // Module 1 opens a single camera, and it must be closed once its open is answered after
        // the pause.
        Phone.assertClosed(Phone.pauseBeforeTheCamerasOpen(1), 1);
    }

    @Test
    public void dualModuleIsNotListedWithOneCamera() {
        IndicatorView indicator = indicator(start(1, true));
        assertEquals(2, indicator.getChildCount());
        assertEquals("Video", ((TextView) indicator.getChildAt(1)).getText().toString());
    }

    @Test
    public void aPhoneWithoutCamerasIsToldSo() {
        CameraActivity activity = start(0, true);
        // The dialog may come after the start returns, so the test idles the main looper until it
        // appears instead of checking at once.
        Phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.no_camera),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void refusedPermissionShowsTheDialogWhoseNegativeButtonFinishes() {
        CameraActivity activity = start(1, false);
        // Calls the result callback by hand with request code 5 and a denied result, as the system
        // would after a refusal.
        activity.onRequestPermissionsResult(5, new String[] {""},
                new int[] {PackageManager.PERMISSION_DENIED});
        Phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the negative button must make the activity finish; otherwise the await fails
        // after five seconds.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.await(activity::isFinishing);
    }
}
