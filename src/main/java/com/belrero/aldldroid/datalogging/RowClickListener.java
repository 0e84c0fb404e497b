package com.belrero.aldldroid.datalogging;

import android.view.View;

/**
 * Handles when a row in the data log adapter is clicked by calling into the listener set on the
 * adapter.
 * 
 */
class RowClickListener implements View.OnClickListener {

    /** Reference to the data log list adapter. */
    final DataLogListAdapter adapter;

    /** Position in the list which drew this row, and which we notify back with as the param to the listener. */
    final int position;

    /**
     * Constructor. Keeps references for later use.
     * 
     * @param adapter Reference to owning adapter
     * @param position Position of this row in the adapter collection
     */
    RowClickListener(DataLogListAdapter adapter, int position){
        this.adapter = adapter;
        // The position is captured when the row is bound. If entries change before the click, it
        // refers to whatever now sits at that index.
        this.position = position;
    }

    /**
     * The adapter's listener must be set, or the click fails.
     */
    @Override
    public void onClick(View view) {
        // Use the callback interface to pass out the entry we clicked on, by supplying our position index.
        adapter.listener.onEntrySelected(adapter.entries.get(position));
    }
}
