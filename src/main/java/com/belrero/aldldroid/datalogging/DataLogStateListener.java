package com.belrero.aldldroid.datalogging;

/**
 * Provides the interface to notify the owning class of state changes in the data logger.
 * 
 */
public interface DataLogStateListener {

    /**
     * Called when data logging started.
     */
    public void onLoggingStarted();

    /**
     * Called when data logging stopped.
     */
    public void onLoggingStopped();

    /**
     * Called when a mark was written.
     */
    public void onMarkWritten();

    /**
     * Called when a row of data was written.
     */
    public void onRowWritten();
}
