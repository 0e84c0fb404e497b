/*
 * Keeps the app's folders in step with Dropbox on a background thread. run checks the account,
 * sets the status and creates the remote folders. It then downloads newer files from the adx and
 * xdf folders and uploads newer local data logs. Finally it long-polls for changes, downloading
 * files newly added to the adx or xdf folders until a Dropbox error ends the loop. downloadFile
 * and uploadFile only act once the status is READY.
 */
package com.belrero.aldldroid.dropbox;

import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderGetLatestCursorResult;
import com.dropbox.core.v2.files.ListFolderLongpollResult;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.FullAccount;
import com.belrero.aldldroid.ALDLdroid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class DropboxSyncThread implements Runnable {

  private static final String[] remoteFolders;

  static {
    ALDLdroid.initialize();
    // Each trailing slash is stripped, so "/adx/" becomes "/adx"; these remote folders are only
    // downloaded from.
    remoteFolders = new String[]{
        "/adx/".replaceAll("/$", ""),
        "/xdf/".replaceAll("/$", "")};
  }

  /**
   * Data log folders are only uploaded to, so files added there on Dropbox are never fetched.
   */
  private static final String[] dataLogFolders = new String[]{
      ("/datalog/").replaceAll("/$", "")
  };

  /**
   * Written by run and read by downloadFile and uploadFile as their READY gate.
   */
  private DropboxStatus status;

  private void ensureFolder(String folder) {
    DbxClientV2 dbClient = DropboxClientFactory.getClient();

    try {
      // A GetMetadataErrorException leaves metadata null, so the folder is created. Any other
      // DbxException, from either call, skips to the log below.
      Metadata metadata = null;
      try {
        metadata = dbClient.files().getMetadata(folder);
      } catch (GetMetadataErrorException e) {
        // A missing folder comes back as this error, not as null
      }
      if (metadata == null) {
        dbClient.files().createFolder(folder);

        Log.i("DropboxSyncThread", "Created folder " + folder + " on Dropbox");
      }
    } catch (DbxException e) {
      Log.e("DropboxSyncThread", "Dropbox exception while trying to create folder" + folder, e);
    }
  }

  private String processChanges(String cursor) throws DbxException {
    DbxClientV2 dbClient = DropboxClientFactory.getClient();

    while (true) {
      // Pages through the changes since the cursor until getHasMore is false. The last cursor is
      // returned so that the next long poll starts after these changes.
      ListFolderResult result = dbClient.files().listFolderContinue(cursor);

      for (Metadata entry : result.getEntries()) {
        // Folder and deleted entries are not FileMetadata, so they are skipped.
        if (entry instanceof FileMetadata) {
          String containingFolder = ((FileMetadata) entry).getPathLower();
          // Cuts the path at the last slash. "/adx/a.adx" gives "/adx", which matches.
          // "/adx/sub/a.adx" gives "/adx/sub", and a file at the root gives an empty string;
          // neither of these matches.
          containingFolder = containingFolder.substring(0, containingFolder.lastIndexOf("/"));
          String addedFile = ((FileMetadata) entry).getName();

          Log.i("DropboxSyncThread", "File just added to dropbox folder " + containingFolder + ": " + ((FileMetadata) entry).getName());

          // We only care about files added to the remote folders, not subfolders
          boolean shouldDownload = false;
          for (String remoteFolder : remoteFolders) {
            if (remoteFolder.equals(containingFolder)) {
              shouldDownload = true;
              break;
            }
          }

          if (shouldDownload) {
            downloadFile(containingFolder, addedFile);
          }
        }
      }

      cursor = result.getCursor();

      if (!result.getHasMore()) {
        Log.i("DropboxSyncThread", "Reached end of changes");
        break;
      }
    }

    return cursor;
  }

  private void uploadLocalFiles() {
    Log.i("DropboxSyncThread", "Syncing files from device to Dropbox");
    DbxClientV2 dbClient = DropboxClientFactory.getClient();

    // See if we have files that aren't there or that are outdated
    for (String dataLogFolder : dataLogFolders) {
      File localFolder = new File(ALDLdroid.getAppDirectory(), dataLogFolder);
      for (File currentFile : localFolder.listFiles()) {
        if (!currentFile.isFile()) {
          continue;
        }

        String remotePath = dataLogFolder + File.separator + currentFile.getName();

        Metadata metadata = null;

        // A not-found error and any other Dropbox error both leave metadata null, so the file is
        // uploaded in either case.
        try {
          metadata = dbClient.files().getMetadata(remotePath);
        } catch (GetMetadataErrorException gex) {
          switch (gex.errorValue.getPathValue().tag()) {
          case NOT_FOUND:
            Log.i("DropboxSyncThread", "File not found in Dropbox " + remotePath, gex);
            break;
          }
        } catch (DbxException e) {
          Log.e("DropboxSyncThread", "Exception while getting metadata for " + remotePath, e);
        }

        // A folder at the same remote path is left alone. A missing file is uploaded, and so is
        // one whose server time is older than the local modification time, e.g. server 1000 ms and
        // local 2000 ms.
        if (metadata == null || metadata instanceof FileMetadata) {
          FileMetadata dropboxMetaData = (FileMetadata) metadata;

          //noinspection ConstantConditions
          if (dropboxMetaData == null || dropboxMetaData.getServerModified().getTime() < currentFile.lastModified()) {
            uploadFile(dataLogFolder, currentFile.getName());
          }
        }
      }
    }
  }

  private void downloadRemoteFiles() {
    Log.i("DropboxSyncThread", "Syncing files from Dropbox to device");
    DbxClientV2 dbClient = DropboxClientFactory.getClient();

    for (String remoteFolder : remoteFolders) {
      try {
        // Only the direct entries of each remote folder are listed, not its subfolders.
        ListFolderResult folder = dbClient.files().listFolder(remoteFolder);
        for (Metadata entry : folder.getEntries()) {
          if (entry instanceof FileMetadata) {
            FileMetadata folderIteratorMetaData = (FileMetadata) entry;
            File localFile = new File(ALDLdroid.getAppDirectory() + remoteFolder, folderIteratorMetaData.getName());

            // File.lastModified returns 0 for a missing local file, so every remote file not yet
            // on the device is downloaded.
            if (folderIteratorMetaData.getServerModified().getTime() > localFile.lastModified()) {
              downloadFile(remoteFolder, folderIteratorMetaData.getName());
            }
          }
        }
      } catch (DbxException e) {
        Log.e("DropboxSyncThread", "Dropbox exception while downloading file from Dropbox", e);
      }
    }
  }

  public void downloadFile(String folder, String filename) {
    // The trailing slash is removed so the path below has exactly one separator between folder and
    // name.
    folder = folder.replaceAll("/$", "");

    if (status != DropboxStatus.READY) {
      Log.w("DropboxSyncThread", "Canceled downloading file named " + filename + " to folder " + folder + " of Dropbox. Dropbox wasn't ready.");
      return;
    }

    Log.i("DropboxSyncThread", "Downloading file " + filename + " from folder " + folder);

    final DbxClientV2 dbClient = DropboxClientFactory.getClient();
    String remotePath = folder + File.separator + filename;

    try {
      // The local copy mirrors the remote path under the app directory. FileOutputStream truncates
      // any existing file before the download writes into it.
      File localFile = new File(ALDLdroid.getAppDirectory() + folder, filename);
      localFile.createNewFile();

      try (OutputStream out = new FileOutputStream(localFile)) {
        dbClient.files().downloadBuilder(remotePath).download(out);
      }
    } catch (Exception e) {
      Log.e("DropboxSyncThread", "Exception while downloading file " + remotePath + " from Dropbox", e);
    }
  }

  public void uploadFile(String folder, String filename) {
    folder = folder.replaceAll("/$", "");

    if (status != DropboxStatus.READY) {
      Log.w("DropboxSyncThread", "Canceled uploading file named " + filename + " to folder " + folder + " of Dropbox. Dropbox wasn't ready.");
      return;
    }

    Log.i("DropboxSyncThread", "Uploading file " + filename + " into folder " + folder);

    final DbxClientV2 dbClient = DropboxClientFactory.getClient();
    String remotePath = folder + File.separator + filename;

    FileInputStream inputStream = null;

    try {
      try {
        File localFile = new File(ALDLdroid.getAppDirectory() + folder, filename);
        inputStream = new FileInputStream(localFile.getPath());

        // OVERWRITE replaces any existing Dropbox file at that path with the local content.
        dbClient.files().uploadBuilder(remotePath).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
      } finally {
        // The stream is closed in finally, so it is released even when the upload throws.
        if (inputStream != null) {
          inputStream.close();
        }
      }
    } catch (Exception e) {
      Log.e("DropboxSyncThread", "Exception while trying to upload file " + remotePath + " to Dropbox ", e);
    }
  }

  @Override
  public void run() {
    FullAccount currentAccount = null;

    // If we have a valid authentication token
    if (!DropboxManager.getInstance().hasLinkedAccount()) {
      // With no token of either kind, the thread stops at once without touching the clients.
      status = DropboxStatus.UNAUTHORIZED;
      return;
    }

    status = DropboxStatus.LINKED;

    // Try to connect
    DbxClientV2 dbClient = DropboxClientFactory.getClient();
    try {
      currentAccount = dbClient.users().getCurrentAccount();

      status = DropboxStatus.CONNECTED;
    } catch (DbxException e) {
      Log.e("DropboxSyncThread", "Dropbox unauthorized exception", e);
      // After a failed account call this status is overwritten with UNAVAILABLE below, because
      // currentAccount stays null.
      status = DropboxStatus.UNAUTHORIZED;
    }

    if (currentAccount != null) {
      status = DropboxStatus.READY;

      try {
        // Get latest cursor
        ListFolderGetLatestCursorResult listFolderLatestCursorResult = dbClient.files().listFolderGetLatestCursorBuilder("").withIncludeDeleted(true).withIncludeMediaInfo(false).withRecursive(true).start();

        // The cursor is taken from the root, recursively and including deletions, before the
        // initial sync. Changes made during that sync, including its own uploads, therefore show
        // up in the first poll.
        String cursor = listFolderLatestCursorResult.getCursor();

        Log.i("DropboxSyncThread", "Creating folders");
        for (String folder : remoteFolders) {
          ensureFolder(folder);
        }

        for (String folder : dataLogFolders) {
          ensureFolder(folder);
        }

        // Download files that are newer on Dropbox
        downloadRemoteFiles();

        uploadLocalFiles();

        // Wait up to two minutes per long poll
        long timeout = TimeUnit.MINUTES.toSeconds(2);

        // Listen to changes in a loop
        DbxClientV2 dbClientLongPoll = DropboxClientFactory.getLongPollClient();

        Log.i("DropboxSyncThread", "Now watching changes to Dropbox folder");

        // Runs until a DbxException escapes to the catch below; after that the thread ends and no
        // more changes are watched.
        while (true) {
          // Listen until there is a change to the folder
          ListFolderLongpollResult watchResult = dbClientLongPoll.files().listFolderLongpoll(cursor, timeout);

          // Process folder changes
          if (watchResult.getChanges()) {
            // Uploads by this thread also appear here, but they go to data log folders, which
            // processChanges never downloads.
            cursor = processChanges(cursor);
          }

          // Handle being asked to slow down
          Long backoff = watchResult.getBackoff();
          if (backoff != null) {
            Log.i("DropboxSyncThread", "We were asked to back off " + backoff + " seconds");

            try {
              // The backoff is in seconds, so 30 becomes a 30000 ms sleep. An interrupt is only
              // logged, and polling goes on.
              Thread.sleep(TimeUnit.SECONDS.toMillis(backoff));
            } catch (InterruptedException ex) {
              Log.e("DropboxSyncThread", "Interruption while sleeping", ex);
            }
          }
        }

      } catch (DbxException ex) {
        Log.e("DropboxSyncThread", "Exception while polling Dropbox to get files changes", ex);
      }
    } else {
      status = DropboxStatus.UNAVAILABLE;
    }
  }
}
