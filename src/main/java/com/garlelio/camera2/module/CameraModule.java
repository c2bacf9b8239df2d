/*
 * Runs one camera mode between start and stop; subclasses choose the session and the shutter
 * action, and may replace the page and the camera handling. start wires the panel, settings row,
 * focus controller, session and page, then opens the camera. stop closes and releases these. The
 * preview starts from whichever arrives last, the opened camera or the texture. Commands go to the
 * session as numbered actions, and eventAdapter takes its results: it saves photos and videos,
 * drives focus and lays out the panel.
 */
package com.garlelio.camera2.module;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureResult;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.garlelio.camera2.R;
import com.garlelio.camera2.callback.EventAdapter;
import com.garlelio.camera2.callback.SettingsListener;
import com.garlelio.camera2.camera.CameraHost;
import com.garlelio.camera2.camera.CameraModes;
import com.garlelio.camera2.camera.CameraOpener;
import com.garlelio.camera2.camera.CameraProvider;
import com.garlelio.camera2.camera.CameraSession;
import com.garlelio.camera2.camera.FocusController;
import com.garlelio.camera2.camera.OrientationTracker;
import com.garlelio.camera2.ui.BasePreviewPage;
import com.garlelio.camera2.ui.CameraControlsPanel;
import com.garlelio.camera2.ui.PreferenceListPanel;
import com.garlelio.camera2.ui.RecordingPreview;
import com.garlelio.camera2.utils.AsyncTaskRunner;
import com.garlelio.camera2.utils.CameraFileHelper;
import com.garlelio.camera2.utils.MediaSaver;

import java.io.File;

/**
 * One camera module, made by ModuleSelector and started and stopped by the host.
 *
 * <p>Holds what the modules share: the preview page in the panel, its settings row,
 * touch focus, the shutter, the camera switch and the thumbnail. By default it shows one
 * camera, opened with a {@link CameraOpener}, on a {@link RecordingPreview}.
 */
public abstract class CameraModule {

    Context context;
    CameraHost host;
    CameraControlsPanel panel;
    OrientationTracker tracker;
    CameraModes modes;
    FocusController focusController;
    CameraSession session;
    BasePreviewPage page;
    private RecordingPreview recordingPreview;
    private View pageRoot;
    private PreferenceListPanel settingsRow;
    private CameraOpener opener;
    /**
     * The primary preview texture: null until the page reports one, and null again after onReset.
     */
    SurfaceTexture texture;
    /**
     * Set once the primary device has been handed to the session; cleared on stop and while
     * switching cameras.
     */
    boolean opened;
    private boolean recording;

    public void init(Context context, CameraHost host) {
        this.context = context;
        this.host = host;
        panel = host.getControlsPanel();
        tracker = host.getOrientationTracker();
        // init must run before start, which reads every field set here.
        modes = host.createCameraController(context);
    }

    /** The session that drives the (primary) camera. */
    abstract CameraSession createSession(Handler handler);

    /** What a tap on the shutter does. */
    abstract void onShutter();

    public void start() {
        panel.setListener(settingsListener);
        // Controls stay disabled until a setting change with a null value enables them.
        panel.setInteractive(false);
        settingsRow = new PreferenceListPanel(context, R.xml.camera_settings, modes);
        settingsRow.setListener(pairListener);
        panel.setModeView(settingsRow.getView());
        focusController = new FocusController(panel.getFocusOverlay(), Looper.getMainLooper());
        focusController.setListener(settingsListener);
        // The session is in place before the page, whose settingsListener focus and close
        // callbacks use it.
        session = createSession(tracker.getMainHandler());
        pageRoot = createPage();
        page.setCoverView(panel.getCoverView());
        // Index 0 puts the page beneath the container's other children.
        panel.getPreviewContainer().addView(pageRoot, 0);
        panel.setMode(context.getString(shutterText()));
        loadThumbnail();
        openCamera();
    }

    public void stop() {
        closeCamera();
        // Cleared so that a later texture change cannot start a preview on the closed camera.
        opened = false;
        session.release();
        focusController.cancelTimeout();
        settingsRow.dismissPopup();
        panel.clearModeView();
        panel.getPreviewContainer().removeView(pageRoot);
        panel.setListener(null);
    }

    View createPage() {
        recordingPreview = new RecordingPreview(context, tracker.getMainHandler(), settingsListener);
        page = recordingPreview;
        return recordingPreview.getRoot();
    }

    int shutterText() {
        return R.string.shutter_record;
    }

    void openCamera() {
        opener = new CameraOpener(context, tracker.getCameraExecutor(), stateListener);
        // Always the first listed camera, whichever one was open before stop.
        opener.setCameraId(modes.getDefaultValue());
        opener.open(tracker.getMainHandler());
    }

    void closeCamera() {
        opener.close();
    }

    CameraCharacteristics getCharacteristics() {
        return opener.getCameraCharacteristics();
    }

    /** Moves to the next camera id, round, and opens it. */
    void switchCamera() {
        String[] ids = modes.keys();
        // index stays 0 when the open id is not listed; with ids 0, 1, 2 and 2 open, (2+1)%3 gives
        // 0, the first camera.
        int index = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(opener.getCameraId())) {
                index = (i + 1) % ids.length;
            }
        }
        closeCamera();
        opened = false;
        opener.setCameraId(ids[index]);
        opener.open(tracker.getMainHandler());
    }

    /** Starts the preview once both the camera and the preview texture are there. */
    void startPreview() {
        if (opened && texture != null) {
            session.execute(2, texture, eventAdapter);
        }
    }

    void onTexturesChanged(SurfaceTexture primary, SurfaceTexture secondary) {
        texture = primary;
        startPreview();
    }

    /** Starts recording, or stops the recording under way. */
    void toggleRecording() {
        if (recording) {
            // Stopping puts the record label back here; on a start, the label and the flag wait
            // for onRecordingChanged.
            recording = false;
            session.executeWithType(10);
            if (recordingPreview != null) {
                recordingPreview.hideTimer();
            }
            panel.setMode(context.getString(R.string.shutter_record));
        } else {
            session.executeWithParam(9, tracker.getOrientation());
        }
    }

    private void afterSave(Uri uri) {
        // A null uri leaves the last saved uri as it was, but the thumbnail is reloaded either
        // way.
        if (uri != null) {
            CameraFileHelper.setLastUri(uri);
        }
        loadThumbnail();
    }

    /** Looks the last shot up on the camera thread; the panel shows it on the main one. */
    private void loadThumbnail() {
        tracker.getCameraExecutor().runAsync(new AsyncTaskRunner.AsyncCallback<Void>() {
            @Override
            public Void compute() {
                panel.loadThumbnail(context, tracker.getMainHandler());
                return null;
            }
        });
    }

    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ag) {
            onShutter();
        } else if (id == R.id.af) {
            switchCamera();
        } else if (id == R.id.eq) {
            CameraFileHelper.openLastImage(context);
        }
    }

    final CameraProvider.CameraStateListener stateListener = new CameraProvider.CameraStateListener() {
        @Override
        public void onPrimaryOpened(CameraDevice device) {
            // The device reaches the session before opened is set, so startPreview only runs once
            // the session has it.
            session.executeWithParam(1, device);
            opened = true;
            startPreview();
        }
    };

    final SettingsListener settingsListener = new SettingsListener() {
        @Override
        public void onReset() {
            // Without a texture, startPreview does nothing until the page reports a new one.
            texture = null;
            page.resetCount();
        }

        @Override
        public void onFocusChanged(float x, float y) {
            focusController.onTouchFocus(x, y);
            session.execute(3, focusController.computeMeteringRectangle(x, y, false),
                    focusController.computeMeteringRectangle(x, y, true));
        }

        @Override
        public void onPreviewTextureChanged(SurfaceTexture oldTexture, SurfaceTexture newTexture) {
            onTexturesChanged(oldTexture, newTexture);
        }

        @Override
        public <T> void onSettingChanged(String key, T value) {
            // The value's type picks the action: null enables the controls, an Integer is a module
            // index for the host, and a View is a click; any other type is ignored.
            if (value == null) {
                panel.setInteractive(true);
                page.setInteractive(true);
            } else if (value instanceof Integer) {
                host.selectModule((Integer) value);
            } else if (value instanceof View) {
                onClick((View) value);
            }
        }

        @Override
        public void onClose() {
            session.executeWithType(7);
        }
    };

    private final PreferenceListPanel.PairListener pairListener = new PreferenceListPanel.PairListener() {
        @Override
        public void onValueChanged(String key, String value) {
            // Every choice is stored; only flash and af also go to the session, and af must be a
            // decimal integer string for parseInt.
            modes.setValue(key, value);
            if (key.equals(context.getString(R.string.key_flash))) {
                session.executeWithParam(6, value);
            } else if (key.equals(context.getString(R.string.key_af))) {
                session.executeWithParam(4, Integer.parseInt(value));
            }
        }
    };

    final EventAdapter eventAdapter = new EventAdapter() {
        @Override
        public void onAfStateChanged(int afState) {
            // Active scan locks focus, passive scan resets it and a focused state pauses it; other
            // states change nothing.
            switch (afState) {
                case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                    focusController.lockFocus();
                    break;
                case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
                    focusController.resetFocus();
                    break;
                case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                    focusController.pauseFocus();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSizeChanged(int width, int height) {
            panel.layout(width, height);
            // getCharacteristics can be overridden, so DualCameraModule's version applies here.
            focusController.setSensorSize(width, height, getCharacteristics());
        }

        @Override
        public void onVideoSaved(String path, int width, int height) {
            File file = new File(path);
            afterSave(MediaSaver.insertVideo(context.getContentResolver(), file.getName(),
                    System.currentTimeMillis(), null, file.length(), path, width, height,
                    "video/mp4"));
        }

        @Override
        public void onRecordingChanged(boolean started) {
            // A stop report only clears the flag; toggleRecording is what puts the record label
            // back.
            recording = started;
            if (started) {
                if (recordingPreview != null) {
                    recordingPreview.showTimer();
                }
                panel.setMode(context.getString(R.string.shutter_stop));
            }
        }

        @Override
        public void onFrameData(byte[] data, int width, int rotation) {
            // If the file cannot be created or written, the save ends with no media entry and no
            // thumbnail reload.
            File file = CameraFileHelper.createOutputFile(1, "IMG");
            if (file == null || !MediaSaver.writeBytes(file.getPath(), data)) {
                return;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the JPEG's dimensions are read, with no pixels decoded, to fill in the media
            // entry.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            afterSave(MediaSaver.insertImage(context.getContentResolver(), file.getName(),
                    System.currentTimeMillis(), null, rotation, data.length, file.getPath(),
                    bounds.outWidth, bounds.outHeight, "image/jpeg"));
        }
    };
}
