/*
 * States of the sync thread; only READY lets files be downloaded or uploaded.
 */
package com.belrero.aldldroid.dropbox;

public enum DropboxStatus {
  UNAVAILABLE,
  UNAUTHORIZED,
  LINKED,
  CONNECTED,
  READY
}
