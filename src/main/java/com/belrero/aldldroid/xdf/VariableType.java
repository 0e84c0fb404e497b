/*
 * Maps the lowercase labels "native", "link" and "address" to variable types and looks them up by
 * label.
 */
package com.belrero.aldldroid.xdf;

/**
 * Various variable types
 */
public enum VariableType {
    NATIVE("native"), LINK("link"), ADDRESS("address");

    private final String label;

    VariableType(String label) {
        this.label = label;
    }

    /**
     * The match is exact and case-sensitive, so "Link" returns null; a null label throws
     * NullPointerException on equals.
     */
    public static VariableType fromLabel(String label) {
        for (VariableType status : VariableType.values()) {
            if (label.equals(status.label)) {
                return status;
            }
        }
        return null;
    }
}
