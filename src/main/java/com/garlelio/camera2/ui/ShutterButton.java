/*
 * A Button whose label is replaced by the string passed to setMode.
 */
package com.garlelio.camera2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The shutter: its word tells what a tap does now.
 */
public class ShutterButton extends Button {

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(String mode) {
        setText(mode);
    }
}
