package com.belrero.aldldroid.graphview;

import android.graphics.Color;

import com.belrero.aldldroid.color.Utils;

/**
 * Styles for the GraphView
 *
 */
public class GraphViewStyle {

    /**
     * These defaults are the only values: the fields are private and the class has no setters.
     */
    private GridStyle gridStyle = GridStyle.BOTH;
    /**
     * Color.rgb gives fully opaque packed ARGB ints.
     */
    private int textColor = Color.rgb(51, 51, 51);
    private int gridColor = Color.rgb(101, 101, 101);
    private int axisColor = Color.DKGRAY;
    private float textSize = Utils.dpToPixels(14.0F);

    /**
     * Axis color
     * @return color int
     */
    public int getAxisColor() {
        return axisColor;
    }

    /**
     * Gets the style for the grid
     * @return the grid style
     */
    public GridStyle getGridStyle() {
        return gridStyle;
    }

    /**
     * Text color
     * @return color int
     */
    public int getTextColor() {
        return textColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    /**
     * Text size
     * @return size
     */
    public float getTextSize() {
        return textSize;
    }

}
