package com.belrero.aldldroid.activity;

import android.content.DialogInterface;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.datalogging.DataLogFileEntry;

import java.io.File;

class ManageDataLogsOptionListener implements android.content.DialogInterface.OnClickListener {

    final DataLogOptionsDialog dialog;
    final DataLogFileEntry entry;

    ManageDataLogsOptionListener(DataLogOptionsDialog ref, DataLogFileEntry ref1) {
        this.dialog = ref;
        this.entry = ref1;
    }

    public void onClick(DialogInterface d, int which) {
        // Full path of the chosen log: the data log directory, then a separator, then the entry
        // name.
        String filepath = ALDLdroid.getInstance().getDataLogDirectory().getAbsolutePath() + File.separator + this.entry.getName();
        // The cases follow the item order of R.array.manage_data_logs_menu_items, so a change to
        // that order must also change this switch. Any other index does nothing.
        switch (which) {
            case 0:
                ManageDataLogsActivity.openDataLog(this.dialog.activity, DataLogViewType.REGULAR, filepath);
                return;
            case 1:
                ManageDataLogsActivity.openDataLog(this.dialog.activity, DataLogViewType.SCATTER_GRAPH, filepath);
                return;
            case 2:
                ManageDataLogsActivity.openDataLog(this.dialog.activity, DataLogViewType.HISTOGRAM, filepath);
                return;
            case 3:
                ManageDataLogsActivity.openDataLog(this.dialog.activity, DataLogViewType.MAP, filepath);
                return;
            case 4:
                ManageDataLogsActivity.shareDataLog(this.dialog.activity, filepath);
                return;
            case 5:
                ManageDataLogsActivity.deleteDataLog(this.dialog.activity, filepath);
                return;
            default:
                return;
        }
    }
    
}
