/*
 * Holds two process-wide Dropbox clients built from one access token: one for ordinary calls and
 * one with a longer read timeout for long polling. initClients must run before either getter,
 * since each getter throws IllegalStateException while its client is still null.
 */
package com.belrero.aldldroid.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.util.concurrent.TimeUnit;

public class DropboxClientFactory {
  private static DbxClientV2 client;
  private static DbxClientV2 longPollClient;

  public static DbxClientV2 getClient() {
    DbxClientV2 dbXClient = client;

    if (dbXClient == null) {
      throw new IllegalStateException("Client not initialized.");
    }

    return dbXClient;
  }

  public static DbxClientV2 getLongPollClient() {
    DbxClientV2 dbXClient = longPollClient;

    if (dbXClient == null) {
      throw new IllegalStateException("Long polling client not initialized.");
    }

    return dbXClient;
  }

  /**
   * Creates a new Dropbox client for general calls to Dropbox
   * Creates one specifically configured for long polling Dropbox
   *
   * @param accessToken access token to Dropbox
   */
  public static void initClients(String accessToken) {
    // Each client is built only once; later calls with another token leave an existing client
    // unchanged.
    if (client == null) {
      StandardHttpRequestor.Config requestConfig = StandardHttpRequestor.Config.DEFAULT_INSTANCE;
      StandardHttpRequestor requestor = new StandardHttpRequestor(requestConfig);
      DbxRequestConfig config = DbxRequestConfig.newBuilder("ALDLdroid").withHttpRequestor(requestor).build();

      client = new DbxClientV2(config, accessToken);
    }

    if (longPollClient == null) {
      // A five-minute read timeout stays above the two-minute long-poll wait used by
      // DropboxSyncThread, so a quiet poll ends on the server's reply rather than on a socket
      // timeout.
      StandardHttpRequestor.Config longPollRequestConfig = StandardHttpRequestor.Config.DEFAULT_INSTANCE
          .copy()
          .withReadTimeout(5, TimeUnit.MINUTES)
          .build();
      StandardHttpRequestor longPollRequestor = new StandardHttpRequestor(longPollRequestConfig);
      DbxRequestConfig longPollConfig = DbxRequestConfig.newBuilder("ALDLdroid").withHttpRequestor(longPollRequestor).build();

      longPollClient = new DbxClientV2(longPollConfig, accessToken);
    }
  }
}
