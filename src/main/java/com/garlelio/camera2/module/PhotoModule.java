/*
 * Photo variant of CameraModule: it builds a PhotoCaptureController from the inherited context,
 * handler and modes, labels the shutter with the photo string and turns each shutter press into
 * one session call.
 */
package com.garlelio.camera2.module;

import android.os.Handler;

import com.garlelio.camera2.R;
import com.garlelio.camera2.camera.CameraSession;
import com.garlelio.camera2.camera.PhotoCaptureController;

/**
 * Takes pictures with one camera.
 */
public class PhotoModule extends CameraModule {

    @Override
    CameraSession createSession(Handler handler) {
        return new PhotoCaptureController(context, handler, modes);
    }

    @Override
    int shutterText() {
        return R.string.shutter_photo;
    }

    @Override
    void onShutter() {
        // The orientation is read at the moment of the press, not when the session was made, and
        // is passed along with 5.
        session.executeWithParam(5, tracker.getOrientation());
    }
}
