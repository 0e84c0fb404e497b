/*
 * Runs one NVRAM job off the UI thread and shows its progress. The constructor registers the task
 * with the shared NvramManager, which calls resetTiming, addProgressBytes and publishPercentage
 * during transfers; setOperation must be called before execute. doInBackground pauses the
 * connection manager around the manager call. onPostExecute reports the Response through a toast
 * or, for device checks, through the OperationListener the context must implement.
 */
package com.belrero.aldldroid.nvram;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;

import java.util.Locale;

public class NvramOperationTask
  extends AsyncTask<Integer, Integer, Response>
{
  /**
   * Bytes reported since the last resetTiming, used only for the speed shown.
   */
  private int bytesDone;
  private final Context context;
  /**
   * Time of the last text refresh, limiting text updates to about once per second.
   */
  private long lastUpdateTime;
  private NvramOperation operation;
  private final NvramManager nvramManager;
  private final OperationListener listener;
  private final ProgressDialog progressDialog;
  private long startTime;
  
  /**
   * The context must implement OperationListener or the cast throws ClassCastException;
   * registering replaces any earlier task on the shared manager.
   */
  public NvramOperationTask(Context context)
  {
    this.context = context;
    nvramManager = NvramManager.getInstance();
    nvramManager.setProgressTask(this);
    listener = ((OperationListener) context);
    progressDialog = new ProgressDialog(context);
    progressDialog.setCancelable(false);
    progressDialog.setIndeterminate(false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setProgress(0);
  }
  
  /**
   * Zero for CHECK_FOR_DEVICE and WRITE_DATA, so those run without a progress dialog.
   */
  private int getLabelResId()
  {
    int labelResId = 0;
    switch (operation)
    {
    case UPLOAD_CALIBRATION:
      labelResId = R.string.upload_calibration_to_nvram;
      break;
    case DOWNLOAD_CALIBRATION:
      labelResId = R.string.download_calibration_from_nvram;
      break;
    case DOWNLOAD_BIN:
      labelResId = R.string.download_tune_file_from_nvram;
      break;
    default:
      break;
    }
    return labelResId;
  }
  
  public void publishPercentage(int percentage)
  {
    publishProgress(percentage);
  }
  
  public void addProgressBytes(int byteCount)
  {
    bytesDone += byteCount;
  }
  
  public void resetTiming()
  {
    startTime = System.currentTimeMillis();
    lastUpdateTime = 0L;
    bytesDone = 0;
  }
  
  @Override
  protected Response doInBackground(Integer... params)
  {
    ALDLdroid.getInstance().getConnectionManager().pause();
    Response response = null;
    switch (operation)
    {
    case CHECK_FOR_DEVICE:
      response = new Response(nvramManager.detectEcuModel() != null);
      break;
    case UPLOAD_CALIBRATION:
      response = nvramManager.uploadCalibration();
      break;
    case DOWNLOAD_CALIBRATION:
      response = nvramManager.downloadCalibration();
      break;
    case DOWNLOAD_BIN:
      response = nvramManager.downloadBin();
      break;
    case WRITE_DATA:
      response = nvramManager.uploadRange(params[0], params[1]);
      break;
    default:
      break;
    }
    ALDLdroid.getInstance().getConnectionManager().resume();
    return response;
  }
  
  public void setOperation(NvramOperation operation)
  {
    this.operation = operation;
  }
  
  @Override
  protected void onPostExecute(Response response)
  {
    super.onPostExecute(response);
    boolean success;
    String message;
    if (response != null)
    {
      success = response.isSuccess();
      message = response.getMessage();
    }
    else
    {
      success = false;
      message = "";
    }
    switch (operation)
    {
    case CHECK_FOR_DEVICE:
      // Device checks notify the listener and never show a toast.
      listener.onOperationFinished(success);
      message = "";
      break;
    case UPLOAD_CALIBRATION:
      if (success) {
        message = context.getString(R.string.uploaded_calibration_successfully);
      }
      break;
    case DOWNLOAD_CALIBRATION:
      if (success) {
        message = context.getString(R.string.downloaded_calibration_successfully);
      }
      break;
    case DOWNLOAD_BIN:
      if (success) {
        message = context.getString(R.string.downloaded_tune_file_successfully);
      }
      break;
    case WRITE_DATA:
      if (success) {
        message = context.getString(R.string.wrote_data_successfully);
      }
      break;
    default:
      message = "";
      break;
    }
    if (!message.equals("")) {
      Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
    progressDialog.dismiss();
  }
  
  @Override
  protected void onPreExecute()
  {
    int labelResId = getLabelResId();
    if (labelResId > 0)
    {
      progressDialog.setMessage(context.getString(labelResId));
      progressDialog.show();
    }
  }
  
  @Override
  protected void onProgressUpdate(Integer... values)
  {
    super.onProgressUpdate(values);
    int percentage = values[0];
    long now = System.currentTimeMillis();
    long elapsed = now - startTime;
    int elapsedSeconds = (int)elapsed / 1000;
    // Remaining time extrapolated from elapsed time and completed percentage
    int remainingSeconds = (int)((long)(elapsed / (percentage / 100.0D)) - elapsed) / 1000;
    if ((percentage >= 1) && (elapsed > 2000L) && (now - lastUpdateTime > 1000L))
    {
      long bytesPerSecond = 0L;
      if (elapsedSeconds > 0) {
        // Divides by whole seconds: 5000 bytes after 2.5 s give 5000 / 2 = 2500 bytes per second.
        bytesPerSecond = bytesDone / elapsedSeconds;
      }
      String speed;
      if (bytesPerSecond < 1024L)
      {
        speed = bytesPerSecond + "";
      }
      else
      {
        // Largest power of 1024 not above the rate: 3000 bytes per second gives 1.
        int exponent = (int)(Math.log(bytesPerSecond) / Math.log(1024.0D));
        String unitPrefix = "" + "".charAt(exponent - 1);
        speed = String.format(Locale.ENGLISH, "", bytesPerSecond / Math.pow(1024.0D, exponent), unitPrefix);
      }
      progressDialog.setMessage(String.format("%s\n(%s / second - About %s second(s) remaining)", context.getString(getLabelResId()), speed, remainingSeconds));
      lastUpdateTime = System.currentTimeMillis();
    }
    progressDialog.setProgress(percentage);
  }
}
