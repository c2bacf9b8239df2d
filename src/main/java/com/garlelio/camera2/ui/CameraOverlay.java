/*
 * Draws one stroked circle over the preview and moves it between states. setPreviewSize and reset
 * put it white at the preview's centre, showFocusAt moves it to a touch point and shows it, and
 * pause turns it green where it stands. After hide, only showFocusing or showFocusAt makes it
 * visible again.
 */
package com.garlelio.camera2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The focus ring drawn over the preview: white while focusing, green once paused on a result.
 */
public class CameraOverlay extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Centre in view pixels; it keeps its last place until reset, setPreviewSize or showFocusAt
     * moves it.
     */
    private float centerX;
    private float centerY;
    private int previewWidth;
    private int previewHeight;

    public CameraOverlay(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.WHITE);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        reset();
    }

    /** Moves the ring back to the middle of the preview. */
    public void reset() {
        // Halves the stored preview size, e.g. 1080 by 1440 gives (540, 720); before
        // setPreviewSize both sizes are 0, so the ring sits at the top left corner.
        centerX = previewWidth / 2f;
        centerY = previewHeight / 2f;
        paint.setColor(Color.WHITE);
        invalidate();
    }

    public void showFocusing() {
        paint.setColor(Color.WHITE);
        setVisibility(VISIBLE);
        invalidate();
    }

    public void showFocusAt(float x, float y) {
        centerX = x;
        centerY = y;
        showFocusing();
    }

    public void pause() {
        paint.setColor(Color.GREEN);
        invalidate();
    }

    public void resume() {
        showFocusing();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is a tenth of the view's shorter side: a 1080 by 1920 view draws a 108 px
        // ring with a 6 px stroke.
        canvas.drawCircle(centerX, centerY, Math.min(getWidth(), getHeight()) / 10f, paint);
    }
}
