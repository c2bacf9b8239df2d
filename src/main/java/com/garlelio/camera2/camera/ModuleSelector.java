package com.garlelio.camera2.camera;

import android.content.Context;
import android.util.Log;

import com.garlelio.camera2.CameraApp;
import com.garlelio.camera2.R;
import com.garlelio.camera2.StringDecoder;
import com.garlelio.camera2.data.PreferenceList;
import com.garlelio.camera2.module.CameraModule;
import com.garlelio.camera2.module.DualCameraModule;
import com.garlelio.camera2.ui.IndicatorView;
import com.garlelio.camera2.utils.PreferenceInflater;

/**
 * Manages camera module selection and switching.
 * Handles loading modules from preferences, validating selections,
 * and instantiating the appropriate camera module.
 *
 * <p>
 * DualCameraModule is removed from the module list when the camera
 * controller does not support dual cameras.
 */
public class ModuleSelector implements IndicatorView.IndicatorListener {

    private CameraHost host;
    private Class<?>[] moduleClasses;
    private CameraModule currentModule;
    private IndicatorView indicatorView;
    // Store only one selected module index
    private static int moduleCount = 1;
    private static int selectedIndex = 1;

    /**
     * Creates the selector and loads the available module classes.
     */
    public ModuleSelector(Context context, CameraHost host) {
        this.host = host;
        indicatorView = this.host.getControlsPanel().getIndicator();
        PreferenceInflater inflater = new PreferenceInflater(context);
        PreferenceList preferences = inflater.inflate(R.xml.module_preference);
        indicatorView.setIndicatorListener(this);
        boolean isDualSupported = this.host.createCameraController(context).supportsDual();
        Log.d(CameraApp.TAG, StringDecoder.decode(""));

        moduleClasses = loadModuleClasses(preferences, isDualSupported);

        moduleCount = moduleClasses.length;
        indicatorView.setSelectedIndex(selectedIndex);
    }

    /**
     * Builds array of module classes from preferences and adds an indicator
     * for each module.
     */
    private Class<?>[] loadModuleClasses(PreferenceList preferences, boolean isDualSupported) {
        if (!isDualSupported) {
            preferences.remove(DualCameraModule.class.getName());
        }

        Log.d(CameraApp.TAG, StringDecoder.decode("") + preferences.size());

        Class<?>[] classes = new Class[preferences.size()];
        for (int i = 0; i < preferences.size(); i++) {
            try {
                classes[i] = Class.forName(preferences.get(i).getClassName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Log.e(CameraApp.TAG, StringDecoder.decode(""), e);
            }
            indicatorView.addIndicator(preferences.get(i).getTitle());
        }

        if (classes.length == 0) {
            Log.d(CameraApp.TAG, StringDecoder.decode(""));
        }

        for (Class<?> cls : classes) {
            Log.d(CameraApp.TAG, StringDecoder.decode("") + cls.getName());
        }

        preferences.recycle();

        return classes;
    }

    /**
     * Validates if a module index is valid.
     *
     * @param index the module index to check
     * @return true if index is within valid range
     */
    public static boolean isValidIndex(int index) {
        return index >= 0 && index < moduleCount;
    }

    /**
     * Gets the currently selected module index.
     *
     * @return selected index
     */
    public static int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Creates and returns the current module.
     * Instantiates a new module instance from the stored module class.
     *
     * @return the newly created CameraModule instance
     */
    public CameraModule createCurrentModule() {
        try {
            currentModule = (CameraModule) moduleClasses[selectedIndex].newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return currentModule;
    }

    /**
     * Selects a module by index.
     * Updates the selected index if valid and different from current.
     *
     * @param index the module index
     * @return true if selection was successful, false if invalid or same as
     *         current
     */
    public boolean selectModule(int index) {
        if (index >= 0 && index < moduleCount && selectedIndex != index) {
            selectedIndex = index;
            return true;
        }
        return false;
    }

    /**
     * Gets the currently active module instance.
     *
     * @return the current CameraModule instance, or null if not yet created
     */
    public CameraModule getCurrentModule() {
        return currentModule;
    }

    @Override
    public void onIndicatorSelected(int position) {
        host.selectModule(position);
    }
}
