/*
 * Single-surface preview page for recording, with a chronometer shown while recording. When the
 * texture view becomes available, the SettingsListener receives it as the new preview texture with
 * no second texture; when it is destroyed, the listener receives a reset. Frame updates are
 * counted so that the listener hears about the second frame once, until resetCount is called.
 * Clicks on the timer container go through the base click handler, and gestures on the texture
 * view go through the base swipe and tap handling.
 */
package com.garlelio.camera2.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garlelio.camera2.R;
import com.garlelio.camera2.StringDecoder;
import com.garlelio.camera2.callback.SettingsListener;

public class RecordingPreview extends BasePreviewPage
        implements TextureView.SurfaceTextureListener {
    private final String tag = getClass().getSimpleName();
    private RelativeLayout root;
    private GestureTextureView textureView;
    private LinearLayout timerContainer;
    private Chronometer timer;
    private long baseTime;
    private Button actionButton;

    public RecordingPreview(Context context, Handler handler, SettingsListener listener) {
        super(listener);
        root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.recording_preview, null);
        timerContainer = (LinearLayout) root.findViewById(R.id.ch);
        // Timer clicks reach the base onClick, which reports them with the clicked view.
        timerContainer.setOnClickListener(this);
        timer = (Chronometer) root.findViewById(R.id.d_);
        actionButton = (Button)root.findViewById(R.id.ae);
        textureView = (GestureTextureView) root.findViewById(R.id.ep);
        textureView.setSurfaceTextureListener(this);
        textureView.setGestureListener(this);
    }

    @Override
    public void setInteractive(boolean interactive) {
        super.setInteractive(interactive);
        textureView.setClickable(interactive);
    }

    public void showTimer() {
        timerContainer.setVisibility(View.VISIBLE);
        // Setting the base to the current elapsed realtime makes each showTimer count from zero.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
    }

    public void hideTimer() {
        timer.stop();
        // Resetting the base after stopping leaves the hidden chronometer at zero. INVISIBLE keeps
        // the container's layout space.
        timer.setBase(SystemClock.elapsedRealtime());
        baseTime = 0;
        timerContainer.setVisibility(View.INVISIBLE);
    }

    public RelativeLayout getRoot() {
        return root;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The secondary texture is null because this page has only one surface.
        listener.onPreviewTextureChanged(surface, null);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        listener.onReset();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // notify only once, when the second frame arrives
        if (updateCount == 2) {
            return;
        }
        // Frames after the second are ignored. For example, frame 1 sets the count to 1, frame 2
        // sets it to 2 and notifies, and frame 3 returns early.
        updateCount++;
        if (updateCount == 2) {
            listener.onSettingChanged(StringDecoder.decode(""), null);
        }
    }
}
