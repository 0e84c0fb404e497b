/*
 * Reports to the host whether a device check found a burn mode.
 */
package com.belrero.aldldroid.burn;

public interface BurnCallback {
    void onBurnResult(boolean modeFound);

}
