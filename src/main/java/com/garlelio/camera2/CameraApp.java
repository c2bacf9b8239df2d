/*
 * Runs the platform's setup, then AppInitializer.init on this application; TAG is the log tag
 * LogTags makes for this class.
 */
package com.garlelio.camera2;

import android.app.Application;

import com.garlelio.camera2.utils.AppInitializer;
import com.garlelio.camera2.utils.LogTags;

public class CameraApp extends Application {

    public static final String TAG = LogTags.forClass(CameraApp.class);

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
    }
}
