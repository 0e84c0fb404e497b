/*
 * Names the three kinds of value a ConfigItem can hold and render.
 */
package com.belrero.aldldroid.dashboard;

public enum ValueType {
    ENUM, INTEGER, BOOLEAN
}
