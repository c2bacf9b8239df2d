/*
 * Video variant of CameraModule: its session is a VideoCaptureController built from the inherited
 * context, handler and modes, and every shutter press toggles recording.
 */
package com.garlelio.camera2.module;

import android.os.Handler;

import com.garlelio.camera2.camera.CameraSession;
import com.garlelio.camera2.camera.VideoCaptureController;

/**
 * Records video from one camera.
 */
public class VideoModule extends CameraModule {

    @Override
    CameraSession createSession(Handler handler) {
        return new VideoCaptureController(context, handler, modes);
    }

    @Override
    void onShutter() {
        toggleRecording();
    }
}
