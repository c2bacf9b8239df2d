/*
 * Robolectric tests of the video module, which the activity opens on camera "0". They cover
 * preview start and panel layout, recording start and stop with the media insert and gallery
 * intent, touch metering, the settings row and its choice popup, and switching modules or cameras.
 * Taps here go straight to the target view in its own coordinates, unlike DualCameraModuleTest,
 * which routes them through the decor view. Each wait on Phone's request lists guards against
 * asynchronous camera work.
 */
package com.garlelio.camera2.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garlelio.camera2.CameraActivity;
import com.garlelio.camera2.Phone;
import com.garlelio.camera2.R;
import com.garlelio.camera2.camera.CameraModes;
import com.garlelio.camera2.camera.ModuleSelector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Sessions.class, qualifiers = "w360dp-h640dp-xhdpi")
public class VideoModuleTest {

    @After
    public void settle() {
        Phone.settle();
    }

    /**
     * JUnit builds a new instance for every test method, so each test starts with a freshly opened
     * activity.
     */
    private CameraActivity activity = Phone.open(2, 1);

    /**
     * Two frame updates on the preview's surface texture come before any test touches the preview.
     */
    private void interactive() {
        TextureView preview = Phone.preview(activity);
        preview.getSurfaceTextureListener().onSurfaceTextureUpdated(preview.getSurfaceTexture());
        preview.getSurfaceTextureListener().onSurfaceTextureUpdated(preview.getSurfaceTexture());
    }

    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void previewStartsOnTheOpenedCameraAndLaysThePanelOut() {
        assertEquals("0", Phone.repeatingCameras.get(0));
        assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE,
                (int) Phone.lastRepeating().get(CaptureRequest.CONTROL_AF_MODE));
        ViewGroup.LayoutParams params = activity.findViewById(R.id.d5).getLayoutParams();
        // 720×1280 is the whole 360×640 dp screen at 2× density.
        assertEquals(720, params.width);
        assertEquals(1280, params.height);
    }

    @Test
    public void shutterRecordsAndStopsThenTheVideoIsInsertedAndOpens() {
        click(R.id.ag);
        View timer = activity.findViewById(R.id.ch);
        Phone.await(() -> timer.getVisibility() == View.VISIBLE);
        assertEquals("STOP", ((Button) activity.findViewById(R.id.ag)).getText().toString());
        // The query count before stopping lets the next wait detect the module's lookup once the
        // recording is finalised.
        int queries = Phone.media.queries;

        click(R.id.ag);
        Phone.await(() -> Phone.media.queries > queries);
        assertEquals(1, Phone.media.inserted.size());
        assertEquals(View.INVISIBLE, timer.getVisibility());
        assertEquals("REC", ((Button) activity.findViewById(R.id.ag)).getText().toString());

        // The gallery intent must carry the Uri of the single inserted video.
        click(R.id.eq);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Phone.media.inserted.get(0), gallery.getData());
    }

    @Test
    public void touchSetsMeteringRegionsWhereThePreviewWasTouchedUntilTheTimeout() {
        interactive();
        // The preview fills the 720×1280 screen, so (360, 640) is its centre. That centre maps to
        // a region centred at (2000, 1500), with a tolerance of 2 for rounding.
        tap(Phone.preview(activity), 360, 640);
        MeteringRectangle region = Phone.lastRepeating().get(CaptureRequest.CONTROL_AF_REGIONS)[0];
        assertEquals(2000, region.getRect().centerX(), 2);
        assertEquals(1500, region.getRect().centerY(), 2);
        assertEquals(View.VISIBLE, activity.getControlsPanel().getFocusOverlay().getVisibility());

        // After the touch, the next repeating request is the timeout, and it must return autofocus
        // to continuous picture mode.
        int sent = Phone.repeating.size();
        Phone.await(() -> Phone.repeating.size() > sent);
        assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE,
                (int) Phone.lastRepeating().get(CaptureRequest.CONTROL_AF_MODE));
    }

    @Test
    public void aChoiceInTheSettingsRowIsKeptAndApplied() {
        // The settings row is the first child of the cl container, and each of its items opens a
        // popup of choices.
        RecyclerView row = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.cl)).getChildAt(0);
        row.getChildAt(1).performClick();
        Phone.await(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);
        RecyclerView choices = (RecyclerView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        Phone.await(() -> choices.getChildCount() == 4);
        // Choosing the second of four autofocus choices must apply macro mode at once and store
        // "2" under key_af.
        choices.getChildAt(1).performClick();

        assertEquals(CaptureRequest.CONTROL_AF_MODE_MACRO,
                (int) Phone.lastRepeating().get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals("2", new CameraModes(activity).lookup(activity.getString(R.string.key_af)));

        row.getChildAt(1).performClick();
        row.getChildAt(0).performClick();
        // The choices view captured earlier is reused here, so this relies on the popup keeping
        // the same content view when item 0 is opened.
        Phone.await(() -> choices.getChildCount() == 4);
        int sent = Phone.repeating.size();
        choices.getChildAt(3).performClick();
        // Exactly one new repeating request means the flash choice is applied once, without a
        // duplicate.
        assertEquals(sent + 1, Phone.repeating.size());
        assertEquals("3", new CameraModes(activity).getFlashMode(activity.getString(R.string.key_flash)));
    }

    @Test
    public void swipeAndIndicatorTapSwitchModules() {
        interactive();
        View preview = Phone.preview(activity);
        View cover = activity.findViewById(R.id.b8);
        long now = SystemClock.uptimeMillis();
        // A leftward drag of 500 px, from x 600 to 100, must show the b8 cover while the finger
        // moves and hide it on release.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 640, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 640, 0));
        assertEquals(View.VISIBLE, cover.getVisibility());
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 640, 0));
        assertEquals(View.GONE, cover.getVisibility());
        // The swipe moves to module index 2, and the a8 view, which DualCameraModuleTest also
        // uses, then exists.
        assertEquals(2, ModuleSelector.getSelectedIndex());
        assertNotNull(activity.findViewById(R.id.a8));

        ((ViewGroup) activity.findViewById(R.id.c3)).getChildAt(0).performClick();
        assertEquals(0, ModuleSelector.getSelectedIndex());
        assertEquals("SHOT", ((Button) activity.findViewById(R.id.ag)).getText().toString());
    }

    @Test
    public void switchButtonOpensTheNextCamera() {
        click(R.id.af);
        Phone.await(() -> Phone.repeatingCameras.contains("1"));
    }
}
