package com.belrero.aldldroid.nvram;

/**
 * Told by NvramOperationTask whether a device check found a model.
 */
public interface OperationListener
{
  void onOperationFinished(boolean success);
}
