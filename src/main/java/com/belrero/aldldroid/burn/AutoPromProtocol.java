/*
 * Frames requests for an AutoProm device over a BaseConnection and checks each reply against an
 * additive checksum. sendStatusRequest and sendDataFrame build a request, then exchange transmits
 * it. exchange reads a reply whose length follows from the sequence number, then reads one
 * checksum byte, and returns null on a mismatch. setSerialPort must run first, since every other
 * path uses the stored connection and it sets 921600 baud.
 */
package com.belrero.aldldroid.burn;

import com.belrero.aldldroid.color.Utils;
import com.belrero.aldldroid.comms.BaseConnection;
import com.belrero.aldldroid.log.DebugLog;
import com.belrero.aldldroid.log.LogSource;

public class AutoPromProtocol {

    private BaseConnection serialPort;

    /**
     * Adds bytes with byte wraparound, so the result is the sum modulo 256; 0x6B plus 0x01 gives
     * 0x6C.
     */
    private byte checksum(byte[] bytes) {
        byte sum = 0;
        for (byte b : bytes) {
            sum += b;
        }
        return sum;
    }

    private byte[] receiveResponse(int expectedLen) {
        byte[] response;

        final LogSource type = LogSource.AUTOPROM_ALDL;

        // The expected length is handed to the connection before reading, and 2500 is passed as
        // the read limit.
        serialPort.setMode(expectedLen);
        response = serialPort.read(2500);

        DebugLog.getInstance().debug(type, "Got response from AutoProm: ");
        if (response != null) {
            DebugLog.getInstance().debug(type, Utils.toHexString(response, response.length));
        }

        return response;
    }

    private byte[] exchange(byte[] request, byte expectedSequence, boolean isDetection) {
        byte[] response;

        serialPort.transmit(request, 0, null);

        // Reply length is six plus the expected sequence, so a status request with sequence 3
        // expects 4 here and reads 10 bytes.
        response = receiveResponse(6 + expectedSequence);

        byte[] cks = receiveResponse(1);

        if (response == null || cks == null || cks.length < 1 || checksum(response) != cks[0]) {
            DebugLog.getInstance().error(LogSource.AUTOPROM_ALDL, "Checksum mismatch");
            return null;
        }

        // Drop the leading byte of the response and keep only the payload
        if (isDetection) {
            if (response.length > 1) {
                byte[] payload = new byte[response.length - 1];
                System.arraycopy(response, 1, payload, 0, payload.length);
                response = payload;
            } else {
                response = null;
            }
        }

        return response;
    }

    public byte[] sendStatusRequest(byte sequence) {
        byte[] request = new byte[3];
        request[0] = 0x6B;
        request[1] = sequence;
        // request[2] is still zero when summed, so the checksum covers only the first two bytes:
        // sequence 1 gives 0x6C.
        request[2] = checksum(request);

        return exchange(request, (byte) (sequence + 1), true);
    }

    public byte[] sendDataFrame(byte[] payload, byte sequence) {
        byte[] request = new byte[3 + payload.length + 1];

        final byte nextSequence = (byte) (sequence + 1);

        request[0] = (byte) 'K';
        request[1] = (byte) payload.length;
        request[2] = nextSequence;
        System.arraycopy(payload, 0, request, 3, payload.length);

        // The trailing slot is still zero when summed, so the checksum covers header and payload:
        // payload {1, 2} with sequence 3 gives 0x4B+2+4+1+2 = 0x54.
        request[request.length - 1] = checksum(request);

        return exchange(request, nextSequence, false);
    }

    public void setSerialPort(BaseConnection serialPort) {
        this.serialPort = serialPort;
        serialPort.configure(921600);
    }

}
