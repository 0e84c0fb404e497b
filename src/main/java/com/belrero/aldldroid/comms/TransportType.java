/*
 * The links a connection can be made over.
 */
package com.belrero.aldldroid.comms;

public enum TransportType {
    BLUETOOTH, USB_FTDI, WIFI
}
