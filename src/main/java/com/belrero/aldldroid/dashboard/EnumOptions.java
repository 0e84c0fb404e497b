/*
 * Base for option sets: subclasses fill a key-to-label map that ConfigItem turns into spinner
 * entries.
 */
package com.belrero.aldldroid.dashboard;

import java.util.HashMap;

public abstract class EnumOptions {

    protected final HashMap<String, String> options = new HashMap<>();

    protected void addOption(String key, String label) {
        // A repeated key replaces the earlier label.
        this.options.put(key, label);
    }

}
