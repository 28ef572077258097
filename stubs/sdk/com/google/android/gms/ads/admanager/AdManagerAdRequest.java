// Stand-in for Google Ad Manager's AdManagerAdRequest (com.google.android.gms.ads.admanager).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AdManagerAdRequest extends AdRequest {
    private final Map<String, String> customTargeting;

    private AdManagerAdRequest(Map<String, String> customTargeting) { this.customTargeting = customTargeting; }

    /**
     * Returns a Map here; the SDK returns the targeting as a Bundle.
     */
    public Map<String, String> getCustomTargeting() { return customTargeting; }

    public static final class Builder extends AdRequest.Builder {
        private final Map<String, String> targeting = new LinkedHashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            targeting.put(key, value);
            return this;
        }

        @Override public AdManagerAdRequest build() { return new AdManagerAdRequest(targeting); }
    }
}
