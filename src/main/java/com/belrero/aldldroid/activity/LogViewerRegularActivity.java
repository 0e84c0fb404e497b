package com.belrero.aldldroid.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.belrero.aldldroid.R;
import com.belrero.aldldroid.color.Utils;
import com.belrero.aldldroid.dialog.DataSeriesListener;
import com.belrero.aldldroid.dialog.ManageDataSeriesRegularDialog;
import com.belrero.aldldroid.fragment.LogViewerGraphFragment;
import com.belrero.aldldroid.fragment.LogViewerMapFragment;
import com.belrero.aldldroid.graphview.GraphView;

import java.io.File;

/**
 * Time graph of a data log's chosen series, with the GPS path below it when the log has latitude
 * and longitude columns. The graph cursor moves the position circle on the map, and auto-scroll
 * plays the log at its own speed.
 */
public class LogViewerRegularActivity extends LogViewerMapBaseActivity implements DataSeriesListener {

    /** X at which the running auto-scroll started. */
    double scrollOffset;
    /** Time the running auto-scroll started, in ms. */
    long startTime;
    /** Width of the X window shown. */
    double visibleWidth;
    /** Largest X of the graph. */
    double totalWidth;
    GraphView graphView;
    boolean scrolling;
    final Handler handler = new Handler(Looper.getMainLooper());

    private LogViewerGraphFragment graphFragment;
    private LogViewerMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_viewer_regular);
        setTitle(new File(getDataLogFilename()).getName());

        FragmentManager fm = getSupportFragmentManager();
        graphFragment = (LogViewerGraphFragment) fm.findFragmentById(R.id.graph_fragment);
        mapFragment = (LogViewerMapFragment) fm.findFragmentById(R.id.map_fragment);
        boolean hasGps = Utils.getLatitudeColumn(getDataLogFilename()) > -1 && Utils.getLongitudeColumn(getDataLogFilename()) > -1;
        if (graphFragment == null) {
            graphFragment = new LogViewerGraphFragment();
            fm.beginTransaction().add(R.id.graph_fragment, graphFragment).commitNow();
            if (hasGps) {
                mapFragment = new LogViewerMapFragment();
                fm.beginTransaction().add(R.id.map_fragment, mapFragment).commitNow();
            }
        }
        if (!hasGps) {
            findViewById(R.id.map_fragment).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's view, and so its graph, exists from here on.
        graphView = graphFragment.getGraphView();
        if (getColumnData() == null) {
            graphFragment.loadDataLog(this, getDataLogFilename());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAutoScroll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_manage_data_series, Menu.NONE, R.string.action_manage_data_series);
        menu.add(Menu.NONE, R.id.action_auto_scroll, Menu.NONE, R.string.action_auto_scroll);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_manage_data_series) {
            ManageDataSeriesRegularDialog dialog = new ManageDataSeriesRegularDialog();
            Bundle args = new Bundle();
            args.putString("dataLogFile", getDataLogFilename());
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "manage_data_series");
            return true;
        } else if (item.getItemId() == R.id.action_auto_scroll) {
            if (scrolling) {
                stopAutoScroll();
            } else {
                startAutoScroll();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Moves the graph window on by the time passed since now, until it reaches the end. */
    void startAutoScroll() {
        scrollOffset = graphView.getChart().getViewportStart();
        startTime = System.currentTimeMillis();
        visibleWidth = graphView.getViewportSize();
        totalWidth = graphView.getMaxX();
        scrolling = true;
        handler.post(new AutoScrollRunnable(this));
    }

    void stopAutoScroll() {
        scrolling = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** Shows the position of the row under the graph cursor on the map. */
    public void onCursorPositionChanged(int index) {
        if (mapFragment != null && mapFragment.getMap() != null && getGpsData() != null
                && index < getGpsData().size()) {
            mapFragment.drawPositionCircle(getGpsData().get(index));
        }
    }

    @Override
    public void onDataSeriesChanged() {
        stopAutoScroll();
        setColumnData(null);
        graphFragment.loadDataLog(this, getDataLogFilename());
    }
}
