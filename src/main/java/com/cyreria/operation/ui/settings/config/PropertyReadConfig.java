/*
 * Persists the user's property-read choice in a private SharedPreferences file and rebuilds it on
 * demand. saveReadConfig writes the chosen mode as its property string, and writes the time
 * difference only for TIME. getReadConfig reads both values back into a new PropertyReadSet, and
 * setReadProperty maps the string back to an enum constant.
 */
package com.cyreria.operation.ui.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.ui.settings.model.PropertyReadEnum;
import com.cyreria.operation.ui.settings.model.PropertyReadSet;

public class PropertyReadConfig {

    private static final String CFG_READ_PROPERTY = "config_read_property";
    private static final String K_PROPERTY = "k_property";
    private static final String K_TIME_DIFF = "k_time_diff";

    /**
     * Uses the application-wide context from SPLApplication, so every caller reads and writes the
     * same file.
     */
    private static SharedPreferences getPropertyConfig() {
        return SPLApplication.ctx().getSharedPreferences(CFG_READ_PROPERTY, Context.MODE_PRIVATE);
    }

    public static boolean saveReadConfig(PropertyReadSet set) {
        SharedPreferences.Editor edit = getPropertyConfig().edit();
        // set.getReadEnum() must be non-null, because its property string is read on the next
        // line.
        PropertyReadEnum readWay = set.getReadEnum();
        edit.putString(K_PROPERTY, readWay.property());
        // For any mode other than TIME the stored time difference is left untouched, so a value
        // saved earlier survives and getReadConfig still returns it.
        if (PropertyReadEnum.TIME == readWay) {
            edit.putLong(K_TIME_DIFF, set.getReadTimeDiff());
        }
        // commit writes synchronously and returns false if the write failed.
        return edit.commit();
    }

    public static PropertyReadSet getReadConfig() {
        PropertyReadSet set = new PropertyReadSet();
        SharedPreferences preferences = getPropertyConfig();
        set.setReadProperty(preferences.getString(K_PROPERTY, ""));
        // -1 stands for a time difference that was never saved, which matches PropertyReadSet's
        // own default.
        set.setReadTimeDiff(preferences.getLong(K_TIME_DIFF, -1L));
        return set;
    }
}
