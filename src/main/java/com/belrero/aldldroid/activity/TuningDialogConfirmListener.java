package com.belrero.aldldroid.activity;

import android.content.DialogInterface;

class TuningDialogConfirmListener implements android.content.DialogInterface.OnClickListener {

    final TuningActivity activity;

    TuningDialogConfirmListener(TuningActivity ref) {
        this.activity = ref;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.confirmTuning();
    }

}
