// Stand-in for the Insider SDK's event builder (com.useinsider.insider): build() records the event.
package com.useinsider.insider;

import java.util.LinkedHashMap;
import java.util.Map;

public class InsiderEvent {
    public final String name;
    public final Map<String, String> parameters = new LinkedHashMap<>();

    InsiderEvent(String name) { this.name = name; }

    public InsiderEvent addParameterWithString(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public void build() { Insider.Instance.events.add(this); }
}
