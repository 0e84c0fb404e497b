package com.belrero.aldldroid.activity;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.burn.BurnCommand;
import com.belrero.aldldroid.burn.BurnCommandTask;
import com.belrero.aldldroid.colorpicker.OnFileSelectedListener;

import java.io.File;

class ChipFileLoadCallback implements OnFileSelectedListener {

    final ChipProgrammingActivity activity;
    final BurnCommandTask task;

    ChipFileLoadCallback(ChipProgrammingActivity ref, BurnCommandTask ref1) {
        this.activity = ref;
        this.task = ref1;
    }

	@Override
	public void onFileSelected(String filename) {
        // The chosen file name is resolved inside the tuning directory.
        this.activity.chipBurner.setFilePath(ALDLdroid.getInstance().getTuningDirectory().getAbsolutePath() + File.separator + filename);
        // Offsets and range are copied from the form before the task starts, so it runs on the
        // current field values.
        this.activity.chipBurner.setStartOffset(ChipProgrammingActivity.getStartOffset(this.activity));
        ChipProgrammingActivity.getEndOffset(this.activity);
        this.activity.chipBurner.setRangeStart(ChipProgrammingActivity.getRangeStart(this.activity));
        this.activity.chipBurner.setRangeEnd(ChipProgrammingActivity.getRangeEnd(this.activity));
        this.task.setCommand(BurnCommand.LOAD_FILE_TO_BUFFER);
        String[] stringArr = new String[0];
        // No arguments are passed; the task gets its inputs from the burner state set above.
        this.task.execute(stringArr);
	}

}
