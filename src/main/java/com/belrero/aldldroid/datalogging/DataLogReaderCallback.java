package com.belrero.aldldroid.datalogging;

import java.util.ArrayList;

/**
 * Provides a callback interface to pass background task results back to the UI. DataLogReaderTask
 * uses it to return the collected column data and the collected map points.
 * 
 */
public interface DataLogReaderCallback {

    /**
     * Called when the background task has completed.
     * 
     * @param dataVector
     * @param mapVector
     */
    public void onReadComplete(ArrayList dataVector, ArrayList mapVector);
}
