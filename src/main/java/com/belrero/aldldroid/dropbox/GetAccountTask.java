/*
 * Fetches the current Dropbox account off the UI thread and reports it through a
 * DropboxAccountCallback.
 */
package com.belrero.aldldroid.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

public class GetAccountTask extends AsyncTask<Void, Void, FullAccount> {

  private final DbxClientV2 client;
  private final DropboxAccountCallback callback;
  /**
   * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the UI
   * thread, to choose between onError and onSuccess.
   */
  private Exception error;

  public GetAccountTask(DbxClientV2 client, DropboxAccountCallback callback) {
    this.client = client;
    this.callback = callback;
  }

  @Override
  protected FullAccount doInBackground(Void... params) {
    try {
      return client.users().getCurrentAccount();
    } catch (DbxException ex) {
      error = ex;
      return null;
    }
  }

  @Override
  protected void onPostExecute(FullAccount account) {
    super.onPostExecute(account);
    if (error != null) {
      callback.onError(error);
    } else {
      callback.onSuccess(account);
    }
  }
}
