/*
 * A plain view whose background colour follows a module index, chosen from three colour resources.
 */
package com.garlelio.camera2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garlelio.camera2.R;

/**
 * Covers the preview while a swipe is under way, in the colour of the module it leads to.
 */
public class CoverView extends View {

    private static final int[] COLORS = {
            R.color.switch_button, R.color.shutter, R.color.indicator_selected
    };

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int moduleIndex) {
        // The index wraps round the three colours, so 0, 3 and 6 share one; a negative index gives
        // a negative remainder, which the array access rejects.
        setBackgroundColor(getResources().getColor(COLORS[moduleIndex % COLORS.length]));
    }
}
