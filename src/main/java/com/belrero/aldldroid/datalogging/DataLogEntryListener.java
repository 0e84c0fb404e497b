package com.belrero.aldldroid.datalogging;

/**
 * Provides a callback interface to pass the selected DataLogFileEntry record out of the adapter.
 * 
 */
public interface DataLogEntryListener {

    /**
     * Event raised when a data log entry was selected.
     * 
     * @param entry The entry pointed to by a row click
     */
    public void onEntrySelected(DataLogFileEntry entry);
}
