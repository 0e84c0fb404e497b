/*
 * Runs one emulator command off the UI thread. The constructor registers the task as the
 * hardware's progress listener and builds a horizontal progress dialog. setCommand must then
 * choose the operation before execute, because onPreExecute, doInBackground and onPostExecute each
 * switch on it. The background step pauses the connection manager if the target is connected, runs
 * the hardware call and resumes. onPostExecute turns the boolean result into a toast or a callback
 * and then dismisses the dialog.
 */
package com.belrero.aldldroid.burn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;

import java.io.File;

/**
 * Runs a Moates Ostrich command in the background, showing a progress dialog
 * and reporting the result when done.
 */
public class CommandTask extends AsyncTask<Integer, Integer, Boolean> {

	final Context context;
	final ProgressDialog progressDialog;

	private final OstrichHardware target;
	private final BurnCallback listener;
	private TuningOperation operation;

	public CommandTask(Context context) {
		this.context = context;
		this.target = OstrichHardware.getInstance();
		
		target.setProgressListener(this);
		// The context must implement BurnCallback, or this cast throws ClassCastException while
		// the task is being built.
		this.listener = (BurnCallback) context;
		
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		
	}

	/**
	 * Hardware code calls this from the worker thread, and publishProgress hands the value to
	 * onProgressUpdate on the UI thread.
	 */
	public void reportProgress(int i) {
		publishProgress(i);
	}

	/**
	 * Must be called before execute, because a null operation makes the switch in onPreExecute
	 * throw NullPointerException.
	 */
	public void setCommand(TuningOperation operation) {
		this.operation = operation;
	}

	@Override
	protected Boolean doInBackground(Integer... params)
	{
		// pause communication while the command runs
		if (target.isConnected()) {
			ALDLdroid.getInstance().getConnectionManager().pause();
		}

		boolean status = false;
		// SET_BANK reads params[0] as the bank, and WRITE_DATA reads params[0] and params[1] as
		// the start and end addresses, so execute must be given that many values.
		switch (operation) {
			case CHECK_FOR_DEVICE:
				status = target.detectHardware() != null;
				break;
			case UPLOAD_BIN_TO_EMULATOR:
				status = target.uploadBinFile(); 
				break;
			case DOWNLOAD_BIN_FROM_EMULATOR:
				// The && stops early, so downloadBinFile runs only if readDataBlocks succeeded.
				status = target.readDataBlocks() && target.downloadBinFile();
				break;
			case VERIFY_EMULATOR_AGAINST_BIN:
				status = target.verifyEmulator();
				break;
			case SET_BANK:
				int bank = params[0];
				status = target.setBank(bank, BankType.EMULATION);
				break;
			case WRITE_DATA:
				int startAddress = params[0];
				int endAddress = params[1];
				// The target is pointed at the preferred tune file in the tuning directory before
				// the range is written.
				target.setFilePath(new File(ALDLdroid.getInstance().getTuningDirectory(), ALDLdroid.getInstance().getPreferences().getTuneFileName()).getAbsolutePath());
				status = target.writeDataRange(startAddress, endAddress);
				break;
			default:
				break;
		}

		// resume communication
		if (target.isConnected()) {
			ALDLdroid.getInstance().getConnectionManager().resume();
		}

		Log.i("MoatesOstrichCommATask", "Done with command " + operation + ", status is " + status);

		return status;
	}

	/**
	 * The context must be an Activity, because the message is posted to its UI thread.
	 */
	public void showStatusOnUi(int resourceId) {
		((Activity) context).runOnUiThread(new MessageRunnable(this, resourceId));
	}

	@Override
	protected void
			onPostExecute(Boolean success) {
		super.onPostExecute(success);

		// A value of 0 means no toast. CHECK_FOR_DEVICE and SET_BANK leave it at 0, and
		// CHECK_FOR_DEVICE reports through the listener instead.
		int msg = 0;
		switch (this.operation) {
			case CHECK_FOR_DEVICE:
				listener.onBurnResult(success);
				break;
			case DOWNLOAD_BIN_FROM_EMULATOR:
				if (success) {
					msg = R.string.downloaded_tune_file_successfully;
				} else {
					msg = R.string.failed_to_download_tune;
				}
				break;
			case UPLOAD_BIN_TO_EMULATOR:
				if (success) {
					msg = R.string.uploaded_tune_file_successfully;
				} else {
					msg = R.string.failed_to_upload_local_tune_file;
				}
				break;
			case VERIFY_EMULATOR_AGAINST_BIN:
				if (success) {
					msg = R.string.emulator_is_the_same_as_local_tune;
				} else {
					msg = R.string.emulator_is_different_than_local_tune;
				}
				break;
			case SET_BANK:
				break;
			case WRITE_DATA:
				if (success) {
					msg = R.string.wrote_data_successfully;
				} else {
					msg = R.string.failed_to_write_data;
				}
				break;
			default:
				Log.e("MoatesOstrichCommATask",
						"Got an unknown Moates Ostrich command");
				break;
		}

		if (msg > 0) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}

		// The dialog is dismissed for every operation, including those where onPreExecute never
		// showed it.
		progressDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		String statusMessage = "";
		int resourceId = 0;
		switch (this.operation) {
			case DOWNLOAD_BIN_FROM_EMULATOR:
				resourceId = R.string.download_tune_file_from_emulator;
				break;
			case UPLOAD_BIN_TO_EMULATOR:
				resourceId = R.string.upload_tune_file_to_emulator;
				break;
			case SET_BANK:
				break;
			case VERIFY_EMULATOR_AGAINST_BIN:
				resourceId = R.string.verify_emulator_against_local_tune;
				break;
			case WRITE_DATA:
				break;
			default:
				break;
		}

		// Only download, upload and verify set a message, so CHECK_FOR_DEVICE, SET_BANK and
		// WRITE_DATA run without a visible dialog.
		if (resourceId > 0) {
			statusMessage = this.context.getString(resourceId);
			progressDialog.setMessage(statusMessage);
			progressDialog.show();
		}
	}

	@Override
	protected void
	onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Only the first published value is used, so reportProgress(40) moves the bar to 40.
		progressDialog.setProgress(values[0]);
	}

}
