/*
 * Resets the dashboard when its settings entry is tapped. It deletes the saved dashboard file
 * named in preferences from the dashboards directory and shows a toast only when the deletion
 * succeeded. It always marks reset_dashboard_to_default in the settings result intent returned to
 * the calling activity.
 */
package com.belrero.aldldroid.fragment;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.Preference;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;

import java.io.File;

class ResetDashboardListener implements Preference.OnPreferenceClickListener
{
    final SettingsFragment settingsFragment;

    ResetDashboardListener(SettingsFragment settingsFragment)
    {
        super();
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        String dashboardFileName = ALDLdroid.getInstance().getPreferences().getDashboardFileName();
        boolean fileDeleted = false;

        // The file name comes from preferences, so only the currently selected dashboard file is
        // targeted, not the whole directory.
        File dashboardFile = new File(ALDLdroid.getDashboardsDirectory(), dashboardFileName);

        if(dashboardFile.exists())
        {
            fileDeleted = dashboardFile.delete();

            if(!fileDeleted)
            {
                Log.e("DashboardFile", String.format("Couldn't delete dashboard file %s", dashboardFileName));
            }
        } else
        {
            // A missing file counts as not deleted, so no success toast is shown, only the log
            // entry.
            fileDeleted = false;
            Log.e("DashboardFile", String.format("Dashboard file %s doesn't exists", dashboardFileName));
        }

        if(fileDeleted)
        {
            Toast.makeText(
                settingsFragment.getActivity(), settingsFragment.getResources().getString(R.string.dashboard_reset_successfully), Toast.LENGTH_SHORT).show();
        }

        // The reset flag and result are sent even when the file was missing or could not be
        // deleted.
        settingsFragment.resultIntent.putExtra(
            "reset_dashboard_to_default", true);
        settingsFragment.getActivity().setResult(Activity.RESULT_OK, settingsFragment.resultIntent);
        // Returning true marks the click as handled.
        return true;
    }
}
