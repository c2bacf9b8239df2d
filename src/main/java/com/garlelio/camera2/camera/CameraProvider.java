/*
 * Thin wrapper over the system CameraManager for reading camera ids, characteristics and stream
 * configuration maps. Each lookup catches CameraAccessException, prints it and returns null, so
 * callers must check for null. DualCameraController extends this class and uses the same manager
 * to open devices. The nested CameraStateListener is the callback type that reports opened and
 * closed devices.
 */
package com.garlelio.camera2.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;

import com.garlelio.camera2.StringDecoder;
import com.garlelio.camera2.utils.LogTags;

public class CameraProvider {
    private final String tag = LogTags.forClass(CameraProvider.class);

    /**
     * Package-private so subclasses in this package, such as DualCameraController, can open
     * devices through the same manager.
     */
    CameraManager cameraManager;

    public CameraProvider(Context context) {
        // The service name comes from StringDecoder, and the result is cast straight to
        // CameraManager.
        cameraManager = (CameraManager) context
                .getSystemService(StringDecoder.decode(""));
    }

    public CameraCharacteristics getCameraCharacteristics(String cameraId) {
        try {
            return cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // Null instead of an exception: every getter in this class follows this pattern on
            // CameraAccessException.
            return null;
        }
    }

    public String[] getCameraIdList() {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    public StreamConfigurationMap getStreamConfigurationMap(String cameraId) {
        try {
            return cameraManager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Abstract only so it cannot be instantiated directly; every hook defaults to a no-op, so
     * subclasses override just the events they need.
     */
    public static abstract class CameraStateListener {
        public void onPrimaryOpened(CameraDevice device) {}

        public void onSecondaryOpened(CameraDevice device) {}

        public void onClosed() {}
    }
}
