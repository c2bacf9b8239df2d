package com.garlelio.camera2.callback;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureRequest;

import com.garlelio.camera2.StringDecoder;

/**
 * Listener for camera settings and preview event callbacks.
 * Consolidates callbacks for settings changes, focus events, and preview
 * surface updates.
 */
public abstract class SettingsListener {
    public static final String KEY_PRIMARY = StringDecoder.decode("");
    public static final String KEY_SECONDARY = StringDecoder.decode("");
    public static final String KEY_TERTIARY = StringDecoder.decode("");
    public static final String KEY_QUATERNARY = StringDecoder.decode("");

    /**
     * Called when camera preview is reset.
     */
    public void onReset() {
    }

    /**
     * Called when the preview is tapped at a point to focus on.
     *
     * @param x the point's x in the preview
     * @param y the point's y in the preview
     */
    public void onFocusChanged(float x, float y) {
    }

    /**
     * Called when the preview surface texture changes.
     *
     * @param oldTexture previous surface texture
     * @param newTexture new surface texture
     */
    public void onPreviewTextureChanged(SurfaceTexture oldTexture, SurfaceTexture newTexture) {
    }

    /**
     * Called when a camera setting is changed.
     *
     * @param key   the setting key
     * @param value the new value
     * @param <T>   type of setting value
     */
    public <T> void onKeySettingChanged(CaptureRequest.Key<T> key, T value) {
    }

    /**
     * Called when a camera parameter setting is changed.
     *
     * @param key   the setting key used by camera
     * @param value the new value
     */
    public <T> void onSettingChanged(String key, T value) {
    }

    /**
     * Called when the settings view should be closed.
     */
    public void onClose() {
    }
}
