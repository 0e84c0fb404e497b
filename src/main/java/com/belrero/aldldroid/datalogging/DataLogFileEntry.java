package com.belrero.aldldroid.datalogging;

/**
 * Represents one entry in the data log management list and provides accessors used to get its
 * field values.
 * 
 */
public class DataLogFileEntry {

    /** Name of log entry. */
    private String name = "";

    /** Size of log entry. */
    private String size = "";

    /**
     * Get the name of the entry.
     * 
     * @return log entry name
     */
    public String getName(){
        // Defaults to an empty string, so this is null only if setName was given null.
        return name;
    }

    /**
     * Get the size of the entry as a string.
     * 
     * @return log entry size
     */
    public String getSize(){
        // The size is kept as display text, not as a number; it defaults to an empty string.
        return size;
    }

    /**
     * Set the name of the entry.
     * 
     * @param value log entry name
     */
    public void setName(String value){
        name = value;
    }

    /**
     * Set the size of the entry.
     * 
     * @param value log entry size
     */
    public void setSize(String value){
        size = value;
    }
}
