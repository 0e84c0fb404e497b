package com.belrero.aldldroid.colorpicker;

import android.view.MotionEvent;
import android.view.View;

/**
 * This listener handles touch events for the Hue (color) picker.
 */
class HueTouchListener implements View.OnTouchListener {
    final ColorPickerDialog picker;

    HueTouchListener(ColorPickerDialog c) {
        // store a reference to the color picker that this listener is
        // attached to.
        picker = c;
    }

    // This implements and overrides the method from the OnTouchListener
    // interface. Here, we will do all the work to process touch events
    // submitted to the hue cursor.
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_UP) {
            // Get the Y value of the current position on the hue slider.
            float y = event.getY();

            // Clamp the value to the bounds of the slider.
            // The maximum is reduced by 0.001 so that the bottom edge does
            // not map back to the top.
            if (y < 0) {
                y = 0;
            }
            // The y mapping is hue = 360 - 360 / height * y. For height 200 and y 50: 360 - 90 =
            // 270.
            if (y > picker.hueView.getMeasuredHeight()) {
                y = picker.hueView.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
            }

            // Convert the y value into a hue value ranging from 360-0.
            float hue = 360f - 360f / picker.hueView.getMeasuredHeight() * y;
            // y 0 gives exactly 360, which is folded into 0 so the hue stays in 0..360 exclusive.
            if (hue == 360)
                hue = 0;

            // Set the hue value to the stored HSV array.
            picker.setHue(hue);

            // Apply the new hue value to Saturation picker
            picker.saturationView.setHue(picker.getHue());

            // Command the cursor on the the Hue slider to update to its new
            // location.
            picker.updateHueCursor();

            // Apply the given color to the new color picker swatch view.
            picker.newColorView.setBackgroundColor(picker.getColor());

            // Apply the new color value to the 'Hex' entry view too.
            picker.updateHexText();

            // Update the gradient overlay
            picker.updateOverlayGradient();
            // Consuming DOWN makes the view keep sending MOVE and UP for this gesture.
            return true;
        }
        return false;
    }
}
