/*
 * Video mode of the camera: shows a preview on a SurfaceTexture and records MPEG-4 files with
 * MediaRecorder. All commands arrive through execute as numeric action codes. A camera must be
 * opened first (action 1), and a preview started (action 2) before any focus, flash or recording
 * action. Every session is built asynchronously: startPreview and startRecording close the current
 * session, request a new one, and the matching state callback installs the repeating request once
 * it is configured. getPreviewBuilder returns the record builder while recording, so focus and
 * flash changes made then also go to the recorder surface. Results feed autofocus-state changes
 * and completion events to the EventAdapter given with the preview.
 */
package com.garlelio.camera2.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.garlelio.camera2.StringDecoder;
import com.garlelio.camera2.callback.EventAdapter;
import com.garlelio.camera2.utils.CameraFileHelper;
import com.garlelio.camera2.utils.LogTags;
import com.garlelio.camera2.utils.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The captureSession, device, characteristics, modes and context fields, and the
 * createRequestBuilder, startRepeating and capture helpers, come from CameraSession.
 */
public class VideoCaptureController extends CameraSession {
    private final String tag = LogTags.forClass(VideoCaptureController.class);

    /**
     * Chosen by configurePreview and read later by prepareRecorder and by the onVideoSaved report,
     * so a preview must exist before recording.
     */
    private Size videoSize;
    RequestBuilder requestFactory;
    Handler handler;
    private File outputFile;

    private MediaRecorder mediaRecorder;
    private SurfaceTexture texture;
    private Surface previewSurface;
    private Size previewSize;
    /**
     * Created lazily for the current device and cleared when a new camera opens.
     */
    private CaptureRequest.Builder previewBuilder;
    /**
     * Non-null only while a recording session is running; startPreview clears it so
     * getPreviewBuilder falls back to the preview builder.
     */
    private CaptureRequest.Builder recordBuilder;
    EventAdapter eventListener;

    public VideoCaptureController(Context context, Handler handler, CameraModes modes) {
        super(context, modes);
        this.handler = handler;
        this.requestFactory = new RequestBuilder();
    }

    /**
     * Makes a fresh preview Surface from the texture, sized like the preview, and pairs it with
     * the recorder surface as the outputs of the recording session.
     */
    private List<Surface> buildOutputSurfaces(SurfaceTexture texture, Surface surface) {
        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        Surface previewSurface = new Surface(texture);
        return Arrays.asList(previewSurface, surface);
    }

    /**
     * The preview size follows the video size's aspect ratio, for example 1920x1080 gives 1.777…,
     * so the preview frames match the recording. The screen-fitted size goes to the listener; the
     * stored previewSize keeps the camera's own size.
     */
    private List<Surface> configurePreview(String cameraId, SurfaceTexture texture) {
        StreamConfigurationMap streamMap = characteristics
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        videoSize = modes.chooseVideoSize(cameraId,
                StringDecoder.decode(""),
                streamMap);
        double aspectRatio = (double) videoSize.getWidth() / videoSize.getHeight();
        previewSize = modes.choosePreviewSize(streamMap, aspectRatio);
        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        Surface previewSurface = new Surface(texture);
        List<Surface> surfaces = new ArrayList<>(Collections.singletonList(previewSurface));
        addOutputs(streamMap, surfaces);
        Size previewSize = ScreenUtils.fitToScreen(context, this.previewSize);
        eventListener.onSizeChanged(previewSize.getHeight(), previewSize.getWidth());
        return surfaces;
    }

    /**
     * Adds further outputs of the preview session beside the preview surface.
     */
    void addOutputs(StreamConfigurationMap streamMap, List<Surface> surfaces) {
    }

    /**
     * Any running session, including a recording one, is closed first, because a device has only
     * one active session. The preview itself starts later, in previewSessionCallback.onConfigured.
     * Failures are only printed, so no preview appears and no event reaches the callback.
     */
    private void startPreview(SurfaceTexture texture, EventAdapter callback) {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        recordBuilder = null;
        eventListener = callback;
        this.texture = texture;
        previewSurface = new Surface(this.texture);
        try {
            List<Surface> surfaces = configurePreview(device.getId(), this.texture);
            device.createCaptureSession(surfaces, previewSessionCallback, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builders belong to a specific device, so both are dropped and rebuilt on demand for the new
     * camera.
     */
    private void onCameraOpened(CameraDevice device) {
        this.device = device;
        loadCharacteristics();
        requestFactory.setCharacteristics(characteristics);
        previewBuilder = null;
        recordBuilder = null;
    }

    /**
     * Copies the flash mode stored in modes into the builder; used for both preview and recording
     * requests.
     */
    private void applyCaptureSettings(CaptureRequest.Builder builder) {
        String flashMode = modes.getFlashMode(StringDecoder.decode(""));
        requestFactory.applyFlashMode(builder, flashMode);
    }

    /**
     * Starts at -1, which no autofocus state uses, so the first reported state is always
     * forwarded.
     */
    private int lastAfState = -1;

    /**
     * Forwards autofocus state only when it changes, so repeated frames in the same state cause no
     * events.
     */
    private void updateAutoFocusState(CaptureResult result) {
        Integer focus = result.get(CaptureResult.CONTROL_AF_STATE);
        if (focus != null && lastAfState != focus) {
            lastAfState = focus;
            eventListener.onAfStateChanged(focus);
        }
    }

    /**
     * The regions go into the repeating request first; the trigger is set only afterwards and sent
     * as a single capture, so the repeating request is built before the start trigger is added.
     */
    private void triggerFocusRegion(MeteringRectangle af, MeteringRectangle ae) {
        CaptureRequest.Builder builder = getPreviewBuilder();
        CaptureRequest request = requestFactory.buildWithRegions(builder, af, ae);
        startRepeating(request, captureCallback, handler);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
        capture(builder.build(), null, handler);
    }

    /**
     * Replaces the repeating request, so the new flash mode applies to every following frame.
     */
    private void setFlashMode(String flashMode) {
        Log.d(tag, StringDecoder.decode("") + flashMode);
        CaptureRequest.Builder builder = getPreviewBuilder();
        CaptureRequest request = requestFactory.buildWithFlashMode(builder, flashMode);
        startRepeating(request, captureCallback, handler);
    }

    /**
     * If the recorder cannot be prepared, this falls back to a plain preview so the screen does
     * not stay blank after the old session was closed. On success the recording starts in
     * recordSessionCallback.
     */
    private void startRecording(int rotation) {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (!prepareRecorder(rotation)) {
            startPreview(texture, eventListener);
            return;
        }
        try {
            device.createCaptureSession(buildOutputSurfaces(texture, mediaRecorder.getSurface()),
                    recordSessionCallback,
                    handler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success this reports the file path and video size; if stop fails, the recorder is reset
     * and the partial file removed, and the listener hears nothing.
     */
    private void stopRecording() {
        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
            eventListener.onVideoSaved(
                    outputFile.getPath(),
                    videoSize.getWidth(),
                    videoSize.getHeight()
            );
        } catch (Exception e) {
            mediaRecorder.reset();
            if (outputFile.exists() && outputFile.delete()) {
                Log.w(tag, StringDecoder.decode(""));
            }
            Log.e(tag, e.getMessage());
        }
    }

    /**
     * Like setFlashMode, this swaps the repeating request so the autofocus mode applies from the
     * next frame.
     */
    private void setAfMode(int afMode) {
        Log.d(tag, StringDecoder.decode("") + afMode);
        CaptureRequest.Builder builder = getPreviewBuilder();
        CaptureRequest request = requestFactory.buildWithAfMode(builder, afMode);
        startRepeating(request, captureCallback, handler);
    }

    /**
     * Flash settings are applied before the factory builds the default request from the same
     * builder.
     */
    private void startRepeatingPreview() {
        CaptureRequest.Builder builder = getPreviewBuilder();
        applyCaptureSettings(builder);
        CaptureRequest request = requestFactory.buildDefault(builder);
        startRepeating(request, captureCallback, handler);
    }

    /**
     * The calls run in the order MediaRecorder requires: sources, then output format and file,
     * then encoding parameters and encoders, then prepare. On any false return, startRecording
     * goes back to preview.
     */
    private boolean prepareRecorder(int rotation) {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        int format = MediaRecorder.OutputFormat.MPEG_4;
        outputFile = CameraFileHelper.createOutputFile(format,
                StringDecoder.decode(""));
        if (outputFile == null) {
            Log.e(tag, StringDecoder.decode(""));
            return false;
        }
        // 10,000,000 bits per second, that is 10 Mbit/s, at 30 frames per second.
        int bitRate = 10000000;
        int frameRate = 30;
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(outputFile.getPath());
        mediaRecorder.setVideoEncodingBitRate(bitRate);
        mediaRecorder.setVideoFrameRate(frameRate);
        mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The file's rotation tag comes from the camera characteristics and the rotation passed to
        // action 9.
        int orientation = ScreenUtils.getOrientationHint(characteristics, rotation);
        mediaRecorder.setOrientationHint(orientation);
        try {
            mediaRecorder.prepare();
            return true;
        } catch (IOException e) {
            Log.e(tag, StringDecoder.decode("") + e.getMessage());
            // Returns the recorder to its initial state so the next attempt can configure it
            // again.
            mediaRecorder.reset();
            return false;
        }
    }

    /**
     * A failed configuration is only logged, so the preview stays stopped until another
     * startPreview.
     */
    private CameraCaptureSession.StateCallback previewSessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.d(tag, StringDecoder.decode("") + session.getDevice().getId());
        }

        @Override
        public void onConfigured(CameraCaptureSession session) {
            Log.d(tag, StringDecoder.decode("") + session.getDevice().getId());
            captureSession = session;
            startRepeatingPreview();
        }
    };

    /**
     * Builds a new record builder that targets both the preview and the recorder surfaces, and
     * makes it the one getPreviewBuilder returns.
     */
    private void startRecordingRequest() {
        CaptureRequest.Builder builder = createRecordBuilder();
        applyCaptureSettings(builder);
        CaptureRequest request = requestFactory.buildDefault(builder);
        startRepeating(request, captureCallback, handler);
    }

    /**
     * The repeating record request starts before mediaRecorder.start so frames are flowing when
     * encoding begins; the listener hears true or false depending on whether start succeeded.
     */
    private CameraCaptureSession.StateCallback recordSessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.d(tag, StringDecoder.decode("") + session.getDevice().getId());
        }

        @Override
        public void onConfigured(CameraCaptureSession session) {
            Log.d(tag, StringDecoder.decode("") + session.getDevice().getId());
            captureSession = session;
            startRecordingRequest();
            try {
                mediaRecorder.start();
                eventListener.onRecordingChanged(true);
            } catch (RuntimeException e) {
                eventListener.onRecordingChanged(false);
                Log.e(tag, StringDecoder.decode("") + e.getMessage());
            }
        }
    };

    /**
     * Used by action 7; it does nothing unless modes reports ready.
     */
    private void restartPreviewIfReady() {
        Log.d(tag, StringDecoder.decode("") + modes.isReady());
        if (modes.isReady()) {
            startRepeatingPreview();
        }
    }

    /**
     * Both partial and total results are checked so autofocus changes arrive as early as the
     * camera reports them; onCaptureCompleted also fires for every completed frame.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(CameraCaptureSession session,
                                        CaptureRequest request,
                                        CaptureResult partialResult) {
            super.onCaptureProgressed(session, request, partialResult);
            updateAutoFocusState(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                                       CaptureRequest request,
                                       TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            updateAutoFocusState(result);
            eventListener.onCaptureCompleted();
        }
    };

    /**
     * Returning the record builder while recording keeps focus and flash requests aimed at the
     * recorder surface, instead of a preview-only builder that would stop frames reaching the
     * file.
     */
    private CaptureRequest.Builder getPreviewBuilder() {
        if (recordBuilder != null) {
            return recordBuilder;
        }
        if (previewBuilder == null) {
            previewBuilder = createRequestBuilder(CameraDevice.TEMPLATE_PREVIEW, previewSurface);
        }
        return previewBuilder;
    }

    /**
     * Always creates a new builder rather than reusing one, and needs mediaRecorder to be already
     * prepared for its surface.
     */
    private CaptureRequest.Builder createRecordBuilder() {
        try {
            recordBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            recordBuilder.addTarget(previewSurface);
            recordBuilder.addTarget(mediaRecorder.getSurface());
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
        return recordBuilder;
    }

    /**
     * Closes the session before releasing the recorder whose surface it may use; the camera device
     * itself is not closed here.
     */
    @Override
    public void release() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Action codes: 1 camera opened, 2 start preview, 3 focus on regions, 4 autofocus mode, 6
     * flash mode, 7 restart preview if ready, 9 start recording, 10 stop recording; 5, 11 and 12
     * are ignored, and any other code, such as 8, is only logged.
     */
    @Override
    public void execute(int action, Object param1, Object param2) {
        switch (action) {
            case 1: {
                CameraDevice camera = (CameraDevice) param1;
                onCameraOpened(camera);
                break;
            }
            case 2: {
                SurfaceTexture texture = (SurfaceTexture) param1;
                EventAdapter callback = (EventAdapter) param2;
                startPreview(texture, callback);
                break;
            }
            case 3:
                MeteringRectangle af = (MeteringRectangle) param1;
                MeteringRectangle ae = (MeteringRectangle) param2;
                triggerFocusRegion(af, ae);
                break;
            case 4:
                setAfMode((int) param1);
                break;
            case 5:
            case 11:
            case 12:
                break;
            case 6:
                String flashMode = (String) param1;
                setFlashMode(flashMode);
                break;
            case 7:
                restartPreviewIfReady();
                break;
            case 9: {
                // param1 must be a boxed Integer holding the device rotation used for the
                // orientation hint.
                int orientation = (int) param1;
                startRecording(orientation);
                break;
            }
            case 10: {
                // Stopping is skipped when no recorder was ever created, but the preview is
                // restarted with the stored texture and listener in either case.
                if (mediaRecorder != null) {
                    stopRecording();
                }
                startPreview(texture, eventListener);
                break;
            }
            default:
                Log.w(tag, StringDecoder.decode("") + action);
        }
    }
}
