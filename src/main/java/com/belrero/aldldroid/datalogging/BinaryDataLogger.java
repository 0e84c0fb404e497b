package com.belrero.aldldroid.datalogging;

import android.util.Log;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.adx.AdxData;
import com.belrero.aldldroid.adx.ListenPacket;
import com.belrero.aldldroid.comms.BaseConnection;
import com.belrero.aldldroid.comms.ConnectionKey;
import com.belrero.aldldroid.comms.ConnectionManager;
import com.belrero.aldldroid.dropbox.DropboxManager;
import com.belrero.aldldroid.dropbox.DropboxSyncThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Saves packet data to a binary .xdl output file. The file consists of a header followed by
 * records.
 * 
 */
public class BinaryDataLogger {

    /** Fixed "header" at the start of the datalog file. */
    private static final byte[] FILE_HEADER = {(byte) 0x03, (byte) 0x00, (byte) 0x00, (byte) 0x00};

    /** Number of records in the datalog file. */
    private int recordCount;

    /** Current name. */
    private final String fileName;

    /** The RandomAccessFile used to write to xDL datalogs. */
    private RandomAccessFile file;

    /** The start time of the logger. */
    private long startTime = 0;

    /**
     * Default (only) constructor. Sets up the binary file for logging.
     * 
     * @param nameNoExt
     *            Name to identify the log (and the .xdl file within the datalogs folder)
     */
    public BinaryDataLogger(final String nameNoExt){
        this.fileName = nameNoExt;
        try {
            File path = new File(ALDLdroid.getDataLogDirectory(), nameNoExt + ".xdl");
            // "rw" creates a missing file; an existing one is emptied below, so no old records stay.
            file = new RandomAccessFile(path, "rw");

            // Write the static header
            byte[] header = buildHeader();
            try {
                file.setLength(0);
                file.write(header);
                // Fills in the count and end offset right away and leaves the file pointer at EOF
                // for the records.
                updateHeader();
            } catch (IOException ve) {
                Log.e("XDLLogger", "IOexception", ve);
            }

            // Initial values
            startTime = System.currentTimeMillis();
        } catch (FileNotFoundException ex) {
            Log.e("XDLLogger", "File not found", ex);
        }
    }

    /**
     * Figures out how large our header really is. Needed for offset pointers.
     * 
     * @return Number of bytes our header will be
     */
    private int computeHeaderSize(){
        // 44 fixed bytes: 4 magic + 4 size + 4 placeholder + 16 date + 8 padding + 4 zero + 4
        // count. Each base packet reserves 53 more, e.g. two base packets give 44 + 2 * 53 = 150.
        // This loop must use the same filter as buildHeader, or its puts overflow the buffer.
        int retVal = 44;
        List<ListenPacket> packets = ALDLdroid.getInstance().getAdxData().getListenPackets();
        for (ListenPacket packet : packets) {
                if (packet.hasBaseFlag()){
                    // This is a base packet
                    retVal += 16;
                    retVal += 37;
                }
        }

        return retVal;
    }

    /**
     * Uses the RandomAccessFile backing field to write the record count and the current end offset into
     * the header. Seeks back to end of our file after the writes.
     * 
     * @throws IOException from RandomAccessFile write method
     */
    private void updateHeader() throws IOException {
        ByteBuffer tb = ByteBuffer.allocate(4);
        tb.order(ByteOrder.LITTLE_ENDIAN);
        tb.putInt(recordCount);

        file.seek(33);
        file.write(tb.array());

        ((Buffer) tb).clear();
        // Stores file length + 1, little-endian, into the placeholder at offset 8, e.g. 150
        // becomes 151. The int cast limits this to lengths below 2^31.
        tb.putInt((int) (file.length() + 1));
        file.seek(8);
        file.write(tb.array());

        // Back to EOF
        file.seek(file.length());
    }

    /**
     * Constructs the static file header and returns its contents in a byte[].
     * 
     * @return The static header bytes
     */
    public byte[] buildHeader() {
        AdxData adx = ALDLdroid.getInstance().getAdxData();
        BaseConnection aldlConn = ConnectionManager.getInstance().getConnection(ConnectionKey.ALDL);

        // The buffer comes from ByteBuffer.allocate, so bytes not written stay zero and are
        // returned with the header.
        ByteBuffer buffer = ByteBuffer.allocate(computeHeaderSize());
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Magic number
        buffer.put(FILE_HEADER);
        // Header size (4 bytes)
        buffer.putInt(computeHeaderSize());
        // Placeholder (4 bytes), rewritten by updateHeader()
        buffer.putInt(0);

        // File start data
        Calendar cal = Calendar.getInstance();
        // Month is stored as 1-12 because Calendar.MONTH is 0-based. The hour is 0-23.
        cal.setTime(new Date());
        // Year (2 bytes)
        buffer.putShort((short)cal.get(Calendar.YEAR));
        // Month (2 bytes)
        buffer.putShort((short)(cal.get(Calendar.MONTH) + 1));
        // Day of week (2 bytes)
        buffer.putShort((short)cal.get(Calendar.DAY_OF_WEEK));
        // Day of month (2 bytes)
        buffer.putShort((short)cal.get(Calendar.DAY_OF_MONTH));
        // Hour (2 bytes)
        buffer.putShort((short)cal.get(Calendar.HOUR_OF_DAY));
        // Minutes (2 bytes)
        buffer.putShort((short)cal.get(Calendar.MINUTE));
        // Seconds (2 bytes)
        buffer.putShort((short)cal.get(Calendar.SECOND));
        // Milliseconds (2 bytes)
        buffer.putShort((short)cal.get(Calendar.MILLISECOND));

        // 8 bytes of padding
        buffer.put(new byte[8]);

        // 4 zero bytes
        buffer.putInt(0);

        // Number of packet definitions
        buffer.putInt(adx.countActiveListenPackets());

        // Individual packet definitions
        List<ListenPacket> packets = adx.getListenPackets();
        for (ListenPacket packet : packets) {
            if (packet.hasBaseFlag()){
                // Packet ID (4 bytes)
                buffer.putInt((int)packet.getIdHash());
                // Packet name (16 bytes)
                byte[] nBytes = packet.getId().getBytes();
                // The id bytes (default charset) are cut or zero-padded to exactly 16, e.g. "ABC"
                // gets 13 zero bytes.
                for (int i=0;i<16;i++){
                    if (i < nBytes.length){
                        buffer.put(nBytes[i]);
                    } else {
                        buffer.put((byte) 0);
                    }
                }
                // 2 zero bytes
                buffer.putShort((short) 0);
                // Constant 8 (1 byte)
                buffer.put((byte) 8);
                // Zero byte
                buffer.put((byte) 0);
                // Packet size (4 bytes), 6 more while the ALDL connection is connected
                int packetSize = packet.getPacketSize();
                // The +6 depends on the connection state when the header is built and stays fixed
                // for the file.
                if (aldlConn != null && aldlConn.isConnected()){
                    packetSize += 6;
                }
                buffer.putInt(packetSize);
                // Packet size repeated (4 bytes)
                buffer.putInt(packetSize);
                // Number of flags (1 byte)
                buffer.put((byte) 18);
                // Flags
                for (int i=1;i<=18;i++){
                    // The 18 flag bytes match the count written just before them.
                    buffer.put((byte) 0xFF);
                }
            }
        }

        return buffer.array();
    }

    /**
     * Builds one record per base packet that has data bytes and increments the record count.
     * 
     * @return The records bytes
     */
    public byte[] buildRecords() {
        // A file that could not be opened gets no records.
        if (file == null) {
            return new byte[0];
        }
        AdxData adx = ALDLdroid.getInstance().getAdxData();
        
        // Sum length of each packet to be included
        int payloadSize = 0;
        // This must use the same filter as the writing loop (base flag and non-null data), or the
        // buffer overflows. E.g. data of 10 and 20 bytes gives 12 + 10 + 12 + 20 = 54.
        List<ListenPacket> listenPackets = ALDLdroid.getInstance().getAdxData().getListenPackets();
        for (ListenPacket packet : listenPackets){
                if (packet.hasBaseFlag() && packet.getDataBytes() != null){
                    // 12 record header bytes plus the data bytes
                    payloadSize += 12;
                    payloadSize += packet.getDataBytes().length;
                }
        }

        ByteBuffer buffer = ByteBuffer.allocate(payloadSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        int recordOffset = 0;
        // Counts every base packet, including those without data, so ids follow the definition
        // order in the header. As a byte it wraps after 127.
        byte packetId = 0;

        List<ListenPacket> packets = adx.getListenPackets();
        for (ListenPacket packet : packets) {
                if (packet.hasBaseFlag()){
                    // Only packets with data get a record
                    if (packet.getDataBytes() != null){
                        // Added before writing, so each stored offset points past its own record.
                        // E.g. file length 150 and 10 data bytes give 172.
                        recordOffset += 12 + packet.getDataBytes().length;
                        // Record offset (4 bytes)
                        try {
                            // The length is read when the batch is built, while the worker writes
                            // it later, so the offsets hold only if nothing else is appended in
                            // between.
                            buffer.putInt((int) (file.length() + recordOffset));
                        } catch (IOException ve) {
                            // file.length() may throw
                            buffer.putInt(0);
                            Log.e("XDLLogger", "IOException: ", ve);
                        }
                        // Milliseconds since logging started (4 bytes)
                        buffer.putInt((int)(System.currentTimeMillis() - startTime));
                        // Packet id (1 byte)
                        buffer.put(packetId);
                        // Three zero bytes
                        byte[] dummy = {0x00, 0x00, 0x00};
                        buffer.put(dummy);

                        // Data payload
                        if (packet.getDataBytes() != null){
                            buffer.put(packet.getDataBytes());
                        }
                    }
                    packetId++;
                }
        }
        // Counted once per call, not per packet record, and when the batch is built rather than
        // when it is written.
        recordCount++;
        return buffer.array();
    }

    /**
     * Writes updated header data out to the file, then closes it out.
     */
    public void close() {
        if (file == null) {
            return;
        }
        try {
            // The final count and end offset are written before close.
            updateHeader();
            file.close();
            // The upload is queued only after the file is closed.
            if (DropboxManager.getInstance().getSyncThread() != null){
                DropboxSyncThread thread = DropboxManager.getInstance().getSyncThread();
                ALDLdroid.prepareDropboxUpload();
                thread.uploadFile("/datalog/", fileName + ".xdl");
            }
        } catch (IOException ve) {
            Log.e("XDLLogger", "IOexception", ve);
        }
    }

    /**
     * Write out data to the file, and update the header record count and latest offset.
     * 
     * @param bytes
     *            Array of data as a single unit
     */
    public void writeBytes(final byte[] bytes) {
        if (file == null) {
            return;
        }
        try {
            file.write(bytes);
            // The header is rewritten after every write, and the pointer is returned to EOF.
            updateHeader();
        } catch (IOException ve) {
            Log.e("XDLLogger", "IOexception", ve);
        }
    }

}
