/*
 * Saves a tuning flag when its save button is clicked. The checkbox state at click time becomes
 * the flag's value, written with the activity context. The save button is then disabled until the
 * checkbox changes again, and a toast names the tune file.
 */
package com.belrero.aldldroid.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;
import com.belrero.aldldroid.xdf.XdfFlag;

class SaveFlagListener
implements View.OnClickListener
{
    final TuningFlagFragment fragment;
    final XdfFlag flag;
    final CheckBox checkBox;
    final Button saveButton;
    
    SaveFlagListener(TuningFlagFragment fragment, XdfFlag flag, CheckBox checkBox, Button saveButton)
    {
        this.fragment = fragment;
        this.flag = flag;
        this.checkBox = checkBox;
        this.saveButton = saveButton;
    }
    
    @Override
    public void onClick(View view)
    {
        Context context = fragment.getActivity();
        // The checkbox is read here rather than in the change event, so several toggles before
        // saving store only the final state.
        flag.setValue(context, checkBox.isChecked());
        saveButton.setEnabled(false);
        Toast.makeText(
        context, String.format(context.getString(R.string.saved_new_flag_value_to_file),
                ALDLdroid.getInstance().getPreferences().getTuneFileName()),
        Toast.LENGTH_LONG).show();
    }
}
