/*
 * Plain ImageView subclass with only the constructor that layout inflation calls, so it can be
 * declared in XML.
 */
package com.garlelio.camera2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The thumbnail of the last shot.
 */
public class CircleImageView extends ImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
