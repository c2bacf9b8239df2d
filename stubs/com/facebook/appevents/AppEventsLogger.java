package com.facebook.appevents;

import android.app.Application;

/**
 * Stand-in for the ad analytics SDK's event logger, which can't be had here:
 * it takes the application and sends nothing.
 */
public class AppEventsLogger {

    /**
     * Empty body; the real SDK records an app activation event.
     */
    public static void activateApp(Application application) {
    }
}
