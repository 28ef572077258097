// Stand-in for the UXCam SDK (com.uxcam), which no Maven registry serves: the key is accepted, nothing is recorded or sent.
package com.uxcam;

import android.util.Log;

/**
 * Logs only; the key goes unchecked.
 */
public final class UXCam {
    private UXCam() {}

    public static void startWithKey(String appKey) { Log.d("UXCam", "started; sessions are not recorded"); }
}
