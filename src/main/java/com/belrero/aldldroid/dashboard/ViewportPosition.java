/*
 * Result of placing a component: inside the screen, or the first edge it crossed.
 */
package com.belrero.aldldroid.dashboard;

public enum ViewportPosition {
    INSIDE, OUTSIDE_LEFT, OUTSIDE_RIGHT, OUTSIDE_BOTTOM, OUTSIDE_TOP
}
