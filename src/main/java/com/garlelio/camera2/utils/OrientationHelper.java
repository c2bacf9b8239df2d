/*
 * Keeps the default display's rotation in a field. The constructor registers for display changes
 * and reads the current value at once, and later changes arrive on the given handler. release must
 * be called to stop the callbacks.
 */
package com.garlelio.camera2.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.view.Display;

/**
 * Follows the rotation of the default display, its changes delivered on the given handler.
 */
public class OrientationHelper implements DisplayManager.DisplayListener {

    private DisplayManager displayManager;
    private int rotation;

    public OrientationHelper(Context context, Handler handler) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        displayManager.registerDisplayListener(this, handler);
        // Reads the rotation now, since the listener fires only on a later change.
        onDisplayChanged(Display.DEFAULT_DISPLAY);
    }

    public void release() {
        displayManager.unregisterDisplayListener(this);
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        Display display = displayManager.getDisplay(displayId);
        // Changes to other displays, or a display that is already gone, leave the stored rotation
        // as it was.
        if (displayId == Display.DEFAULT_DISPLAY && display != null) {
            rotation = display.getRotation();
        }
    }
}
