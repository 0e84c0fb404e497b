/*
 * Enables a constant screen's save button on any text change in the value view, including the text
 * ConstantSeekBarListener writes as the bar moves. The before and after callbacks do nothing.
 */
package com.belrero.aldldroid.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

class ValueTextWatcher
implements TextWatcher
{
    final Button saveButton;
    
    ValueTextWatcher(TuningConstantFragment fragment, Button saveButton)
    {
        super();
        this.saveButton = saveButton;
    }
    
    @Override
    public void afterTextChanged(Editable editable)
    {
    }
    
    @Override
    public void beforeTextChanged(CharSequence charSequence, int startingPosition, int count, int nextCount)
    {
    }
    
    @Override
    public void onTextChanged(CharSequence charSequence, int startingPosition, int lastCount, int nextCount)
    {
        saveButton.setEnabled(true);
    }
}
