/*
 * Runs the ECU link on its own thread for as long as the app reports a connected state, driving
 * the ALDL connection from the loaded ADX definition. run first resets the statistics, runs the
 * OBD-II initialisation if the ADX asks for it, and runs the connect macro. It then loops,
 * handling items queued by other threads and otherwise running the monitor macro or monitor
 * command. Sends and listens go through runMacro, sendAndListen and validateResponse, which store
 * decoded packet bytes in the listen packets and broadcast new-data and statistics intents.
 * enqueue blocks its caller until the loop has handled and removed the queued item.
 */
package com.belrero.aldldroid.comms;

import android.content.Intent;
import android.util.Log;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.AppMode;
import com.belrero.aldldroid.ConnectionState;
import com.belrero.aldldroid.adx.AdxData;
import com.belrero.aldldroid.adx.Command;
import com.belrero.aldldroid.adx.CommandKind;
import com.belrero.aldldroid.adx.ListenPacket;
import com.belrero.aldldroid.adx.ListenSilence;
import com.belrero.aldldroid.adx.Macro;
import com.belrero.aldldroid.adx.MacroNode;
import com.belrero.aldldroid.adx.PacketMode;
import com.belrero.aldldroid.adx.SendCommand;
import com.belrero.aldldroid.burn.AutoPromProtocol;
import com.belrero.aldldroid.color.ByteSearch;
import com.belrero.aldldroid.color.Utils;
import com.belrero.aldldroid.datalogging.DataLogger;
import com.belrero.aldldroid.log.DebugLog;
import com.belrero.aldldroid.log.LogSource;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Thread for communicating with the ECU.
 */
public class EcuCommsThread extends Thread {

    /**
     * Formats the packets-per-second figure with one decimal place, so 12.345 is broadcast as
     * "12.3".
     */
    private final static DecimalFormat RPS_FORMAT = new DecimalFormat("#0.0");

    /**
     * Set in run only when the ALDL connection is already connected at start. While it is
     * non-null, sends and status requests go through it instead of straight to the connection, and
     * storeResponse copies 6 extra bytes per packet.
     */
    private AutoPromProtocol autoProm;

    /**
     * Start of the current rate window used by updateRate, which resets it whenever it broadcasts
     * a new rate.
     */
    private long lastRpsTime = System.currentTimeMillis();

    /**
     * Count of stored packets in the current rate window. storeResponse increments it and
     * updateRate resets it.
     */
    private double packetsSinceRpsTime = 0;

    /**
     * Status flags and lengths reported by broadcastStats. validateResponse sets them after each
     * validated response, and run resets them when the thread starts.
     */
    private boolean badChecksum = false;

    private boolean noResponse = false;

    private boolean badResponse = false;

    private int badResponseLength = 0;

    private int goodResponseLength = 0;

    /**
     * Handles responses from listen packets in GM 160 baud mode. Its in-sync flag is set to true
     * by every validateResponse call and is broadcast as "synced".
     */
    private final Ecu160Decoder ecu160State;

    /**
     * Runs the OBD-II init sequence and handles OBD-II responses. Whether it is running is
     * broadcast with the statistics.
     */
    private final ObdInitializer obdState;

    /**
     * When true, the run loop skips the monitor macro and monitor command but still handles queued
     * items.
     */
    private boolean paused;

    private final Object pauseLock = new Object();

    /**
     * Queue items stay in the queue while the run loop processes them and are removed only
     * afterwards, so enqueue can block until its item has been handled. Other threads add to it
     * while the run loop polls it, so it is a concurrent queue.
     */
    private final Queue<Item> queue = new ConcurrentLinkedQueue<>();

    /**
     * Reused for every new-data broadcast, from storeResponse and once more when the thread ends.
     */
    private final Intent dataIntent = new Intent();

    public EcuCommsThread() {
        ecu160State = new Ecu160Decoder();
        obdState = new ObdInitializer();

        dataIntent.setAction("com.belrero.aldldroid.new_data");
    }

    /**
     * The baud rate is the ADX header's baud unless the command's ID is positive, in which case
     * that ID is used as the rate. The connection is reconfigured only when the rate differs from
     * connection.getStatus() and that status is positive. With a header baud of 8192 and a command
     * ID of 0, no reconfigure happens while getStatus() already returns 8192, or while it returns
     * 0 or less.
     */
    private void applyBaudRate(Command command) {
        BaseConnection connection = ConnectionManager.getInstance().getConnection(ConnectionKey.ALDL);
        int baudRate = ALDLdroid.getInstance().getAdxData().getHeader().getBaud();

        if (command.getCommandId() > 0) {
            baudRate = command.getCommandId();
        }

        if (baudRate != connection.getStatus() && connection.getStatus() > 0) {
            DebugLog.getInstance().infoWithTag(LogSource.ECU, "ECUCommsThread", String.format("About to set baud rate to %s", baudRate));
            connection.configure(baudRate);
        }
    }

    /**
     * Sends the message to the debug log at the matching Android level. Levels other than DEBUG,
     * INFO, WARN and ERROR are dropped silently.
     */
    private void logAtLevel(int level, String value) {
        switch (level) {
            case Log.DEBUG:
                DebugLog.getInstance().debugWithTag(LogSource.ECU, "ECUCommsThread", value);
                break;
            case Log.INFO:
                DebugLog.getInstance().infoWithTag(LogSource.ECU, "ECUCommsThread", value);
                break;
            case Log.WARN:
                DebugLog.getInstance().warnWithTag(LogSource.ECU, "ECUCommsThread", value);
                break;
            case Log.ERROR:
                DebugLog.getInstance().errorWithTag(LogSource.ECU, "ECUCommsThread", value);
                break;
        }
    }

    /**
     * Runs the macro's node list getRepeatCount() times, and each node getRepeatCount() times. A
     * node ID is looked up as a command first and then as a macro. Sub-macros run recursively with
     * stopLoggingAtEnd false, so only the outermost call writes a data-log row. IDs that match
     * neither are only logged as warnings.
     */
    private void runMacro(Macro macro, boolean stopLoggingAtEnd) {
        AdxData adx = ALDLdroid.getInstance().getAdxData();

        for (int i = 0; i < macro.getRepeatCount(); i++) {
            for (int j = 0; j < macro.getNodes().size(); j++) {
                MacroNode node = macro.getNodes().get(j);
                for (int k = 0; k < node.getRepeatCount(); k++) {
                    Command command = adx.findByName(node.getCommandId());
                    if (command == null) {
                        Macro subMacro = adx.findMacro(node.getCommandId());
                        if (subMacro != null) {
                            runMacro(subMacro, false);
                        } else {
                            Log.w("ECUCommsThread", "No macro or command matching ID " + node.getCommandId());
                        }
                    } else {
                        switch (command.getKind()) {
                            case LISTEN_PACKET:
                                // Walks back to the nearest send or listen node, skipping IDs that
                                // are not commands. A send found first means that send already
                                // listened for its reply through its own look-ahead, so this
                                // packet must not be read again.
                                ArrayList<MacroNode> nodes = macro.getNodes();
                                boolean hasPreceedingSendOrListen = false;
                                for (int l = j - 1; l >= 0; l--) {
                                    Command c = adx.findByName(nodes.get(l).getCommandId());
                                    if (c == null) {
                                        continue;
                                    }

                                    if (c.getKind() == CommandKind.SEND_COMMAND) {
                                        hasPreceedingSendOrListen = false;
                                        break;
                                    } else if (c.getKind() == CommandKind.LISTEN_PACKET) {
                                        hasPreceedingSendOrListen = true;
                                        break;
                                    }
                                }

                                // Only listen here when an earlier listen packet, not a send command, comes before this one
                                if (!hasPreceedingSendOrListen) {
                                    // Inside the switch, this continue moves on to the next
                                    // repetition of the node, skipping the listen.
                                    continue;
                                }

                                sendAndListen(null, (ListenPacket) command);
                                break;
                            case SEND_COMMAND:
                                // Looks ahead, stopping at the next send, for the first listen
                                // packet. That listen becomes this send's reply.
                                nodes = macro.getNodes();
                                ListenPacket myListen = null;
                                SendCommand sendCommand = (SendCommand) command;
                                CommandKind knownKind = null;

                                for (int l = j + 1, size = nodes.size(); l < size; l++) {
                                    Command c = adx.findByName(nodes.get(l).getCommandId());
                                    if (c == null) {
                                        continue;
                                    }

                                    if (c.getKind() == CommandKind.SEND_COMMAND) {
                                        break;
                                    }
                                    if (c.getKind() == CommandKind.LISTEN_PACKET) {
                                        myListen = (ListenPacket) c;
                                        knownKind = CommandKind.LISTEN_PACKET;
                                        break;
                                    }
                                }

                                // With no listen after it, the command is sent fire-and-forget,
                                // with -1 passed as the expected length.
                                if (knownKind == null) {
                                    BaseConnection connection = ConnectionManager.getInstance().getConnection(ConnectionKey.ALDL);

                                    applyBaudRate(sendCommand);

                                    if (autoProm != null) {
                                        // The (byte) cast keeps only the low 8 bits of the
                                        // expected length passed to the AutoProm frame.
                                        autoProm.sendDataFrame(sendCommand.getBytes(), (byte) 0);
                                    } else {
                                        connection.send(-1, sendCommand.getBytes(), 0, null);
                                        logAtLevel(Log.DEBUG, String.format("Sent command %s with no listen", sendCommand.getName()));
                                    }
                                } else if (knownKind == CommandKind.LISTEN_PACKET) {
                                    BaseConnection connection = ConnectionManager.getInstance().getConnection(ConnectionKey.ALDL);

                                    // The expected length is computed before applyBaudRate so it
                                    // can be passed to the connection's send and to the AutoProm
                                    // frame.
                                    int expectedLength = myListen.computeLength(sendCommand);
                                    applyBaudRate(sendCommand);

                                    if (autoProm != null) {
                                        validateResponse(autoProm.sendDataFrame(sendCommand.getBytes(), (byte) expectedLength), sendCommand, myListen);
                                    } else {
                                        byte[] bytes = sendCommand.getBytes();
                                        // The send is given the expected length, and then
                                        // sendAndListen reads, validates and stores the reply.
                                        connection.send(expectedLength, bytes, 0, null);
                                        sendAndListen(sendCommand, myListen);
                                        logAtLevel(Log.DEBUG, String.format("Sending command \"%s\" (%s) and now listening for packet (%s bytes)", sendCommand.getName(), Utils.toHexString(bytes), expectedLength));
                                    }
                                } else {
                                    logAtLevel(Log.ERROR, String.format("Unsupported command type: %s", knownKind));
                                }
                                break;
                            case LISTEN_SILENCE:
                                ListenSilence silence = (ListenSilence) command;
                                BaseConnection connection = ConnectionManager.getInstance().getConnection(ConnectionKey.ALDL);

                                // A silence length of 0 means a plain pause: the connection is
                                // read for the whole total timeout and anything received is only
                                // logged.
                                applyBaudRate(silence);
                                if (silence.getSilenceLength() == 0) {
                                    logAtLevel(Log.DEBUG, String.format("Pause of %sms", silence.getTotalTimeout()));
                                    byte[] response = connection.read(silence.getTotalTimeout());

                                    if (response != null && response.length > 0) {
                                        logAtLevel(Log.DEBUG, String.format("Received data (%s) while waiting for timeout to be reached", Utils.toHexString(response)));
                                    }
                                } else {
                                    // Each read waits up to the silence length. Any data restarts
                                    // the silence clock, and an empty read after that much quiet
                                    // ends the wait. With a silence length of 50 and a total
                                    // timeout of 1000, bytes arriving every 20 ms keep the loop
                                    // going until the 1000 ms timeout. There the connection's
                                    // connect() is called and the loop exits.
                                    logAtLevel(Log.DEBUG, String.format("Listening for silence of %sms", silence.getSilenceLength()));
                                    long startTime = System.currentTimeMillis();
                                    long silenceTime = System.currentTimeMillis();
                                    boolean inSilence = true;

                                    while (inSilence) {
                                        long now = System.currentTimeMillis();

                                        if (now - startTime >= silence.getTotalTimeout()) {
                                            logAtLevel(Log.DEBUG, String.format("Timeout of %sms reached", silence.getTotalTimeout()));

                                            connection.connect();
                                            inSilence = false;
                                            break;
                                        }

                                        byte[] response = connection.read(silence.getSilenceLength());
                                        if (response != null && response.length > 0) {
                                            logAtLevel(Log.DEBUG, String.format("Received data (%s) while listening for silence, discarding data", Utils.toHexString(response)));

                                            silenceTime = System.currentTimeMillis();
                                        } else {
                                            long timeSinceLastData = System.currentTimeMillis() - silenceTime;
                                            if (timeSinceLastData >= silence.getSilenceLength()) {
                                                inSilence = false;
                                                logAtLevel(Log.DEBUG, String.format("Found silence of %sms", silence.getSilenceLength()));
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }

            }
        }

        // Only the monitor-macro pass from run sets stopLoggingAtEnd, so one log row is written
        // per full monitor cycle while in logging mode.
        if (stopLoggingAtEnd && ALDLdroid.getInstance().getAppMode() == AppMode.LOGGING) {
            DataLogger.getInstance().writeRow();
        }
    }

    /**
     * Reads the reply for listenCommand and routes it by mode. GM 160 baud replies go to the 160
     * decoder, OBD-II replies to the OBD initializer, and all others to validateResponse, whose
     * result is returned. sendCommand is null when the packet is read without a send.
     */
    private boolean sendAndListen(SendCommand sendCommand, ListenPacket listenCommand) {
        BaseConnection connection = ConnectionManager.getInstance().getConnection(ConnectionKey.ALDL);

        applyBaudRate(listenCommand);
        int headerLength = listenCommand.getHeaderLength();
        long totalTimeout = listenCommand.getListenTimeout();
        byte[] response = null;
        byte[] headerBytes = null;
        int amountFromHeaderResponse = 0;

        // Header pre-read happens only for static-size packets with a positive header length and
        // size flags. Its time is taken from the total timeout, so the whole listen stays within
        // getListenTimeout().
        if (listenCommand.getMode() == PacketMode.STATIC_PACKET_SIZE && headerLength > 0 && listenCommand.hasSizeFlags()) {
            long headerStartTime = System.currentTimeMillis();
            headerBytes = connection.write(listenCommand.getListenTimeout(),
                    listenCommand.getHeaderBytes());
            byte[] header = listenCommand.getHeaderBytes();
            if (headerBytes != null) {
                // Find where the header starts within the response
                int pos = ByteSearch.indexOfBytes(headerBytes, header);
                if (pos > -1) {
                    logAtLevel(Log.DEBUG, String.format("Header found in header response at position %d (0-based), response is %s (%s)", pos, Utils.toHexString(headerBytes), new String(headerBytes)));
                    // Every byte of this read belongs to the reply (the send cleared the input
                    // first): the echo, the header and the body bytes that came with them, so
                    // only the rest of the computed length is read below.
                    amountFromHeaderResponse = headerBytes.length;
                    if (amountFromHeaderResponse > 0) {
                        logAtLevel(Log.DEBUG, String.format("Got %d bytes from the body response in the header response, going to prepend these bytes to the response we will get later", amountFromHeaderResponse));
                    }
                } else {
                    logAtLevel(Log.DEBUG, String.format("Header not found in response, response is %s (%s)", Utils.toHexString(headerBytes), new String(headerBytes)));
                }
            } else {
                logAtLevel(Log.DEBUG, "Header not found in response, response is null");
            }
            long headerSpentTime = System.currentTimeMillis() - headerStartTime;

            totalTimeout -= headerSpentTime;
        }

        // If nothing remains to read, no body read happens. Response stays null unless header
        // bytes were kept.
        int responseLength = listenCommand.computeLength(sendCommand) - amountFromHeaderResponse;
        if (responseLength > 0) {
            // The remaining byte count is stored in connection.mode before reading. The run loop
            // does the same before each of its length-driven reads.
            connection.mode = responseLength;
            if (sendCommand != null && sendCommand.isObdII()) {
                response = connection.write(totalTimeout, ObdInitializer.PROMPT_CHAR);
            } else {
                response = connection.read(totalTimeout);
            }
        }

        if (amountFromHeaderResponse > 0) {
            // Header bytes go first and body bytes after them. Because amountFromHeaderResponse is
            // the whole header read, the copy starts at offset 0 of headerBytes.
            byte[] finalResponse = new byte[response != null ? response.length + amountFromHeaderResponse : amountFromHeaderResponse]; // initializes empty array with the total size of both responses

            // Copy the remaining bytes from the header response
            System.arraycopy(headerBytes, headerBytes.length - amountFromHeaderResponse, finalResponse, 0, amountFromHeaderResponse);
            logAtLevel(Log.INFO, String.format("Copied %d bytes from the header response into the final response", amountFromHeaderResponse));

            if (response != null) {
                // Copy the remaining bytes from the body response
                System.arraycopy(response, 0, finalResponse, amountFromHeaderResponse, response.length);
                logAtLevel(Log.INFO, String.format("Copied %d bytes from the body response into the final response", response.length));
            }

            response = finalResponse;
        }

        if (response == null) {
            logAtLevel(Log.DEBUG, "Got no response from ECU");
        } else {
            logAtLevel(Log.DEBUG, String.format("Got response from ECU: %s (%s)", Utils.toHexString(response), new String(response)));
        }

        if (listenCommand.getMode() == PacketMode.GM_160_BAUD) {
            return ecu160State.decode(this, response, sendCommand, listenCommand);
        } else if (sendCommand != null && sendCommand.isObdII()) {
            return obdState.handleResponse(this, response, sendCommand, listenCommand);
        }

        return validateResponse(response, sendCommand, listenCommand);
    }

    /**
     * Returns true only when the response reaches the expected length and passes the checksum or
     * skips it. Every call clears noResponse, marks the 160 decoder in sync, and ends with
     * updateRate, so statistics broadcasts are driven from here.
     */
    private boolean validateResponse(byte[] response, SendCommand sendCommand, ListenPacket listenCommand) {
        int responseLen = response != null ? response.length : 0;
        int expectedLen = listenCommand.computeLength(sendCommand);
        boolean isGoodResponse = true;

        noResponse = false;
        ecu160State.setInSync(true);

        // Extra bytes beyond the expected length are accepted, while any shortfall counts as a
        // bad-length response.
        if (responseLen >= expectedLen) {
            boolean checksumOk = true;

            // Check if checksum validation is disabled
            if (!ALDLdroid.getInstance().getPreferences().isChecksumValidationDisabled() && sendCommand != null) {
                int end = listenCommand.computeLength(sendCommand);
                int start = listenCommand.computeHeaderLength(sendCommand);
                byte checksum;

                // Validate checksum
                if (ALDLdroid.getInstance().getAdxData().getHeader().findPlugin("26332255-32ab-4033-8d1d-9fac9af94d1f") != null) {
                    // XOR checksum
                    checksum = 0;

                    for (int i = start; i < (end - 1); i++) {
                        checksum ^= response[i];
                    }
                } else {
                    // 2's complement checksum
                    int sum = 0;

                    for (int i = start; i < (end - 1); i++) {
                        sum += response[i];
                    }

                    // (sum - 1) ^ 0xFF is the negated sum, so the data bytes plus the checksum add
                    // to 0 mod 256. For data bytes 0x10 and 0x20 the sum is 0x30, the checksum is
                    // 0xD0, and 0x30 + 0xD0 = 0x100.
                    checksum = (byte) ((sum - 1) ^ 0xFF);
                }

                if (checksum == response[end - 1]) {
                    checksumOk = true;
                } else {
                    checksumOk = false;
                }

                if (!checksumOk) {
                    logAtLevel(Log.ERROR, String.format(Locale.ENGLISH, "Error validating checksum (offset=%d, length=%d, calculatedChecksum=0x%02X, expectedChecksum=0x%02X)", start, end - 1, checksum, response[end - 1]));
                    checksumOk = false;
                }
            }

            if (checksumOk) {
                // Data bytes are stored only for packets with the base flag, and storeResponse is
                // where the packet rate is counted.
                if (listenCommand.hasBaseFlag()) {
                    storeResponse(response, sendCommand, listenCommand);
                }

                badChecksum = false;
            } else {
                badChecksum = true;
                isGoodResponse = false;
            }

            badResponse = false;
        } else {
            // An empty or null response also sets noResponse. Either way, the received and
            // expected lengths are kept for the statistics broadcast.
            if (responseLen == 0) {
                noResponse = true;
            }

            badResponse = true;
            badResponseLength = responseLen;
            goodResponseLength = expectedLen;

            logAtLevel(Log.ERROR, String.format("Incorrect response length, expected %s but got %s: %s", expectedLen, responseLen, Arrays.toString(response)));
            isGoodResponse = false;
        }

        updateRate();
        return isGoodResponse;
    }

    /**
     * Blocks the calling thread until the run loop has handled the item and polled it from the
     * queue. The contains check is repeated under the queue's lock so a notifyAll sent between the
     * outer check and wait() cannot be missed. An interrupt is logged and the wait resumes, so the
     * call returns only after the item is removed.
     */
    public void enqueue(Item item) {
        queue.add(item);

        // Wait for it to be removed from the queue
        while (queue.contains(item)) {
            try {
                synchronized (queue) {
                    if (queue.contains(item)) {
                        queue.wait();
                    }
                }
            } catch (InterruptedException ex) {
                Log.e("ECUCommsThread", "Interrupted while waiting for item to be removed from queue", ex);
            }
        }
    }

    /**
     * Publishes the current rate and error flags as an intent that other components can receive.
     */
    public void broadcastStats(double packetsPerSecond) {
        Intent intent = new Intent();
        intent.setAction("com.belrero.aldldroid.ecu_comms_stats");
        intent.putExtra("rps", RPS_FORMAT.format(packetsPerSecond));
        intent.putExtra("checksum", badChecksum);
        intent.putExtra("no_response", noResponse);
        intent.putExtra("incorrect_length_response", badResponse);
        intent.putExtra("received_response_length", badResponseLength);
        intent.putExtra("expected_response_length", goodResponseLength);
        intent.putExtra("synced", ecu160State.isInSync());
        intent.putExtra("obd_ii_initialization_in_progress", obdState.isRunning());

        ALDLdroid.getContext().sendBroadcast(intent);
    }

    /**
     * Broadcasts only once more than 1000 ms have passed since the last broadcast. The rate is
     * packets divided by elapsed milliseconds, times 1000. For example, 25 packets over 2500 ms
     * gives 10.0. The counter and window start are then reset.
     */
    public void updateRate() {
        long now = System.currentTimeMillis();
        long timeSinceLastRateCalculation = now - lastRpsTime;

        if (timeSinceLastRateCalculation > 1000) {
            double packetsPerSecond = packetsSinceRpsTime / (double) timeSinceLastRateCalculation * 1000;

            packetsSinceRpsTime = 0;
            lastRpsTime = System.currentTimeMillis();

            broadcastStats(packetsPerSecond);
        }
    }

    /**
     * Runs the macro named by the header's disconnect command, if the ADX defines one. It runs on
     * the calling thread with stopLoggingAtEnd false.
     */
    public void runDisconnectMacro() {
        AdxData adx = ALDLdroid.getInstance().getAdxData();
        Macro disconnectMacro = adx.findMacro(adx.getHeader().getDisconnectCmd());

        if (disconnectMacro != null) {
            runMacro(disconnectMacro, false);
        }
    }

    /**
     * Used for termination-bytes queue items. It sends the data, waits getLength() milliseconds if
     * that is positive, then stores as the payload whatever connection.write returns for the index
     * and terminator.
     */
    public void processGenericItem(TerminationItem genericItem) {
        BaseConnection connection = ConnectionManager.getInstance().getConnection(ConnectionKey.ALDL);

        connection.send(genericItem.getPosition(), genericItem.getData(), 0, null);
        if (genericItem.getLength() > 0) {
            try {
                Thread.sleep(genericItem.getLength()); // Wait before trying to read response
            } catch (InterruptedException ex) {
                Log.e("ECUCommsThread", "Interrupted while sleeping for generic item", ex);
            }
        }
        genericItem.setPayload(connection.write(genericItem.getIndex(), genericItem.getTerminator()));
    }

    /**
     * Only the monitor work stops; queued items keep being handled while paused.
     */
    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    /**
     * Copies getPacketSize() bytes, plus 6 when AutoProm is in use, starting at
     * computeTotalLength(sendCommand). The count is cut down to what the response holds. With a
     * 40-byte response, offset 3 and packet size 40, 37 bytes are copied. A count of zero or less
     * clears the packet's data instead.
     */
    public void storeResponse(byte[] response, SendCommand sendCommand, ListenPacket listenCommand) {
        int amountToCopy = listenCommand.getPacketSize();

        if (autoProm != null) {
            amountToCopy += 6;
        }

        int position = listenCommand.computeTotalLength(sendCommand);

        if (amountToCopy > response.length - position) {
            amountToCopy = response.length - position;

            logAtLevel(Log.DEBUG, String.format("Response was too short, new payload length will be %s", amountToCopy));
        }

        if (amountToCopy > 0) {
            byte[] data = new byte[amountToCopy];
            logAtLevel(Log.DEBUG, String.format("Data is at offset %s and %s bytes long", position, listenCommand.getPacketSize()));
            System.arraycopy(response, position, data, 0, amountToCopy);
            listenCommand.setDataBytes(data);
        } else {
            listenCommand.setDataBytes(null);
        }

        // Every stored packet triggers a new-data broadcast and counts toward the
        // packets-per-second rate.
        ALDLdroid.getContext().sendBroadcast(dataIntent);
        packetsSinceRpsTime++;
    }

    public void unpause() {
        synchronized (pauseLock) {
            paused = false;
        }
    }

    /**
     * Lets other code set the no-response flag reported by broadcastStats.
     */
    public void setNoResponse(boolean noResponse) {
        this.noResponse = noResponse;
    }

    @Override
    public void run() {
        // Resets the pause state and statistics so a restarted connection does not report values
        // from an earlier run.
        paused = false;
        lastRpsTime = System.currentTimeMillis();
        packetsSinceRpsTime = 0;
        badChecksum = false;
        noResponse = false;
        badResponse = false;
        badResponseLength = 0;
        goodResponseLength = 0;

        BaseConnection connection = ConnectionManager.getInstance().getConnection(ConnectionKey.ALDL);
        // AutoProm is chosen once, at start, based on whether the connection is already connected.
        if (connection.isConnected()) {
            autoProm = new AutoPromProtocol();
            autoProm.setSerialPort(connection);
        }

        logAtLevel(Log.DEBUG, "Starting ECU comms thread");
        logAtLevel(Log.DEBUG, "ECU connection type is " + connection.getConnectionType());
        logAtLevel(Log.DEBUG, "Loaded ADX file is " + ALDLdroid.getInstance().getPreferences().getAdxFileName());

        AdxData adx = ALDLdroid.getInstance().getAdxData();

        if (adx.isObd2()) {
            logAtLevel(Log.INFO, "Found OBD-II ADX, sending OBD-II initialization commands");
            obdState.runInitSequence(this);
        }

        Macro connectMacro = adx.findMacro(adx.getHeader().getConnectCmd());
        if (connectMacro != null) {
            logAtLevel(Log.INFO, "Executing connect macro");
            runMacro(connectMacro, false);
        }

        // Each pass handles one unit of work. A queued item comes first; otherwise, if not paused,
        // the monitor macro runs or the monitor command is used. When paused with an empty queue,
        // a pass does nothing and the loop checks the state again.
        while (ALDLdroid.getInstance().getConnectionState() == ConnectionState.CONNECTED) {
            Item itemToEvaluate = null;
            boolean isQueueItem = false;
            boolean stopLoggingAtEnd = false;

            AdxData adxData = ALDLdroid.getInstance().getAdxData();

            if (queue.size() > 0) {
                // peek, not poll, leaves the item in the queue while it is handled, so the thread
                // in enqueue keeps waiting until it has finished.
                itemToEvaluate = queue.peek();
                isQueueItem = true;
            } else if (!paused) {
                itemToEvaluate = adxData.findMacro(adxData.getHeader().getMonitorCmd());
                stopLoggingAtEnd = true;
            }

            // Reached when the monitor command names no macro. A listen packet there is read
            // straight away; any other command is logged as unsupported on every pass.
            if (itemToEvaluate == null && !paused) {
                String commandName = adxData.getHeader().getMonitorCmd();
                Command c = adxData.findByName(commandName);
                // A listen packet as the monitor command is read without sending anything first
                if (c instanceof ListenPacket) {
                    ListenPacket listen = (ListenPacket) c;
                    if (autoProm != null) {
                        validateResponse(autoProm.sendStatusRequest((byte) listen.getPacketSize()), null, listen);
                    } else {
                        sendAndListen(null, listen);
                    }

                    // GM 160 baud packets are excluded from writing a log row here.
                    if (listen.getMode() != PacketMode.GM_160_BAUD && ALDLdroid.getInstance().getAppMode() == AppMode.LOGGING) {
                        DataLogger.getInstance().writeRow();
                    }
                } else {
                    logAtLevel(Log.ERROR, String.format("Unsupported command: %s", commandName));
                }
            } else if (itemToEvaluate != null) {
                switch (itemToEvaluate.getType()) {
                    case ADX_MACRO:
                        runMacro((Macro) itemToEvaluate, stopLoggingAtEnd);
                        break;
                    case GENERIC_ITEM:
                        DataItem dataItem = (DataItem) itemToEvaluate;
                        BaseConnection itemConnection = ConnectionManager.getInstance().getConnection(ConnectionKey.ALDL);
                        // Sends the data, waits getLength() milliseconds if positive, then stores
                        // the result of a read given getIndex(), the argument other read calls use
                        // as their timeout.
                        itemConnection.send(dataItem.getPosition(), dataItem.getData(), 0, null);
                        if (dataItem.getLength() > 0) {
                            try {
                                Thread.sleep(dataItem.getLength()); // Wait expected length of time before trying to read response
                            } catch (InterruptedException ex) {
                                Log.e("ECUCommsThread", "Interrupted while sleeping for generic item", ex);
                            }
                        }
                        dataItem.setPayload(itemConnection.read(dataItem.getIndex()));
                        break;
                    case TERMINATION_BYTES_ITEM:
                        TerminationItem terminationItem = (TerminationItem) itemToEvaluate;

                        processGenericItem(terminationItem);
                        break;
                    case RESPONSE_LENGTH_IN_RESPONSE_ITEM:
                        ResponseLengthItem lengthItem = (ResponseLengthItem) itemToEvaluate;
                        BaseConnection lengthConnection = ConnectionManager.getInstance().getConnection(ConnectionKey.ALDL);
                        long startTime;
                        long elapsedTime;

                        byte[] sentData = lengthItem.getData();
                        // getIndex() serves as the time budget for the whole reply, and each later
                        // read gets only what remains of it.
                        lengthConnection.transmit(sentData, 0, null);
                        if (lengthItem.getLength() > 0) {
                            try {
                                Thread.sleep(lengthItem.getLength()); // Wait expected length of time before trying to read response
                            } catch (InterruptedException ex) {
                                Log.e("ECUCommsThread", "Interrupted while sleeping for generic item", ex);
                            }
                        }

                        startTime = System.currentTimeMillis();
                        // Strip the echo of the sent data if necessary
                        if (lengthItem.isIncludeHeader()) {
                            // Reads exactly as many bytes as were sent, so the echo can be
                            // stripped; a mismatch is only logged and the bytes are still dropped.
                            lengthConnection.mode = sentData.length;
                            byte[] throwAwayResponse = lengthConnection.read(lengthItem.getIndex());
                            if (!Arrays.equals(throwAwayResponse, sentData)) {
                                logAtLevel(Log.WARN, "Uh oh, stripped echo that wasn't echo: "
                                        + (throwAwayResponse == null ? "null" : Utils.toHexString(throwAwayResponse, throwAwayResponse.length)));
                            }
                        }

                        elapsedTime = System.currentTimeMillis() - startTime;

                        // Get just enough to get the length
                        long timeToWait = lengthItem.getIndex() - elapsedTime;
                        // Reads the bytes up to and including the length byte. If fewer arrive,
                        // that partial response becomes the payload.
                        lengthConnection.mode = lengthItem.getLengthOffset() + 1;
                        byte[] partialResponse = lengthConnection.read(timeToWait);
                        int skippedLength = partialResponse == null ? 0 : partialResponse.length;

                        if (skippedLength < lengthItem.getLengthOffset() + 1) {
                            lengthItem.setPayload(partialResponse);
                        } else {
                            // The total is the value read at the length offset minus
                            // getLengthSize(), and the bytes already read are taken off it. With a
                            // length offset of 1, a value of 12 there and a length size of 2, the
                            // total is 10, so 8 more bytes are requested and the payload is 2 + up
                            // to 8 bytes.
                            int responseLength = Utils.readByte(partialResponse, false, lengthItem.getLengthOffset()) - lengthItem.getLengthSize();

                            lengthConnection.mode = responseLength - skippedLength;

                            elapsedTime = System.currentTimeMillis() - startTime;
                            byte[] fullResponse = lengthConnection.read(lengthItem.getIndex() - elapsedTime);
                            int fullLength = fullResponse != null ? fullResponse.length : 0;
                            byte[] finalResponse = new byte[partialResponse.length + fullLength];
                            System.arraycopy(partialResponse, 0, finalResponse, 0, partialResponse.length);
                            if (fullResponse != null) {
                                System.arraycopy(fullResponse, 0, finalResponse, partialResponse.length, fullLength);
                            }

                            lengthItem.setPayload(finalResponse);
                        }
                        break;
                    default:
                        break;
                }
            }

            if (isQueueItem) {
                // Only this thread removes items, so the polled head is the item just handled.
                // notifyAll then wakes every enqueue caller so each rechecks whether its own item
                // is gone.
                queue.poll();

                synchronized (queue) {
                    queue.notifyAll();
                }
            }
        }

        // On disconnect, have the listen packet instances remove any reference to the byte array of their data
        for (ListenPacket listen : ALDLdroid.getInstance().getAdxData().getListenPackets()) {
            listen.setDataBytes(null);
        }
        ALDLdroid.getContext().sendBroadcast(dataIntent);

        logAtLevel(Log.DEBUG, "ECU comms thread done");
    }

}
