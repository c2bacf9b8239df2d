/*
 * Keeps the device's physical rotation snapped to a right angle and owns the helpers the camera
 * code shares: a main-thread Handler, an OrientationHelper bound to it, and an AsyncTaskRunner for
 * camera work. The constructor builds all of these and starts the sensor listener when the device
 * supports it. Readers poll getOrientation, which the listener updates in the background. release
 * stops the helper, the listener and the executor, so the tracker cannot be reused afterwards.
 */
package com.garlelio.camera2.camera;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;

import com.garlelio.camera2.utils.AsyncTaskRunner;
import com.garlelio.camera2.utils.OrientationHelper;

public class OrientationTracker {

    private Context context;
    private Handler mainHandler;
    private OrientationHelper orientationHelper;
    private OrientationListener orientationListener;
    private AsyncTaskRunner cameraExecutor;
    /**
     * Always one of 0, 90, 180 or 270 once the listener has run; stays 0 until the first sensor
     * event.
     */
    private int orientation = 0;

    public OrientationTracker(Context context) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        orientationHelper = new OrientationHelper(this.context, mainHandler);
        setupOrientationListener();
        cameraExecutor = new AsyncTaskRunner();
    }

    private void setupOrientationListener() {
        orientationListener = new OrientationListener(context,
                SensorManager.SENSOR_DELAY_UI);
        // Listening is enabled only when an orientation sensor is available; otherwise orientation
        // stays at 0.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * Shuts the executor down too, so any camera work queued through getCameraExecutor must finish
     * before this is called.
     */
    public void release() {
        if (orientationHelper != null) {
            orientationHelper.release();
        }
        orientationListener.disable();
        cameraExecutor.shutdown();
    }

    public OrientationHelper getOrientationHelper() {
        return orientationHelper;
    }

    public int getOrientation() {
        return orientation;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public AsyncTaskRunner getCameraExecutor() {
        return cameraExecutor;
    }

    private class OrientationListener extends OrientationEventListener {

        OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int rotation) {
            // Rounds to the nearest multiple of 90, with 360 wrapping to 0: 44 gives 89/90*90 = 0,
            // 46 gives 90, 350 gives 395/90*90 = 360, which becomes 0. An unknown orientation (-1)
            // gives 44/90 = 0.
            orientation = ((rotation + 45) / 90 * 90) % 360;
        }
    }
}
