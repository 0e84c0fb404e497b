/*
 * Lets the user pick the x, y and z columns of a scatter plot from a data log file, and saves them
 * as preferences. onViewCreated fills three spinners from one shared column list and restores the
 * saved axes. applySelections stores the chosen names and hands the chosen positions to the host,
 * which is held as a SeriesSelectionListener between attach and detach.
 */
package com.belrero.aldldroid.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;
import com.belrero.aldldroid.color.Utils;

import java.util.ArrayList;

public class ManageDataSeriesScatterDialog extends DialogFragment {
  private Spinner xAxisSpinner;
  private Spinner yAxisSpinner;
  private Spinner zAxisSpinner;
  private SeriesSelectionListener listener;

  @Override
  public void onAttach(Context context) {
    // Throws ClassCastException unless the host implements SeriesSelectionListener.
    this.listener = (SeriesSelectionListener) context;

    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_manage_data_series_scatter, container);
  }

  @Override
  public void onDetach() {
    this.listener = null;

    super.onDetach();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    getDialog().setTitle(R.string.manage_data_series_scatter_title);

    xAxisSpinner = view.findViewById(R.id.x_axis_spinner);
    yAxisSpinner = view.findViewById(R.id.y_axis_spinner);
    zAxisSpinner = view.findViewById(R.id.z_axis_spinner);

    // Unlike the regular dialog there is no None entry, so positions match the column order read
    // from the file.
    ArrayList<String> columnNames = Utils.readColumnNames(getArguments().getString("dataLogFile"));

    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, columnNames);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    xAxisSpinner.setAdapter(dataAdapter);
    yAxisSpinner.setAdapter(dataAdapter);
    zAxisSpinner.setAdapter(dataAdapter);

    String xAxis = ALDLdroid.getInstance().getPreferences().getScatterXAxis();
    String yAxis = ALDLdroid.getInstance().getPreferences().getScatterYAxis();
    String zAxis = ALDLdroid.getInstance().getPreferences().getScatterZAxis();

    int xIndex = Utils.indexOfColumn(columnNames, xAxis);
    int yIndex = Utils.indexOfColumn(columnNames, yAxis);
    int zIndex = Utils.indexOfColumn(columnNames, zAxis);

    // When a saved name gives a negative index, the spinners fall back to positions 0, 1 and 2,
    // which gives three different default columns.
    xAxisSpinner.setSelection(xIndex < 0 ? 0 : xIndex);
    yAxisSpinner.setSelection(yIndex < 0 ? 1 : yIndex);
    zAxisSpinner.setSelection(zIndex < 0 ? 2 : zIndex);

    Button applySelections = view.findViewById(R.id.apply);
    applySelections.setOnClickListener(new ApplyClickListener(this));
  }

  void applySelections() {
    // The names go to the preferences while the listener gets positions in the shared column list,
    // so both describe the same three picks.
    ALDLdroid.getInstance().getPreferences().setScatterXAxis(xAxisSpinner.getSelectedItem().toString());
    ALDLdroid.getInstance().getPreferences().setScatterYAxis(yAxisSpinner.getSelectedItem().toString());
    ALDLdroid.getInstance().getPreferences().setScatterZAxis(zAxisSpinner.getSelectedItem().toString());

    // Pass control back to activity
    listener.onSeriesSelected(xAxisSpinner.getSelectedItemPosition(), yAxisSpinner.getSelectedItemPosition(), zAxisSpinner.getSelectedItemPosition());
  }
}
