package com.belrero.aldldroid.datalogging;

import android.util.Log;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.adx.AdxData;
import com.belrero.aldldroid.adx.AdxValue;
import com.belrero.aldldroid.adx.BitMask;
import com.belrero.aldldroid.dropbox.DropboxManager;
import com.belrero.aldldroid.dropbox.DropboxSyncThread;
import com.belrero.aldldroid.sensor.DataChannel;
import com.belrero.aldldroid.sensor.SensorDataManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

/**
 * Class responsible for writing datalog rows to disk and handling the final upload.
 * 
 */
public class CsvDataLogger {

    /** Characters that require quoting in a CSV field. */
    private static final char[] SPECIAL_CHARS = {',', '"', '\r', '\n'};
    
    /** Counter used to number the mark lines. */
    private int markCount = 0;

    /** Name of the data log file. */
    private final String fileName;

    /** Whether the extra sensor channel columns are logged. */
    private final boolean includeExtraColumns;

    /** The start time of the logger. */
    private final long startTime;

    /** PrintWriter used to write out to the csv data log file. */
    private PrintWriter writer = null;

    /**
     * Constructor. Initializes the CSV file on disk.
     * 
     * @param nameNoExt
     *            File name (which is used as the datalog entry name)
     */
    public CsvDataLogger(final String nameNoExt) {
        fileName = nameNoExt;
        includeExtraColumns = ALDLdroid.getInstance().getPreferences().isLogExtraColumns();
        startTime = System.currentTimeMillis();

        File writeFile = new File(ALDLdroid.getDataLogDirectory(),
                nameNoExt + ".csv");
        // An existing file is appended to rather than truncated, since this flag is FileWriter's
        // append argument.
        boolean skipHeader = writeFile.exists();
        try {
            writer = new PrintWriter(new FileWriter(writeFile, skipHeader));
            // Write out header, unless the rows follow those already in the file
            if (!skipHeader) {
                writer.println(buildHeader());
            }
        } catch (IOException ex) {
            Log.e("CSVLogger", "Exception while writing data log: ", ex);
        }
    }
    
    /**
     * Appends the value followed by a comma, quoting it when it contains a CSV special character.
     * 
     * @param out
     * @param toAppend
     */
    private void appendEscaped(StringBuffer out, String toAppend) {
        boolean safe = true;
        final CharSequence input = toAppend;
        // A null value skips the scan and stays unquoted, so it is appended as the text "null,".
        if (input != null & SPECIAL_CHARS != null) {
            final int len = input.length();
            final int indexEnd = len - 1;
            final int specialLen = SPECIAL_CHARS.length;
            final int specialIndexEnd = specialLen - 1;
            charScan: for (int i = 0; i < len; i++) {
                final char c = input.charAt(i);
                for(int j = 0; j < specialLen; j++){
                    if (SPECIAL_CHARS[j] == c) {
                        if (!Character.isHighSurrogate(c)) {
                            safe = false;
                            break charScan;
                        }
                        // A high surrogate matches when it is the last special char
                        // or when the next special char equals the next char in the string
                        if (j == specialIndexEnd || (i < indexEnd && SPECIAL_CHARS[j+1] == input.charAt(i+1))) {
                            safe = false;
                            break charScan;
                        }
                    }
                }
            }
        }
        if (!safe) {
            // Embedded quotes are doubled inside the surrounding quotes, e.g. a"b becomes "a""b".
            toAppend = "\"" + toAppend.replace("\"", "\"\"") + "\"";
        }
        // Every field, the last one included, ends with a comma, e.g. 1,2 becomes "1,2", with the
        // trailing separator. Locale.ENGLISH keeps the formatting independent of the device
        // locale.
        out.append(String.format(Locale.ENGLISH, "%s,", toAppend));
    }

    /**
     * Return the CSV header for this datalog.
     * 
     * @return The header row in a CSV file
     */
    private String buildHeader() {
        List<AdxValue> adxValues = ALDLdroid.getInstance().getAdxData().getValues();
        List<BitMask> adxBitMasks = ALDLdroid.getInstance().getAdxData().getBitMasks();

        StringBuffer sb = new StringBuffer();
        // The column order here (time, values, bit masks, then channels) must match buildRow, or
        // the data rows no longer line up with their header names.
        sb.append("Time,");
        for (AdxValue value : adxValues) {
            appendEscaped(sb, value.getName());
        }
        for (BitMask bit : adxBitMasks) {
            appendEscaped(sb, bit.getName());
        }

        if (includeExtraColumns) {
            DataChannel[] channels = DataChannel.values();
            for (DataChannel channel : channels) {
                appendEscaped(sb, channel.getLabel());
            }
        }
        return sb.toString();
    }

    /**
     * Builds a marking to be written into the logs
     * 
     * @return The mark to be written
     */
    public String nextMark(){
        // The counter is incremented before formatting, so the first mark is numbered 001. %03d
        // zero-pads to three digits, e.g. 7 becomes 007. DataLogReaderTask skips lines starting
        // with "MARK ".
        return "MARK " + String.format(Locale.ENGLISH, "%03d", ++markCount);
    }

    /**
     * Returns the current row contents as a string for output.
     * 
     * @return The CSV row
     */
    public String buildRow() {
        // Special handling for speed
        final DataChannel speedChannel = DataChannel.SPEED;
        AdxData adxData = ALDLdroid.getInstance().getAdxData();

        List<AdxValue> adxValues = adxData.getValues();
        List<BitMask> adxBitMasks = adxData.getBitMasks();

        StringBuffer sb = new StringBuffer();
        // Elapsed time since the constructor ran, e.g. 1234 ms gives "1.234,". The English locale
        // keeps '.' as the decimal point, so it can never be mistaken for the ',' separator.
        float seconds = (System.currentTimeMillis() - startTime) / 1000f;
        sb.append(String.format(Locale.ENGLISH, "%.3f,", seconds));
        for (AdxValue value : adxValues) {
            appendEscaped(sb, value.getValueText());
        }

        for (BitMask bit : adxBitMasks) {
            appendEscaped(sb, bit.getValueText());
        }

        if (includeExtraColumns) {
            SensorDataManager dm = ALDLdroid.getInstance().getSensorDataManager();
            DataChannel[] channels = DataChannel.values();
            for (DataChannel channel : channels) {
                // The speed channel is recognised by comparing labels, not by enum identity.
                if (channel.getLabel().equals(speedChannel.getLabel())) {
                    appendEscaped(sb, String.valueOf(
                            ALDLdroid.getInstance().getSensorDataManager().getDataItem(speedChannel.getCode()).getConvertedValue()));
                } else {
                    appendEscaped(sb, String.valueOf(dm.getDataItem(channel.getCode()).getConvertedValue()));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Close the underlying writer. Then queue up the log for uploading to DropBox.
     */
    public void close() {
        // A file that could not be opened is neither closed nor uploaded.
        if (writer == null) {
            return;
        }
        // Closing the writer flushes it, so the file is complete on disk before the upload is
        // queued.
        writer.close();
        // The upload happens only while a Dropbox sync thread exists; otherwise the file just
        // stays local.
        if (DropboxManager.getInstance().getSyncThread() != null) {
            DropboxSyncThread thread = DropboxManager.getInstance().getSyncThread();
            ALDLdroid.prepareDropboxUpload();
            thread.uploadFile("/datalog/", fileName + ".csv");
        }
    }

    /**
     * println ends the line with the platform line separator. LoggerWorker calls this while
     * holding this logger's lock.
     */
    public void writeLine(String line){
        if (writer != null) {
            writer.println(line);
        }
    }

}
