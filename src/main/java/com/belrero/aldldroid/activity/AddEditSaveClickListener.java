package com.belrero.aldldroid.activity;

import android.view.View;

class AddEditSaveClickListener implements android.view.View.OnClickListener {

    final AddEditDashboardComponentActivity activity;

    AddEditSaveClickListener(AddEditDashboardComponentActivity ref) {
        this.activity = ref;
    }

    @Override
    public void onClick(View v) {
        // The screen closes only when the values pass validation for the current edit action;
        // otherwise it stays open and shows an error.
        if (activity.isValid(activity.editAction)) {
            activity.finish();
        } else {
            activity.showValidationError();
        }
    }

}
