package com.belrero.aldldroid.log;

import android.util.Log;

import com.belrero.aldldroid.ALDLdroid;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * File-backed debug log written only while the setting is enabled. Every entry is flushed, so the
 * file stays complete if the process dies.
 */
public class DebugLog {
    private static DebugLog instance;
    private FileWriter writer;
    private File file;

    private void logToLogcat(final String tag, final LogLevel logLevel,
                               final String message) {
        // DEBUG goes only to the file.
        switch (logLevel) {
            case DEBUG:
                // Nothing to do
                break;
            case ERROR:
                Log.e(tag, message);
                break;
            case WARN:
                Log.w(tag, message);
                break;
            case INFO:
                Log.i(tag, message);
                break;
        }
    }

    public static DebugLog getInstance() {
        if (instance == null) {
            instance = new DebugLog();
        }
        return instance;
    }

    private void writeEntry(final LogSource logSource, final LogLevel logLevel, final String message) {
        // The setting is checked before opening, so with logging off no file is created or
        // truncated.
        if (!ALDLdroid.getInstance().getPreferences().isDebugLogEnabled()) {
            return;
        }

        try {
            openFile();
            if (writer != null) {
                final long ts = System.currentTimeMillis();
                // Line layout: level label, source label, date as month/day/two-digit year, time
                // as hours:minutes:seconds.milliseconds, message, then a line separator.
                // Locale.ENGLISH keeps the digits fixed regardless of the device locale.
                final String entry = String.format(Locale.ENGLISH,
                        "%s %s %tD %tT.%tL %s%n",
                        logLevel.getLabel(),
                        logSource.getLabel(),
                        ts, ts, ts,
                        message);
                writer.write(entry);
                writer.flush();
            }
        } catch (IOException e) {
            Log.e("DebugLog", "Unable to write to debug log file.");
        }
    }

    private void openFile() {
        // Runs once per process. file is set before the header writes, so the nested writeEntry
        // calls reenter openFile and return at once instead of recursing.
        if (file == null) {
            file = new File(ALDLdroid.getDataDirectory(), "debugLog.txt");
            // Append to the existing log unless it has grown past 10 MiB
            boolean append = file.length() < 10 * 1024 * 1024;
            try {
                // Passing false truncates the old file, which starts a new one once it passes the
                // size limit.
                writer = new FileWriter(file, append);
                // The header is written after writer is assigned, so it lands at the top of this
                // session's output.
                writeEntry(LogSource.ECU, LogLevel.INFO, "");
                writeEntry(LogSource.ECU, LogLevel.INFO, "");
                writeEntry(LogSource.ECU, LogLevel.INFO, "--------------------------------------------------------------------------");
                writeEntry(LogSource.ECU, LogLevel.INFO, "Starting ALDLdroid version " + ALDLdroid.getInstance().getVersionName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Write an entry at DEBUG level
     * @param logSource The source of the log
     * @param message The actual log message
     */
    public void debug(final LogSource logSource, final String message) {
        writeEntry(logSource, LogLevel.DEBUG, message);
    }

    public void debugWithTag(final LogSource logSource, final String tag, final String message) {
        writeEntry(logSource, LogLevel.DEBUG, message);
        logToLogcat(tag, LogLevel.DEBUG, message);
    }

    /**
     * Write an entry at ERROR level
     * @param logSource The source of the log
     * @param message The actual log message
     */
    public void error(final LogSource logSource, final String message) {
        writeEntry(logSource, LogLevel.ERROR, message);
    }

    public void errorWithTag(final LogSource logSource, final String tag, final String message) {
        writeEntry(logSource, LogLevel.ERROR, message);
        logToLogcat(tag, LogLevel.ERROR, message);
    }

    /**
     * Write an entry at INFO level
     * @param logSource The source of the log
     * @param message The actual log message
     */
    public void info(final LogSource logSource, final String message) {
        writeEntry(logSource, LogLevel.INFO, message);
    }

    public void infoWithTag(final LogSource logSource, final String tag, final String message) {
        writeEntry(logSource, LogLevel.INFO, message);
        logToLogcat(tag, LogLevel.INFO, message);
    }

    /**
     * Write an entry at WARN level
     * @param logSource The source of the log
     * @param message The actual log message
     */
    public void warn(final LogSource logSource, final String message) {
        writeEntry(logSource, LogLevel.WARN, message);
    }

    public void warnWithTag(final LogSource logSource, final String tag, final String message) {
        writeEntry(logSource, LogLevel.WARN, message);
        logToLogcat(tag, LogLevel.WARN, message);
    }
}
