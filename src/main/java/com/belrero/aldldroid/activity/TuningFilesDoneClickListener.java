package com.belrero.aldldroid.activity;

import android.app.Activity;
import android.view.View;

class TuningFilesDoneClickListener implements View.OnClickListener {

    final SelectTuningFilesActivity activity;

    TuningFilesDoneClickListener(SelectTuningFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Selections are saved before RESULT_OK is returned, so the caller sees them.
        this.activity.saveSelections();
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }

}
