package com.belrero.aldldroid.datalogging;

import android.text.format.DateFormat;
import android.util.Log;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.AppMode;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implements datalogging via two data loggers (CSV for sampled data and XDL for packets). Provides
 * methods to manage the loggers.
 *
 */
public class DataLogger {

    /** Used to store the single static instance in heap. */
    private static volatile DataLogger instance;

    /** Thread responsible for writing output to disk. */
    private Thread workerThread;

    /** CSV file writer instance. */
    CsvDataLogger csvLogger;

    /** Binary packet logger instance (to .xdl files). */
    BinaryDataLogger xdlLogger;
    
    /** The current name. */
    private String currentName = null;

    /** Worker thread reference. Used to notify when to end the logging thread loop. */
    private LoggerWorker worker = null;

    /** String queue used to forward output to the FileWriter. Two separate queues are used,
     * one for strings, and one for binary data.
     */
    final BlockingQueue<String> stringQueue;

    /** Binary data queue used. */
    final BlockingQueue<byte[]> binaryQueue;

    /**
     * Constructor which creates the two output queues.
     */
    public DataLogger(){
        stringQueue = new LinkedBlockingQueue<>();
        binaryQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Get the static instance, constructing if needed.
     *
     * @return single static instance of datalogger class
     */
    public static DataLogger getInstance(){
        // Created lazily on first call.
        if (instance == null){
            instance = new DataLogger();
        }
        return instance;
    }
    
    public String getCurrentName() {
        return this.currentName;
    }

    /**
     * Tells the current CsvDataLogger to enqueue a mark line.
     */
    public synchronized void writeMark(){
        try {
            // start() must have run first so csvLogger exists.
            stringQueue.put(csvLogger.nextMark());
        } catch (InterruptedException e) {
            // Thrown by BlockingQueue#put when interrupted
            Log.e("Datalogging", "Exception while writing mark line to log file", e);
        }
    }

    /**
     * Starts the logging data.
     */
    public synchronized void start() {
        // Name the log files after the current date and time
        currentName = DateFormat.format("yyyy-MM-dd_kk.mm.ss", new Date()).toString();
        

        // A running worker is stopped before the new one starts; join waits at most 200 ms.
        if (worker != null){
            // Stop the previous worker
            worker.setRunning(false);
            // The interrupt wakes the worker if it is blocked in take().
            this.workerThread.interrupt();
            try {
                this.workerThread.join(200);
            } catch (InterruptedException e) {
                Log.e("Datalogging", "Exception while calling join method of thread", e);
            }
        }

        // Made after the old worker has stopped: that worker closes the loggers it finds here.
        csvLogger = new CsvDataLogger(currentName);
        xdlLogger = new BinaryDataLogger(currentName);

        worker = new LoggerWorker(this, null);

        workerThread = new Thread(worker, "LoggerWorker");
        // Daemon, so the worker does not keep the process alive.
        workerThread.setDaemon(true);
        workerThread.start();
        ALDLdroid.getInstance().setAppMode(AppMode.LOGGING);
    }

    /**
     * Stops logging data.
     */
    public synchronized void stop() {
        // Requires an earlier start(). The worker closes both files on its own thread after
        // leaving its loop.
        ALDLdroid.getInstance().setAppMode(AppMode.MONITORING);
        worker.setRunning(false);
        this.workerThread.interrupt();
    }

    /**
     * Adds a row to the CsvDataLogger and an xdL record to the BinaryDataLogger.
     */
    public synchronized void writeRow(){
        // The row and the record are queued together, and the method lock keeps concurrent calls
        // from interleaving these pairs.
        try {
            stringQueue.put(csvLogger.buildRow());
            binaryQueue.put(xdlLogger.buildRecords());
        } catch (InterruptedException e) {
            // Thrown by BlockingQueue#put when interrupted
            Log.e("Datalogging", "Exception while writing row to log file", e);
        }
    }

}
