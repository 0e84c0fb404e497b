/*
 * Runs one ChipBurner operation off the UI thread and reports it through a progress dialog and a
 * toast. The caller sets the command with setCommand before executing. onPreExecute picks the
 * dialog message, doInBackground pauses the app's connection manager around the burner call, and
 * onPostExecute shows the result and dismisses the dialog. ChipBurner reports progress through
 * publishPercent, which the constructor wires up by registering the task on the burner.
 */
package com.belrero.aldldroid.burn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;

/**
 * Asynchronous tasks for executing Moates Burn commands
 */
public class BurnCommandTask extends AsyncTask<String, Integer, Boolean> {
    private final Context context;
    private final BurnCallback callback;
    private final ChipBurner burner;
    private final ProgressDialog progressDialog;
    /**
     * Must be set before execute; every callback switches on it, so a null value throws.
     */
    private BurnCommand command;

    /**
     * Asynchronous tasks for executing Moates Burn commands
     */
    public BurnCommandTask(Context context, ChipBurner burner) {
        this.context = context;
        this.burner = burner;
        // Registers this task so the burner's publishPercent calls reach this dialog; the burner
        // stores one task, so a newer task replaces an older one.
        this.burner.setTask(this);

        // The context must implement BurnCallback, or this cast throws ClassCastException.
        this.callback = (BurnCallback) this.context;

        // The dialog is horizontal and determinate so it can show the percentages the burner
        // publishes.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
    }

    /**
     * Exposes the protected publishProgress so ChipBurner can post percentages from the background
     * thread; they arrive in onProgressUpdate.
     */
    public void publishPercent(int progress) {
        publishProgress(progress);
    }

    public void setCommand(BurnCommand command) {
        this.command = command;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean status = false;

        // While the burner is connected, the app's connection manager is paused for the command
        // and resumed after it; an exception from the burner call skips the resume.
        if (burner.isConnected()) {
        	ALDLdroid.getInstance().getConnectionManager().pause();
        }

        switch (command) {
            case CHECK_FOR_DEVICE:
                // A device check succeeds when detectMode returns a mode rather than null.
                status = (burner.detectMode() != null);
                break;
            case LOAD_FILE_TO_BUFFER:
                status = burner.loadFileToBuffer();
                break;
            case SAVE_BUFFER_TO_FILE:
                status = burner.saveBufferToFile();
                break;
            case ERASE_CHIP:
                status = burner.eraseChip();
                break;
            case BLANK_CHECK:
                status = burner.isBlank();
                break;
            case VERIFY_CHIP_WITH_BUFFER:
                status = burner.verifyBuffer();
                break;
            case PROGRAM_CHIP:
                status = burner.programChip();
                break;
            case READ_CHIP:
                status = burner.readChip();
        }

        if (burner.isConnected()) {
        	ALDLdroid.getInstance().getConnectionManager().resume();
        }

        Log.i("MoatesBurnCommAsyncTask", "Done with command " + command + ", status is " + status);

        return status;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        final int stringId;
        super.onPostExecute(success);

        switch (command) {
            case CHECK_FOR_DEVICE:
                // Device checks go to the callback instead of a toast; stringId stays 0, so no
                // toast is shown.
                callback.onBurnResult(success);
                stringId = 0;
                break;
            case LOAD_FILE_TO_BUFFER:
                stringId = success ? R.string.file_read_into_buffer_successfully :
                        R.string.error_reading_file_into_buffer;
                break;
            case SAVE_BUFFER_TO_FILE:
                stringId = success ? R.string.buffer_written_to_file_successfully :
                        R.string.error_writing_buffer_to_file;
                break;
            case ERASE_CHIP:
                stringId = success ? R.string.chip_erased_succesfully :
                        R.string.erase_failed;
                break;
            case BLANK_CHECK:
                stringId = success ? R.string.chip_is_blank :
                        R.string.chip_is_not_blank;
                break;
            case VERIFY_CHIP_WITH_BUFFER:
                stringId = success ? R.string.chip_is_the_same_as_the_buffer :
                        R.string.chip_is_different_from_buffer;
                break;
            case PROGRAM_CHIP:
                stringId = success ? R.string.chip_programmed_successfully :
                        R.string.chip_programming_failed;
                break;
            case READ_CHIP:
                stringId = success ? R.string.chip_was_read_into_buffer_successfully :
                        R.string.error_occured_while_reading_chip_into_buffer;
                break;
            default:
                stringId = 0;

                Log.e("MoatesBurnCommAsyncTask", "Got an unknown Moates Burn command");
        }

        // Zero marks that there is no message to show.
        if (stringId > 0) {
            Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
        }

        // The dialog is dismissed for every command, including device checks, for which it was
        // never shown.
        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        final int stringId;
        switch (command) {
            case CHECK_FOR_DEVICE:
                // Device checks set no message, so no dialog is shown for them.
                stringId = 0;
                break;
            case LOAD_FILE_TO_BUFFER:
                stringId = R.string.loading_file_to_buffer;
                break;
            case SAVE_BUFFER_TO_FILE:
                stringId = R.string.saving_buffer_to_file;
                break;
            case ERASE_CHIP:
                stringId = R.string.erasing_chip;
                break;
            case BLANK_CHECK:
                stringId = R.string.verifying_if_chip_is_blank;
                break;
            case VERIFY_CHIP_WITH_BUFFER:
                stringId = R.string.verifying_chip_with_buffer;
                break;
            case PROGRAM_CHIP:
                stringId = R.string.programming_chip;
                break;
            case READ_CHIP:
                stringId = R.string.reading_chip;
                break;
            default:
                stringId = 0;
        }

        if (stringId > 0) {
            progressDialog.setMessage(context.getString(stringId));
            progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first published value is used, which is a percentage from ChipBurner.
        progressDialog.setProgress(values[0]);
    }
}
