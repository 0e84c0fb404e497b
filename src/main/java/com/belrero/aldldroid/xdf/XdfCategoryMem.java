/*
 * Pairs an index with a category number; both are set once in the constructor and only toString
 * exposes them.
 */
package com.belrero.aldldroid.xdf;

/**
 * This class represents an individual category
 *
 */
public class XdfCategoryMem {
    private int             index;
    private int             category;

    public XdfCategoryMem(int index, int category) {
        this.index = index;
        this.category = category;
    }

    public String toString() {
        return "XdfCategoryMem [mIndex=" + index + ", mCategory=" + category + "]";
    }
}
