package com.belrero.aldldroid.datalogging;

import android.util.Log;

/**
 * Task which writes to the CSV and xDL files in the background. Another component enqueues data into the
 * queues which are consumed by this task and written to disk. This runnable is run on a separate thread
 * which shares queues (thread safe, using a blocking implementation) with the DataLogger class. The class
 * has a state boolean which must be set to false in order for data logging to stop. When the consumption
 * loop is exited, what is left in the queues is written and both of the file writers are closed.
 * 
 */
class LoggerWorker implements Runnable{

    /** The data logger whose internal queue fields are used to retrieve queued up data. */
    final DataLogger logger;

    /** Boolean used to specify if the worker should continue consuming queues and writing to disk, or
     * if it should begin shutdown procedure.
     */
    private volatile boolean running;

    /**
     * Constructor. Keeps references to the data loggers, which house loggers and queues.
     * 
     * @param dataLogger The data logger we're working for
     * @param token Unused marker parameter
     */
    LoggerWorker(DataLogger dataLogger, DataLogWorkerToken token){
        logger = dataLogger;
        // Volatile, so a setRunning(false) from another thread is seen by the loop.
        running = true;
    }

    /**
     * Sets if the thread should continue running.
     * 
     * @param value
     */
    public void setRunning(boolean value){
        running = value;
    }

    @Override
    public void run() {
        // Consume queues until the DataLogger stops this worker
        while (running){
            try {
                String currentRow;
                // Blocking call will wait until a row appears in the queue
                currentRow = logger.stringQueue.take();
                if (currentRow != null){
                    synchronized(logger.csvLogger){
                        logger.csvLogger.writeLine(currentRow);
                    }
                }

                byte[] record;
                // Wait for the row's binary record to arrive; a mark has none
                if (!currentRow.startsWith("MARK ")){
                    record = logger.binaryQueue.take();
                    logger.xdlLogger.writeBytes(record);
                }

            } catch (InterruptedException e) {
                // Don't pick this up if we're shutting down because of interrupt() being called on the task
                if (running){
                    Log.e("Datalogging", "Exception while writing data log: ", e);
                }
            }
        }
        // Shutting down, wrap it up
        synchronized(this){
            // Rows, marks and records still left in the queues are written, then both files are
            // closed.
            Object left;
            while ((left = logger.stringQueue.poll()) != null){
                logger.csvLogger.writeLine((String) left);
            }
            while ((left = logger.binaryQueue.poll()) != null){
                logger.xdlLogger.writeBytes((byte[]) left);
            }
            logger.csvLogger.close();
            logger.xdlLogger.close();
        }
    }
}
