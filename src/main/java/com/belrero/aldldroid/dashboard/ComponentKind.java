/*
 * Enumerates the two kinds of dashboard component, each carrying a readable label for display.
 */
package com.belrero.aldldroid.dashboard;

public enum ComponentKind {

    INDICATOR("Indicator"), ACTION_BUTTON("Action button");

    private final String label;

    ComponentKind(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }
}
