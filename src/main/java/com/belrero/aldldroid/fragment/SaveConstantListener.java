/*
 * Writes a constant's pending raw value, held in the fragment's currentProgress, through the
 * constant using the activity context. It then disables the save button until the next edit and
 * shows a toast naming the tune file.
 */
package com.belrero.aldldroid.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;

class SaveConstantListener
implements View.OnClickListener
{
    final TuningConstantFragment fragment;
    final Button saveButton;
    
    SaveConstantListener(TuningConstantFragment fragment, Button saveButton)
    {
        this.fragment = fragment;
        this.saveButton = saveButton;
    }
    
    @Override
    public void onClick(View view)
    {
        Context context = fragment.getActivity();
        fragment.constant.writeValue(context, fragment.currentProgress);
        saveButton.setEnabled(false);
        // The tune file name fills the format placeholder of the saved-value string resource.
        Toast.makeText(
        context, String.format(context.getString(R.string.saved_new_constant_value_to_file),
                ALDLdroid.getInstance().getPreferences().getTuneFileName()),
        Toast.LENGTH_LONG).show();
    }
}
