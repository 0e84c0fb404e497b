/*
 * Maps the display format codes 1 to 4 to enum constants and looks them up by code.
 */
package com.belrero.aldldroid.xdf;

/**
 * XDF Axis Output Type classification
 */
public enum DisplayFormat {
    FLOATING_POINT(1), INTEGER(2), HEX_DIGITS(3), ASCII_STRING(4);

    private final int code;

    DisplayFormat(int code) {
        this.code = code;
    }

    /**
     * Codes start at 1, so 0 or any code above 4 returns null, which leaves the caller holding a
     * null format.
     */
    public static DisplayFormat fromCode(int code) {
        for (DisplayFormat status : DisplayFormat.values()) {
            if (code == status.code) {
                return status;
            }
        }
        return null;
    }
}
