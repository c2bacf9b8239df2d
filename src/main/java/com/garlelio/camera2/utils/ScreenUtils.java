/*
 * Screen and sensor arithmetic: sizes from the display metrics, the status bar height, preview
 * scaling, the least control height and the rotation to record pictures with.
 */
package com.garlelio.camera2.utils;

import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.util.DisplayMetrics;
import android.util.Size;

public class ScreenUtils {

    /**
     * Scales a landscape sensor size to the portrait screen's width.
     *
     * @return the shown size, still landscape: width along the screen's height
     */
    public static Size fitToScreen(Context context, Size size) {
        int screenWidth = getScreenSize(context).x;
        // For example, a 1080 px wide screen and a 4000 by 3000 size give 1080 * 4000 / 3000 =
        // 1440, so Size(1440, 1080); a zero height divides by zero.
        return new Size(screenWidth * size.getWidth() / size.getHeight(), screenWidth);
    }

    /**
     * Rotation of the recorded picture for a device held at {@code rotation} degrees.
     */
    public static int getOrientationHint(CameraCharacteristics characteristics, int rotation) {
        Integer sensor = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // A missing sensor orientation counts as 90 degrees.
        int sensorOrientation = sensor == null ? 90 : sensor;
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
            // A front lens turns the other way: sensor 90 and rotation 270 give (90 - 270 + 360) %
            // 360 = 180, where a back lens gives (90 + 270) % 360 = 0.
            return (sensorOrientation - rotation + 360) % 360;
        }
        return (sensorOrientation + rotation) % 360;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Zero when the platform has no such dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The least height that the row of controls under the preview keeps.
     */
    public static int getMinControlHeight(int screenWidth) {
        // A 1080 px wide screen keeps at least 360 px.
        return screenWidth / 3;
    }
}
