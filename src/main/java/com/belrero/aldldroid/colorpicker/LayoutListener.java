package com.belrero.aldldroid.colorpicker;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A listener which captures events for the Layout view, and performs the appropriate events for
 * notifying other views
 * that the layout has just updated.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Positions every cursor once the dialog has been laid out, because they are placed from
     * measured view sizes that are zero before layout.
     */
    final ColorPickerDialog picker;
    final View view;

    LayoutListener(ColorPickerDialog c, View layout) {
        // store a reference to the color picker that this listener is
        // attached to.
        picker = c;

        // store a reference to the view that this listener is attached to.
        view = layout;
    }

    @Override
    public void onGlobalLayout() {
        picker.updateHueCursor();
        if (picker.showAlpha) {
            picker.updateAlphaCursor();
        }
        picker.updateSaturationCursor();
        if (picker.showAlpha) {
            picker.updateOverlayGradient();
        }
        picker.updateHexText();
        // Removed after the first pass so later layouts do not reset cursors the user has moved.
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
