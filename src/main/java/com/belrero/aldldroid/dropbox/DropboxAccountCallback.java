/*
 * Receives either the fetched Dropbox account or the error that stopped the fetch.
 */
package com.belrero.aldldroid.dropbox;

import com.dropbox.core.v2.users.FullAccount;

public interface DropboxAccountCallback {

  void onSuccess(FullAccount currentAccount);

  void onError(Exception ex);
}
