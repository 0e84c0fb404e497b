/*
 * Shows one tuning flag with a checkbox and a save button. onCreateView looks up the flag by its
 * flag_uniqueid argument. It then wires SaveFlagListener to write the checkbox state and
 * FlagCheckListener to enable saving on each toggle.
 */
package com.belrero.aldldroid.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;
import com.belrero.aldldroid.xdf.XdfFlag;

public class TuningFlagFragment extends Fragment
{
    public TuningFlagFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_tuning_flag, viewgroup, false);
        long flagUniqueId = getArguments().getLong("flag_uniqueid");
        
        XdfFlag flag = ALDLdroid.getInstance().getXdf().getFlag(flagUniqueId);
        ((TextView)view.findViewById(R.id.flag_title)).setText(flag.getName());
        ((TextView)view.findViewById(R.id.flag_description)).setText(flag.getDescription());
        
        CheckBox checkbox = view.findViewById(R.id.set_checkbox);
        Button save = view.findViewById(R.id.btn_save);
        save.setEnabled(false);
        save.setOnClickListener(new SaveFlagListener(this, flag, checkbox, save));
        
        // The stored state is applied before the change listener is attached, so it does not
        // enable saving; the button stays disabled until the user toggles the checkbox.
        checkbox.setChecked(flag.isSet());
        checkbox.setOnCheckedChangeListener(new FlagCheckListener(this, save));
        
        return view;
    }
}
