/*
 * Writes one string per key to a preferences file private to the app.
 */
package com.brinorel.adwoad;

import android.content.Context;

/**
 * The class <code>AdTracker</code> keeps the interaction data of the ads in a
 * preferences file of the library's own, for later reporting.
 */
class AdTracker {

    static final String PREFS_NAME = "com.brinorel.adwoad.tracker";

    static void record(String key, String value, Context context) {
        // commit writes synchronously, so the value is stored when record returns, and a repeated
        // key replaces the earlier value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }
}
