/*
 * Holds the byte size of each supported chip, which ChipBurner uses as the end address for reads
 * and writes.
 */
package com.belrero.aldldroid.burn;

/**
 * Memory sizes of the chips supported by BURN
 */
public enum ChipSize {
    /**
     * A zero size makes ChipBurner refuse read, write and erase commands.
     */
    NONE_SIZE(0x0000),

    AT29C256_SIZE(0x8000),

    M2732A_SIZE(0x1000),

    AM29F040_SIZE(0x80000),

    SST27SF512_SIZE(0x10000),

    R27C128(0x80000),

    R27C256(0x80000),

    R27C512(0x80000),

    J3FORDADAPTER(0x80000),

    F2E_FORD_EEC_IV_READER(0x80000),

    J3F2EFORDEECVREADER(0x80000),

    F5FORDADAPTER(0x80000);

    private final int size;

    ChipSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

}
