/*
 * Maps the mode byte that a burn device reports to a display label.
 */
package com.belrero.aldldroid.burn;

public enum BurnMode {
    OSTRICH_I("Ostrich I", (byte) 0x0A),
    OSTRICH_II("Ostrich II", (byte) 0x14),
    BURN("Flash & Burn", (byte) 0x05),
    AUTOPROM("AutoProm", (byte) 0x02);

    private final byte code;
    private final String label;

    BurnMode(String label, byte code) {
        this.label = label;
        this.code = code;
    }

    /**
     * Searches the modes in order; an unknown byte such as 0x00 returns null, while 0x05 gives
     * BURN.
     */
    public static BurnMode fromCode(byte code) {
        for (BurnMode m : BurnMode.values()) {
            if (code == m.code) return m;
        }
        return null;
    }

    public String getLabel() {
        return label;
    }
}
