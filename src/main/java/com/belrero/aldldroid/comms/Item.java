package com.belrero.aldldroid.comms;

/**
 * getType tells item kinds apart, and each subclass overrides it.
 */
public interface Item {

    /**
     * @return the type of this item
     */
    ItemType getType();
}
