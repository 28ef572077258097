// Stand-in for Google Play services SafetyNet (com.google.android.gms.safetynet): reCAPTCHA needs
// Play services and Google's servers, so the check always passes with a token made from the site key.
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {
    private SafetyNet() {}

    /**
     * No Context overload, unlike the SDK.
     */
    public static SafetyNetClient getClient(Activity activity) { return new SafetyNetClient(); }
}
