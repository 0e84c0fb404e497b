/*
 * Reads and writes the elements of one table in the tune file named by the preferences, and
 * rewrites the file's checksums after each write. The constructor copies the table layout from an
 * XdfEmbeddedData: start address, element width, signedness, byte order and the padding between
 * elements. It then opens the file read-write. readValue and writeValue work on the single element
 * at position, which setPosition and advance move. readValues reads count elements from there,
 * skipping padding between them. writeValue ends with updateChecksums, which sums each XDF
 * checksum range and stores the result, and close releases the file.
 */
package com.belrero.aldldroid.color;

import android.util.Log;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.xdf.ChecksumMethod;
import com.belrero.aldldroid.xdf.Orientation;
import com.belrero.aldldroid.xdf.XdfChecksum;
import com.belrero.aldldroid.xdf.XdfEmbeddedData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class BinaryFile {

    /**
     * Byte offset where readValue, readValues and writeValue start. After construction only
     * setPosition and advance change it; reads and writes move the file pointer, not this field.
     */
    private int position;
    private final int elementSize;
    private final int count;
    private final Orientation addressMode;
    private final int normalSkip;
    private final int alternateSkip;
    private final String fileName;
    private final int normalInterval;
    private final int alternateInterval;
    private final boolean signed;
    private boolean littleEndian;
    private RandomAccessFile file;

    public BinaryFile(XdfEmbeddedData xdfEmbeddedData, int count){
        fileName = ALDLdroid.getInstance().getPreferences().getTuneFileName();
        position = xdfEmbeddedData.getAddress();
        elementSize = xdfEmbeddedData.getElementSizeBits();
        this.count = count;
        addressMode = xdfEmbeddedData.getOrientation();
        // Padding in bytes between elements is the stride minus the element width, in bits,
        // divided by 8 and clamped at zero. Example: a 24-bit major stride with 16-bit elements
        // gives (24-16)/8 = 1 byte, and a stride of 0 gives a negative result that is clamped to
        // 0.
        normalSkip = Math.max(0, (xdfEmbeddedData.getMajorStrideBits() - elementSize) / 8);
        alternateSkip = Math.max(0, (xdfEmbeddedData.getMinorStrideBits() - elementSize) / 8);
        normalInterval = xdfEmbeddedData.getColCount();
        alternateInterval = xdfEmbeddedData.getRowCount();
        signed = xdfEmbeddedData.isSigned();
        littleEndian = xdfEmbeddedData.isLsbFirst();
        try {
            // On failure the error is only logged and file stays null.
            file= new RandomAccessFile(new File(ALDLdroid.getInstance().getTuningDirectory(), fileName), "rw");
        } catch (FileNotFoundException e) {
            Log.e("BinaryFileUtils", "File not found", e);
        }
    }

    /**
     * Moves the pointer past the padding after the inputCount-th element, counting from 1. With
     * COLUMN the alternate skip applies after every alternateInterval elements, and with
     * ROW after every normalInterval elements. All other elements get the normal skip.
     * Nothing moves when both skips are zero.
     */
    private void skipPadding(int inputCount){
        boolean needSkipAlternate = false;

        if(normalSkip > 0 || alternateSkip > 0){
            switch(addressMode){
                case COLUMN:
                    // Example: with alternateInterval 3, elements 3, 6 and 9 take alternateSkip
                    // and the rest take normalSkip.
                    if(inputCount % alternateInterval == 0)
                        needSkipAlternate = true;
                    break;
                case ROW:
                    if(inputCount % normalInterval == 0)
                        needSkipAlternate = true;
                    break;
            }

            try {
                if (needSkipAlternate) {
                    // The channel position tracks the file pointer, so these seeks move relative
                    // to the end of the element just read.
                    file.seek(file.getChannel().position() + alternateSkip);
                } else {
                    file.seek(file.getChannel().position() + normalSkip);
                }
            }catch(IOException ioe){
                Log.e("BinaryFileUtils", "Exception while seeking file", ioe);
            }
        }
    }

    /**
     * Reads one element at the current file pointer and leaves the pointer just after it, which
     * skipPadding relies on. Returns 0 for an unsupported size or a failed read.
     */
    private int readElement(){
        byte[] buffer;

        int returnValue = 0;

        try {
            buffer = new byte[elementSize / 8];
            file.read(buffer);
            switch (elementSize) {
                case 8:
                    // Example: byte 0xF0 gives -16 when signed and 240 when unsigned, because the
                    // mask stops sign extension.
                    if(signed)
                        returnValue = buffer[0];
                    else
                        returnValue = buffer[0] & 0xFF;
                    break;
                case 16:
                    returnValue = Utils.readWord(buffer, signed, littleEndian, 0);
                    break;
                case 32:
                    returnValue = Utils.readDword(buffer, signed, littleEndian, 0);
                    break;
                default:
                    Log.e("BinaryFileUtils", String.format("Invalud element size %s", elementSize));
            }
        }catch(IOException ioe) {
            Log.e("BinaryFileUtils", "Exception while reading file", ioe);
        }
        return returnValue;
    }

    /**
     * Writes the low elementSize bits of newValue at the current pointer. The size and byte order
     * are parameters, so updateChecksums writes at the checksum's width, in the header's byte
     * order, rather than this element's. Other sizes write nothing.
     */
    private void writeElement(int newValue, int elementSize, boolean littleEndian){
        try {
            switch (elementSize) {
                case 8:
                    file.writeByte(newValue);
                    break;
                case 16:
                    // Example: 0x1234 becomes bytes 0x34, 0x12 here, while writeShort emits 0x12,
                    // 0x34 because RandomAccessFile writes big endian.
                    if (littleEndian) {
                        // Little endian order
                        file.writeByte((byte) newValue);
                        file.writeByte((byte) (newValue >> 8));
                    } else{
                        // Big endian order
                        file.writeShort(newValue);
                    }
                    break;
                case 32:
                    if (littleEndian) {
                        // Little endian order
                        file.writeByte((byte) newValue);
                        file.writeByte((byte) (newValue >> 8));
                        file.writeByte((byte) (newValue >> 16));
                        file.writeByte((byte) (newValue >> 24));
                    } else{
                        // Big endian order
                        file.writeInt(newValue);
                    }
                    break;
                default:
                    Log.e("BinaryFileUtils", String.format("Invalud element size %s", elementSize));
            }
        }catch(IOException ioe) {
            Log.e("BinaryFileUtils", "Exception while seeking file", ioe);
        }
    }

    public void close(){
        try{
            file.close();
        }catch(java.io.IOException ioe){
            Log.e("BinaryFileUtils", "IO exception while closing random access file", ioe);
        }
    }

    /**
     * Moves the element start by increment bytes; the file pointer follows only at the next
     * readValue or writeValue seek.
     */
    public void advance(int increment){
        this.position += increment;
    }

    /**
     * Seeks to position first, so the result does not depend on earlier reads.
     */
    public int readValue(){
        int returnValue = 0;
        try {
            file.seek(this.position);
            returnValue = readElement();
        }catch(IOException ioe) {
            Log.e("BinaryFileUtils", "Exception while seeking file", ioe);
        }
        return returnValue;
    }

    /**
     * Reads count elements from position and passes each 1-based index to skipPadding, so row or
     * column ends get the alternate padding. position is left unchanged, and a failed first seek
     * returns an empty list.
     */
    public ArrayList<Integer> readValues(){
        ArrayList<Integer> returnValue = new ArrayList<Integer>();

        try {
            file.seek(this.position);
            for (int i = 1; i <= this.count; i++) {
                returnValue.add(readElement());
                skipPadding(i);
            }
        }catch(IOException ioe) {
            Log.e("BinaryFileUtils", "Exception while seeking file", ioe);
        }
        return returnValue;
    }

    public void setPosition(int newPosition){
        this.position = newPosition;
    }

    /**
     * Recomputes every checksum in the loaded XDF over the current file contents and stores each
     * one at its store address. Checksums are handled independently: one with an unsupported
     * plugin or method is logged and not written, while the others still proceed.
     */
    public void updateChecksums(){
        ArrayList<XdfChecksum> checksums = ALDLdroid.getInstance().getXdf().getChecksums();
        if(checksums.size() == 0) {
            Log.w("BinaryFileUtils", "No checksum method found. Skipping updating checksum in binary file");
        }else {
            for(XdfChecksum xdfChecksum : checksums) {
                boolean valid = true;
                int result = 0;
                int currentWord = 0;
                boolean skip = false;

                // A checksum that names a plugin module follows that module's rules, and only one
                // module ID with its SUM method is handled.
                if (xdfChecksum.getPluginModuleId() != null) {
                    // Checksum is computed by a plugin module
                    switch (xdfChecksum.getPluginModuleId()) {
                        case "9a53f577-d1c9-40c6-8691-7a54fa789d3a":
                            if (xdfChecksum.getCalculationMethod() == ChecksumMethod.SUM) {
                                // Regions are skipped only for a range of 0x0 to 0x7FFFD or 0x0 to 0xFFFFD
                                if(xdfChecksum.getDataStart() == 0x0 && (xdfChecksum.getDataEnd() == 0x7FFFD || xdfChecksum.getDataEnd() == 0xFFFFD)){
                                    // Full-image ranges leave two regions out of the sum, the 2
                                    // bytes at 0x500 and the block 0x4000 through 0x1FFFF. Any
                                    // other range sums every word.
                                    skip = true;
                                }
                                try {
                                    file.seek(xdfChecksum.getDataStart());
                                    // Steps two bytes at a time from dataStart 0, so the pointer
                                    // lands exactly on 0x500 and 0x4000 for the skip checks. With
                                    // end 0x7FFFD the last word read spans 0x7FFFC to 0x7FFFD.
                                    while (file.getFilePointer() <= xdfChecksum.getDataEnd()) {
                                        if (skip) {
                                            // Skip 0x500 to 0x501 (2 bytes)
                                            // Skip 0x4000 to 0x1FFFF (inclusively)
                                            long pos = file.getFilePointer();
                                            if (pos == 0x500) {
                                                file.seek(pos + 2);
                                                Log.i("BinaryFileUtils", "Skip 0x500->0x501");
                                            } else if (pos == 0x4000) {
                                                // 0x4000 + 0x1C000 = 0x20000, the first byte after
                                                // the skipped block.
                                                file.seek(pos + 0x1C000);
                                                Log.i("BinaryFileUtils", "Skip 0x4000->0x1FFFF");
                                            }
                                        }
                                        // readShort reads a signed big-endian word, and
                                        // subtracting each one makes result the negated word sum.
                                        result -= file.readShort();
                                    }
                                    Log.i("BinaryFileUtils", "Calculated sum for checksum is " + result);
                                } catch (IOException ioe) {
                                    Log.e("BinaryFileUtils", "Exception while seeking file", ioe);
                                }
                            } else {
                                Log.e("BinaryFileUtils", "Unsupported checksum calculation method for LS1 checksum plugin");
                                valid = false;
                            }
                            break;
                        default:
                            Log.e("BinaryFileUtils", "Unsupported plugin module ID found: " + xdfChecksum.getPluginModuleId());
                            valid = false;
                    }
                } else {
                    // Standard checksum calculation
                    try {
                        file.seek(xdfChecksum.getDataStart());
                        while (file.getFilePointer() <= xdfChecksum.getDataEnd()) {
                            // Every byte from start through end, inclusive, is added.
                            currentWord = file.read();
                            result += currentWord;
                        }
                    } catch (IOException ioe) {
                        Log.e("BinaryFileUtils", "Exception while seeking file", ioe);
                    }
                }

                if (valid) {
                    int negatedResult;
                    // Truncates the sum to the checksum width as a signed value, while other
                    // widths keep the full int. Example at 8 bits: a sum of 510 (0x1FE) becomes
                    // (byte) -2.
                    switch (xdfChecksum.getBitWidth()) {
                        case 8:
                            result = (byte) result;
                            break;
                        case 16:
                            result = (short) result;
                            break;
                    }
                    // Adding 2^width turns a negative truncated value into its unsigned form: -2
                    // at 8 bits gives 256 - 2 = 254. A value of 100 gives 356, whose low 8 bits
                    // written by writeElement are still 100. At 32 bits the cast to int drops the
                    // 2^32 again.
                    negatedResult = (int) (long) (Math.pow(2.0D, (double) xdfChecksum.getBitWidth()) + result);
                    // TWO_COMPLEMENT stores the two's complement and ONE_COMPLEMENT the one's complement. Example: 254
                    // is stored as byte 0x02 or 0x01. Other methods store the value unchanged.
                    switch (xdfChecksum.getCalculationMethod()) {
                        case ONE_COMPLEMENT:
                            // XOR with all ones flips every bit, giving the one's complement.
                            negatedResult ^= 0xFFFFFFFF;
                            break;
                        case TWO_COMPLEMENT:
                            negatedResult = ~negatedResult + 1;
                        default:
                            break;
                    }

                    try {
                        file.seek(xdfChecksum.getStoreAddress());
                        // Stored at the checksum's own bit width and in the XDF header's byte
                        // order, apart from this table's element settings.
                        writeElement(negatedResult, xdfChecksum.getBitWidth(), ALDLdroid.getInstance().getXdf().getHeader().isLsbFirst());
                    } catch (IOException ioe) {
                        Log.e("BinaryFileUtils", "IO exception while seeking for checksum store address", ioe);
                    }
                }
            }
        }
    }

    /**
     * The element is written before the checksum pass, so the recomputed sums include the new
     * value.
     */
    public void writeValue(int newValue){
        try {
            file.seek(this.position);
            writeElement(newValue, this.elementSize, littleEndian);
            updateChecksums();
        }catch(IOException ioe) {
            Log.e("BinaryFileUtils", "Exception while seeking file", ioe);
        }
    }
}
