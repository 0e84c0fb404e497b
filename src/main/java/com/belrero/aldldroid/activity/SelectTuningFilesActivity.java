package com.belrero.aldldroid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.AppPreferences;
import com.belrero.aldldroid.R;
import com.belrero.aldldroid.tunerprofile.FileSpinnerAdapter;
import com.belrero.aldldroid.tunerprofile.TunerProFileFiles;

/**
 * Lets the user choose the XDF definition and the BIN calibration to tune, from the files in
 * their folders. Done saves the choice and returns RESULT_OK.
 */
public class SelectTuningFilesActivity extends Activity {

    private Spinner xdfSpinner;
    private Spinner binSpinner;
    private FileSpinnerAdapter xdfAdapter;
    private FileSpinnerAdapter binAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tuning_files);
        AppPreferences preferences = ALDLdroid.getInstance().getPreferences();

        xdfAdapter = new FileSpinnerAdapter(this, TunerProFileFiles.listXdfFiles());
        xdfSpinner = findViewById(R.id.xdf_spinner);
        xdfSpinner.setAdapter(xdfAdapter);
        select(xdfSpinner, xdfAdapter, preferences.getXdfFileName());

        binAdapter = new FileSpinnerAdapter(this, TunerProFileFiles.listBinFiles());
        binSpinner = findViewById(R.id.bin_spinner);
        binSpinner.setAdapter(binAdapter);
        select(binSpinner, binAdapter, preferences.getTuneFileName());

        findViewById(R.id.btn_done).setOnClickListener(new TuningFilesDoneClickListener(this));
    }

    /** Shows the saved file as the spinner's choice when it is still in the folder. */
    private static void select(Spinner spinner, FileSpinnerAdapter adapter, String fileName) {
        if (fileName != null && adapter.indexOfKey(fileName) >= 0) {
            spinner.setSelection(adapter.indexOfKey(fileName));
        }
    }

    /**
     * Stores the chosen XDF and BIN file names in the settings; an empty folder leaves its setting
     * unchanged.
     */
    void saveSelections() {
        AppPreferences preferences = ALDLdroid.getInstance().getPreferences();
        int xdfPosition = xdfSpinner.getSelectedItemPosition();
        if (xdfPosition != AdapterView.INVALID_POSITION) {
            preferences.setXdfFileName(xdfAdapter.getKeyAt(xdfPosition));
        }
        int binPosition = binSpinner.getSelectedItemPosition();
        if (binPosition != AdapterView.INVALID_POSITION) {
            preferences.setTuneFileName(binAdapter.getKeyAt(binPosition));
        }
    }
}
