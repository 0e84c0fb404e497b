package com.belrero.aldldroid.colorpicker;

import android.content.DialogInterface;

/**
 * Notifies the listener that picking was cancelled when the button is clicked.
 */
class NegativeClickListener implements DialogInterface.OnClickListener {
    /**
     * This button reports a cancel, not a color, and does nothing when no listener is set.
     */
    final ColorPickerDialog picker;

    NegativeClickListener(ColorPickerDialog c) {
        // store a reference to the color picker that this listener is
        // attached to.
        picker = c;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (picker.listener != null) {
            picker.listener.onCancel(picker);
        }
    }
}
