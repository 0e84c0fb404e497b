/*
 * A queued data item that also records a length offset, a length size and a header flag, and
 * reports RESPONSE_LENGTH_IN_RESPONSE_ITEM.
 */
package com.belrero.aldldroid.comms;

public class ResponseLengthItem extends DataItem {

    private final int lengthOffset;
    private final int lengthSize;
    private final boolean includeHeader;

    public ResponseLengthItem(byte[] data, int index, int length, int lengthOffset, int lengthSize, boolean includeHeader) {
        // The position is fixed at -1; the three extra values are only stored here, for whatever
        // code handles this item type.
        super(data, -1, length, index);

        this.lengthOffset = lengthOffset;
        this.lengthSize = lengthSize;
        this.includeHeader = includeHeader;
    }

    @Override
    public ItemType getType() {
        return ItemType.RESPONSE_LENGTH_IN_RESPONSE_ITEM;
    }

    public int getLengthOffset() {
        return this.lengthOffset;
    }

    public int getLengthSize() {
        return this.lengthSize;
    }

    public boolean isIncludeHeader() {
        return includeHeader;
    }
}
