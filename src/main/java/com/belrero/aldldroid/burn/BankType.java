/*
 * Selects which bank role a bank command addresses; NONE selects none.
 */
package com.belrero.aldldroid.burn;

public enum BankType {
    NONE,
    UPDATE,
    EMULATION,
    PERSISTENT,
}
