/*
 * Turns the raw bytes of a slow serial ECU stream into data bytes by reading each received byte as
 * one bit, 240 or more as 0 and anything lower as 1, in groups of nine. decode keeps state across
 * calls: whether it is in sync, the bytes collected since the last stored frame, and a tail of
 * fewer than nine bytes that is prepended to the next input. Once a sync group arrives with enough
 * bytes collected for the ADX listen packet, the bytes are stored on the thread and collection
 * starts over.
 */
package com.belrero.aldldroid.comms;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.AppMode;
import com.belrero.aldldroid.adx.ListenPacket;
import com.belrero.aldldroid.adx.SendCommand;
import com.belrero.aldldroid.color.ByteSearch;
import com.belrero.aldldroid.datalogging.DataLogger;
import com.belrero.aldldroid.log.DebugLog;
import com.belrero.aldldroid.log.LogSource;

import java.util.ArrayList;
import java.util.Arrays;

public class Ecu160Decoder {

    private final ArrayList<Byte> dataBytes = new ArrayList<>();
    private boolean inSync;
    private byte[] pending;

    /**
     * Counts runs of bytes below 240; at the first byte of 240 or more after a run of at least
     * nine, it returns the start of the nine low bytes just before it and sets inSync. Example:
     * ten low bytes at 0 to 9, then 250 at 10, gives 10 - 9 = 1. Throws when no such run is
     * followed by a high byte.
     */
    private int findSyncByte(byte[] data) throws Exception {
        int index = -1;
        int count = 0;

        for (int i = 0; i < data.length; ++i) {
            int mask = data[i] & 255;
            if (mask >= 240) {
                if (count >= 9) {
                    index = i - 9;
                    break;
                }

                count = 0;
            } else {
                ++count;
            }
        }

        if (index > -1) {
            this.inSync = true;
            DebugLog.getInstance().debugWithTag(LogSource.ECU, "ECU160Baud", String.format("Found sync byte at position %s in data: %s", index, Arrays.toString(data)));
        } else {
            throw new Exception("Couldn't find sync byte in data");
        }

        return index;
    }

    public boolean isInSync() {
        return this.inSync;
    }

    public boolean decode(EcuCommsThread thread, byte[] data, SendCommand adxCommand, ListenPacket adxListen) {
        LogSource logSource = LogSource.ECU;

        byte[] response = data;
        int respLen = data != null ? data.length : 0;
        // Null or empty input flags no response and returns false, and pending is kept for the
        // next call.
        if (respLen == 0) {
            thread.setNoResponse(true);
            return false;
        }

        thread.setNoResponse(false);

        // Bytes from previous response that couldn't divided by 9
        if (pending != null) {
            response = new byte[data.length + pending.length];
            System.arraycopy(pending, 0, response, 0, pending.length);
            System.arraycopy(data, 0, response, pending.length, data.length);
        }

        // Didn't sync on first pass, lets see where the sync byte is located in the packet
        if (!inSync) {
            int startIdx;
            try {
                // On failure the error is logged and decoding goes on over the whole response
                // while still out of sync, so its data bytes are not kept.
                startIdx = this.findSyncByte(response);
                byte[] truncResp = new byte[response.length - startIdx];
                System.arraycopy(response, startIdx, truncResp, 0, truncResp.length);

                DebugLog.getInstance().debugWithTag(logSource, "ECU160Baud", String.format("Truncated %s byte at the beginning of the data array to get in sync", startIdx));
                DebugLog.getInstance().debugWithTag(logSource, "ECU160Baud", String.format("Data before truncate %s", Arrays.toString(response)));
                response = truncResp;
                DebugLog.getInstance().debugWithTag(logSource, "ECU160Baud", String.format("Data after truncate %s", Arrays.toString(response)));
            } catch (Exception ex) {
                DebugLog.getInstance().errorWithTag(logSource, "ECU160Baud", "Couldn't find sync byte in data");
            }
        }

        int adxLen = adxListen.computeLength(adxCommand);
        StringBuffer workBuffer = new StringBuffer();
        // Example: a group that maps to 0 then 01000001 adds byte 65; nine bytes all below 240
        // give 111111111, the sync group; a leading 1 with any other eight bits drops sync and
        // clears the collected bytes.
        for (int i = 0; i < response.length; ++i) {
            if ((response[i] & 255) >= 240) {
                workBuffer.append("0");
            } else {
                workBuffer.append("1");
            }

            if ((i + 1) % 9 == 0 && workBuffer.length() > 1) {
                String surplusByte = workBuffer.substring(0, 1);
                String sanitizedByte = workBuffer.substring(1);
                if (surplusByte.equals("1")) {
                    if (sanitizedByte.equals("11111111")) {
                        // Below adxLen the collected bytes are kept, and the next sync group
                        // checks again.
                        if (dataBytes.size() >= adxLen) {
                            DebugLog.getInstance().debugWithTag(logSource, "ECU160Baud", "Got all the data");

                            if (adxListen.hasBaseFlag()) {
                                thread.storeResponse(ByteSearch.toByteArray(dataBytes), adxCommand, adxListen);
                            }
                            if (ALDLdroid.getInstance().getAppMode() == AppMode.LOGGING) {
                                DataLogger.getInstance().writeRow();
                            }
                            dataBytes.clear();
                        }

                        DebugLog.getInstance().debugWithTag(logSource, "ECU160Baud", String.format("Sync byte %s", workBuffer.toString()));
                    } else {
                        inSync = false;
                        dataBytes.clear();
                        DebugLog.getInstance().debugWithTag(logSource, "ECU160Baud", "Oops, we lost sync!");
                    }
                } else if (surplusByte.equals("0")) {
                    // The eight bits are parsed unsigned and then cast, so 11111111 becomes -1.
                    byte newByte = (byte) Integer.parseInt(sanitizedByte, 2);
                    DebugLog.getInstance().debugWithTag(logSource, "ECU160Baud", String.format("Data byte %s %s", workBuffer.toString(), newByte));

                    if (inSync) {
                        dataBytes.add(newByte);
                    }
                }

                workBuffer.setLength(0);
            }
        }

        pending = null;
        // Example: 20 bytes give two groups and leave 2, which are copied from the tail of the
        // response into pending.
        if (workBuffer.length() > 0) {
            pending = new byte[workBuffer.length()];
            System.arraycopy(response, response.length - workBuffer.length(), pending, 0, workBuffer.length());
            DebugLog.getInstance().debugWithTag(logSource, "ECU160Baud", String.format("Response couldn't be divided by %s without remainder, will prepend this data to next response: %s", 9, workBuffer.toString()));
        }

        thread.updateRate();

        return true;
    }

    public void setInSync(boolean inSync) {
        this.inSync = inSync;
    }
}
