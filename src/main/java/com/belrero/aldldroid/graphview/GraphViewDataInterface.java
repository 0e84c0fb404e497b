package com.belrero.aldldroid.graphview;

/**
 * Holds one data point with x and y values.
 *
 */

public interface GraphViewDataInterface {

    //Interface for ArrayList passed into graph to define datapoints x,y values

	double getX();
    /**
     * GraphViewSeries drops points whose getX goes backward.
     */
    double getY();

}
