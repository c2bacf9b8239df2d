/*
 * Contract a camera screen fulfils: expose its controls panel and orientation tracker, reset
 * state, select a module by index, and build a CameraModes.
 */
package com.garlelio.camera2.camera;

import android.content.Context;

import com.garlelio.camera2.ui.CameraControlsPanel;

public interface CameraHost {
    CameraControlsPanel getControlsPanel();

    void resetState();

    void selectModule(int index);

    CameraModes createCameraController(Context context);

    OrientationTracker getOrientationTracker();
}
