package com.belrero.aldldroid.colorpicker;

import android.view.MotionEvent;
import android.view.View;

/**
 * This listener handles touch events for the Alpha picker.
 */
class AlphaTouchListener implements View.OnTouchListener {
    final ColorPickerDialog picker;

    AlphaTouchListener(ColorPickerDialog c) {
        // store a reference to the color picker that this listener is
        // attached to.
        picker = c;
    }

    // This implements and overrides the method from the OnTouchListener
    // interface. Here, we will do all the work to process touch events
    // submitted to the alpha cursor.
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() != MotionEvent.ACTION_MOVE
                && event.getAction() != MotionEvent.ACTION_DOWN
                && event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        // Get the Y value of the current position on the alpha slider.
        float y = event.getY();
        // Clamp the value to the bounds of the slider.
        if (y < 0) {
            y = 0;
        }
        if (y > picker.alphaChecker.getMeasuredHeight()) {
            y = picker.alphaChecker.getMeasuredHeight() - 0.001f;
        }
        // For height 100 and y 25: 255 - 63.75 = 191.25, rounded to 191. Top gives 255 and the
        // bottom clamp gives 0.
        int alpha = Math.round(255f - 255f / picker.alphaChecker.getMeasuredHeight() * y);
        picker.setAlpha(alpha);

        // Command the cursor on the Alpha slider to update to its new
        // location.
        picker.updateAlphaCursor();

        // Apply the given color to the new color picker swatch view.
        int color = alpha << 24 | (picker.getColor() & 0x00ffffff);
        picker.newColorView.setBackgroundColor(color);

        // Apply the new color value to the 'Hex' entry view too.
        picker.updateHexText();
        return true;
    }
}
