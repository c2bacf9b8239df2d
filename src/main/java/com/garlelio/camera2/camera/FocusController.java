package com.garlelio.camera2.camera;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garlelio.camera2.callback.SettingsListener;
import com.garlelio.camera2.ui.CameraOverlay;
import com.garlelio.camera2.utils.LogTags;
import com.garlelio.camera2.utils.SensorMapper;

import java.lang.ref.WeakReference;

/**
 * Controls touch-to-focus metering and the focus overlay.
 *
 * <p>This class manages:
 * <ul>
 *     <li>Coordinate mapping between screen and sensor coordinates
 *     <li>Visual focus overlay display
 *     <li>A timeout that resets the overlay and notifies the listener
 * </ul>
 */
public class FocusController {

    private static final String TAG = LogTags.forClass(FocusController.class);

    private CameraOverlay overlay;
    private FocusHandler handler;
    private SettingsListener listener;

    // Touch point coordinates
    private float touchX;
    private float touchY;

    // Sensor area and mapping
    private Rect sensorArea;
    private SensorMapper regionMapper;

    // Metering area (computed from touch)
    private Rect meteringArea;

    /**
     * Creates a FocusController with the given overlay.
     *
     * @param overlay the visual focus indicator overlay
     * @param looper  the looper for timeout handling
     */
    public FocusController(CameraOverlay overlay, Looper looper) {
        this.overlay = overlay;
        handler = new FocusHandler(this, looper);
        this.overlay.reset();
        meteringArea = new Rect();
    }

    /**
     * Handler for focus timeout messages.
     */
    private static class FocusHandler extends Handler {
        final WeakReference<FocusController> controllerRef;

        FocusHandler(FocusController controller, Looper looper) {
            super(looper);
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (controllerRef.get() == null)
                return;

            // 16 is the focus timeout message
            if (msg.what == 16) {
                controllerRef.get().overlay.reset();
                controllerRef.get().releaseFocus();
                controllerRef.get().listener.onClose();
            }
        }
    }

    /**
     * Clamps a value between min and max bounds.
     */
    private int clamp(int value, int min, int max) {
        if (value > max) {
            return max;
        } else if (value < min) {
            return min;
        }
        return value;
    }

    /**
     * Converts a Rect to RectF.
     */
    private RectF toRectF(Rect rect) {
        return new RectF(rect);
    }

    /**
     * Builds a MeteringRectangle around the current touch point.
     *
     * @param size     size of the metering rectangle in pixels
     * @param priority metering priority
     * @return configured MeteringRectangle
     */
    private MeteringRectangle buildMeteringRectangle(int size, int priority) {
        int centerX = (int) touchX;
        int centerY = (int) touchY;
        int halfSize = size / 2;

        // Calculate bounds centered on touch point
        int left = centerX - halfSize;
        left = clamp(left, sensorArea.left, sensorArea.right - size);
        int top = centerY - halfSize;
        top = clamp(top, sensorArea.top, sensorArea.bottom - size);
        RectF area = new RectF(left, top, left + size, top + size);

        updateMeteringArea(regionMapper.mapRect(area));
        return new MeteringRectangle(meteringArea, priority);
    }

    /**
     * Updates the cached metering area from a RectF.
     */
    private void updateMeteringArea(RectF area) {
        meteringArea.left = Math.round(area.left);
        meteringArea.top = Math.round(area.top);
        meteringArea.right = Math.round(area.right);
        meteringArea.bottom = Math.round(area.bottom);
    }

    // ===== Public API =====

    /**
     * Computes a MeteringRectangle for the given touch coordinates.
     *
     * @param x            touch x-coordinate in view space
     * @param y            touch y-coordinate in view space
     * @param helpMetering true for smaller metering area
     * @return configured MeteringRectangle
     */
    public MeteringRectangle computeMeteringRectangle(float x, float y, boolean helpMetering) {
        touchX = x;
        touchY = y;

        int size = helpMetering ? sensorArea.width() / 5 : sensorArea.width() / 4;
        return buildMeteringRectangle(size, MeteringRectangle.METERING_WEIGHT_MAX);
    }

    /**
     * Shows the focusing overlay and restarts the timeout.
     */
    public void lockFocus() {
        handler.removeMessages(16);
        overlay.showFocusing();
        handler.sendEmptyMessageDelayed(16, 4000L);
    }

    /**
     * Handles touch-to-focus.
     * Shows focus indicator at touch point and restarts the timeout.
     *
     * @param x touch x-coordinate in view space
     * @param y touch y-coordinate in view space
     */
    public void onTouchFocus(float x, float y) {
        touchX = x;
        touchY = y;

        handler.removeMessages(16);
        overlay.showFocusAt(x, y);
        handler.sendEmptyMessageDelayed(16, 4000L);
    }

    /**
     * Sets the sensor dimensions and coordinate mapper.
     *
     * @param width           sensor width
     * @param height          sensor height
     * @param characteristics camera characteristics for coordinate mapping
     */
    public void setSensorSize(int width, int height, CameraCharacteristics characteristics) {
        sensorArea = new Rect(0, 0, width, height);
        regionMapper = new SensorMapper(characteristics, toRectF(sensorArea));
    }

    /**
     * Sets the settings listener for focus events.
     *
     * @param listener the listener to receive focus callbacks
     */
    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the overlay, shows the focusing state and starts a short timeout.
     */
    public void resetFocus() {
        handler.removeMessages(16);
        overlay.reset();
        overlay.showFocusing();
        handler.sendEmptyMessageDelayed(16, 1000L);
    }

    /**
     * Pauses the focus overlay animation.
     */
    public void pauseFocus() {
        overlay.pause();
    }

    /**
     * Resumes the focus overlay animation.
     */
    public void resumeFocus() {
        overlay.resume();
    }

    /**
     * Releases focus state and hides overlay.
     */
    public void releaseFocus() {
        overlay.hide();
    }

    /**
     * Cancels any pending focus timeout.
     */
    public void cancelTimeout() {
        handler.removeMessages(16);
    }
}
