// Stand-in for Google Tag Manager's DataLayer (com.google.android.gms.tagmanager): pushes are recorded.
package com.google.android.gms.tagmanager;

import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataLayer {
    /**
     * Stub-only record of pushes, in order.
     */
    public final List<Map<String, Object>> pushed = new ArrayList<>();

    DataLayer() {}

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // An odd trailing key is dropped; the SDK throws IllegalArgumentException.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        return map;
    }

    public synchronized void push(Map<String, Object> update) {
        pushed.add(update);
        Log.d("GTM", "push " + update);
    }

    public void push(String key, Object value) { push(mapOf(key, value)); }

    public void pushEvent(String event, Map<String, Object> update) {
        Map<String, Object> map = new HashMap<>(update);
        map.put("event", event);
        push(map);
    }
}
