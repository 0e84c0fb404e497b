package com.belrero.aldldroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;
import com.belrero.aldldroid.datalogging.DataLogFileEntry;
import com.belrero.aldldroid.datalogging.DataLogListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the CSV data logs with their sizes. A tap on one shows what can be done with it: open it
 * in one of the viewers, share it or delete it.
 */
public class ManageDataLogsActivity extends Activity {

    private final ArrayList<DataLogFileEntry> entries = new ArrayList<DataLogFileEntry>();
    private DataLogListAdapter adapter;
    private DataLogOptionsDialog optionsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_data_logs);
        setTitle(R.string.action_manage_data_logs);

        optionsDialog = new DataLogOptionsDialog(this);
        adapter = new DataLogListAdapter(this, entries);
        adapter.setRowClickListener(optionsDialog);
        ((ListView) findViewById(R.id.datalog_list)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    /** Lists the CSV files of the data log folder again, sorted by name. */
    void refreshList() {
        adapter.clearEntries();
        File[] files = ALDLdroid.getDataLogDirectory().listFiles(new CsvFileFilter(optionsDialog));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                DataLogFileEntry entry = new DataLogFileEntry();
                entry.setName(file.getName());
                entry.setSize(Formatter.formatShortFileSize(this, file.length()));
                entries.add(entry);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Opens the log at path in the viewer of the given type. */
    void openDataLog(DataLogViewType type, String path) {
        Class<?> viewer;
        switch (type) {
            case SCATTER_GRAPH:
                viewer = LogViewerScatterActivity.class;
                break;
            case HISTOGRAM:
                viewer = LogViewerHistogramActivity.class;
                break;
            case MAP:
                viewer = LogViewerMapActivity.class;
                break;
            default:
                viewer = LogViewerRegularActivity.class;
                break;
        }
        Intent intent = new Intent(this, viewer);
        intent.putExtra("dataLogFile", path);
        startActivity(intent);
    }

    /** Offers the log file to the apps that can send it. */
    void shareDataLog(String path) {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".datalogs", new File(path));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/csv");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_SUBJECT, new File(path).getName());
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share_data_log)));
    }

    /** Deletes the log file and lists the logs again. */
    void deleteDataLog(String path) {
        new File(path).delete();
        refreshList();
    }
}
