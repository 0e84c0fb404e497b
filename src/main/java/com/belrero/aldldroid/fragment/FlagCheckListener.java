/*
 * Enables a flag screen's save button whenever its checkbox changes state, in either direction, so
 * toggling back to the original value still leaves saving enabled.
 */
package com.belrero.aldldroid.fragment;

import android.widget.Button;
import android.widget.CompoundButton;

class FlagCheckListener
implements CompoundButton.OnCheckedChangeListener
{
    final Button saveButton;
    
    FlagCheckListener(TuningFlagFragment fragment, Button saveButton)
    {
        super();
        this.saveButton = saveButton;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
    {
        saveButton.setEnabled(true);
    }
}
