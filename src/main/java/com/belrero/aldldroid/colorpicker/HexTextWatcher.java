package com.belrero.aldldroid.colorpicker;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

/**
 * A listener that triggers off changes made to the 'hex' entry box and makes the appropriate
 * changes to all the other
 * views.
 */
class HexTextWatcher implements TextWatcher {
    final ColorPickerDialog picker;

    HexTextWatcher(ColorPickerDialog c) {
        // store a reference to the color picker that this listener is
        // attached to.
        picker = c;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is read from the field rather than from the Editable argument, but both hold
        // the same content.
        String hex = picker.hexText.getText().toString();
        try {
            // An empty box is ignored. Partial input that parseColor rejects is only logged, and
            // the last good color is kept.
            if (!hex.isEmpty()) {
                // Writes hue, saturation and value straight into picker.hsv. Every cursor update
                // below reads from that array.
                Color.colorToHSV(Color.parseColor(hex), picker.hsv);
                picker.saturationView.setHue(picker.getHue());
                picker.updateHueCursor();
                if (picker.showAlpha) {
                    picker.updateAlphaCursor();
                }
                // The hex field is left as typed and is not rewritten from the parsed color.
                picker.updateSaturationCursor();
                picker.newColorView.setBackgroundColor(picker.getColor());
                if (picker.showAlpha) {
                    picker.updateOverlayGradient();
                }
            }
        } catch (IllegalArgumentException e) {
            Log.w("ColorPickerDialog", "Cannot parse color " + hex, e);
        }
    }
}
