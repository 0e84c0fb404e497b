/*
 * Finds a usable Dropbox access token and starts the background sync with it. ensureAccessToken
 * tries the stored token first, then the first legacy token entry, upgrading an OAuth 1 pair to an
 * OAuth 2 token when needed, and finally the token returned by the Dropbox sign-in. Whichever it
 * finds first is saved and passed to startSync, which builds the clients and runs a new
 * DropboxSyncThread on the app executor.
 */
package com.belrero.aldldroid.dropbox;

import android.content.Context;
import android.util.Log;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxOAuth1AccessToken;
import com.dropbox.core.DbxOAuth1Upgrader;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.AppPreferences;

import java.util.List;

public class DropboxManager {

  private static DropboxManager instance;
  private DropboxSyncThread syncThread;

  /**
   * Lazily created singleton; synchronized so that concurrent first calls share one instance.
   */
  public static synchronized DropboxManager getInstance() {
    if (instance == null) {
      instance = new DropboxManager();
    }

    return instance;
  }

  private void startSync(String accessToken) {
    Log.i("Dropbox", "Initializing Dropbox client factory");
    DropboxClientFactory.initClients(accessToken);

    // Each call creates a new thread object and replaces the reference that getSyncThread returns.
    syncThread = new DropboxSyncThread();
    ALDLdroid.getInstance().getExecutor().execute(syncThread);
  }

  public DropboxSyncThread getSyncThread() {
    return syncThread;
  }

  public boolean hasLinkedAccount() {
    // True when a current token is stored or any legacy token entry exists; the token itself is
    // not checked against Dropbox.
    return ALDLdroid.getInstance().getPreferences().getDropboxAccessToken() != null || ALDLdroid.getInstance().getPreferences().getLegacyDropboxTokens().size() > 0;
  }

  public void ensureAccessToken(Context context) {
    // A token that the sign-in just returned is not stored yet: it is picked up below.
    if (!hasLinkedAccount() && Auth.getOAuth2Token() == null) {
      Log.e("Dropbox", "No dropbox account linked");
      return;
    }

    AppPreferences appPrefs = ALDLdroid.getInstance().getPreferences();

    String accessToken = appPrefs.getDropboxAccessToken();

    if (accessToken == null) {
      // Maybe we are using an old access token identifier
      List<String[]> accessTokens = ALDLdroid.getInstance().getPreferences().getLegacyDropboxTokens();
      if (accessTokens.size() > 0) {
        // A legacy entry with a null second element is taken as an OAuth 2 token held in element
        // 0; otherwise elements 0 and 2 form the OAuth 1 token pair.
        if (accessTokens.get(0)[1] == null) {
          // Old access token for OAuth v2, only need to switch preference id
          accessToken = accessTokens.get(0)[0];
          Log.i("Dropbox", "Found OAuth v2 access token in old sync API preferences, saving it to new location");
          appPrefs.setDropboxAccessToken(accessToken);
        } else {
          Log.i("Dropbox", "Found old OAuth V1 access token in old sync API preferences, going to try to upgrade them to OAuth V2");

          // Need to upgrade to OAuth V2
          final DbxOAuth1AccessToken oauth1AccessToken = new DbxOAuth1AccessToken(accessTokens.get(0)[0], accessTokens.get(0)[2]);
          final DbxRequestConfig requestConfig = new DbxRequestConfig("ALDLdroid-authorize");
          final DbxOAuth1Upgrader dbxOAuth1Upgrader = new DbxOAuth1Upgrader(requestConfig, new DbxAppInfo("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET"));
          try {
            // Upgrade it
            Log.i("Dropbox", "Creating V2 access token");
            // This network call runs on the calling thread. If it throws, accessToken stays null
            // and the method falls through to the sign-in token below.
            accessToken = dbxOAuth1Upgrader.createOAuth2AccessToken(oauth1AccessToken);

            // Save new token
            appPrefs.setDropboxAccessToken(accessToken);

            try {
              // Disable old token on Dropbox servers
              Log.i("Dropbox", "Disable OAuth V1 access token");
              // A failure to disable the old token is only logged; the new token is already saved
              // and is still used.
              dbxOAuth1Upgrader.disableOAuth1AccessToken(oauth1AccessToken);
            } catch (DbxException ex) {
              Log.e("Dropbox", "Error disabling OAuth 1 access token: " + ex.getMessage());
            }
          } catch (DbxException ex) {
            Log.e("Dropbox", "Error getting OAuth 2 access token: " + ex.getMessage());
          }
        }
      }
    }

    if (accessToken == null) {
      Log.i("Dropbox", "No access token in app settings, trying to get it");

      final String oauth2AccessToken = Auth.getOAuth2Token();

      if (oauth2AccessToken != null) {

        Log.i("Dropbox", "Got access token, saving it in app settings");

        appPrefs.setDropboxAccessToken(oauth2AccessToken);

        startSync(oauth2AccessToken);
      }
    } else {
      startSync(accessToken);
    }
  }
}
