/*
 * Adds JPEG still capture to the video controller's session. addOutputs runs while outputs are
 * gathered: it swaps in a fresh ImageReader at the camera's largest JPEG size and adds its
 * surface. execute routes action 5 to takePicture and every other action to the base class.
 * takePicture keeps the orientation hint in a field, and the image listener later reports it with
 * the bytes and the reader width.
 */
package com.garlelio.camera2.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.garlelio.camera2.utils.ScreenUtils;

import java.util.List;

/**
 * Takes pictures beside the preview that it shares with VideoCaptureController: a JPEG
 * ImageReader joins the preview session, action 5 captures into it, and the bytes of each
 * picture go to the EventAdapter.
 */
public class PhotoCaptureController extends VideoCaptureController {

    private ImageReader imageReader;
    private int orientation;

    public PhotoCaptureController(Context context, Handler handler, CameraModes modes) {
        super(context, handler, modes);
    }

    @Override
    void addOutputs(StreamConfigurationMap streamMap, List<Surface> surfaces) {
        Size largest = null;
        // Largest by area, for example 4032x3024 over 3264x2448.
        for (Size size : streamMap.getOutputSizes(ImageFormat.JPEG)) {
            if (largest == null || CameraModes.area(size) > CameraModes.area(largest)) {
                largest = size;
            }
        }
        // A reader from an earlier call is closed before the new one replaces it, so only one
        // reader is held at a time.
        releaseReader();
        // maxImages is 2, so at most two pictures are held before they are read.
        imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(),
                ImageFormat.JPEG, 2);
        imageReader.setOnImageAvailableListener(imageListener, handler);
        surfaces.add(imageReader.getSurface());
    }

    private void takePicture(int rotation) {
        CaptureRequest.Builder builder = createRequestBuilder(CameraDevice.TEMPLATE_STILL_CAPTURE,
                imageReader.getSurface());
        // Kept in the field, not passed along, because the listener runs later on handler and
        // reads it there.
        orientation = ScreenUtils.getOrientationHint(characteristics, rotation);
        capture(requestFactory.buildWithOrientation(builder, orientation), null, handler);
    }

    private ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            eventListener.onFrameData(readImageBytes(reader), reader.getWidth(), orientation);
        }
    };

    private void releaseReader() {
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    @Override
    public void release() {
        super.release();
        releaseReader();
    }

    @Override
    public void execute(int action, Object param1, Object param2) {
        if (action == 5) {
            // param1 must be an Integer rotation, since the cast unboxes it.
            takePicture((int) param1);
        } else {
            super.execute(action, param1, param2);
        }
    }
}
