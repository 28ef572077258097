// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads). No ad service is reached,
// so every load ends in noFill(), delivered on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain, AdError cause) { super(code, message, domain, cause); }

    /**
     * noFill is stub-only; it posts the error for a later main-looper turn.
     */
    public static void noFill(AdLoadFailure target) {
        new Handler(Looper.getMainLooper()).post(() ->
                target.onFailed(new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads", null)));
    }

    public interface AdLoadFailure { void onFailed(LoadAdError error); }
}
