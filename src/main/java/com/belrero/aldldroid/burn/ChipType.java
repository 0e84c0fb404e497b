/*
 * Describes each selectable chip. Each entry holds the code byte sent ahead of each burner
 * command, a display label returned by toString, chip and buffer address ranges, and a romOnly
 * flag.
 */
package com.belrero.aldldroid.burn;

/**
 * Supported chips in BURN
 */
public enum ChipType {
    /**
     * Several types share a code: '5' covers four entries and 'J' covers four, so the code alone
     * does not identify the type.
     */
    NONE('0', "None", 0x0000, 0x0000, 0x0000, 0x0000, true),

    AT29C256('2', "29C256", 0x0000, 0x7FFF, 0x0000, 0x7FFF, false),

    M2732A('3', "2732A", 0x0000, 0x0FFF, 0x0000, 0x7FFF, true),

    /**
     * The chip range 0x78000 to 0x7FFFF is 0x8000 bytes, which matches the buffer range 0x0000 to
     * 0x7FFF.
     */
    AM29F040('4', "29F040", 0x78000, 0x7FFFF, 0x0000, 0x7FFF, false),

    SST27SF512('5', "27SF512", 0x8000, 0xFFFF, 0x0000, 0x07FFF, false),

    R_27C128('5', "27C128", 0x0000, 0x3FFF, 0x0000, 0x07FFF, true),

    R_27C256('5', "27C256", 0x0000, 0x7FFF, 0x0000, 0x07FFF, true),

    R_27C512('5', "27C512", 0x8000, 0xFFFF, 0x0000, 0x07FFF, true),

    J3_FORD_ADAPTER('J', "J3 Ford Adapter", 0x38000, 0x3FFFF, 0x0000, 0x07FFF, false),

    F2E_FORD_EEC_IV_READER('J', "F2E Ford EEC-IV Reader", 0x06000, 0x0DFFF, 0x0000, 0x07FFF, true),

    J3_F2E_FORD_EECV_READER('J', "F2E Ford EEC-V Reader", 0x38000, 0x3FFFF, 0x0000, 0x07FFF, true),

    F5_FORD_ADAPTER('J', "F5 Ford Adapter", 0x3F8000, 0x3FFFFF, 0x0000, 0x07FFF, false);

    private final char code;
    private final String label;
    private final int chipStart;
    private final int chipEnd;
    private final int bufferEnd;
    private final int bufferStart;
    private final boolean romOnly;

    /**
     * Arguments come as chip start and end, then buffer start and end; fields are assigned by
     * name, so their declaration order does not matter.
     */
    ChipType(char code, String label, int chipStart, int chipEnd, int bufferStart, int bufferEnd, boolean romOnly) {
        this.code = code;
        this.label = label;
        this.romOnly = romOnly;
        this.chipStart = chipStart;
        this.chipEnd = chipEnd;
        this.bufferStart = bufferStart;
        this.bufferEnd = bufferEnd;
    }

    public int getBufferEnd() {
        return bufferEnd;
    }

    public int getBufferStart() {
        return bufferStart;
    }

    public int getChipEnd() {
        return chipEnd;
    }

    public int getChipStart() {
        return chipStart;
    }

    public char getCode() {
        return code;
    }

    public boolean isRomOnly() {
        return romOnly;
    }

    @Override
    public String toString() {
        return label;
    }
}
