/*
 * Lists the jobs an NvramOperationTask can run against the NVRAM board.
 */
package com.belrero.aldldroid.nvram;

public enum NvramOperation
{
  CHECK_FOR_DEVICE,  UPLOAD_CALIBRATION,  DOWNLOAD_CALIBRATION,  DOWNLOAD_BIN,  WRITE_DATA;
}
