/*
 * Runs two cameras at once as a CameraModule. createSession keeps a second VideoCaptureController
 * in secondary and returns the first one as the base session. openCamera opens the first two
 * listed ids through a DualCameraController. Its listener sends the primary device through the
 * base path and the secondary device straight to secondary. Both previews start only when the base
 * conditions hold, and stop releases secondary after the base stop.
 */
package com.garlelio.camera2.module;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.view.View;

import com.garlelio.camera2.callback.EventAdapter;
import com.garlelio.camera2.camera.CameraProvider;
import com.garlelio.camera2.camera.CameraSession;
import com.garlelio.camera2.camera.DualCameraController;
import com.garlelio.camera2.camera.VideoCaptureController;
import com.garlelio.camera2.ui.DualTexturePreview;

/**
 * Shows the first two cameras at once, the secondary in a small view; the shutter records
 * with the primary.
 */
public class DualCameraModule extends CameraModule {

    private DualCameraController controller;
    private VideoCaptureController secondary;
    private DualTexturePreview dualPreview;
    private SurfaceTexture secondaryTexture;

    @Override
    CameraSession createSession(Handler handler) {
        // Both controllers share the handler and the camera settings.
        secondary = new VideoCaptureController(context, handler, modes);
        return new VideoCaptureController(context, handler, modes);
    }

    @Override
    void onShutter() {
        toggleRecording();
    }

    @Override
    View createPage() {
        dualPreview = new DualTexturePreview(context, tracker.getMainHandler(), settingsListener);
        page = dualPreview;
        return dualPreview.getRoot();
    }

    @Override
    void openCamera() {
        controller = new DualCameraController(context, tracker.getCameraExecutor(), dualListener);
        String[] ids = modes.keys();
        // Needs at least two ids, which CameraModes.supportsDual checks.
        controller.setCameraIds(ids[0], ids[1]);
        controller.openCameras(tracker.getMainHandler());
    }

    @Override
    void closeCamera() {
        controller.closeCameras();
    }

    @Override
    public void stop() {
        super.stop();
        // The base stop releases only the session it returned, so secondary is released here.
        secondary.release();
    }

    @Override
    CameraCharacteristics getCharacteristics() {
        return controller.getCharacteristics(true);
    }

    /** Swaps the two cameras: the secondary becomes the primary, and both open again. */
    @Override
    void switchCamera() {
        closeCamera();
        opened = false;
        controller.setCameraIds(controller.getCameraId(false), controller.getCameraId(true));
        controller.openCameras(tracker.getMainHandler());
    }

    @Override
    void onTexturesChanged(SurfaceTexture primary, SurfaceTexture secondary) {
        // Stored before the base call, because that call can reach startPreview, which sends this
        // texture to secondary.
        secondaryTexture = secondary;
        super.onTexturesChanged(primary, secondary);
    }

    @Override
    void startPreview() {
        if (opened && texture != null) {
            super.startPreview();
            // Sent after the primary, with secondaryAdapter, so the secondary's size reaches the
            // small view.
            secondary.execute(2, secondaryTexture, secondaryAdapter);
        }
    }

    private final CameraProvider.CameraStateListener dualListener = new CameraProvider.CameraStateListener() {
        @Override
        public void onPrimaryOpened(CameraDevice device) {
            stateListener.onPrimaryOpened(device);
        }

        @Override
        public void onSecondaryOpened(CameraDevice device) {
            // Only hands the device over; it does not set opened or start a preview.
            secondary.executeWithParam(1, device);
        }
    };

    private final EventAdapter secondaryAdapter = new EventAdapter() {
        @Override
        public void onSizeChanged(int width, int height) {
            dualPreview.setSecondarySize(width, height);
        }
    };
}
