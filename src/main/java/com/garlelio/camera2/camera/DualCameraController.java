/*
 * Opens two cameras by id, in the background, and reports them to a CameraStateListener only once
 * both devices are open. setCameraIds must run before openCameras, because the ids are read when
 * the open calls are issued. openCameras and closeCameras only queue work on the AsyncTaskRunner,
 * while device callbacks arrive on the Handler passed to openCameras. Both paths synchronize on
 * this instance and share the closed flag and the two device fields. Because of that flag, a
 * device that finishes opening after closeCameras has run is closed at once instead of being kept.
 */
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

public class DualCameraController extends CameraProvider {
    private final String tag = LogTags.forClass(DualCameraController.class);

    private CameraDevice primaryDevice;
    private CameraDevice secondaryDevice;

    private CameraStateListener listener;
    private AsyncTaskRunner executor;
    /**
     * Set by closeDevices and cleared by openCamera; checked in onOpened to drop devices that open
     * after a close request.
     */
    private boolean closed;

    /**
     * Placeholders until setCameraIds supplies the real ids; onOpened sorts devices into slots by
     * comparing against these values.
     */
    private String primaryCameraId = StringDecoder.decode("");
    private String secondaryCameraId = StringDecoder.decode("");

    public DualCameraController(Context context,
                                AsyncTaskRunner executor,
                                CameraStateListener listener) {
        super(context);
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * Shared by both open calls. Each device is stored by id, and the listener fires only when
     * both slots are filled: the secondary is reported first, then the primary.
     */
    private CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {
            Log.d(tag, StringDecoder.decode("") + device.getId());
            synchronized (DualCameraController.this) {
                // A close request raced ahead of this open; releasing the device here keeps it
                // from leaking, since no field will ever hold it.
                if (closed) {
                    device.close();
                    return;
                }
                if (device.getId().equals(primaryCameraId)) {
                    primaryDevice = device;
                } else if (device.getId().equals(secondaryCameraId)) {
                    secondaryDevice = device;
                } else {
                    Log.e(tag, StringDecoder.decode(""));
                }
                // Whichever of the two opens completes second triggers the notification, so the
                // order in which the cameras finish does not matter.
                if (primaryDevice != null &&
                        secondaryDevice != null) {
                    listener.onSecondaryOpened(secondaryDevice);
                    listener.onPrimaryOpened(primaryDevice);
                }
            }
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            Log.w(tag, StringDecoder.decode(""));
            device.close();
        }

        @Override
        public void onError(CameraDevice device, int error) {
            Log.e(tag,
                    StringDecoder.decode("")
                            + device.getId()
                            + StringDecoder.decode("") + error);
            device.close();
        }
    };

    @SuppressLint("MissingPermission")
    private synchronized void openCamera(String cameraId, Handler handler) {
        closed = false;
        try {
            cameraManager.openCamera(cameraId, deviceCallback, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the controller closed before releasing devices so any open still in flight is
     * discarded in onOpened; the listener is told even when neither device had opened.
     */
    private synchronized void closeDevices() {
        closed = true;
        if (primaryDevice != null) {
            primaryDevice.close();
            primaryDevice = null;
        }
        if (secondaryDevice != null) {
            secondaryDevice.close();
            secondaryDevice = null;
        }
        listener.onClosed();
    }

    public String getCameraId(boolean isPrimary) {
        return isPrimary
                ? primaryCameraId
                : secondaryCameraId;
    }

    public void openCameras(Handler handler) {
        executor.runAsync(new AsyncTaskRunner.AsyncCallback() {

            // Runs on the executor thread; both opens are issued one after the other, and their
            // results arrive later through deviceCallback.
            public Void openAll() {
                openCamera(primaryCameraId, handler);
                openCamera(secondaryCameraId, handler);
                return (Void) super.compute();
            }

            @Override
            public Object compute() {
                return openAll();
            }
        });
    }

    /**
     * Takes effect for later openCameras and getCharacteristics calls, not for devices already
     * open.
     */
    public void setCameraIds(String primaryCameraId, String secondaryCameraId) {
        this.primaryCameraId = primaryCameraId;
        this.secondaryCameraId = secondaryCameraId;
    }

    /**
     * Same null-on-failure behaviour as the inherited getters, but the id is chosen by role.
     */
    public CameraCharacteristics getCharacteristics(boolean isPrimary) {
        String id = isPrimary ? primaryCameraId : secondaryCameraId;
        try {
            return cameraManager.getCameraCharacteristics(id);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Closing is queued on the same executor as opening, so the listener's onClosed runs off the
     * caller's thread.
     */
    public void closeCameras() {
        executor.runAsync(new AsyncTaskRunner.AsyncCallback() {
            public Void closeAll() {
                closeDevices();
                return (Void) super.compute();
            }

            @Override
            public Object compute() {
                return closeAll();
            }
        });
    }
}
