package com.garlelio.camera2.callback;

/**
 * Abstract adapter for camera event callbacks.
 *
 * <p>Subclasses override only the callbacks they need.
 */
public abstract class EventAdapter {

    /**
     * Called when a capture of the preview or recording has completed.
     */
    public void onCaptureCompleted() {
    }

    /**
     * Called when the autofocus state changes.
     *
     * @param afState the new autofocus state
     */
    public void onAfStateChanged(int afState) {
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
     * Called when a recorded video has been saved.
     *
     * @param path   the video file's path
     * @param width  the video width
     * @param height the video height
     */
    public void onVideoSaved(String path, int width, int height) {
    }

    /**
     * Called when a recording has started, or has failed to start.
     *
     * @param recording true when the recording is under way
     */
    public void onRecordingChanged(boolean recording) {
    }

    /**
     * Called when frame data is available for processing.
     *
     * @param data the frame pixel data
     * @param width the width of the frame
     * @param rotation the rotation of the frame
     */
    public void onFrameData(byte[] data, int width, int rotation) {
    }
}
