/*
 * Handles toggling Dropbox syncing in settings. Turning it on with a linked account calls
 * ensureAccessToken and runs a GetAccountTask, whose DropboxLinkCallback then sets the checkbox;
 * turning it on without an account starts OAuth2 sign-in. Turning it off with a linked account
 * clears the stored access token, and turning it off without one does nothing.
 */
package com.belrero.aldldroid.fragment;

import android.app.Activity;

import androidx.preference.Preference;

import com.dropbox.core.android.Auth;
import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.dropbox.DropboxClientFactory;
import com.belrero.aldldroid.dropbox.DropboxManager;
import com.belrero.aldldroid.dropbox.GetAccountTask;

class DropboxSyncChangeListener
implements Preference.OnPreferenceChangeListener
{
    final SettingsFragment settingsFragment;
    
    DropboxSyncChangeListener(SettingsFragment settingsFragment)
    {
        super();
        this.settingsFragment = settingsFragment;
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        Boolean preferenceEnabled = (Boolean)newValue;
        boolean hasAccount = DropboxManager.getInstance().hasLinkedAccount();
        
        if(preferenceEnabled)
        {
            if(hasAccount)
            {
                DropboxManager.getInstance().ensureAccessToken(settingsFragment.getContext());
                new GetAccountTask(DropboxClientFactory.getClient(), new DropboxLinkCallback(this, preference)).execute();
            } else
            {
                // The fragment's context must be an Activity, since it is cast without a check.
                Auth.startOAuth2Authentication((Activity)settingsFragment.getContext(), "YOUR_DROPBOX_APP_KEY");
            }
        } else
        if(hasAccount)
        {
            ALDLdroid.getInstance().getPreferences().clearDropboxAccessToken();
            ALDLdroid.getInstance().getPreferences().setDropboxAccessToken(null);
        }
        
        // The change is always accepted, so the checkbox shows the new state at once; the account
        // callback may reverse it later.
        return true;
    }
}
