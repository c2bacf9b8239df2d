/*
 * Static phone for Robolectric tests. setUp resets the recorded requests, registers a media store
 * and cameras, and grants or denies the permission; show opens the activity in a module and feeds
 * its previews surfaces. The shadows record what the app sends to capture sessions and feed it
 * image bytes, and settle waits for the last activity's camera thread. Every list and field is
 * static, so each test must begin with setUp and end with settle.
 */
package com.garlelio.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.media.Image;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;
import android.view.TextureView;
import android.view.View;

import com.garlelio.camera2.camera.ModuleSelector;
import com.garlelio.camera2.utils.AsyncTaskRunner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The phone's side of a run: the camera service under the name the code asks for, the
 * permissions granted, cameras with their stream sizes, and textures handed to the preview.
 */
public final class Phone {

    /** Requests sent to capture sessions, when {@link Sessions} shadows them. */
    public static final List<CaptureRequest> repeating = new ArrayList<>();
    /**
     * Id of the camera whose session got each repeating request, in the same order as repeating,
     * so index i of both lists belongs to one call.
     */
    public static final List<String> repeatingCameras = new ArrayList<>();
    /**
     * One-shot requests passed to capture, in call order; filled only when Sessions shadows the
     * sessions.
     */
    public static final List<CaptureRequest> captures = new ArrayList<>();
    /**
     * Replaced by a new provider on every setUp, so its counts and inserts start from zero.
     */
    public static Media media;
    /**
     * The activity that settle waits for; set by start and cleared by settle.
     */
    private static CameraActivity current;

    public static CameraManager setUp(int cameras, boolean granted) {
        // The lists are static and outlive a test, so they are emptied before anything new is
        // recorded.
        repeating.clear();
        repeatingCameras.clear();
        captures.clear();
        media = new Media();
        // Registering under MediaStore.AUTHORITY sends the app's media queries and inserts to this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        Application app = RuntimeEnvironment.getApplication();
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        ShadowApplication phone = shadowOf(app);
        // The camera manager is also registered under the name that StringDecoder.decode returns,
        // so a lookup by that name reaches the same cameras.
        phone.setSystemService(StringDecoder.decode(""), manager);
        // Grants or denies the permission named by StringDecoder.decode; denial lets a test drive
        // the refusal path.
        if (granted) {
            phone.grantPermissions(StringDecoder.decode(""));
        } else {
            phone.denyPermissions(StringDecoder.decode(""));
        }
        // Camera "0" faces back and every later id faces front, so two cameras give ids "0" and
        // "1".
        for (int i = 0; i < cameras; i++) {
            shadowOf(manager).addCamera(String.valueOf(i), characteristics(i == 0
                    ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT));
        }
        return manager;
    }

    public static CameraCharacteristics characteristics(int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(c);
        s.set(CameraCharacteristics.LENS_FACING, facing);
        // Every camera gets the same sensor: orientation 90, a 4000 by 3000 active array and at
        // most one focus region and one exposure region.
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {0, 1, 2, 3, 4});
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES, new int[] {0, 3});
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        // Two output sizes in format 0x21 and four in 0x22; any size a test expects the app to
        // choose must come from these.
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, new Size(4000, 3000))
                .addOutputSize(0x21, new Size(1920, 1080))
                .addOutputSize(0x22, new Size(3840, 2160))
                .addOutputSize(0x22, new Size(1920, 1080))
                .addOutputSize(0x22, new Size(1440, 1080))
                .addOutputSize(0x22, new Size(640, 480))
                .build());
        return c;
    }

    /**
     * Opens the app on the phone in a module, shows it, hands each preview view a surface and
     * waits for the repeating preview request.
     */
    public static CameraActivity open(int cameras, int module) {
        // open is setUp with permission granted, followed by show.
        setUp(cameras, true);
        return show(module);
    }

    /** As {@link #open}, on the phone set up already. */
    public static CameraActivity show(int module) {
        // The activity is registered through start first, so settle can wait on it even if a later
        // step fails.
        CameraActivity activity = start(Robolectric.buildActivity(CameraActivity.class).setup().visible());
        // The preview may not exist when selectModule returns; the await below idles the main
        // looper until it does.
        activity.selectModule(module);
        await(() -> preview(activity) != null);
        giveTexture(preview(activity));
        // A module with a second view under a8 gets its own texture; in other modules it is absent
        // and skipped.
        View secondary = activity.findViewById(R.id.a8);
        if (secondary != null) {
            giveTexture((TextureView) secondary);
        }
        // repeating fills only when Sessions shadows the sessions; without it, this wait fails
        // after five seconds.
        await(() -> !repeating.isEmpty());
        return activity;
    }

    /** Keeps the activity started, so that {@link #settle} can wait for its camera thread. */
    public static CameraActivity start(ActivityController<CameraActivity> controller) {
        // The controller is not advanced here; the caller chooses the lifecycle steps.
        current = controller.get();
        return current;
    }

    /**
     * Waits until the camera thread of the activity started last has nothing left to do, so
     * that no camera call of one test runs into the next; the app starts on video again.
     */
    public static void settle() {
        if (current != null) {
            // Reads the private field executor of the tracker's camera executor by reflection, so
            // renaming that field breaks every test that settles.
            ThreadPoolExecutor executor = ReflectionHelpers.getField(
                    current.getOrientationTracker().getCameraExecutor(), "executor");
            // Cleared before the wait, so a wait that throws is not repeated by the next settle.
            current = null;
            // Idle means no running task and none queued; a task still queued would run its camera
            // calls into the next test.
            await(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
        }
        // selectedIndex is a static of ModuleSelector and outlives the test, so it is put back to
        // 1 whether or not an activity ran.
        ReflectionHelpers.setStaticField(ModuleSelector.class, "selectedIndex", 1);
    }

    /**
     * Starts the app on two cameras in a module and leaves it before the camera thread's opens
     * are answered, then answers them: returns every camera that the app opened.
     */
    public static Collection<CameraDevice> pauseBeforeTheCamerasOpen(int module) throws InterruptedException {
        setUp(2, true);
        // Set before the activity exists, so the activity starts in that module rather than in 1.
        ReflectionHelpers.setStaticField(ModuleSelector.class, "selectedIndex", module);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class);
        start(controller);
        // All four lifecycle steps run without idling the main looper, so the open callbacks
        // posted to it are still waiting when the pause happens.
        controller.create().start().resume().pause();
        // A task posted to the camera executor counts this latch down; waiting for it lets the
        // executor reach that task before the main looper runs.
        CountDownLatch closed = new CountDownLatch(1);
        current.getOrientationTracker().getCameraExecutor().runAsync(new AsyncTaskRunner.AsyncCallback<Void>() {
            @Override
            public Void compute() {
                closed.countDown();
                return null;
            }
        });
        // Waits at most five seconds and ignores whether the latch reached zero.
        closed.await(5, TimeUnit.SECONDS);
        // Only now are the waiting open results delivered, after the pause, which is the case the
        // tests check.
        shadowOf(Looper.getMainLooper()).idle();
        // Every camera the manager created, read by reflection from a private static field of
        // ShadowCameraManager.
        return ReflectionHelpers.getStaticField(ShadowCameraManager.class, "createdCameras");
    }

    /** Fails unless the app opened {@code count} cameras and every one of them is closed. */
    public static void assertClosed(Collection<CameraDevice> cameras, int count) {
        assertEquals(count, cameras.size());
        for (CameraDevice camera : cameras) {
            // A closed CameraDevice throws IllegalStateException when asked for a request, so a
            // camera left open fails here.
            assertThrows(IllegalStateException.class, () -> camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
        }
    }

    /** The current module's preview, or null before it is shown. */
    public static TextureView preview(CameraActivity activity) {
        View view = activity.findViewById(R.id.ep);
        // Looks for ep first and falls back to ci; with neither present, the cast of null gives
        // null.
        return (TextureView) (view != null ? view : activity.findViewById(R.id.ci));
    }

    /**
     * Throws IndexOutOfBoundsException when no repeating request has been recorded.
     */
    public static CaptureRequest lastRepeating() {
        return repeating.get(repeating.size() - 1);
    }

    /** Runs the main looper until the condition holds: the camera threads post to it. */
    public static void await(BooleanSupplier condition) {
        // The five seconds are wall clock time, not looper time.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Each round advances the main looper by 10 ms and runs what is due before checking,
            // so a condition met by posted work is seen in the same round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the phone never got there");
            }
            try {
                // The real sleep lets the background camera threads, which the looper does not
                // drive, make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Hands a surface to a preview view, as the phone does once the view is laid out. */
    public static SurfaceTexture giveTexture(TextureView view) {
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // Calls the view's listener directly with 1080 by 1440, a 3:4 portrait surface; the view
        // must already have a listener, or this throws NullPointerException.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1440);
        return texture;
    }

    /** Keeps the requests that the app sends to its capture sessions. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class Sessions extends ShadowCameraCaptureSessionImpl {
        /**
         * The real session, used to read the id of the camera it belongs to.
         */
        @RealObject
        private CameraCaptureSession session;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request,
                CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // The callback and handler are dropped and the request is only recorded, so no capture
            // progress or result ever reaches the app.
            repeating.add(request);
            repeatingCameras.add(session.getDevice().getId());
            // Every call returns the same sequence id, 1.
            return 1;
        }

        /**
         * Like setRepeatingRequest, it records the one-shot request and drops its callback.
         */
        @Implementation
        @Override
        protected int capture(CaptureRequest request,
                CameraCaptureSession.CaptureCallback callback, Handler handler) {
            captures.add(request);
            return 1;
        }
    }

    /** Hands the bytes of {@link #jpeg} to the app as the planes of each image it reads. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Jpeg extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * Must be set before the app reads an image; a null array makes ByteBuffer.wrap throw.
         */
        public static byte[] jpeg;
        @RealObject
        private Image image;

        @Implementation
        protected Image.Plane[] getPlanes() throws ClassNotFoundException {
            // The plane class is not public, so it is found by name and built through reflection.
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            // Each call wraps jpeg anew, so every read starts at position 0 and sees the whole
            // array; both int arguments are passed as 0.
            return new Image.Plane[] {(Image.Plane) ReflectionHelpers.callConstructor(plane,
                    ClassParameter.from(image.getClass(), image), ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0), ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(jpeg)))};
        }
    }

    /** The phone's media store: keeps what is inserted and finds nothing. */
    public static class Media extends ContentProvider {
        /**
         * Uris handed out by insert, in order.
         */
        public final List<Uri> inserted = new ArrayList<>();
        /**
         * Number of query calls, for tests that check a lookup happened.
         */
        public int queries;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Counts the call and returns null, so the app's path without a cursor is the one
            // exercised.
            queries++;
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids run from 1: the first insert returns the uri with 1 appended, the second with 2.
            Uri row = ContentUris.withAppendedId(uri, inserted.size() + 1);
            inserted.add(row);
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
