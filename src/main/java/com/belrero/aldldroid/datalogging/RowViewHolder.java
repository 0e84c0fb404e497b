package com.belrero.aldldroid.datalogging;

import android.widget.TextView;

/**
 * Represents a row in the entry listing. Keeps references to the two view items and has package visibility
 * so the DataLogListAdapter can use it.
 * 
 */
class RowViewHolder {

    /** TextView used to display the data log filename. */
    TextView nameView;

    /** TextView used to display the data log file size. */
    TextView sizeView;

    /**
     * Package-private constructor.
     */
    RowViewHolder(){

    }
}
