/*
 * Mirrors seek bar movement into a constant's edit screen. Each progress change is stored on the
 * owning TuningConstantFragment as the raw value to save. It is also shown as formatted text with
 * units, and it enables the save button.
 */
package com.belrero.aldldroid.fragment;

import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

class ConstantSeekBarListener
implements SeekBar.OnSeekBarChangeListener {
    final TuningConstantFragment fragment;
    final Button saveButton;
    final TextView valueView;

    ConstantSeekBarListener(TuningConstantFragment fragment, TextView valueView, Button saveButton) {
        super();
        this.fragment = fragment;
        this.valueView = valueView;
        this.saveButton = saveButton;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Progress is read from the bar itself, and fromUser is not checked, so changes made in
        // code after registration also count as edits.
        progress = seekbar.getProgress();
        fragment.currentProgress = progress;
        String value = fragment.constant.formatValue(progress);
        if(fragment.constant.getUnits() != null) {
            value = value + " " + fragment.constant.getUnits();
        }
        valueView.setText(value);
        saveButton.setEnabled(true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
