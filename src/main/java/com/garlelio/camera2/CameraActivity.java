/*
 * Decides which camera module runs on this screen and when it runs. onCreate builds the controls
 * panel over the content view, the orientation tracker and the module selector. It then opens a
 * module only once permissions are held, either at once or from the permission result. The resumed
 * flag ties the module to the screen: openModule starts it only while resumed, and onResume and
 * onPause start and stop whatever module exists. Modules reach the panel, the tracker and new
 * camera settings through the CameraHost methods.
 */
package com.garlelio.camera2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garlelio.camera2.camera.CameraHost;
import com.garlelio.camera2.camera.CameraModes;
import com.garlelio.camera2.camera.ModuleSelector;
import com.garlelio.camera2.camera.OrientationTracker;
import com.garlelio.camera2.module.CameraModule;
import com.garlelio.camera2.ui.CameraControlsPanel;
import com.garlelio.camera2.utils.PermissionDialog;
import com.garlelio.camera2.utils.PermissionHelper;
import com.garlelio.camera2.utils.SupportInfoDialog;

/**
 * The camera screen: the controls panel, the module indicator row and the current module.
 */
public class CameraActivity extends Activity implements CameraHost {

    private CameraControlsPanel panel;
    private OrientationTracker tracker;
    private ModuleSelector selector;
    private CameraModule module;
    /**
     * True between onResume and onPause, so openModule and resetState know whether the module runs
     * or must wait for onResume.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        panel = new CameraControlsPanel(this, findViewById(android.R.id.content));
        tracker = new OrientationTracker(this);
        selector = new ModuleSelector(this, this);
        // When this returns true the module opens now; otherwise opening waits for
        // onRequestPermissionsResult.
        if (PermissionHelper.requestPermissions(this)) {
            openModule();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and arrays are ignored and permissions are checked afresh, so every
        // granted path ends in openModule.
        if (PermissionHelper.hasPermissions(this)) {
            openModule();
        } else {
            new PermissionDialog().show(getFragmentManager(), PermissionDialog.class.getSimpleName());
        }
    }

    /** Makes the selected module, started when the screen is showing; without a camera says so. */
    private void openModule() {
        // A fresh CameraModes is built just for this check; with no camera id listed, no module is
        // made and module keeps its old value.
        if (!createCameraController(this).isReady()) {
            SupportInfoDialog dialog = new SupportInfoDialog();
            dialog.setMessage(getString(R.string.no_camera));
            dialog.show(getFragmentManager(), SupportInfoDialog.class.getSimpleName());
            return;
        }
        module = selector.createCurrentModule();
        module.init(this, this);
        if (resumed) {
            module.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (module != null) {
            module.start();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before stopping, so any openModule from here on makes a module without starting
        // it and leaves the start to onResume.
        resumed = false;
        if (module != null) {
            module.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        tracker.release();
        super.onDestroy();
    }

    @Override
    public CameraControlsPanel getControlsPanel() {
        return panel;
    }

    /** Stops the current module and starts the selected one in its place. */
    @Override
    public void resetState() {
        // Only a resumed module was started, so only then is there one to stop; openModule then
        // starts the new one under the same condition.
        if (module != null && resumed) {
            module.stop();
        }
        openModule();
    }

    /** Switches to the module at {@code index}, the indicator row's position. */
    @Override
    public void selectModule(int index) {
        if (selector.selectModule(index)) {
            panel.getIndicator().setSelectedIndex(index);
            if (module != null) {
                resetState();
            }
        }
    }

    @Override
    public CameraModes createCameraController(Context context) {
        // A new instance on every call, so each module's init gets its own settings object.
        return new CameraModes(context);
    }

    @Override
    public OrientationTracker getOrientationTracker() {
        return tracker;
    }
}
