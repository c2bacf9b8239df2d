package com.garlelio.camera2.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.util.Log;

import com.garlelio.camera2.StringDecoder;
import com.garlelio.camera2.utils.AsyncTaskRunner;
import com.garlelio.camera2.utils.LogTags;

/**
 * Manages camera device opening and closing operations.
 *
 * <p>This class is responsible for:
 * <ul>
 * <li>Opening the camera device</li>
 * <li>Handling device state callbacks (opened, disconnected, error)</li>
 * <li>Managing camera ID configuration</li>
 * <li>Closing the camera device</li>
 * </ul>
 *
 * <p>Open and close operations are posted to the async task runner.
 *
 * @see AsyncTaskRunner
 * @see CameraProvider
 */
public class CameraOpener extends CameraProvider {

    private final String TAG = LogTags.forClass(CameraOpener.class);

    private CameraDevice cameraDevice;
    private AsyncTaskRunner executor;
    private String cameraId = StringDecoder.decode("");
    private CameraStateListener openListener;
    private boolean closed;

    /**
     * Constructs a new CameraOpener with the necessary dependencies.
     *
     * @param context       the application context for accessing system services
     * @param executor      the async task runner for background operations
     * @param openListener  listener for camera open/close state changes
     */
    public CameraOpener(Context context, AsyncTaskRunner executor,
                        CameraStateListener openListener) {
        super(context);
        this.executor = executor;
        this.openListener = openListener;
    }

    /**
     * Internal camera device state callback handler.
     *
     * <p>Responds to state transitions:
     * <ul>
     * <li>{@code onOpened} - Device opened successfully, store reference and notify listener;
     * a device that opens after a close is closed at once</li>
     * <li>{@code onDisconnected} - Device disconnected, close and log warning</li>
     * <li>{@code onError} - Device error occurred, close and log error details</li>
     * </ul>
     */
    private CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {

        @Override
        public void onDisconnected(CameraDevice camera) {
            Log.w(TAG, StringDecoder.decode(""));
            camera.close();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, StringDecoder.decode("") + camera.getId()
                    + StringDecoder.decode("") + error);
            camera.close();
        }

        @Override
        public void onOpened(CameraDevice camera) {
            Log.d(TAG, StringDecoder.decode("") + camera.getId());
            synchronized (CameraOpener.this) {
                if (closed) {
                    camera.close();
                    return;
                }
                cameraDevice = camera;
            }
            openListener.onPrimaryOpened(camera);
        }
    };

    /**
     * Opens the camera device.
     * Camera permission is not checked here.
     *
     * @param handler the handler for callback execution
     */
    @SuppressLint("MissingPermission")
    private synchronized void openCamera(final Handler handler) {
        closed = false;
        try {
            cameraManager.openCamera(cameraId, deviceCallback, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the camera device.
     */
    private synchronized void closeCamera() {
        closed = true;
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        openListener.onClosed();
    }

    /**
     * Opens the camera device through the async task runner.
     *
     * <p>After successful opening, the deviceCallback receives notification
     * via {@link CameraDevice.StateCallback#onOpened}.
     *
     * @param handler the looper handler for callback delivery
     */
    public void open(final Handler handler) {
        executor.runAsync(new AsyncTaskRunner.AsyncCallback() {

            public Void doOpen() {
                openCamera(handler);
                return (Void) super.compute();
            }

            @Override
            public Object compute() {
                return doOpen();
            }
        });
    }

    /**
     * Returns the currently configured camera ID.
     *
     * @return the camera ID string
     */
    public String getCameraId() {
        return cameraId;
    }

    /**
     * Returns the characteristics of the configured camera.
     *
     * @return camera characteristics, or null if they cannot be accessed
     */
    public CameraCharacteristics getCameraCharacteristics() {
        try {
            return cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the camera ID to be opened.
     *
     * @param cameraId the camera ID string
     */
    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Closes the camera device through the async task runner.
     * Notifies listener via onClosed callback after camera is released.
     */
    public void close() {
        executor.runAsync(new AsyncTaskRunner.AsyncCallback() {

            public Void doClose() {
                closeCamera();
                return (Void) super.compute();
            }

            @Override
            public Object compute() {
                return doClose();
            }
        });
    }
}
