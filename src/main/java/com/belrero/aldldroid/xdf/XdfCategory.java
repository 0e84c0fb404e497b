package com.belrero.aldldroid.xdf;

/**
 * This class represents an individual XDF Category object
 */
public class XdfCategory {
    /**
     * Holds an index and a name. Only toString reads them.
     */
    private long mIndex;
    private String mName;

    public XdfCategory(long index, String name) {
        this.mIndex = index;
        this.mName = name;
    }

    public String toString() {
        return "XdfCategory [mIndex=" + mIndex + ", mName=" + mName + "]";
    }


}
