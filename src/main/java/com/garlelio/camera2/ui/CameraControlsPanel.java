/*
 * Binds the camera screen's controls from an inflated root view and places them around the
 * preview. The constructor looks up the views and adds a hidden focus overlay to the preview
 * container. Clicks on the shutter, switch button and thumbnail all go to one handler that
 * forwards them to the SettingsListener. layout sizes the preview and the thumbnail row from the
 * preview size and screen metrics. loadThumbnail applies the last thumbnail through the given
 * handler, and setInteractive enables or disables all controls together.
 */
package com.garlelio.camera2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garlelio.camera2.R;
import com.garlelio.camera2.StringDecoder;
import com.garlelio.camera2.callback.SettingsListener;
import com.garlelio.camera2.utils.CameraFileHelper;
import com.garlelio.camera2.utils.ScreenUtils;

public class CameraControlsPanel implements View.OnClickListener {

    private RelativeLayout previewContainer;
    private ShutterButton shutterButton;
    private ImageButton switchButton;
    private LinearLayout thumbnailRow;
    private CircleImageView thumbnail;
    private LinearLayout modeContainer;
    private IndicatorView indicator;
    private SettingsListener listener;
    private Point screenSize;
    private CoverView coverView;
    private CameraOverlay focusOverlay;
    private int statusBarHeight;
    private int edgeMargin;

    public CameraControlsPanel(Context context, View root) {
        coverView = (CoverView) root.findViewById(R.id.b8);
        previewContainer = (RelativeLayout) root.findViewById(R.id.d5);
        shutterButton = (ShutterButton) root.findViewById(R.id.ag);
        shutterButton.setOnClickListener(this);
        switchButton = (ImageButton) root.findViewById(R.id.af);
        switchButton.setOnClickListener(this);
        thumbnailRow = (LinearLayout) root.findViewById(R.id.ac);
        thumbnail = (CircleImageView) root.findViewById(R.id.eq);
        thumbnail.setOnClickListener(this);
        modeContainer = (LinearLayout) root.findViewById(R.id.cl);
        indicator = (IndicatorView) root.findViewById(R.id.c3);
        screenSize = ScreenUtils.getScreenSize(context);
        statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        edgeMargin = context.getResources().getDimensionPixelSize(R.dimen.edge_margin);
        // The focus overlay is created here and kept hidden; layout later gives it the preview
        // size.
        focusOverlay = new CameraOverlay(context);
        focusOverlay.setVisibility(View.GONE);
        previewContainer.addView(focusOverlay);
    }

    public RelativeLayout getPreviewContainer() {
        return previewContainer;
    }

    public void layout(int previewWidth, int previewHeight) {
        focusOverlay.setPreviewSize(previewWidth, previewHeight);
        boolean square = previewWidth == previewHeight;
        // toolbarHeight is the screen height plus the status bar height. It is the total that the
        // preview, its top margin and the thumbnail row divide between them.
        int toolbarHeight = screenSize.y + statusBarHeight;
        int minThumbnailHeight = ScreenUtils.getMinControlHeight(screenSize.x);

        RelativeLayout.LayoutParams paramsPreview
                = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        RelativeLayout.LayoutParams paramsThumbnail
                = (RelativeLayout.LayoutParams)thumbnailRow.getLayoutParams();
        // A non-square preview gets an edge margin only if it fits with a margin above and below.
        // For example, with toolbarHeight 1980 and edgeMargin 20, a preview 1440 high fits because
        // 1440 + 40 < 1980.
        boolean hasRoom = previewHeight + edgeMargin * 2 < toolbarHeight;
        // A square preview is centred in the space left after the edge margin and status bar. For
        // example, with a height of 1920, a status bar of 60 and a margin of 20, a 1080x1080
        // preview gets (1980 - 20 - 60 - 1080) / 2 = 410.
        int topMargin = square ? ((toolbarHeight - edgeMargin - statusBarHeight
                - previewHeight) / 2) : (hasRoom ?  edgeMargin : 0);
        // The thumbnail row takes whatever height is left below the preview, but never less than
        // the minimum control height. For example, a 1080x1440 preview with topMargin 20 leaves
        // 1980 - 20 - 1440 = 520.
        int thumbnailHeight = toolbarHeight - topMargin - previewHeight > minThumbnailHeight
                ? toolbarHeight - topMargin - previewHeight : minThumbnailHeight;

        paramsPreview.setMargins(0, topMargin, 0, 0);
        previewContainer.setLayoutParams(paramsPreview);
        paramsThumbnail.height = thumbnailHeight;
        // The row is padded at the bottom by the status bar height, matching the status bar height
        // added into toolbarHeight.
        thumbnailRow.setPadding(0, 0, 0, statusBarHeight);
        thumbnailRow.setLayoutParams(paramsThumbnail);
    }

    public void loadThumbnail(final Context context, final Handler handler) {
        // The bitmap is read on the calling thread; only the view changes are posted to the
        // handler.
        final Bitmap bitmap = CameraFileHelper.getLastThumbnail(context);
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (bitmap != null) {
                    thumbnail.setImageBitmap(bitmap);
                    thumbnail.setClickable(true);
                } else {
                    // With no bitmap, any earlier image is left in place and only the thumbnail's
                    // clickability is turned off.
                    thumbnail.setClickable(false);
                }
            }
        });
    }

    public void setThumbnail(Bitmap bitmap) {
        // A null bitmap or an unbound thumbnail leaves the current image unchanged.
        if (thumbnail == null || bitmap == null) return;
        thumbnail.setImageBitmap(bitmap);
    }

    public void setModeView(View view) {
        // The container holds at most one mode view, so a new view replaces any earlier one.
        modeContainer.removeAllViews();
        modeContainer.addView(view);
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    public void setMode(String mode) {
        shutterButton.setMode(mode);
    }

    public void setInteractive(boolean interactive) {
        shutterButton.setClickable(interactive);
        thumbnail.setClickable(interactive);
        switchButton.setClickable(interactive);
        // Only the first child is toggled, which is the single view that setModeView installs.
        if (modeContainer.getChildCount() > 0) {
            modeContainer.getChildAt(0).setClickable(interactive);
        }
        indicator.setClickable(interactive);
    }

    public CoverView getCoverView() {
        return coverView;
    }

    public CameraOverlay getFocusOverlay() {
        return focusOverlay;
    }

    public IndicatorView getIndicator() {
        return indicator;
    }

    public void clearModeView() {
        modeContainer.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving before setListener are dropped. All three buttons report the same
        // decoded key together with the clicked view, so the receiver tells them apart by the
        // view.
        if (listener != null) {
            listener.onSettingChanged(StringDecoder.decode(""), v);
        }
    }
}
