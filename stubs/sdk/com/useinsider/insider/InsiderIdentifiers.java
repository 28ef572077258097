// Stand-in for the Insider SDK's user identifiers (com.useinsider.insider).
package com.useinsider.insider;

import java.util.LinkedHashMap;
import java.util.Map;

public class InsiderIdentifiers {
    public final Map<String, String> values = new LinkedHashMap<>();

    public InsiderIdentifiers addEmail(String email) { values.put("email", email); return this; }

    public InsiderIdentifiers addUserID(String id) { values.put("uuid", id); return this; }
}
