/*
 * Preview page with two TextureViews inflated from the dual preview layout: a primary surface that
 * takes gestures and a smaller secondary one. Each surface listener adjusts a shared surfaceCount
 * as its texture becomes available or is destroyed. refreshState reports both SurfaceTextures to
 * the SettingsListener when the count reaches two, and asks for a reset when it drops to zero.
 * Frame updates are counted on the primary surface only, so its second frame triggers one
 * notification until resetCount is called. Swipe and tap gestures are handled by the base class.
 */
package com.garlelio.camera2.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.garlelio.camera2.R;
import com.garlelio.camera2.StringDecoder;
import com.garlelio.camera2.callback.SettingsListener;

public class DualTexturePreview extends BasePreviewPage
        implements GestureTextureView.GestureListener {
    private final String tag = getClass().getSimpleName();
    private RelativeLayout root;
    private GestureTextureView primaryTexture;
    private TextureView secondaryTexture;
    /**
     * Counts how many of the two textures currently have a surface, from 0 to 2. Both listeners
     * change it and only refreshState reads it.
     */
    private int surfaceCount = 0;

    public DualTexturePreview(Context context, Handler handler, SettingsListener listener) {
        super(listener);
        root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dual_preview, null);
        primaryTexture = (GestureTextureView) root.findViewById(R.id.ci);
        primaryTexture.setSurfaceTextureListener(primaryListener);
        primaryTexture.setGestureListener(this);
        secondaryTexture = (TextureView) root.findViewById(R.id.a8);
        secondaryTexture.setSurfaceTextureListener(secondaryListener);
    }

    private TextureView.SurfaceTextureListener primaryListener
            = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceCount++;
            refreshState();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            surfaceCount--;
            refreshState();
            // Returning true lets the TextureView release the SurfaceTexture itself after this
            // callback.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // notify only once, when the second frame arrives
            if (updateCount == 2) {
                return;
            }
            // updateCount is the base field, so resetCount re-arms this single notification for
            // the next preview.
            updateCount++;
            if (updateCount == 2) {
                listener.onSettingChanged(StringDecoder.decode(""), null);
            }
        }
    };

    private TextureView.SurfaceTextureListener secondaryListener
            = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceCount++;
            refreshState();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            surfaceCount--;
            refreshState();
            // Losing the secondary surface counts the same as losing the primary one, so the
            // preview stops being reported as ready.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    // both surfaces ready: start preview; none left: reset
    private void refreshState() {
        if (surfaceCount == 2) {
            listener.onPreviewTextureChanged(primaryTexture.getSurfaceTexture(),
                    secondaryTexture.getSurfaceTexture());
        } else if (surfaceCount == 0) {
            listener.onReset();
        } else {
            // With exactly one surface ready, nothing is reported beyond a debug log, and the page
            // waits for the other surface.
            Log.d(tag, StringDecoder.decode(""));
        }
    }

    public void setSecondarySize(int w, int h) {
        // The secondary view is sized to 30% of the given dimensions. For example, 1080x1920 gives
        // 324x576, and the int cast truncates any fraction.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int)(w * 0.3F), (int)(h * 0.3F));
        secondaryTexture.setLayoutParams(params);
    }

    @Override
    public void setInteractive(boolean interactive) {
        super.setInteractive(interactive);
        // The base setInteractive does nothing itself; here the clickability of both texture views
        // follows the flag.
        primaryTexture.setClickable(interactive);
        secondaryTexture.setClickable(interactive);
    }

    public RelativeLayout getRoot() {
        return root;
    }
}
