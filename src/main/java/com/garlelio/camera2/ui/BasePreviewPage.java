/*
 * Shared base for preview pages that turns gestures on a GestureTextureView into module switches
 * and focus requests sent to a SettingsListener. During a horizontal swipe, the CoverView shows
 * the neighbouring module index, and its opacity follows the swipe progress. A completed swipe
 * reports the new index, and releasing hides the cover again. Subclasses count preview frames in
 * updateCount, and resetCount lets a new preview report its frames again. setCoverView must be
 * called before any swipe or release callback, because those use the cover view directly.
 */
package com.garlelio.camera2.ui;

import android.view.View;

import com.garlelio.camera2.StringDecoder;
import com.garlelio.camera2.callback.SettingsListener;
import com.garlelio.camera2.camera.ModuleSelector;

public abstract class BasePreviewPage
        implements GestureTextureView.GestureListener, View.OnClickListener {
    private final String tag = getClass().getSimpleName();
    int updateCount = 0;
    SettingsListener listener;
    private CoverView coverView;

    BasePreviewPage(SettingsListener listener) {
        this.listener = listener;
    }

    public void resetCount() {
        updateCount = 0;
    }

    @Override
    public void onSwipeProgress(float progress) {
        // Negative progress looks at the next module and positive progress at the previous one.
        // For example, with index 2 selected, progress -0.4 shows module 3 at alpha 0.4.
        int index = progress < 0 ? ModuleSelector.getSelectedIndex() + 1 :
                ModuleSelector.getSelectedIndex() - 1;
        if (ModuleSelector.isValidIndex(index)) {
            coverView.setMode(index);
            coverView.setAlpha(Math.abs(progress));
            coverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTap(float x, float y) {
        // A tap is passed on as a focus point in view coordinates.
        listener.onFocusChanged(x, y);
    }

    public void setCoverView(CoverView coverView) {
        this.coverView = coverView;
    }

    public void setInteractive(boolean interactive) {
    }

    @Override
    public void onSwipeNext() {
        int index = ModuleSelector.getSelectedIndex() + 1;
        if (ModuleSelector.isValidIndex(index)) {
            coverView.setAlpha(1.0F);
            // Both swipe directions report the same decoded key with the new index. An index
            // outside the module range sends nothing.
            listener.onSettingChanged(StringDecoder.decode(""), index);
        }
    }

    @Override
    public void onSwipePrevious() {
        int index = ModuleSelector.getSelectedIndex() - 1;
        if (ModuleSelector.isValidIndex(index)) {
            coverView.setAlpha(1.0F);
            listener.onSettingChanged(StringDecoder.decode(""), index);
        }
    }

    @Override
    public void onGestureRelease() {
        // Alpha is restored to 1 so the next swipe starts from a fully opaque cover.
        coverView.setVisibility(View.GONE);
        coverView.setAlpha(1.0F);
    }

    @Override
    public void onClick(View v) {
        listener.onSettingChanged(StringDecoder.decode(""), v);
    }
}
