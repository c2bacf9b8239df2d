package com.garlelio.camera2.utils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;

import com.garlelio.camera2.StringDecoder;

/**
 * Maps rectangles from view coordinates to camera sensor coordinates.
 */
public class SensorMapper {

    private final Matrix transform;
    private RectF sensorRect;

    public SensorMapper(CameraCharacteristics characteristics, RectF viewRect) {
        if (!isValidRect(viewRect)) throw new IllegalArgumentException(StringDecoder.decode(""));
        Rect sensorArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Integer sensorOrientationInteger = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int sensorOrientation = sensorOrientationInteger == null ? 90 : sensorOrientationInteger;
        sensorRect = new RectF(sensorArraySize);

        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        boolean mirror = (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT);
        transform = buildTransform(mirror, sensorOrientation, viewRect);
    }

    private Matrix buildTransform(boolean mirror, int sensorOrientation, RectF viewRect) {
        Matrix matrix = new Matrix();
        matrix.setScale(mirror ? -1f : 1f, 1f);
        matrix.postRotate(-sensorOrientation);
        // rotate the view rect by matrix
        matrix.mapRect(viewRect);

        Matrix temp = new Matrix();
        temp.setRectToRect(viewRect, sensorRect, Matrix.ScaleToFit.FILL);
        matrix.setConcat(temp, matrix);
        return matrix;
    }

    private boolean isValidRect(RectF rect) {
        return !(rect.width() == 0 || rect.height() == 0);
    }

    /**
     * Map the given rect from view coordinate to sensor coordinate.
     */
    public RectF mapRect(RectF viewRect) {
        RectF sensorRect = new RectF();
        transform.mapRect(sensorRect, viewRect);
        return sensorRect;
    }

}
