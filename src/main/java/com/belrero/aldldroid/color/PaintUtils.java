package com.belrero.aldldroid.color;

import android.graphics.Paint;

/**
 * Helpers for deriving the paints used to draw indicators.
 */
public class PaintUtils {

    /**
     * Returns a new paint with the settings of source (color, text alignment, flags...), the FILL
     * style, as the callers draw text and bars with it, and anti-aliasing turned on or off.
     * Changing the copy leaves source as it was.
     */
    public static Paint copyPaint(Paint source, boolean antiAlias) {
        Paint copy = new Paint(source);
        copy.setStyle(Paint.Style.FILL);
        copy.setAntiAlias(antiAlias);
        return copy;
    }
}
