package com.belrero.aldldroid.datalogging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrero.aldldroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the collection of DataLogFileEntry objects to be managed. Acts as an adapter which provides
 * a row view for each entry.
 * 
 */
public class DataLogListAdapter extends BaseAdapter {

    /** The LayoutInflater used to unpack rows from a layout resource when populating the adapter view. */
    private final LayoutInflater inflater;

    /** The collection used to hold the data log entries. */
    final List<DataLogFileEntry> entries;

    /** Listener used to pass back selected record log entry. */
    DataLogEntryListener listener;

    /**
     * Constructor which keeps the given entry collection.
     * 
     * @param context Context used to obtain the layout inflater
     * @param entries Vector containing data log entries
     */
    public DataLogListAdapter(Context context, ArrayList<DataLogFileEntry> entries){
        // The caller's list is kept, not copied, so changes on either side are shared.
        this.entries = entries;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Public method used to clear the adapter's entries.
     */
    public void clearEntries(){
        // Clears the shared list but does not notify observers of the change.
        this.entries.clear();
    }

    /**
     * Sets the callback to be notified when a row is clicked.
     * 
     * @param listener
     */
    public void setRowClickListener(DataLogEntryListener listener){
        this.listener = listener;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return entries.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when entries are added or removed.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Recycled rows reuse the holder stored in their tag, which avoids findViewById per bind.
        // This relies on every view passed back having been inflated here with a RowViewHolder
        // tag.
        RowViewHolder holder = null;
        if (v == null) {
            // A view was not recycled by the Android OS, construct a new one.
            v = inflater.inflate(R.layout.activity_manage_datalog_row, parent, false);
            holder = new RowViewHolder();
            holder.nameView = (TextView) v.findViewById(R.id.datalog_name);
            holder.sizeView = (TextView) v.findViewById(R.id.datalog_size);
            // Stick our holder object into the view class to match it to its data
            v.setTag(holder);
        } else {
            // Recycled view from the Android OS, re-use its holder.
            holder = (RowViewHolder) v.getTag();
        }
        // Wire up the click listener against our current row.
        v.setOnClickListener(new RowClickListener(this, position));

        // Assign values into the TextViews
        holder.nameView.setText(entries.get(position).getName());
        // Entries are a raw List, so each element must be a DataLogFileEntry or this cast throws.
        holder.sizeView.setText(entries.get(position).getSize());
        return v;
    }
}
