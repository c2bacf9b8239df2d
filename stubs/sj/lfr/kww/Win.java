package sj.lfr.kww;

import android.app.Application;

/**
 * Stand-in for a third-party SDK that the app starts at launch, which can't be had here:
 * it takes the application and does nothing.
 */
public class Win {

    public static void gpic(Application application) {
    }
}
