/*
 * Adds the app's default shared preferences to CameraProvider's camera list. Settings-row choices
 * are written with setValue and read back through lookup or getFlashMode. keys, getDefaultValue,
 * isReady and supportsDual all come from the listed camera ids. The two choose methods pick
 * recorder and preview sizes from a camera's StreamConfigurationMap and compare sizes by area.
 */
package com.garlelio.camera2.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.util.Size;

import com.garlelio.camera2.R;
import com.garlelio.camera2.callback.StringTable;

/**
 * The camera settings: the cameras there are, the choices made in the settings row,
 * and the sizes picked from a camera's stream configurations.
 */
public class CameraModes extends CameraProvider implements StringTable {

    /** Largest video width recorded. */
    private static final int MAX_VIDEO_WIDTH = 1920;
    /** Largest preview size streamed. */
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;

    private final SharedPreferences preferences;
    private final String defaultFlashMode;

    public CameraModes(Context context) {
        super(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The first entry of R.array.flash_values is the flash mode returned while no choice is
        // stored.
        defaultFlashMode = context.getResources().getStringArray(R.array.flash_values)[0];
    }

    /** Keeps a choice made in the settings row. */
    public void setValue(String key, String value) {
        // apply writes in the background, but a lookup right after still sees the value through
        // the same preferences object.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public String lookup(String key) {
        return preferences.getString(key, null);
    }

    /** The ids of the cameras there are. */
    @Override
    public String[] keys() {
        String[] ids = getCameraIdList();
        // A null list becomes an empty array, so callers can count and index without a null check.
        return ids == null ? new String[0] : ids;
    }

    /** The camera opened first: the first one listed, or null where there is none. */
    @Override
    public String getDefaultValue() {
        String[] ids = keys();
        return ids.length > 0 ? ids[0] : null;
    }

    public String getFlashMode(String key) {
        return preferences.getString(key, defaultFlashMode);
    }

    /** True when there is a camera to open. */
    public boolean isReady() {
        return getDefaultValue() != null;
    }

    public boolean supportsDual() {
        // DualCameraModule opens ids[0] and ids[1], so it needs two or more.
        return keys().length >= 2;
    }

    /**
     * The largest recorder size no wider than 1920, or else the smallest there is.
     */
    public Size chooseVideoSize(String cameraId, String key, StreamConfigurationMap map) {
        Size[] sizes = map.getOutputSizes(MediaRecorder.class);
        Size best = null;
        Size smallest = sizes[0];
        // Example: 3840x2160, 1920x1080 and 1280x720 give 1920x1080, the largest area within the
        // width cap; if every size were wider than 1920, the smallest area would win.
        for (Size size : sizes) {
            if (area(size) < area(smallest)) {
                smallest = size;
            }
            if (size.getWidth() <= MAX_VIDEO_WIDTH && (best == null || area(size) > area(best))) {
                best = size;
            }
        }
        return best != null ? best : smallest;
    }

    /**
     * The largest preview size within 1920x1080 whose aspect ratio is {@code aspectRatio},
     * or else the one within 1920x1080 nearest to that ratio.
     */
    public Size choosePreviewSize(StreamConfigurationMap map, double aspectRatio) {
        Size best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
            if (size.getWidth() > MAX_PREVIEW_WIDTH || size.getHeight() > MAX_PREVIEW_HEIGHT) {
                continue;
            }
            double distance = Math.abs((double) size.getWidth() / size.getHeight() - aspectRatio);
            // A size wins when it is more than 0.01 closer to the ratio, or within 0.01 and
            // larger. For 16:9, both 1280x720 and 1920x1080 are 0 away, so 1920x1080 wins;
            // 1440x1080 is 0.44 away and loses.
            if (distance < bestDistance - 0.01
                    || (Math.abs(distance - bestDistance) <= 0.01 && area(size) > area(best))) {
                best = size;
                bestDistance = distance;
            }
        }
        // With no size inside 1920x1080, the first listed output size is used.
        return best != null ? best : map.getOutputSizes(SurfaceTexture.class)[0];
    }

    static long area(Size size) {
        // Multiplied as long, so the product of large sizes cannot overflow int.
        return (long) size.getWidth() * size.getHeight();
    }
}
