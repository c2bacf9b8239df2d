package com.garlelio.camera2.callback;

/**
 * Abstract adapter for camera event callbacks.
 *
 * <p>Subclasses override only the callbacks they need.
 */
public abstract class EventAdapter {

    /**
     * Called when the camera has started.
     */
    public void onStart() {
    }

    /**
     * Called when the capture mode changes.
     *
     * @param mode the new capture mode
     */
    public void onModeChanged(int mode) {
    }

    /**
     * Called when the preview size changes.
     *
     * @param width  the new width
     * @param height the new height
     */
    public void onSizeChanged(int width, int height) {
    }

    /**
     * Called when the image format changes.
     *
     * @param format the format name
     * @param width  the image width
     * @param height the image height
     */
    public void onFormatChanged(String format, int width, int height) {
    }

    /**
     * Called when the camera preview is enabled or disabled.
     *
     * @param enabled the new state
     */
    public void onEnabledChanged(boolean enabled) {
    }

    /**
     * Called when frame data is available for processing.
     *
     * @param data the frame pixel data
     * @param size the width/size of the frame
     * @param rotation the rotation of the frame
     */
    public void onFrameData(byte[] data, int size, int rotation) {
    }
}
