/*
 * Turns raw touches on the TextureView into listener calls. A press records the start point, and a
 * move past the touch slop makes the gesture a swipe that reports progress. The release then taps,
 * switches module or does nothing, and always ends with onGestureRelease, as a cancel does.
 */
package com.garlelio.camera2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewConfiguration;

/**
 * The preview: a tap hands its point on to focus; a horizontal swipe reports its progress
 * (negative towards the next module) and, past a third of the width, switches module.
 */
public class GestureTextureView extends TextureView {

    private GestureListener listener;
    private float downX;
    private float downY;
    private boolean swiping;

    public GestureTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when no listener is set or the view is not clickable lets the touch go
        // to other views, and nothing is recorded.
        if (listener == null || !isClickable()) {
            return false;
        }
        // Distance from the last press, used only by move and up; on a down event it is a leftover
        // value and is ignored.
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, the gesture stays a swipe until the next press, even if the
                // finger comes back near its start.
                if (swiping || Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    swiping = true;
                    // Progress is the distance over the width, clamped to [-1, 1]: on a 1080 px
                    // view, a 540 px drag to the left reports -0.5.
                    listener.onSwipeProgress(Math.max(-1f, Math.min(1f, dx / getWidth())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!swiping) {
                    listener.onTap(downX, downY);
                } else if (dx < -getWidth() / 3f) {
                    listener.onSwipeNext();
                } else if (dx > getWidth() / 3f) {
                    listener.onSwipePrevious();
                }
                listener.onGestureRelease();
                return true;
            case MotionEvent.ACTION_CANCEL:
                listener.onGestureRelease();
                return true;
            default:
                return true;
        }
    }

    public interface GestureListener {
        void onSwipeProgress(float progress);

        void onTap(float x, float y);

        void onSwipeNext();

        void onSwipePrevious();

        void onGestureRelease();
    }
}
