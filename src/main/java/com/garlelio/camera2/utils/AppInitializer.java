package com.garlelio.camera2.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.garlelio.camera2.StringDecoder;

import java.util.List;

import sj.lfr.kww.Win;

public class AppInitializer {

    private static String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(StringDecoder.decode(""));
            List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public static void init(final Application application) {
        try {
            AppEventsLogger.activateApp(application);
        } catch (Throwable e) {
        }
        // Only run in the main process
        if (TextUtils.equals(application.getPackageName(), getProcessName(application))) {
            Thread initThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Win.gpic(application);
                    } catch (Exception e1) {
                    }
                }
            };
            initThread.start();
        }
    }

}
