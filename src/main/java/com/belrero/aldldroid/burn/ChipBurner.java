package com.belrero.aldldroid.burn;

import android.util.Log;

import com.belrero.aldldroid.comms.BaseConnection;
import com.belrero.aldldroid.log.LogSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Implementation of MoatesBurn commands
 */
public class ChipBurner extends TuningHardware {

    /**
     * The data buffer.
     */
    private byte[] buffer = new byte[524288];

    /**
     * The buffer position when reading or writing chip/archive
     */
    private int bufferPos;

    /**
     * Filesystem file used by buffer
     */
    private String filePath;

    /**
     * Filesystem file stream
     */
    private RandomAccessFile dataFile;

    /**
     * Used for posting percent complete to the ui.
     */
    private BurnCommandTask task;

    /**
     * Reference to wrapped file stream
     */
    private FileInputStream inputStream;

    /**
     * The type of chip selected by user
     */
    private ChipType chipType = ChipType.NONE;

    /**
     * The size of the selected chip
     */
    private ChipSize chipSize;

    /**
     * The maximum number of bytes to read/write with each block
     */
    private int maxBlockSize = 256;

    /**
     * The number of bytes in the current block.
     */
    private int blockSize = maxBlockSize;


    /**
     * The start location of the file that we are reading or writing
     */
    private int rangeStart;

    /**
     * The end location of the file that we are reading or writing
     */
    private int rangeEnd;

    /**
     * Start location in the chip/buffer we are reading or writing to
     */
    private int startOffset;

    /**
     * Filled from the three-byte version reply in mode, hardware, firmware order; the legacy probe
     * zeroes all three when it gets no valid reply.
     */
    private byte firmwareRev = 0;

    private byte hardwareRev = 0;

    private byte deviceMode = 0;


    /**
     * Sets up several different types of burn commands by using a sub-byte as
     * needed for any paging.  Uses values set in the serial read/write block
     * size and chiptype to determine correct command block.
     */
    private boolean buildCommand(byte command, int address, int page) {
        // R and W layout: chip code, command, length, optional page, address high, address low. A
        // full-block AM29F040 read at 0x12300 is '4' 'R' 00 01 23 00.
        switch (command) {
            case 'V':
            case 'W':
            case 'R':
            case 'E':
                // Testing the command first keeps 'V' working before setChipType has set chipSize.
                if (command != 'V' && chipSize.getSize() <= 0)
                    return false;

                commandBytes.clear();

                // Set the chip ID and serial command
                if (command != 'V') {
                    commandBytes.add((byte) chipType.getCode());
                    commandBytes.add(command);
                }

                // Read and write commands require the size of the data block
                if (command == 'R' || command == 'W') {
                    // The length field is one byte, so blocks above 256 cannot be encoded.
                    if (maxBlockSize > 256) {
                        commandBytes.clear();
                        return false;
                    }

                    // Make sure the requested block size does not exceed the data size
                    int remainingSize = (chipSize.getSize() - address);
                    // The last block shrinks to what remains: a 0x1000-byte M2732A at 0xF80 with
                    // 256-byte blocks asks for 0x80 bytes.
                    if (remainingSize < maxBlockSize) {
                        setBlockSize((char) (chipSize.getSize() - address));
                        commandBytes.add((byte) blockSize);
                        Log.i(getLogTag(), "Setting requested number of bytes to: " + commandBytes.get(2));
                    } else {
                        if (maxBlockSize == 256) {
                            // A length byte of 0 stands for 256; readChip and programChip turn a
                            // zero block size back into 256.
                            commandBytes.add((byte) 0x00);
                            setBlockSize(0x00);
                        } else {
                            commandBytes.add((byte) maxBlockSize);
                            setBlockSize(maxBlockSize);
                        }
                    }

                    // Second two bytes make up the address of the block
                    // Mind the paging for Ford ECUs and the AM29F040 chip
                    if (isFordChip() || chipType == ChipType.AM29F040) {
                        // Only address bits 0 to 15 go in the address bytes; higher bits reach the
                        // device only through the page byte.
                        commandBytes.add((byte) page);
                        commandBytes.add((byte) ((address >> 8) & 0xFF));
                        commandBytes.add((byte) ((address) & 0xFF));
                    } else {
                        commandBytes.add((byte) ((address >> 8) & 0xFF));
                        commandBytes.add((byte) ((address) & 0xFF));
                    }

                    // Command E only has 3 bytes (ID/CMD/Page) on AM29F040 and Ford
                } else if (command == 'E') {

                    if (isFordChip() || chipType == ChipType.AM29F040) {
                        commandBytes.add((byte) page);
                    } else if (chipType == ChipType.SST27SF512) {
                        // The SST27SF512 erase command takes no page byte
                    } else {
                        Log.e(getLogTag(), "Selected chip doesn't support erase command");
                        return false;
                    }
                } else if (command == 'V') {
                    // Version is the two bytes 'V' 'V' with no chip code, which leaves 'V' at
                    // index 1 where hasChecksum looks.
                    commandBytes.add((byte) 0x56);
                    commandBytes.add((byte) 0x56);
                }
        }
        // Other command letters leave commandBytes as it was and still return true.
        return true;
    }

    private boolean isFordChip() {
        return chipType == ChipType.J3_FORD_ADAPTER ||
                chipType == ChipType.F2E_FORD_EEC_IV_READER ||
                chipType == ChipType.J3_F2E_FORD_EECV_READER ||
                chipType == ChipType.F5_FORD_ADAPTER;
    }


    /**
     * Set the chip address at which programming starts
     *
     * @param start Start location
     */
    public void setStartOffset(int start) {
        this.startOffset = start;
    }

    /**
     * Sets the chip size and burn buffer size based on selected chip.
     *
     * @param chipType Selected chip type
     */
    public boolean setChipType(ChipType chipType) {
        // An unmatched type falls back to NONE and returns false without changing chipSize.
        this.chipType = chipType;
        switch (chipType) {
            case NONE:
                chipSize = ChipSize.NONE_SIZE;
                break;
            case AT29C256:
                chipSize = ChipSize.AT29C256_SIZE;
                break;
            case M2732A:
                chipSize = ChipSize.M2732A_SIZE;
                break;
            case AM29F040:
                chipSize = ChipSize.AM29F040_SIZE;
                break;
            case SST27SF512:
                chipSize = ChipSize.SST27SF512_SIZE;
                break;
            case R_27C128:
                chipSize = ChipSize.R27C128;
                break;
            case R_27C256:
                chipSize = ChipSize.R27C256;
                break;
            case R_27C512:
                chipSize = ChipSize.R27C512;
                break;
            case J3_FORD_ADAPTER:
                chipSize = ChipSize.J3FORDADAPTER;
                break;
            case F2E_FORD_EEC_IV_READER:
                chipSize = ChipSize.F2E_FORD_EEC_IV_READER;
                break;
            case J3_F2E_FORD_EECV_READER:
                chipSize = ChipSize.J3F2EFORDEECVREADER;
                break;
            case F5_FORD_ADAPTER:
                chipSize = ChipSize.F5FORDADAPTER;
                break;
            default:
                this.chipType = ChipType.NONE;
                return false;
        }
        return true;
    }

    /**
     * Sets the size of the data block, which is the maximum data size per command.
     *
     * @param num requested number of bytes
     * @return true if the requested size was applied
     */
    public boolean setBlockSize(int num) {
        // Only sizes below both 256 and maxBlockSize are kept; anything else resets to
        // maxBlockSize. Keeping 0 is how a full 256-byte block is marked.
        if (num < 256 && num < maxBlockSize) {
            blockSize = num;
            return true;
        } else {
            blockSize = maxBlockSize;
        }
        return false;
    }

    /**
     * @param port the sp to set
     */
    public void setSerialPort(BaseConnection port) {
        this.serialPort = port;
    }

    /**
     * Reads the chip and checks that every byte is 0xFF.
     *
     * @return true if the chip is blank
     */
    public boolean isBlank() {
        // A failed read counts as not blank.
        if (!readChip())
            return false;

        // Check the data for unwritten memory blocks
        for (int i = 0; i < chipSize.getSize() - startOffset; i++) {
            // Only the bytes read, from the chip start on, are checked; buffer bytes past them are
            // ignored.
            if ((buffer[i] & 0xFF) != 0xFF)
                return false;
        }
        return true;
    }

    /**
     * Reads the selected chip and compares it with the data buffer.
     *
     * @return true if the chip matches the buffer
     */
    public boolean verifyBuffer() {
        // readChip overwrites buffer, so a copy is taken first; whether the read succeeds or
        // fails the copy becomes buffer again, and the loaded data outlives the verify.
        byte[] compareBuffer = buffer.clone();

        if (!readChip()) {
            buffer = compareBuffer;
            return false;
        }

        // Restore the buffer and compare it with what was read
        byte[] readBuffer = buffer;
        buffer = compareBuffer;

        // All 512 KB are compared; bytes readChip did not write are equal in both copies.
        for (int i = 0; i < compareBuffer.length; i++) {
            if (readBuffer[i] != buffer[i]) {
                return false;
            }
        }

        return true;
    }

    public boolean programChip() {
        int i;
        boolean retry;
        int tries;

        bufferPos = 0;
        // Buffer index 0 maps to chip address startOffset. Each block's page is i / 65536, so
        // 0x12300 is page 1.
        for (i = startOffset; i < chipSize.getSize(); i += maxBlockSize) {

            // Build the command block, which sets commandBytes member
            if (!buildCommand((byte) 'W', i, (i / 65536))) {
                Log.e(getLogTag(), "buildcommand failed");
                return false;
            }

            retry = true;

            tries = 1;
            do {
                // Saved so a failed block is resent from the same buffer data.
                int savedBufferPos = bufferPos;

                int bytesRequested = blockSize < maxBlockSize ? blockSize : maxBlockSize;

                // Set correct size if we are supposed to be writing the max block size of 0x100
                if (bytesRequested == 0)
                    bytesRequested = 256;

                // Write the actual chip command portion of the packet
                byte[] cmd = new byte[commandBytes.size() + bytesRequested + 1];
                int pos = 0;

                // The checksum covers command bytes and data, not itself.
                resetChecksum();

                for (byte commandByte : commandBytes) {
                    addToChecksum(commandByte);
                    cmd[pos] = commandByte;
                    pos++;
                }

                // Construct the data payload and add each byte of data to the command
                for (int j = 0; j < bytesRequested; j++) {
                    addToChecksum(buffer[bufferPos]);
                    cmd[commandBytes.size() + j] = buffer[bufferPos++];
                }

                // Add the final checksum
                cmd[cmd.length - 1] = getChecksum();

                // Check to make sure the block written was OK
                retry = !isOkResponse(transceive(cmd, 1, 0));

                if (retry) {
                    // Undo the buffer position changes so we can retry
                    bufferPos = savedBufferPos;

                    logAtLevel(Log.WARN, "Failed sending data block at offset " + i +
                            " (try " + tries + " of " + 3 + ")");
                    // Three tries per block with a 100 ms pause; the third failure aborts the
                    // whole write.
                    if (tries == 3) {
                        logAtLevel(Log.ERROR, "Maximum tries reached sending data block");
                        return false;
                    }

                    // An interrupted sleep is only logged and the retry goes ahead.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.e(getLogTag(), "Interrupted while sleeping in send data", e);
                    }
                }

                tries++;
            } while (retry && tries <= 3);

            // Progress is relative to startOffset: with start 0x4000 and size 0x8000, the block at
            // 0x6000 reports 50.
            task.publishPercent((int) (((float) (i - startOffset) / (chipSize.getSize() - startOffset)) * 100));
        }

        if (i < chipSize.getSize()) {
            return false;
        }

        return true;
    }

    /**
     * Write the data buffer to a file.
     */
    public boolean saveBufferToFile() {
        byte[] rangeBuffer;
        try {
            // "rw" does not truncate, so file bytes outside the written range keep their contents.
            dataFile = new RandomAccessFile(filePath, "rw");

            // Fill the requested buffer range from the buffer
            int len = rangeEnd - rangeStart + 1;
            rangeBuffer = new byte[len];
            System.arraycopy(buffer, rangeStart, rangeBuffer, 0, len);

            dataFile.seek(rangeStart);
            dataFile.write(rangeBuffer, 0, len);

            return true;
        } catch (IOException e) {
            Log.e(getLogTag(), "Error while writing memory to file", e);
            return false;
        } finally {
            try {
                if (dataFile != null) dataFile.close();
            } catch (IOException e) {
                Log.e(getLogTag(), "Error while closing file", e);
            }
        }
    }

    @Override
    protected LogSource getTuningType() {
        return LogSource.CHIP_PROGRAMMING;
    }

    @Override
    protected String getLogTag() {
        return "MoatesBurn";
    }

    /**
     * Write and version commands do not return a checksum.
     */
    @Override
    protected boolean hasChecksum() {
        // Index 1 is the command letter for chip commands and 'V' for version; 'S' has 0x00 there,
        // so its reply is expected with a checksum.
        if (commandBytes.get(1) == 'W' || commandBytes.get(1) == 'V') {
            return false;
        }


        return true;
    }


    /**
     * Tries the supported baud rates in search of a burn device.
     *
     * @return the detected mode, or null if no supported device was found
     */
    public BurnMode detectMode() {
        byte[] response;
        final int legacyBaudRate;
        final int burnBaudRate = 921600;

        BurnMode result = null;

        // 921600 is tried first, and a device already at that rate answers here.
        serialPort.configure(burnBaudRate);

        if (buildCommand((byte) 'V', 0, 0)) {

            response = sendCommand(3);

            if (response != null && response.length == 3) {
                deviceMode = response[0];
                hardwareRev = response[1];
                firmwareRev = response[2];


                // 0x05 and 0x02 are the BurnMode BURN and AUTOPROM codes; any other mode falls
                // through to the legacy rate.
                if (deviceMode == 0x05) {
                    result = BurnMode.BURN;
                } else if (deviceMode == 0x02) {
                    result = BurnMode.AUTOPROM;
                }

                // Device is in supported burn mode
                if (result != null) {
                    return result;
                }
            }
        }

        // Fall back to the legacy baud rate
        legacyBaudRate = 115200;

        boolean commandSuccessful;

        serialPort.configure(legacyBaudRate);

        if (buildCommand((byte) 'V', 0, 0)) {

            response = sendCommand(3);

            if (response != null && response.length == 3) {
                commandSuccessful = true;
            } else {
                commandSuccessful = false;
                deviceMode = hardwareRev = firmwareRev = 0;
            }


            if (commandSuccessful) {
                deviceMode = response[0];
                hardwareRev = response[1];
                firmwareRev = response[2];

                // After a valid version reply at 115200, 'S' 00 is sent, and only an OK reply
                // moves the port to 921600.
                commandBytes.clear();
                commandBytes.add((byte) 'S');
                commandBytes.add((byte) 0x00);

                if (isOkResponse(sendCommand(1))) {
                    serialPort.configure(burnBaudRate);

                    // If 'S' succeeds but the mode is neither code, the port stays at 921600 and
                    // null is returned.
                    if (deviceMode == 0x05) {
                        result = BurnMode.BURN;
                    } else if (deviceMode == 0x02) {
                        result = BurnMode.AUTOPROM;
                    }
                }

            }
        }

        return result;
    }

    /**
     * Erases a chip.
     *
     * @return status of erase command
     */
    public boolean eraseChip() {
        final int pageRepeats;

        // Paged chips erase in eight passes, pages 0 to 7; the SST27SF512 needs one command; other
        // chips cannot be erased.
        if (isFordChip() || chipType == ChipType.AM29F040)
            pageRepeats = 8;
        else if (chipType == ChipType.SST27SF512)
            pageRepeats = 1;
        else
            return false;


        for (int i = 0; i < pageRepeats; i++) {

            if (isFordChip() || chipType == ChipType.AM29F040) {
                if (i >= 0 && i < 8) {
                    if (!buildCommand((byte) 'E', 0, i))
                        return false;
                } else {
                    return false;
                }

            } else if (!buildCommand((byte) 'E', 0, 0))
                return false;

            // A non-OK status stops the erase at that page. Paged progress is i / 8, so it reports
            // 0 to 87; only the single-shot erase reports 100.
            byte[] response = sendCommandWithDelay(1, 1000);

            // Make sure the block erase went through
            if (!isOkResponse(response)) {
                return false;
            }

            // A single-shot erase is complete at once, paged erases report progress per page
            task.publishPercent(pageRepeats == 1 ? 100 : (int) (((float) i / pageRepeats) * 100));
        }
        return true;
    }

    public ChipType getChipType() {
        return chipType;
    }

    public byte getHardwareRev() {
        return hardwareRev;
    }

    public byte getDeviceMode() {
        return deviceMode;
    }

    public byte getFirmwareRev() {
        return firmwareRev;
    }

    /**
     * Reads the selected chip.  Writes the results into the data buffer
     * starting at 0x0000.
     *
     * @return true if the whole chip was read
     */
    public boolean readChip() {
        boolean error;
        int tries;
        int i;

        bufferPos = 0;
        // Reads start at chip address startOffset and fill buffer from index 0, as programChip
        // writes.
        for (i = startOffset; i < chipSize.getSize(); i += maxBlockSize) {

            error = true;
            tries = 1;

            do {
                byte[] response;
                int savedBufferPos = bufferPos;
                int bytesRequested = blockSize < maxBlockSize ? blockSize : maxBlockSize;

                // Set correct size if we are supposed to be reading the max block size of 0x100
                if (bytesRequested == 0)
                    bytesRequested = 256;

                if (!buildCommand((byte) 'R', i, (i / 65536))) {
                    error = true;
                    Log.e(getLogTag(), "buildCommand failed");
                } else {
                    // Send the command with the number of bytes requested plus the checksum byte
                    response = sendCommand(bytesRequested + 1);

                    // A null reply counts as length 0 and is retried like a short one.
                    int responseLength = response == null ? 0 : response.length;

                    if (responseLength != bytesRequested + 1) {
                        error = true;
                        Log.e(getLogTag(), "Failed to get data block. Expected response length was "
                                + (bytesRequested + 1) + " but got " + responseLength + " instead");
                    } else {
                        resetChecksum();

                        // No need to add the checksum value to the running total.
                        for (int j = 0; j < bytesRequested; j++) {
                            addToChecksum(response[j]);
                        }

                        // Make sure the checksum byte is correct by comparing it with our calculation.
                        if (response[bytesRequested] != getChecksum()) {
                            error = true;
                            Log.e(getLogTag(), "Checksum verification on getDataBlock failed");

                            bufferPos = savedBufferPos; // Undo the buffer position changes so we can retry
                        } else {
                            // Write the data block to the buffer array.
                            for (int j = 0; j < bytesRequested && bufferPos < 524288; j++) {
                                // Copying stops at the end of the 512 KB buffer.
                                buffer[bufferPos++] = response[j];
                            }

                            error = false;
                        }
                    }
                }

                if (error) {
                    logAtLevel(Log.WARN, "Failed getting data block at offset " + i +
                            " (try " + tries + " of " + 3 + ")");

                    // Same three-try policy as programChip.
                    if (tries == 3) {
                        logAtLevel(Log.ERROR, "Maximum tries reached getting data block");
                        return false;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.e(getLogTag(), "Interrupted while sleeping in get data", e);
                    }
                }

                tries++;

            } while (error && tries <= 3);

            // Percent is relative to startOffset, as in programChip, and published before the block
            // is counted: 0x7F00 of 0x0000 to 0x8000 gives 99.
            task.publishPercent((int) (((float) (i - startOffset) / (chipSize.getSize() - startOffset)) * 100));
        }

        // Fail if not every block was read
        if (i < chipSize.getSize()) {
            return false;
        }

        return true;
    }

    /**
     * Reads the file into the buffer starting at the range start.
     */
    public boolean loadFileToBuffer() {

        try {
            inputStream = new FileInputStream(filePath);

            boolean check_size = false;

            if (inputStream.getChannel().size() > chipSize.getSize()) {
                check_size = false;
            } else {
                check_size = (inputStream.read(buffer, rangeStart, rangeEnd - rangeStart + 1) == (rangeEnd - rangeStart + 1));
            }

            return check_size;

        } catch (IOException e) {
            Log.e(getLogTag(), "Error while reading file to memory", e);
            return false;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                Log.e(getLogTag(), "Error while closing file", e);
            }
        }
    }

    /**
     * Must be set before erase, read or program, which publish progress through it.
     */
    public void setTask(BurnCommandTask task) {
        this.task = task;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }
}
