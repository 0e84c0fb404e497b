package com.belrero.aldldroid.colorpicker;

import android.view.MotionEvent;
import android.view.View;

/**
 * This listener handles touch events for the Saturation and Value picker.
 */
class SaturationValueTouchListener implements View.OnTouchListener {
    final ColorPickerDialog picker;

    SaturationValueTouchListener(ColorPickerDialog c) {
        // store a reference to the color picker that this listener is
        // attached to.
        picker = c;
    }

    // This implements and overrides the method from the OnTouchListener
    // interface. Here, we will do all the work to process touch events
    // submitted to the saturation/value cursor.
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent
                .ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        // Get the X value of the current position on the picker.
        float x = event.getX();

        // Get the Y value of the current position on the picker.
        float y = event.getY();

        // Clamp the x value to the bounds of the picker.
        if (x < 0) {
            x = 0;
        }
        // Unlike the sliders, x and y clamp to the exact edge, so saturation and value reach both
        // 0 and 1.
        if (x > picker.saturationView.getMeasuredWidth()) {
            x = picker.saturationView.getMeasuredWidth();
        }

        // Clamp the y value to the bounds of the picker.
        if (y < 0) {
            y = 0;
        }
        if (y > picker.saturationView.getMeasuredHeight()) {
            y = picker.saturationView.getMeasuredHeight();
        }

        // Set the saturation value to the stored HSV array.
        picker.setSaturation(1f / picker.saturationView.getMeasuredWidth() * x);

        // Set the value (brightness) to the stored HSV array.
        picker.setValue(1f - 1f / picker.saturationView.getMeasuredHeight() * y);

        // Command the cursor on the Saturation/Value picker to update to its
        // new location.
        picker.updateSaturationCursor();

        // Apply the given color to the new color picker swatch view.
        picker.newColorView.setBackgroundColor(picker.getColor());

        // Apply the new color value to the 'Hex' entry view too.
        picker.updateHexText();
        return true;
    }
}
