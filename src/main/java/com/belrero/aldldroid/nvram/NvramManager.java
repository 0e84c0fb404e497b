package com.belrero.aldldroid.nvram;

import android.util.Log;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.ConnectionState;
import com.belrero.aldldroid.R;
import com.belrero.aldldroid.color.ByteSearch;
import com.belrero.aldldroid.color.Utils;
import com.belrero.aldldroid.comms.DataItem;
import com.belrero.aldldroid.comms.ResponseLengthItem;
import com.belrero.aldldroid.log.DebugLog;
import com.belrero.aldldroid.log.LogSource;
import com.belrero.aldldroid.xdf.Xdf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class NvramManager
{
  private static NvramManager instance;
  private EcuSignature detectedModel;
  private final byte[] echoProbe = { 10, 10, 10, 10 };
  private NvramOperationTask progressTask;
  private boolean localEchoDetected = false;
  private String binFilePath;
  private Xdf xdfFile;
  
  public NvramManager()
  {
    xdfFile = ALDLdroid.getInstance().getXdf();
  }
  
  private byte checksum(byte[] paramArrayOfByte, int paramInt)
  {
    int i = 0;
    int j = 0;
    while (j < paramInt) {
      i += paramArrayOfByte[j];
      j++;
    }
    return (byte)((i - 1 ^ 0xFF) & 0xFF);
  }
  
  private EcuSignature detectModelAt(EcuSignature paramEcuSignature, int paramInt)
  {
    byte[] arrayOfByte = readEcuMemory(paramEcuSignature, paramInt, 32);
    if ((arrayOfByte == null) || (arrayOfByte.length != 32)) {
      return null;
    }
    EcuSignature localEcuSignature = null;
    if ((matchesPrefix(arrayOfByte, new byte[0], 0)) || (matchesPrefix(arrayOfByte, new byte[0], 2)))
    {
      if ((arrayOfByte[16] == 48) && (arrayOfByte[17] == 55))
      {
        localEcuSignature = EcuSignature.PCM_HACKING_REAL_TIME_07_AND_60;
        localEcuSignature.setLabel(describePcmHacking(arrayOfByte));
      }
      else if (((arrayOfByte[17] == 48) && (arrayOfByte[18] == 55)) || ((arrayOfByte[16] == 54) && (arrayOfByte[18] == 48)))
      {
        localEcuSignature = EcuSignature.PCM_HACKING_REAL_TIME_07_AND_60;
        localEcuSignature.setLabel(describePcmHacking(arrayOfByte));
      }
      else if (((arrayOfByte[16] == 53) && (arrayOfByte[17] == 49)) || ((arrayOfByte[17] == 53) && (arrayOfByte[18] == 49)) || ((arrayOfByte[16] == 53) && (arrayOfByte[17] == 56)) || ((arrayOfByte[17] == 53) && (arrayOfByte[18] == 56)))
      {
        localEcuSignature = EcuSignature.PCM_HACKING_REAL_TIME_51_AND_58;
        localEcuSignature.setLabel(describePcmHacking(arrayOfByte));
      }
      else if (((arrayOfByte[16] == 65) && (arrayOfByte[17] == 53)) || ((arrayOfByte[17] == 65) && (arrayOfByte[18] == 53)))
      {
        localEcuSignature = EcuSignature.PCM_HACKING_REAL_TIME_A5;
        localEcuSignature.setLabel(describePcmHacking(arrayOfByte));
      }
      else if (((arrayOfByte[16] == 65) && (arrayOfByte[17] == 54)) || ((arrayOfByte[17] == 65) && (arrayOfByte[18] == 54)))
      {
        localEcuSignature = EcuSignature.PCM_HACKING_REAL_TIME_A6;
        localEcuSignature.setLabel(describePcmHacking(arrayOfByte));
      }
      else if (((arrayOfByte[16] == 49) && (arrayOfByte[17] == 49)) || ((arrayOfByte[17] == 49) && (arrayOfByte[18] == 49)) || ((arrayOfByte[16] == 56) && (arrayOfByte[17] == 51)) || ((arrayOfByte[17] == 56) && (arrayOfByte[18] == 51)))
      {
        localEcuSignature = EcuSignature.PCM_HACKING_REAL_TIME_11_AND_83;
        localEcuSignature.setLabel(describePcmHacking(arrayOfByte));
      }
      if (localEcuSignature != null) {
        localEcuSignature.setSignature(paramEcuSignature.getSignature());
      }
    }
    return localEcuSignature;
  }
  
  private EcuSignature probeModel(EcuSignature paramEcuSignature, int[] paramArrayOfInt)
  {
    int i = paramArrayOfInt.length;
    for (int j = 0; j < i; j++) {
      EcuSignature localEcuSignature = detectModelAt(paramEcuSignature, paramArrayOfInt[j]);
      if (localEcuSignature != null) {
        return localEcuSignature;
      }
    }
    return null;
  }
  
  private void logMessage(int paramInt, String paramString)
  {
    switch (paramInt)
    {
    case 3:
      DebugLog.getInstance().debugWithTag(LogSource.REAL_TIME_TUNING_NVRAM, "NVRAM", paramString);
      break;
    case 4:
      DebugLog.getInstance().infoWithTag(LogSource.REAL_TIME_TUNING_NVRAM, "NVRAM", paramString);
      break;
    case 5:
      DebugLog.getInstance().warnWithTag(LogSource.REAL_TIME_TUNING_NVRAM, "NVRAM", paramString);
      break;
    case 6:
      DebugLog.getInstance().errorWithTag(LogSource.REAL_TIME_TUNING_NVRAM, "NVRAM", paramString);
      break;
    }
  }
  
  private byte[] readBlock(int paramInt1, int paramInt2)
  {
    int i = paramInt2 - paramInt1;
    byte[] arrayOfByte1 = new byte[i];
    this.progressTask.resetTiming();
    for (int j = paramInt1; j < paramInt2; j += detectedModel.getSize())
    {
      int k = detectedModel.getSize();
      int m = paramInt2 - j;
      if (m < detectedModel.getSize()) {
        k = m;
      }
      byte[] arrayOfByte2 = readEcuMemory(detectedModel, j, k);
      if (arrayOfByte2 == null) {
        return null;
      }
      System.arraycopy(arrayOfByte2, 0, arrayOfByte1, j - paramInt1, arrayOfByte2.length);
      this.progressTask.addProgressBytes(k);
      this.progressTask.publishPercentage((int)((float)(j - paramInt1) / i * 100.0F));
    }
    return arrayOfByte1;
  }
  
  public static NvramManager getInstance()
  {
    if (instance == null)
    {
      instance = new NvramManager();
      if (ALDLdroid.getInstance().getConnectionState() == ConnectionState.CONNECTED)
      {
        // A probe that comes back unchanged means the interface echoes what it sends
        DataItem localDataItem = new DataItem(instance.echoProbe, -1, 0, 1500);
        localDataItem.enqueue();
        byte[] arrayOfByte = localDataItem.getPayload();
        instance.logMessage(4, "Got response while testing echo:" + Utils.toHexString(arrayOfByte, arrayOfByte.length));
        if ((arrayOfByte.length == instance.echoProbe.length) && (ByteSearch.indexOfBytes(arrayOfByte, instance.echoProbe) == 0))
        {
          instance.localEchoDetected = true;
          instance.logMessage(4, "Local echo detected, going to strip it off of every response from now on");
        }
        else
        {
          instance.localEchoDetected = false;
          instance.logMessage(4, "No local echo detected");
        }
      }
      else
      {
        instance.logMessage(6, "Cannot test local echo while not connected to ECU");
      }
    }
    return instance;
  }
  
  private String describePcmHacking(byte[] paramArrayOfByte)
  {
    byte[] arrayOfByte = new byte[paramArrayOfByte.length - 16];
    System.arraycopy(paramArrayOfByte, 16, arrayOfByte, 0, arrayOfByte.length);
    return "PCMHacking.net " + Utils.toHexString(arrayOfByte, arrayOfByte.length);
  }
  
  private Response checkPrerequisites()
  {
    String str2 = null;
    if (detectedModel == null) {
      str2 = ALDLdroid.getContext().getString(R.string.nvram_operation_aborted_no_hardware);
    }
    if (xdfFile == null) {
      str2 = ALDLdroid.getContext().getString(R.string.nvram_operation_aborted_no_xdf_file);
    }
    if (str2 == null) {
      return new Response(true);
    }
    logMessage(6, str2);
    return new Response(false, str2);
  }
  
  private boolean matchesPrefix(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt)
  {
    if (paramInt + paramArrayOfByte2.length > paramArrayOfByte1.length) {
      return false;
    }
    for (int j = 0; j < paramArrayOfByte2.length; j++) {
      if (paramArrayOfByte1[paramInt + j] != paramArrayOfByte2[j]) {
        return false;
      }
    }
    return true;
  }
  
  private boolean isValidKalSignature(byte[] paramArrayOfByte)
  {
    return (paramArrayOfByte != null) && (paramArrayOfByte.length == 8) && (matchesPrefix(paramArrayOfByte, new byte[0], 0));
  }
  
  private boolean validateResponse(EcuSignature paramEcuSignature, byte[] paramArrayOfByte, AccessMode paramAccessMode)
  {
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0))
    {
      logMessage(6, "Got no response");
      return false;
    }
    byte i = paramAccessMode == AccessMode.WRITE ? paramEcuSignature.getMode() : paramEcuSignature.getType();
    int j = 0;
    if (paramArrayOfByte.length > 1) {
      j = (0xFF & paramArrayOfByte[1]) - 82;
    }
    if (paramArrayOfByte.length != j)
    {
      logMessage(6, "Got invalid response length, expected " + j + " but got " + paramArrayOfByte.length + ". Response was" + Utils.toHexString(paramArrayOfByte, paramArrayOfByte.length));
      return false;
    }
    if ((paramArrayOfByte.length >= 3) && ((paramArrayOfByte[0] != paramEcuSignature.getSignature()) || (paramArrayOfByte[2] != i)))
    {
      logMessage(6, "Got invalid device ID or read mode in response. Expected device ID: " + paramEcuSignature.getSignature() + " Received: " + paramArrayOfByte[0] + ". Expected write mode: " + paramEcuSignature.getMode() + " Received: " + paramArrayOfByte[2]);
      logMessage(6, "Response was" + Utils.toHexString(paramArrayOfByte, paramArrayOfByte.length));
      return false;
    }
    byte b = checksum(paramArrayOfByte, paramArrayOfByte.length - 1);
    byte c = paramArrayOfByte[(paramArrayOfByte.length - 1)];
    if (b == c) {
      return true;
    }
    logMessage(6, "Checksum mismatch, got " + c + " but was expecting " + b + ". Response was " + Utils.toHexString(paramArrayOfByte, paramArrayOfByte.length));
    return false;
  }
  
  private byte[] readEcuMemory(EcuSignature paramEcuSignature, int paramInt1, int paramInt2)
  {
    int i = paramEcuSignature.getOffset() + paramInt1;
    logMessage(4, "Reading ECU memory at offset " + i + " with a length of " + paramInt2);
    int j = 0;
    byte[] arrayOfByte;
    while (true)
    {
      arrayOfByte = null;
      if (j >= 3) {
        break;
      }
      byte[] arrayOfByte1 = new byte[6];
      arrayOfByte1[0] = paramEcuSignature.getSignature();
      arrayOfByte1[1] = 88;
      arrayOfByte1[2] = paramEcuSignature.getType();
      arrayOfByte1[3] = ((byte)(i >> 8));
      arrayOfByte1[4] = ((byte)i);
      arrayOfByte1[5] = checksum(arrayOfByte1, 5);
      arrayOfByte = sendCommand(arrayOfByte1);
      if (!validateResponse(paramEcuSignature, arrayOfByte, AccessMode.READ))
      {
        j++;
        continue;
      }
      if (arrayOfByte.length < paramInt2 + 4)
      {
        j++;
        continue;
      }
      byte[] arrayOfByte2 = new byte[paramInt2];
      System.arraycopy(arrayOfByte, 3, arrayOfByte2, 0, paramInt2);
      arrayOfByte = arrayOfByte2;
      break;
    }
    if (j == 3) {
      logMessage(6, "Maximum number of try reached to read ECU memory");
    }
    return arrayOfByte;
  }
  
  private byte[] readBinFile(int paramInt1, int paramInt2)
  {
    byte[] arrayOfByte = new byte[paramInt2];
    try (RandomAccessFile localRandomAccessFile = new RandomAccessFile(binFilePath, "r"))
    {
      logMessage(4, "Reading " + paramInt2 + " bytes from local bin file " + binFilePath + " at offset " + paramInt1);
      localRandomAccessFile.seek(paramInt1);
      logMessage(4, "Read " + localRandomAccessFile.read(arrayOfByte, 0, paramInt2) + " bytes");
    }
    catch (IOException localIOException)
    {
      Log.e("NVRAM", "IOException while reading bin file " + binFilePath, localIOException);
      return null;
    }
    return arrayOfByte;
  }
  
  private byte[] readSignature(EcuSignature paramEcuSignature)
  {
    logMessage(4, "Reading signature for " + paramEcuSignature);
    return readEcuMemory(paramEcuSignature, paramEcuSignature.getStart(), paramEcuSignature.getEnd() - paramEcuSignature.getStart());
  }
  
  private byte[] sendCommand(byte[] paramArrayOfByte)
  {
    logMessage(4, "Writing command to ALDL:" + Utils.toHexString(paramArrayOfByte, paramArrayOfByte.length));
    if (ALDLdroid.getInstance().getConnectionState() == ConnectionState.CONNECTED)
    {
      ResponseLengthItem localResponseLengthItem = new ResponseLengthItem(paramArrayOfByte, 1500, 0, 1, 82, localEchoDetected);
      localResponseLengthItem.enqueue();
      byte[] arrayOfByte = localResponseLengthItem.getPayload();
      logMessage(4, "Got ECU response:" + (arrayOfByte != null ? Utils.toHexString(arrayOfByte, arrayOfByte.length) : ""));
      return arrayOfByte;
    }
    return null;
  }
  
  private Response writeEcuMemory(EcuSignature paramEcuSignature, byte[] paramArrayOfByte, int paramInt)
  {
    int i = paramEcuSignature.getOffset() + paramInt;
    int j = paramArrayOfByte.length;
    if ((paramInt >= paramEcuSignature.getStart()) && (j + paramInt <= paramEcuSignature.getEnd()))
    {
      for (int k = 0; k < 3; k++)
      {
        byte[] arrayOfByte = new byte[j + 6];
        arrayOfByte[0] = paramEcuSignature.getSignature();
        arrayOfByte[1] = ((byte)(j + 88));
        arrayOfByte[2] = paramEcuSignature.getMode();
        arrayOfByte[3] = ((byte)(i >> 8));
        arrayOfByte[4] = ((byte)i);
        System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 5, paramArrayOfByte.length);
        arrayOfByte[(-1 + arrayOfByte.length)] = checksum(arrayOfByte, -1 + arrayOfByte.length);
        if (validateResponse(paramEcuSignature, sendCommand(arrayOfByte), AccessMode.WRITE)) {
          return new Response(true);
        }
      }
      String str2 = ALDLdroid.getContext().getString(R.string.maximum_number_of_try_write_ecu_memory);
      logMessage(6, str2);
      return new Response(false, str2);
    }
    String str1 = String.format(ALDLdroid.getContext().getString(R.string.tried_to_write_outside_calibration), new Object[] { Integer.valueOf(paramInt), Integer.valueOf(paramEcuSignature.getStart()), Integer.valueOf(paramEcuSignature.getEnd()) });
    logMessage(6, str1);
    return new Response(false, str1);
  }
  
  public EcuSignature detectEcuModel()
  {
    byte[] arrayOfByte1 = readSignature(EcuSignature.MPR_IGNITION_MODULE_SIGNATURE);
    if (arrayOfByte1 != null)
    {
      if ((matchesPrefix(arrayOfByte1, new byte[0], 0)) || (matchesPrefix(arrayOfByte1, new byte[0], 0)))
      {
        detectedModel = EcuSignature.MPR_IGNITION_MODULE;
        detectedModel.setLabel("MPR Ignition v" + arrayOfByte1[10] + "." + arrayOfByte1[14] + "." + arrayOfByte1[15]);
        return detectedModel;
      }
    }
    byte[] arrayOfByte2 = readSignature(EcuSignature.OSE_SIGNATURE);
    if (arrayOfByte2 != null)
    {
      if (matchesPrefix(arrayOfByte2, new byte[0], 0))
      {
        detectedModel = EcuSignature.OSE_11P;
        detectedModel.setLabel("" + arrayOfByte2[13] + "." + arrayOfByte2[14] + "." + arrayOfByte2[15]);
        return detectedModel;
      }
      if (matchesPrefix(arrayOfByte2, new byte[0], 0))
      {
        if ((arrayOfByte2[13] == 1) && (arrayOfByte2[14] == 0)) {
          detectedModel = EcuSignature.OSE_12P_OLDER;
        } else {
          detectedModel = EcuSignature.OSE_12P;
        }
        detectedModel.setLabel("" + arrayOfByte2[13] + "." + arrayOfByte2[14] + "." + arrayOfByte2[15]);
        return detectedModel;
      }
    }
    EcuSignature localEcuSignature = EcuSignature.PCM_HACKING_REAL_TIME;
    localEcuSignature.setSignature((byte)-11);
    EcuSignature localEcuSignature2;
    int[] arrayOfInt1 = new int[3];
    arrayOfInt1[0] = 32512;
    arrayOfInt1[1] = 32736;
    arrayOfInt1[2] = 65344;
    if ((localEcuSignature2 = probeModel(localEcuSignature, arrayOfInt1)) != null)
    {
      detectedModel = localEcuSignature2;
      return localEcuSignature2;
    }
    localEcuSignature.setSignature((byte)-12);
    int[] arrayOfInt2 = new int[3];
    arrayOfInt2[0] = 32512;
    arrayOfInt2[1] = 32736;
    arrayOfInt2[2] = 65344;
    if ((localEcuSignature2 = probeModel(localEcuSignature, arrayOfInt2)) != null)
    {
      detectedModel = localEcuSignature2;
      return localEcuSignature2;
    }
    localEcuSignature.setSignature((byte)-9);
    if ((localEcuSignature2 = detectModelAt(localEcuSignature, 16352)) != null)
    {
      detectedModel = localEcuSignature2;
      return localEcuSignature2;
    }
    localEcuSignature = EcuSignature.KAL_MAKER_WDS;
    byte[] arrayOfByte3 = readSignature(EcuSignature.KAL_MAKER_WDS456_SIGNATURE);
    if (isValidKalSignature(arrayOfByte3))
    {
      localEcuSignature.setLabel(Utils.toHexString(arrayOfByte3, arrayOfByte3.length));
    }
    else
    {
      byte[] arrayOfByte4 = readSignature(EcuSignature.KAL_MAKER_WDS01234_SIGNATURE);
      if (isValidKalSignature(arrayOfByte4))
      {
        localEcuSignature.setLabel(Utils.toHexString(arrayOfByte4, arrayOfByte4.length));
      }
      else
      {
        byte[] arrayOfByte5 = readSignature(EcuSignature.KAL_MAKER_WDS67_SIGNATURE);
        if (isValidKalSignature(arrayOfByte5))
        {
          localEcuSignature.setLabel(Utils.toHexString(arrayOfByte5, arrayOfByte5.length));
        }
        else
        {
          byte[] arrayOfByte6 = readSignature(EcuSignature.KAL_MAKER_WDSAB_SIGNATURE);
          if (isValidKalSignature(arrayOfByte6))
          {
            localEcuSignature.setLabel(Utils.toHexString(arrayOfByte6, arrayOfByte6.length));
          }
          else
          {
            byte[] arrayOfByte7 = readSignature(EcuSignature.KAL_MAKER_STREET_PRO_SIGNATURE);
            if ((arrayOfByte7 != null) && (arrayOfByte7.length == 5) && (matchesPrefix(arrayOfByte7, new byte[0], 0))) {
              localEcuSignature.setLabel("Kalmaker SP3 N0" + arrayOfByte7[4]);
            } else {
              localEcuSignature = null;
            }
          }
        }
      }
    }
    this.detectedModel = localEcuSignature;
    return localEcuSignature;
  }
  
  public Response downloadBin()
  {
    Response localResponse = checkPrerequisites();
    if (!localResponse.isSuccess()) {
      return localResponse;
    }
    int i = xdfFile.getHeader().getBaseOffset();
    int j = xdfFile.getHeader().getBaseOffset();
    byte[] arrayOfByte = readBlock(i, xdfFile.getHeader().getRegionSize() + j);
    if (arrayOfByte == null) {
      return new Response(false, ALDLdroid.getContext().getString(R.string.no_response_from_nvram_device));
    }
    try (FileOutputStream localFileOutputStream = new FileOutputStream(binFilePath))
    {
      localFileOutputStream.write(arrayOfByte);
      logMessage(4, "Bin file written at " + binFilePath);
    }
    catch (IOException localIOException)
    {
      Log.e("NVRAM", "IOException while writing bin file " + binFilePath, localIOException);
      return new Response(false, ALDLdroid.getContext().getString(R.string.failed_to_download_tune));
    }
    return new Response(true);
  }
  
  public Response downloadCalibration()
  {
    Response localResponse = checkPrerequisites();
    if (!localResponse.isSuccess()) {
      return localResponse;
    }
    byte[] arrayOfByte = readBlock(detectedModel.getStart(), detectedModel.getEnd());
    if (arrayOfByte == null) {
      return new Response(false, ALDLdroid.getContext().getString(R.string.no_response_from_nvram_device));
    }
    try
    {
      RandomAccessFile localRandomAccessFile = new RandomAccessFile(binFilePath, "rw");
      localRandomAccessFile.seek(detectedModel.getStart());
      localRandomAccessFile.write(arrayOfByte);
      localRandomAccessFile.close();
      logMessage(4, "Calibration written into bin file at " + binFilePath);
    }
    catch (IOException localIOException)
    {
      Log.e("NVRAM", "IOException while writing bin file " + binFilePath, localIOException);
      return new Response(false, ALDLdroid.getContext().getString(R.string.failed_to_download_tune));
    }
    return new Response(true);
  }
  
  public EcuSignature getEcuModel()
  {
    return detectedModel;
  }
  
  public void setProgressTask(NvramOperationTask paramNvramOperationTask)
  {
    progressTask = paramNvramOperationTask;
  }
  
  public void setBinFilePath(String paramString)
  {
    binFilePath = paramString;
  }
  
  public void setXdfFile(Xdf paramXdf)
  {
    xdfFile = paramXdf;
  }
  
  public Response uploadCalibration()
  {
    Response localResponse = checkPrerequisites();
    if (!localResponse.isSuccess()) {
      return localResponse;
    }
    this.progressTask.resetTiming();
    for (int i = detectedModel.getStart(); i < detectedModel.getEnd(); i += detectedModel.getBlockSize())
    {
      int j = detectedModel.getBlockSize();
      int k = detectedModel.getEnd() - i;
      if (k < detectedModel.getBlockSize()) {
        j = k;
      }
      byte[] arrayOfByte = readBinFile(i, j);
      if (arrayOfByte == null) {
        return new Response(false, ALDLdroid.getContext().getString(R.string.failed_to_upload_local_tune_file));
      }
      localResponse = writeEcuMemory(detectedModel, arrayOfByte, i);
      if (!localResponse.isSuccess()) {
        return localResponse;
      }
      this.progressTask.addProgressBytes(j);
      this.progressTask.publishPercentage((int)((float)(i - detectedModel.getStart()) / (detectedModel.getEnd() - detectedModel.getStart()) * 100.0F));
    }
    return new Response(true);
  }
  
  public Response uploadRange(int paramInt1, int paramInt2)
  {
    Response localResponse = checkPrerequisites();
    if (!localResponse.isSuccess()) {
      return localResponse;
    }
    byte[] arrayOfByte = readBinFile(paramInt1, paramInt2);
    if (arrayOfByte == null) {
      return new Response(false, ALDLdroid.getContext().getString(R.string.failed_to_write_data));
    }
    return writeEcuMemory(detectedModel, arrayOfByte, paramInt1);
  }
}
