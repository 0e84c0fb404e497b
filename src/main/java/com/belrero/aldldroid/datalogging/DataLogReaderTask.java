package com.belrero.aldldroid.datalogging;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.belrero.aldldroid.R;
import com.belrero.aldldroid.color.Utils;
import com.belrero.aldldroid.fragment.ProgressFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Async task used to read a data log file on disk and collect data from its rows. This task collects
 * the values of the requested columns and a set of GPS points. The columns are specified through
 * the constructor.
 * 
 */
public class DataLogReaderTask extends AsyncTask<String, Integer, Boolean> {

    /** Activity which owns this task; used to show progress. */
    private FragmentActivity activity;

    /** Collected values, one entry per requested column. */
    private final ArrayList<DataLogColumnData> entries;

    /** Collected geographic positions. */
    private final ArrayList<LatLng> points;

    /** Callback to use when async task is complete. */
    DataLogReaderCallback listener;

    /** Path of file to read from. */
    private String path;

    /** Column indexes containing data we're interested in. */
    private int[] columnIndexes;

    /** Vector containing lat/lon column indexes. */
    private int[] gpsIndexes;

    /** ProgressFragment reference, activated when async task starts. */
    private ProgressFragment progressFragment;

    /**
     * Application task which will read data from a data log in the background.
     * 
     * @param activity
     *            Activity which created the task
     * @param path
     *            String specifying path to file
     * @param readColumnIndexes
     *            vector of column indexes to read from the file.
     * @param readGpsIndexes
     *            Vector of column indexes contains lat/lon values to read from file.
     */
    public DataLogReaderTask(FragmentActivity activity, String path,
            final int[] readColumnIndexes, final int[] readGpsIndexes) {
        this.entries = new ArrayList<DataLogColumnData>();
        this.points = new ArrayList<LatLng>();
        // -1 marks an unused slot. The task proceeds only if at least one column or GPS index is
        // something other than -1.
        boolean hasIndex = false;
        if (readColumnIndexes != null){
            for (int columnIndex : readColumnIndexes){
                if (columnIndex != -1){
                    hasIndex = true;
                }
            }
        }

        if (!hasIndex && readGpsIndexes != null){
            for (int columnIndex : readGpsIndexes){
                if (columnIndex != -1){
                    hasIndex = true;
                }
            }
        }
        if (hasIndex){
            this.activity = activity;
            this.path = path;
            this.columnIndexes = readColumnIndexes;
            this.gpsIndexes = readGpsIndexes;

            // One DataLogColumnData is created per non -1 index, in order. The col counter in
            // doInBackground advances only on non -1 indexes, so entries.get(col) stays aligned
            // with these entries.
            if (readColumnIndexes != null){
                for (int columnIndex : readColumnIndexes){
                    if (columnIndex != -1){
                        entries.add(new DataLogColumnData());
                    }
                }
            }
        } else {
            // No valid column or GPS index was given, so cancel the task
            this.cancel(true);
        }
    }

    /**
     * Set the callback used for returning data to the Activity.
     * 
     * @param listener
     */
    public void setListener(DataLogReaderCallback listener){
        this.listener = listener;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.path)));
            int col = 0;
            // The first line is the header. It is not parsed, but its length still counts toward
            // progress.
            String line = reader.readLine();
            if (line != null){
                int totalRead = line.length();
                long fileSize = new File(this.path).length();
                while ((line = reader.readLine()) != null && !isCancelled()){
                    // This counts characters without line terminators, compared against the file
                    // size in bytes, so the progress is approximate.
                    totalRead += line.length();
                    // Mark lines add no value to any column, so columns keep one value per data
                    // row only.
                    if (!line.startsWith("MARK ")){
                        String[] sValues = Utils.splitCsvLine(line,',');
                        if (this.columnIndexes != null && this.columnIndexes.length > 0){
                            // Read the values of the requested columns
                            col = 0;
                            for (int columnIndex : this.columnIndexes){
                                if (columnIndex != -1){
                                    // A row too short for this column records 0, which keeps every
                                    // column the same length as the others.
                                    if (sValues.length > columnIndex){
                                        this.entries.get(col).add(Utils.parseField(sValues, columnIndex));
                                    } else {
                                        // Missing fields are recorded as zero
                                        entries.get(col).add(0);
                                    }
                                    col++;
                                }
                            }
                        }

                        if (this.gpsIndexes != null && this.gpsIndexes.length > 0){
                            // Grab gps lat/lon values
                            int latColumn = gpsIndexes[0];
                            // gpsIndexes needs at least two entries: latitude at [0] and longitude
                            // at [1].
                            int lonColumn = gpsIndexes[1];
                            if (latColumn != -1 && lonColumn != -1 && sValues.length > latColumn && sValues.length > lonColumn){
                                float lat = Utils.parseField(sValues, latColumn);
                                float lon = Utils.parseField(sValues, lonColumn);
                                // A row whose latitude or longitude is exactly 0 adds no point.
                                if (lat != 0 && lon != 0){
                                    points.add(new LatLng(lat,lon));
                                }
                            }
                        }

                        if (progressFragment != null){
                            // E.g. 50,000 characters read of a 100,000-byte file gives 50.
                            progressFragment.setProgress((int) (totalRead/(float)fileSize*100));
                        }
                    }
                }
            }
            reader.close();
        } catch (IOException ex){
            ex.printStackTrace();
        }
        // Returns true on every path, including after an IOException, so the result carries no
        // success information.
        return true;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
        ft.remove(progressFragment);
        ft.commit();

        // setListener must have been called before execution. Results are delivered on the UI
        // thread after the background pass.
        listener.onReadComplete(entries, points);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        // A task cancelled in the constructor has no activity and shows nothing.
        if (isCancelled()) {
            return;
        }
        // Created here before doInBackground runs; doInBackground updates progress only when this
        // is non-null.
        this.progressFragment = new ProgressFragment();
        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.progress, progressFragment);
        ft.commit();
        progressFragment.setCancelable(true);
        progressFragment.setIndeterminate(false);
        progressFragment.setMessage(this.activity.getString(R.string.reading_data_log_file_please_wait));
        // Connects the fragment's cancel action to this task.
        progressFragment.setCancelListener(new DataLogCancelListener(this));
    }
}
