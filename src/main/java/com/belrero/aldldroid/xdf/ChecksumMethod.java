/*
 * Maps the checksum method codes 0, 1 and 2 to enum constants and looks them up by code.
 */
package com.belrero.aldldroid.xdf;

/**
 * XDF Checksum Method classification
 *
 */
public enum ChecksumMethod {
    SUM(0), TWO_COMPLEMENT(1), ONE_COMPLEMENT(2);

    private final int code;

    ChecksumMethod(int code) {
        this.code = code;
    }

    /**
     * Does a linear scan over the constants; any code other than 0, 1 or 2 returns null rather
     * than throwing.
     */
    public static ChecksumMethod fromCode(int code) {
        for (ChecksumMethod status : ChecksumMethod.values()) {
            if (code == status.code) {
                return status;
            }
        }
        return null;
    }
}
