package com.belrero.aldldroid.nvram;

public abstract interface OperationListener
{
  public abstract void onOperationFinished(boolean paramBoolean);
}
