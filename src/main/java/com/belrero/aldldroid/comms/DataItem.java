/*
 * A queued comms request that holds a data array with its position, length and index, plus a
 * payload that is set later through setPayload; enqueue passes it to the application queue.
 */
package com.belrero.aldldroid.comms;

import com.belrero.aldldroid.ALDLdroid;

public class DataItem implements Item {

    /**
     * Not final: stays null until setPayload is called.
     */
    private byte[] payload;
    private final byte[] data;
    private final int position;
    private final int index;
    private final int length;

    /**
     * Subclasses pass -1 as the position.
     */
    public DataItem(byte[] data, int position, int length, int index) {
        this.data = data;
        this.position = position;
        this.length = length;
        this.index = index;
    }

    @Override
    public ItemType getType() {
        return ItemType.GENERIC_ITEM;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getLength() {
        return this.length;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getPosition() {
        return this.position;
    }

    public int getIndex() {
        return this.index;
    }

    public void enqueue() {
        ALDLdroid.getInstance().queueItem(this);
    }

    public void setPayload(byte[] chosenData) {
        this.payload = chosenData;
    }
}
