// Stand-in for Google Play services' SafetyNetClient (com.google.android.gms.safetynet).
package com.google.android.gms.safetynet;

import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;

public final class SafetyNetClient {
    SafetyNetClient() {}

    /**
     * Completed at once; real verification can fail, this never does.
     */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        String seed = siteKey + ":" + System.currentTimeMillis();
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse(
                Base64.encodeToString(seed.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
    }
}
