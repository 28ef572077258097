// Stand-in for Google Play services' SafetyNetApi (com.google.android.gms.safetynet).
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    final class RecaptchaTokenResponse {
        private final String tokenResult;

        RecaptchaTokenResponse(String tokenResult) { this.tokenResult = tokenResult; }

        public String getTokenResult() { return tokenResult; }
    }
}
