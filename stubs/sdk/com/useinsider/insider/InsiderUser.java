// Stand-in for the Insider SDK's current user (com.useinsider.insider): identity and attributes kept in memory.
package com.useinsider.insider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Login, logout and the setters only change these fields; unlike the Insider SDK, nothing is
 * synced with Insider's servers.
 */
public class InsiderUser {
    public final Map<String, Object> attributes = new LinkedHashMap<>();
    public InsiderIdentifiers identifiers;

    public void login(InsiderIdentifiers identifiers) { this.identifiers = identifiers; }

    public void logout() {
        identifiers = null;
        attributes.clear();
    }

    public InsiderUser setName(String name) { return put("name", name); }

    public InsiderUser setCustomAttributeWithString(String key, String value) { return put(key, value); }

    public InsiderUser setCustomAttributeWithBoolean(String key, boolean value) { return put(key, value); }

    private InsiderUser put(String key, Object value) {
        attributes.put(key, value);
        return this;
    }
}
