/*
 * A queued data item that carries terminator bytes alongside its data and reports
 * TERMINATION_BYTES_ITEM; its position is fixed at -1.
 */
package com.belrero.aldldroid.comms;

public class TerminationItem extends DataItem {

    private final byte[] terminator;

    public TerminationItem(byte[] data, int index, int length, byte[] terminator) {
        super(data, -1, length, index);

        this.terminator = terminator;
    }

    @Override
    public ItemType getType() {
        return ItemType.TERMINATION_BYTES_ITEM;
    }

    public byte[] getTerminator() {
        return this.terminator;
    }
}
