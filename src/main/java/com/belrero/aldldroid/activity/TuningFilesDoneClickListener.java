package com.belrero.aldldroid.activity;

import android.view.View;

class TuningFilesDoneClickListener implements android.view.View.OnClickListener {

    final SelectTuningFilesActivity activity;

    TuningFilesDoneClickListener(SelectTuningFilesActivity ref) {
        this.activity = ref;
    }

    @Override
    public void onClick(View v) {
        // Selections are saved before RESULT_OK (-1) is returned, so the caller sees them.
        SelectTuningFilesActivity.saveSelections(this.activity);
        this.activity.setResult(-1);
        this.activity.finish();
    }

}
