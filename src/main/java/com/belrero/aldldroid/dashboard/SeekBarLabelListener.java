/*
 * Keeps a text view in step with a seek bar, rewriting it with the current progress on every
 * change, whether made by the user or by code; touch start and stop are ignored.
 */
package com.belrero.aldldroid.dashboard;

import android.widget.SeekBar;
import android.widget.TextView;

class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {

    private final TextView valueView;

    SeekBarLabelListener(ConfigItem item, TextView valueView) {
        this.valueView = valueView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        this.valueView.setText(String.valueOf(i));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
