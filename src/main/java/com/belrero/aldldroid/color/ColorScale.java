/*
 * Maps a fraction to a color on a three-stop blue, green, red gradient; values at or below 0 give
 * the first stop, and values at or above 1 give the last.
 */
package com.belrero.aldldroid.color;

import android.graphics.Color;

public class ColorScale {

    //R, G, B gradient colors
    private static final float[][] GRADIENT_COLORS = {{134, 134, 255}, {135, 234, 135}, {255, 134, 134}};

    public static int colorFor(float f) {
        int a, b;
        float blendRatio = 0.0f;

        if (f <= 0.0f) {
            a = 0;
            b = 0;
        } else if (f >= 1.0f) {
            a = 2;
            b = 2;
        } else {
            // Example: 0.75 scales to 1.5, so a=1, b=2 and the ratio is 0.5, giving RGB (195, 184,
            // 134) after truncation.
            f = f * (GRADIENT_COLORS.length - 1);
            a = (int) Math.floor(f);
            b = a + 1;
            blendRatio = f - a;
        }

        return Color.rgb(
                (int) (GRADIENT_COLORS[a][0] + (GRADIENT_COLORS[b][0] - GRADIENT_COLORS[a][0]) * blendRatio),
                (int) (GRADIENT_COLORS[a][1] + (GRADIENT_COLORS[b][1] - GRADIENT_COLORS[a][1]) * blendRatio),
                (int) (GRADIENT_COLORS[a][2] + (GRADIENT_COLORS[b][2] - GRADIENT_COLORS[a][2]) * blendRatio));
    }
}
