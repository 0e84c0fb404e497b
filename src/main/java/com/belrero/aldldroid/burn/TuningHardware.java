/*
 * Base class for serial tuning hardware. A subclass fills commandBytes and says whether a checksum
 * byte follows. sendCommandWithDelay turns those bytes into an array and appends their 8-bit
 * additive sum when required. transceive then either queues a DataItem while the app connection is
 * active, or writes and reads the port directly. Log messages go to DebugLog under the subclass's
 * source and tag. The checksum field is shared state: resetChecksum must come before a run of
 * addToChecksum calls, and every send overwrites it.
 */
package com.belrero.aldldroid.burn;

import android.util.Log;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.ConnectionState;
import com.belrero.aldldroid.color.Utils;
import com.belrero.aldldroid.comms.BaseConnection;
import com.belrero.aldldroid.comms.DataItem;
import com.belrero.aldldroid.log.DebugLog;
import com.belrero.aldldroid.log.LogSource;

import java.util.ArrayList;

public abstract class TuningHardware {
    private final static String TAG = "MoatesHardwareBasic";

    /**
     * Running additive sum that wraps modulo 256; for example 0xF0 plus 0x20 leaves 0x10.
     */
    private byte checkSum;
    /**
     * The command being built by the subclass. It is read as is at send time, so it must be fully
     * built before any send call.
     */
    protected final ArrayList<Byte> commandBytes = new ArrayList<>();

    protected BaseConnection serialPort;

    protected void logAtLevel(int level, final String message) {
        switch (level) {
            case Log.DEBUG: {
                DebugLog.getInstance().debugWithTag(getTuningType(), getLogTag(), message);
                break;
            }
            case Log.INFO: {
                DebugLog.getInstance().infoWithTag(getTuningType(), getLogTag(), message);
                break;
            }
            case Log.WARN: {
                DebugLog.getInstance().warnWithTag(getTuningType(), getLogTag(), message);
                break;
            }
            case Log.ERROR: {
                DebugLog.getInstance().errorWithTag(getTuningType(), getLogTag(), message);
                break;
            }
            // Other levels, such as Log.VERBOSE, skip DebugLog and are logged as errors under the
            // fixed TAG.
            default: {
                Log.e(TAG, message);
            }
        }
    }

    protected byte getChecksum() {
        return checkSum;
    }

    protected abstract LogSource getTuningType();

    protected abstract String getLogTag();

    public boolean isConnected() {
        return serialPort.isConnected();
    }

    protected boolean isOkResponse(final byte[] response) {
        // Success is exactly one byte equal to 'O'. Null, an empty or longer array, or any other
        // byte counts as failure.
        return (response != null && response.length == 1 && response[0] == 'O');
    }

    protected abstract boolean hasChecksum();

    protected void resetChecksum() {
        checkSum = (byte) 0x00;
    }

    protected byte[] sendCommand(final int bytesToCollect) {
        return sendCommandWithDelay(bytesToCollect, 0);
    }

    /**
     * Sends the command to the serial hardware.
     *
     * @return the bytes that were collected in response.
     */
    protected byte[] sendCommandWithDelay(final int bytesToCollect, final int writeDelay) {
        // hasChecksum is evaluated here and again after the loop. Both results must agree, because
        // the array length is fixed by the first one.
        final int bytesToWrite = commandBytes.size() + (hasChecksum() ? 1 : 0);
        final byte[] toSend = new byte[bytesToWrite];
        int pos = 0;
        // Resetting first makes the appended byte cover only this command; for example 'V','V'
        // (0x56 each) sums to 0xAC.
        resetChecksum();
        for (Object commandByte : commandBytes) {
            byte b = (byte) commandByte;
            addToChecksum(b);
            toSend[pos++] = b;
        }
        if (hasChecksum()) {
            toSend[pos] = getChecksum();
        }
        logAtLevel(Log.INFO, "Sending command to real time tuning hardware: ");
        logAtLevel(Log.INFO, Utils.toHexString(toSend, bytesToWrite));
        final byte[] collected = transceive(toSend, bytesToCollect, writeDelay);
        return collected;
    }

    protected void addToChecksum(byte value) {
        // The compound assignment narrows back to byte, which is what makes the sum wrap.
        checkSum += value;
    }

    protected byte[] transceive(final byte[] command, final int bytesToCollect, final int writeDelay) {

        byte[] collected;

        if (serialPort.isConnected() && ALDLdroid.getInstance().getConnectionState() != ConnectionState.DISCONNECTED) {
            DataItem dataItem = new DataItem(command, bytesToCollect, writeDelay, 1000);
            dataItem.enqueue();
            collected = dataItem.getPayload();
        } else {
            // Direct path: transmit, wait writeDelay if it is positive, set the port to expect
            // bytesToCollect bytes, then read.
            serialPort.transmit(command, 0, null);

            if (writeDelay > 0) {
                try {
                    Thread.sleep(writeDelay);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Exception while waiting for delay before reading from serial", e);
                }
            }

            LogSource source = LogSource.REAL_TIME_TUNING_MOATES;
            int len;
            serialPort.setMode(bytesToCollect);
            collected = serialPort.read(1000L);
            // A null reply is logged with length 0 and is still returned to the caller as null.
            if (collected != null) {
                len = collected.length;
            } else {
                len = 0;
            }
            DebugLog.getInstance().info(source, "Got response from real time tuning hardware: ");
            DebugLog.getInstance().info(source, Utils.toHexString(collected, len));
        }

        return collected;
    }
}
