/*
 * Lets the user pick up to eight chart series from the column names of a data log file, and stores
 * the picks as the regular data series. The host context is taken as the listener on attach and
 * cleared on detach. onViewCreated fills all eight spinners from one shared list and restores the
 * saved choices. applySelections writes the eight current picks to the preferences, then tells the
 * listener.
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

public class ManageDataSeriesRegularDialog extends DialogFragment {
  private Spinner firstSeriesSpinner;
  private Spinner secondSeriesSpinner;
  private Spinner thirdSeriesSpinner;
  private Spinner fourthSeriesSpinner;
  private Spinner fifthSeriesSpinner;
  private Spinner sixthSeriesSpinner;
  private Spinner seventhSeriesSpinner;
  private Spinner eighthSeriesSpinner;
  private DataSeriesListener listener;


  @Override
  public void onAttach(Context context) {
    // The cast throws ClassCastException when the host does not implement DataSeriesListener, so
    // any host activity must implement it.
    this.listener = (DataSeriesListener) context;

    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_manage_data_series_regular, container);
  }

  @Override
  public void onDetach() {
    // Cleared here, so applySelections may only run between onAttach and onDetach.
    this.listener = null;

    super.onDetach();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    getDialog().setTitle(R.string.manage_data_series_regular_title);

    firstSeriesSpinner = view.findViewById(R.id.first_series_spinner);
    firstSeriesSpinner.setTag("");

    secondSeriesSpinner = view.findViewById(R.id.second_series_spinner);
    thirdSeriesSpinner = view.findViewById(R.id.third_series_spinner);
    fourthSeriesSpinner = view.findViewById(R.id.fourth_series_spinner);
    fifthSeriesSpinner = view.findViewById(R.id.fifth_series_spinner);
    sixthSeriesSpinner = view.findViewById(R.id.sixth_series_spinner);
    seventhSeriesSpinner = view.findViewById(R.id.seventh_series_spinner);
    eighthSeriesSpinner = view.findViewById(R.id.eighth_series_spinner);

    // Expects the caller to have set arguments holding the log file path under the key
    // dataLogFile.
    ArrayList<String> columnNames = Utils.readColumnNames(getArguments().getString("dataLogFile"));
    // Inserting None at position 0 shifts every column by one: a log with columns A and B gives
    // spinner entries None, A, B, so column B sits at position 2.
    columnNames.add(0, "None");

    // One adapter backs all eight spinners; they share the list, but each spinner keeps its own
    // selected position.
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, columnNames);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    firstSeriesSpinner.setAdapter(dataAdapter);
    secondSeriesSpinner.setAdapter(dataAdapter);
    thirdSeriesSpinner.setAdapter(dataAdapter);
    fourthSeriesSpinner.setAdapter(dataAdapter);
    fifthSeriesSpinner.setAdapter(dataAdapter);
    sixthSeriesSpinner.setAdapter(dataAdapter);
    seventhSeriesSpinner.setAdapter(dataAdapter);
    eighthSeriesSpinner.setAdapter(dataAdapter);

    String[] dataSeries = ALDLdroid.getInstance().getPreferences().getRegularDataSeries();

    // Saved entry i restores spinner i. The switch only has cases 0 to 7, so entries past the
    // eighth are ignored. With fewer than eight entries, the remaining spinners keep position 0,
    // which is None.
    for (int i = 0; i < dataSeries.length; i++) {
      int index = Utils.indexOfColumn(columnNames, dataSeries[i]);

      switch (i) {
      case 0:
        firstSeriesSpinner.setSelection(index);
        break;
      case 1:
        secondSeriesSpinner.setSelection(index);
        break;
      case 2:
        thirdSeriesSpinner.setSelection(index);
        break;
      case 3:
        fourthSeriesSpinner.setSelection(index);
        break;
      case 4:
        fifthSeriesSpinner.setSelection(index);
        break;
      case 5:
        sixthSeriesSpinner.setSelection(index);
        break;
      case 6:
        seventhSeriesSpinner.setSelection(index);
        break;
      case 7:
        eighthSeriesSpinner.setSelection(index);
        break;
      }
    }

    Button applySelections = view.findViewById(R.id.apply_data_series);
    applySelections.setOnClickListener(new ApplySeriesClickListener(this));
  }

  void applySelections() {
    // The array order matches the spinner order, first to eighth. Each entry is the displayed
    // text, so an unused slot is stored as None.
    final String[] series = new String[]{
        firstSeriesSpinner.getSelectedItem().toString(),
        secondSeriesSpinner.getSelectedItem().toString(),
        thirdSeriesSpinner.getSelectedItem().toString(),
        fourthSeriesSpinner.getSelectedItem().toString(),
        fifthSeriesSpinner.getSelectedItem().toString(),
        sixthSeriesSpinner.getSelectedItem().toString(),
        seventhSeriesSpinner.getSelectedItem().toString(),
        eighthSeriesSpinner.getSelectedItem().toString()
    };

    ALDLdroid.getInstance().getPreferences().setRegularDataSeries(series);

    // Pass control back to activity
    listener.onDataSeriesChanged();
  }
}
