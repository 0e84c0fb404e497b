package com.belrero.aldldroid.colorpicker;

import android.content.DialogInterface;

/**
 * This responds to a 'cancel' operation.
 */
class CancelClickListener implements DialogInterface.OnCancelListener {
    /**
     * Runs when the dialog is dismissed by back or outside touch. The listener is optional.
     */
    final ColorPickerDialog picker;

    CancelClickListener(ColorPickerDialog c) {
        // store a reference to the color picker that this listener is
        // attached to.
        picker = c;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (picker.listener != null) {
            picker.listener.onCancel(picker);
        }
    }
}
