/*
 * Hosts a scatter graph of a data log alongside a Z axis gradient. onCreateView reads the log file
 * path from the dataLogFile argument, loads its column names and attaches a TuningTableCallback to
 * the graph. onDestroyView detaches that same listener, so the listener added for a view does not
 * outlive it.
 */
package com.belrero.aldldroid.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belrero.aldldroid.R;
import com.belrero.aldldroid.color.Utils;
import com.belrero.aldldroid.datalogging.DataLogStateListener;
import com.belrero.aldldroid.view.ScatterGraphView;
import com.belrero.aldldroid.view.ZAxisGradientView;

import java.util.ArrayList;

public class ScatterGraphFragment extends Fragment {

    String datalogFile;
    ArrayList logRecords;
    ZAxisGradientView gradientView;
    ScatterGraphView scatterGraph;
    private DataLogStateListener dataListener;

    /**
     * This delegates to the graph, so it works only between onCreateView and onDestroyView; before
     * the view exists, scatterGraph is null.
     */
    public void highlightPoint(int x, int y, int time) {
        scatterGraph.highlightPoint(x, y, time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_viewer_scatter_graph, container, false);

        gradientView = view.findViewById(R.id.z_axis_gradient);
        scatterGraph = view.findViewById(R.id.scatter_graph);

        datalogFile = this.getArguments().getString("dataLogFile");
        logRecords = Utils.readColumnNames(datalogFile);

        dataListener = new TuningTableCallback(this);
        scatterGraph.addListener(dataListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scatterGraph.removeListener(dataListener);
    }
}
