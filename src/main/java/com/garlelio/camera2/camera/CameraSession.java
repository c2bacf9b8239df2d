package com.garlelio.camera2.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.garlelio.camera2.StringDecoder;
import com.garlelio.camera2.utils.LogTags;

import java.nio.ByteBuffer;

/**
 * Abstract base class for camera session management.
 *
 * <p>Provides shared infrastructure for camera capture modes including:
 * <ul>
 *     <li>CaptureRequest builder creation</li>
 *     <li>Repeating and single capture submission</li>
 *     <li>Characteristics loading</li>
 *     <li>Image buffer reading</li>
 * </ul>
 */
public abstract class CameraSession {

    private final String TAG = LogTags.forClass(CameraSession.class);

    CameraDevice device;

    CameraCaptureSession captureSession;

    CameraModes modes;

    Context context;

    CameraCharacteristics characteristics;

    CameraSession(Context context, CameraModes modes) {
        this.modes = modes;
        this.context = context;
    }

    /**
     * Creates a capture request builder and targets the given surface.
     *
     * @param templateType the template type
     * @param surface      the target surface
     * @return the request builder, or null on failure
     */
    CaptureRequest.Builder createRequestBuilder(int templateType, Surface surface) {
        try {
            CaptureRequest.Builder builder = device.createCaptureRequest(templateType);
            builder.addTarget(surface);
            return builder;
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void executeWithType(int type) {
        execute(type, null, null);
    }

    public void executeWithParam(int type, Object param) {
        execute(type, param, null);
    }

    public abstract void execute(int type, Object param1, Object param2);

    public abstract void release();

    void startRepeating(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        try {
            captureSession.setRepeatingRequest(request, callback, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, StringDecoder.decode("") + e.getMessage());
        }
    }

    /**
     * Reads all bytes from all planes of the latest Image.
     *
     * @param imageReader the ImageReader to read from
     * @return byte array containing all image data
     */
    byte[] readImageBytes(ImageReader imageReader) {
        Image image = imageReader.acquireLatestImage();
        int capacity = 0;
        for (Image.Plane plane : image.getPlanes()) {
            capacity += plane.getBuffer().remaining();
        }

        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        for (Image.Plane plane : image.getPlanes()) {
            buffer.put(plane.getBuffer());
        }
        image.close();
        return buffer.array();
    }

    /**
     * Loads camera characteristics from the CameraManager.
     *
     * <p>Must be called after the CameraDevice is opened.
     */
    void loadCharacteristics() {
        CameraManager cameraManager = (CameraManager) context.getSystemService(StringDecoder.decode(""));
        try {
            assert cameraManager != null;
            characteristics = cameraManager.getCameraCharacteristics(device.getId());
        } catch (CameraAccessException e) {
            Log.e(TAG, StringDecoder.decode("") + e.getMessage());
        }
    }

    /**
     * Submits a capture request to the camera session.
     *
     * <p>Wraps CameraCaptureSession.capture() and logs session errors.
     *
     * @param request          the capture request to submit
     * @param callback         callback for capture completion events
     * @param backgroundHandler handler for callback execution
     */
    void capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                 Handler backgroundHandler) {
        try {
            captureSession.capture(request, callback, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, StringDecoder.decode("") + e.getMessage());
        }
    }

    /**
     * Restarts the camera capture pipeline with a new request.
     *
     * <p><strong>Lifecycle sequence:</strong>
     * <ol>
     *     <li>stopRepeating() - Halts ongoing repeating requests</li>
     *     <li>abortCaptures() - Cancels pending capture queue</li>
     *     <li>capture() - Submits the new request</li>
     * </ol>
     *
     * @param request          the new capture request to start
     * @param callback         callback for capture completion events
     * @param backgroundHandler handler for callback execution
     */
    void restartCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                        Handler backgroundHandler) {
        try {
            captureSession.stopRepeating();
            captureSession.abortCaptures();
            captureSession.capture(request, callback, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, StringDecoder.decode("") + e.getMessage());
        }
    }
}
