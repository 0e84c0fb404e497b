/*
 * Marks a data stream file change in the settings screen's shared result intent and returns that
 * intent to the calling activity with RESULT_OK, while letting the preference store its new value.
 */
package com.belrero.aldldroid.fragment;

import android.app.Activity;

import androidx.preference.Preference;

class DataStreamFileChangeListener
implements Preference.OnPreferenceChangeListener
{
    final SettingsFragment settingsFragment;

    DataStreamFileChangeListener(SettingsFragment settingsFragment)
    {
        super();
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        settingsFragment.resultIntent.putExtra(
            "change_data_stream_file", true);
        settingsFragment.getActivity().setResult(Activity.RESULT_OK, settingsFragment.resultIntent);
        return true;
    }
}
