/*
 * Tags that queued items return from getType to tell their kinds apart.
 */
package com.belrero.aldldroid.comms;

public enum ItemType {
    ADX_MACRO, GENERIC_ITEM, TERMINATION_BYTES_ITEM, RESPONSE_LENGTH_IN_RESPONSE_ITEM
}
