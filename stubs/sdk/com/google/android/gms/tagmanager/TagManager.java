// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager), which no Maven registry serves:
// the data layer records what is pushed; no container is loaded and nothing is sent.
package com.google.android.gms.tagmanager;

import android.content.Context;

public final class TagManager {
    private static TagManager instance;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager() {}

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) instance = new TagManager();
        return instance;
    }

    public DataLayer getDataLayer() { return dataLayer; }
}
