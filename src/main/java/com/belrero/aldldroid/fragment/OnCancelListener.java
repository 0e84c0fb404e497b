/*
 * Callback that a ProgressFragment invokes when its cancel button is pressed.
 */
package com.belrero.aldldroid.fragment;

public interface OnCancelListener
{
    void onCancel();
}
