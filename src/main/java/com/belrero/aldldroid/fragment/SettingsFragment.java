/*
 * Builds the settings screen from its XML resource and attaches the listeners for dashboard reset,
 * data stream file and Dropbox sync. Those listeners share resultIntent, so extras from several
 * changes in one visit accumulate in the single intent sent back to the calling activity.
 */
package com.belrero.aldldroid.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.belrero.aldldroid.R;
import com.belrero.aldldroid.dropbox.DropboxManager;

public class SettingsFragment extends PreferenceFragmentCompat {
    final Intent resultIntent;

    public SettingsFragment() {
        this.resultIntent = new Intent();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings);
        findPreference("resetDashboardToADXDefault").setOnPreferenceClickListener(new ResetDashboardListener(this));
        findPreference("dataStreamFileName").setOnPreferenceChangeListener(new DataStreamFileChangeListener(this));

        CheckBoxPreference dropboxSync = findPreference("dropboxFilesSyncing");
        // The checkbox reflects whether an account is currently linked rather than a saved
        // preference value.
        dropboxSync.setChecked(DropboxManager.getInstance().hasLinkedAccount());
        dropboxSync.setOnPreferenceChangeListener(new DropboxSyncChangeListener(this));
    }
}
