package com.belrero.aldldroid.colorpicker;

import android.content.DialogInterface;

/**
 * This responds to an 'Ok' operation, and returns the selected color.
 */
class OkClickListener implements DialogInterface.OnClickListener {
    /**
     * Sends the color currently held by the picker, computed at click time.
     */
    final ColorPickerDialog picker;

    OkClickListener(ColorPickerDialog c) {
        // store a reference to the color picker that this listener is
        // attached to.
        picker = c;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (picker.listener != null) {
            picker.listener.onColorSelected(picker, picker.getColor());
        }
    }
}
