/*
 * Names the roles a connection can be stored under in ConnectionManager.
 */
package com.belrero.aldldroid.comms;

public enum ConnectionKey {
    ALDL, CHIP_PROGRAMMER, REAL_TIME_TUNING
}
