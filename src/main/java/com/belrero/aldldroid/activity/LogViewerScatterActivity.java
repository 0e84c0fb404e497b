package com.belrero.aldldroid.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.belrero.aldldroid.R;
import com.belrero.aldldroid.dialog.ManageDataSeriesScatterDialog;
import com.belrero.aldldroid.dialog.SeriesSelectionListener;
import com.belrero.aldldroid.fragment.ScatterGraphFragment;
import com.belrero.aldldroid.view.ScatterGraphView;

import java.io.File;

/**
 * Scatter graph of a data log: one column against another, each point colored by a third.
 */
public class LogViewerScatterActivity extends FragmentActivity implements SeriesSelectionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_viewer_scatter);
        setTitle(new File(getDataLogFilename()).getName());

        if (getSupportFragmentManager().findFragmentById(R.id.scatter_fragment) == null) {
            ScatterGraphFragment fragment = new ScatterGraphFragment();
            Bundle args = new Bundle();
            args.putString("dataLogFile", getDataLogFilename());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.scatter_fragment, fragment).commit();
        }
    }

    String getDataLogFilename() {
        return getIntent().getStringExtra("dataLogFile");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_manage_data_series, Menu.NONE, R.string.action_manage_data_series);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_manage_data_series) {
            ManageDataSeriesScatterDialog dialog = new ManageDataSeriesScatterDialog();
            Bundle args = new Bundle();
            args.putString("dataLogFile", getDataLogFilename());
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "manage_data_series");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Plots the chosen columns again. */
    @Override
    public void onSeriesSelected(int x, int y, int z) {
        ScatterGraphView graph = findViewById(R.id.scatter_graph);
        graph.setColumns(x, y, z);
        graph.setDataLogFile(getDataLogFilename());
    }
}
