/*
 * Reports the outcome of a Dropbox account lookup started by DropboxSyncChangeListener. Success
 * checks the sync checkbox and shows a confirmation toast; failure unchecks it, shows a failure
 * toast and logs the exception.
 */
package com.belrero.aldldroid.fragment;

import android.util.Log;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.dropbox.core.v2.users.FullAccount;
import com.belrero.aldldroid.R;
import com.belrero.aldldroid.dropbox.DropboxAccountCallback;

class DropboxLinkCallback
implements DropboxAccountCallback
{
    final DropboxSyncChangeListener settings;
    final Preference preference;
    
    DropboxLinkCallback(DropboxSyncChangeListener dropboxSyncChangeListener, Preference preference)
    {
        super();
        this.settings = dropboxSyncChangeListener;
        this.preference = preference;
    }
    
    @Override
    public void onError(Exception exception)
    {
        // The preference passed in must be a CheckBoxPreference, since both outcomes cast it to
        // set its state. That state overrides the value the change listener already accepted.
        Toast.makeText(
        settings.settingsFragment.getContext(), R.string.dropbox_link_failed, Toast.LENGTH_LONG).show();
        ((CheckBoxPreference)preference).setChecked(false);
        Log.i("SettingsFragment", "Error authenticating", exception);
    }
    
    @Override
    public void onSuccess(FullAccount fullaccount)
    {
        Toast.makeText(
        settings.settingsFragment.getContext(), R.string.dropbox_link_successful, Toast.LENGTH_LONG).show();
        ((CheckBoxPreference)preference).setChecked(true);
    }
}
