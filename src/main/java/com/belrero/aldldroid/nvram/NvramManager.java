/*
 * Reads and writes ECU memory over the ALDL link to identify the fitted NVRAM board and to copy
 * calibration data between the ECU and a local bin file. detectEcuModel must run first: it stores
 * the first matching device in detectedModel, and every transfer then uses that model for offsets,
 * chunk sizes and the device ID byte. Each memory access goes through readEcuMemory or
 * writeEcuMemory, then sendCommand, then validateResponse, which checks the length byte, header
 * and checksum, with up to three tries per frame. Transfers also need an XDF, a bin file path and
 * a progress task set beforehand, and they report results as Response objects. getInstance keeps
 * one lazily created instance and tests once whether the link echoes sent bytes.
 */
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
  /**
   * Lazily created by getInstance; the echo test runs only when this is first assigned.
   */
  private static NvramManager instance;
  /**
   * Set by detectEcuModel and null until a device is found; checkPrerequisites refuses every
   * transfer while it is null.
   */
  private EcuSignature detectedModel;
  private final byte[] echoProbe = { 10, 10, 10, 10 };
  private NvramOperationTask progressTask;
  /**
   * Decided once in getInstance and passed to every ResponseLengthItem by sendCommand.
   */
  private boolean localEchoDetected = false;
  /**
   * Bin file used by all transfers; file positions equal ECU addresses without the model offset.
   */
  private String binFilePath;
  private Xdf xdfFile;
  
  public NvramManager()
  {
    xdfFile = ALDLdroid.getInstance().getXdf();
  }
  
  /**
   * Returns the two's complement of the byte sum of the first length bytes, because (sum - 1) ^
   * 0xFF equals -sum in the low byte, so the frame plus checksum sums to zero mod 256. Example:
   * bytes summing to 0x1A give 0x19 ^ 0xFF = 0xE6, and 0x1A + 0xE6 = 0x100.
   */
  private byte checksum(byte[] data, int length)
  {
    int sum = 0;
    int index = 0;
    while (index < length) {
      sum += data[index];
      index++;
    }
    return (byte)((sum - 1 ^ 0xFF) & 0xFF);
  }
  
  /**
   * Reads 32 bytes at address with the probe's device ID and maps the bytes at 16 to 18 to a
   * PCMHacking.net family, returning null if the read fails or nothing matches. The matched
   * constant is shared, so its label and signature are overwritten on it in place.
   */
  private EcuSignature detectModelAt(EcuSignature probe, int address)
  {
    byte[] memory = readEcuMemory(probe, address, 32);
    if ((memory == null) || (memory.length != 32)) {
      return null;
    }
    EcuSignature model = null;
    if ((matchesPrefix(memory, new byte[0], 0)) || (matchesPrefix(memory, new byte[0], 2)))
    {
      // Markers are checked at bytes 16-17 and also one byte later at 17-18, so either alignment
      // matches.
      if ((memory[16] == 48) && (memory[17] == 55))
      {
        model = EcuSignature.PCM_HACKING_REAL_TIME_07_AND_60;
        model.setLabel(describePcmHacking(memory));
      }
      else if (((memory[17] == 48) && (memory[18] == 55)) || ((memory[16] == 54) && (memory[18] == 48)))
      {
        model = EcuSignature.PCM_HACKING_REAL_TIME_07_AND_60;
        model.setLabel(describePcmHacking(memory));
      }
      else if (((memory[16] == 53) && (memory[17] == 49)) || ((memory[17] == 53) && (memory[18] == 49)) || ((memory[16] == 53) && (memory[17] == 56)) || ((memory[17] == 53) && (memory[18] == 56)))
      {
        model = EcuSignature.PCM_HACKING_REAL_TIME_51_AND_58;
        model.setLabel(describePcmHacking(memory));
      }
      else if (((memory[16] == 65) && (memory[17] == 53)) || ((memory[17] == 65) && (memory[18] == 53)))
      {
        model = EcuSignature.PCM_HACKING_REAL_TIME_A5;
        model.setLabel(describePcmHacking(memory));
      }
      else if (((memory[16] == 65) && (memory[17] == 54)) || ((memory[17] == 65) && (memory[18] == 54)))
      {
        model = EcuSignature.PCM_HACKING_REAL_TIME_A6;
        model.setLabel(describePcmHacking(memory));
      }
      else if (((memory[16] == 49) && (memory[17] == 49)) || ((memory[17] == 49) && (memory[18] == 49)) || ((memory[16] == 56) && (memory[17] == 51)) || ((memory[17] == 56) && (memory[18] == 51)))
      {
        model = EcuSignature.PCM_HACKING_REAL_TIME_11_AND_83;
        model.setLabel(describePcmHacking(memory));
      }
      // Copies the probe's device ID so later reads and writes address the same device that
      // answered.
      if (model != null) {
        model.setSignature(probe.getSignature());
      }
    }
    return model;
  }
  
  /**
   * Tries addresses in the given order and returns the first model found without probing the rest.
   */
  private EcuSignature probeModel(EcuSignature probe, int[] addresses)
  {
    int count = addresses.length;
    for (int index = 0; index < count; index++) {
      EcuSignature model = detectModelAt(probe, addresses[index]);
      if (model != null) {
        return model;
      }
    }
    return null;
  }
  
  private void logMessage(int level, String message)
  {
    switch (level)
    {
    case Log.DEBUG:
      DebugLog.getInstance().debugWithTag(LogSource.REAL_TIME_TUNING_NVRAM, "NVRAM", message);
      break;
    case Log.INFO:
      DebugLog.getInstance().infoWithTag(LogSource.REAL_TIME_TUNING_NVRAM, "NVRAM", message);
      break;
    case Log.WARN:
      DebugLog.getInstance().warnWithTag(LogSource.REAL_TIME_TUNING_NVRAM, "NVRAM", message);
      break;
    case Log.ERROR:
      DebugLog.getInstance().errorWithTag(LogSource.REAL_TIME_TUNING_NVRAM, "NVRAM", message);
      break;
    }
  }
  
  /**
   * Reads [start, end) in chunks of detectedModel.getSize(), trimming the last: start 0, end 100,
   * size 32 gives chunks of 32, 32, 32 and 4. Returns null as soon as any chunk fails; needs
   * detectedModel and progressTask set.
   */
  private byte[] readBlock(int start, int end)
  {
    int length = end - start;
    byte[] block = new byte[length];
    this.progressTask.resetTiming();
    for (int address = start; address < end; address += detectedModel.getSize())
    {
      int size = detectedModel.getSize();
      int remaining = end - address;
      if (remaining < detectedModel.getSize()) {
        size = remaining;
      }
      byte[] data = readEcuMemory(detectedModel, address, size);
      if (data == null) {
        return null;
      }
      // Positions are relative to start, so the block is indexed from zero whatever the ECU
      // address.
      System.arraycopy(data, 0, block, address - start, data.length);
      this.progressTask.addProgressBytes(size);
      // The percentage is taken before the current chunk is counted, so in the example the last
      // value published is 96.
      this.progressTask.publishPercentage((int)((float)(address - start) / length * 100.0F));
    }
    return block;
  }
  
  public static NvramManager getInstance()
  {
    if (instance == null)
    {
      instance = new NvramManager();
      // The echo test only runs here; if not connected now, localEchoDetected stays false for the
      // instance's lifetime.
      if (ALDLdroid.getInstance().getConnectionState() == ConnectionState.CONNECTED)
      {
        // A probe that comes back unchanged means the interface echoes what it sends
        DataItem probe = new DataItem(instance.echoProbe, -1, 0, 1500);
        probe.enqueue();
        byte[] response = probe.getPayload();
        instance.logMessage(Log.INFO, "Got response while testing echo:" + Utils.toHexString(response, response.length));
        // Counts as echo only if the reply has exactly the probe's length and starts with it.
        if ((response.length == instance.echoProbe.length) && (ByteSearch.indexOfBytes(response, instance.echoProbe) == 0))
        {
          instance.localEchoDetected = true;
          instance.logMessage(Log.INFO, "Local echo detected, going to strip it off of every response from now on");
        }
        else
        {
          instance.localEchoDetected = false;
          instance.logMessage(Log.INFO, "No local echo detected");
        }
      }
      else
      {
        instance.logMessage(Log.ERROR, "Cannot test local echo while not connected to ECU");
      }
    }
    return instance;
  }
  
  /**
   * Hex of every byte from index 16 on; with the 32-byte read that is 16 bytes.
   */
  private String describePcmHacking(byte[] memory)
  {
    byte[] version = new byte[memory.length - 16];
    System.arraycopy(memory, 16, version, 0, version.length);
    return "PCMHacking.net " + Utils.toHexString(version, version.length);
  }
  
  /**
   * Both conditions are checked; if both fail, the XDF message replaces the hardware one because
   * it is assigned second.
   */
  private Response checkPrerequisites()
  {
    String message = null;
    if (detectedModel == null) {
      message = ALDLdroid.getContext().getString(R.string.nvram_operation_aborted_no_hardware);
    }
    if (xdfFile == null) {
      message = ALDLdroid.getContext().getString(R.string.nvram_operation_aborted_no_xdf_file);
    }
    if (message == null) {
      return new Response(true);
    }
    logMessage(Log.ERROR, message);
    return new Response(false, message);
  }
  
  private boolean matchesPrefix(byte[] data, byte[] prefix, int offset)
  {
    if (offset + prefix.length > data.length) {
      return false;
    }
    for (int index = 0; index < prefix.length; index++) {
      if (data[offset + index] != prefix[index]) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Null-safe, and also requires exactly 8 bytes.
   */
  private boolean isValidKalSignature(byte[] signature)
  {
    return (signature != null) && (signature.length == 8) && (matchesPrefix(signature, new byte[0], 0));
  }
  
  /**
   * Accepts a frame only when its length matches its length byte, its header matches the model and
   * its checksum is right, checked in that order and logging the first failure.
   */
  private boolean validateResponse(EcuSignature model, byte[] response, AccessMode accessMode)
  {
    if ((response == null) || (response.length == 0))
    {
      logMessage(Log.ERROR, "Got no response");
      return false;
    }
    // Write replies must carry the mode byte at index 2 and read replies the type byte, matching
    // what writeEcuMemory and readEcuMemory put in their commands.
    byte expectedMode = accessMode == AccessMode.WRITE ? model.getMode() : model.getType();
    int expectedLength = 0;
    if (response.length > 1) {
      // The second byte holds the frame length plus 82, the same bias used when building commands:
      // 88 means 6 bytes. A one-byte frame gets 0 and always fails.
      expectedLength = (0xFF & response[1]) - 82;
    }
    if (response.length != expectedLength)
    {
      logMessage(Log.ERROR, "Got invalid response length, expected " + expectedLength + " but got " + response.length + ". Response was" + Utils.toHexString(response, response.length));
      return false;
    }
    // The header is only checked on frames of at least three bytes; shorter frames that pass the
    // length test go straight to the checksum.
    if ((response.length >= 3) && ((response[0] != model.getSignature()) || (response[2] != expectedMode)))
    {
      logMessage(Log.ERROR, "Got invalid device ID or read mode in response. Expected device ID: " + model.getSignature() + " Received: " + response[0] + ". Expected write mode: " + model.getMode() + " Received: " + response[2]);
      logMessage(Log.ERROR, "Response was" + Utils.toHexString(response, response.length));
      return false;
    }
    // The checksum covers every byte but the last, which holds the received checksum.
    byte expectedChecksum = checksum(response, response.length - 1);
    byte receivedChecksum = response[(response.length - 1)];
    if (expectedChecksum == receivedChecksum) {
      return true;
    }
    logMessage(Log.ERROR, "Checksum mismatch, got " + receivedChecksum + " but was expecting " + expectedChecksum + ". Response was " + Utils.toHexString(response, response.length));
    return false;
  }
  
  /**
   * Sends a 6-byte read frame for model offset plus address and returns length bytes copied from
   * index 3 of the reply, or null after three rejected or short replies. The frame carries no
   * length, so length only trims what the ECU sends back.
   */
  private byte[] readEcuMemory(EcuSignature model, int address, int length)
  {
    int offset = model.getOffset() + address;
    logMessage(Log.INFO, "Reading ECU memory at offset " + offset + " with a length of " + length);
    int tries = 0;
    byte[] response;
    while (true)
    {
      // Reset each pass so that using up the tries returns null rather than the last bad reply.
      response = null;
      if (tries >= 3) {
        break;
      }
      byte[] command = new byte[6];
      command[0] = model.getSignature();
      command[1] = 88;
      command[2] = model.getType();
      // Only the low 16 bits of the offset are sent: offset 0x7F00 gives 0x7F then 0x00.
      command[3] = ((byte)(offset >> 8));
      command[4] = ((byte)offset);
      command[5] = checksum(command, 5);
      response = sendCommand(command);
      if (!validateResponse(model, response, AccessMode.READ))
      {
        tries++;
        continue;
      }
      // The reply needs 3 header bytes, length data bytes and the checksum.
      if (response.length < length + 4)
      {
        tries++;
        continue;
      }
      byte[] data = new byte[length];
      System.arraycopy(response, 3, data, 0, length);
      response = data;
      break;
    }
    if (tries == 3) {
      logMessage(Log.ERROR, "Maximum number of try reached to read ECU memory");
    }
    return response;
  }
  
  /**
   * Reads length bytes at offset; if the file ends early the logged count is lower and the rest of
   * the buffer stays zero. Returns null on IOException.
   */
  private byte[] readBinFile(int offset, int length)
  {
    byte[] data = new byte[length];
    try (RandomAccessFile file = new RandomAccessFile(binFilePath, "r"))
    {
      logMessage(Log.INFO, "Reading " + length + " bytes from local bin file " + binFilePath + " at offset " + offset);
      file.seek(offset);
      logMessage(Log.INFO, "Read " + file.read(data, 0, length) + " bytes");
    }
    catch (IOException e)
    {
      Log.e("NVRAM", "IOException while reading bin file " + binFilePath, e);
      return null;
    }
    return data;
  }
  
  /**
   * Reads the signature's whole range from start up to end.
   */
  private byte[] readSignature(EcuSignature signature)
  {
    logMessage(Log.INFO, "Reading signature for " + signature);
    return readEcuMemory(signature, signature.getStart(), signature.getEnd() - signature.getStart());
  }
  
  /**
   * Returns null without sending when not connected; otherwise blocks for the queued item's
   * payload, which may itself be null.
   */
  private byte[] sendCommand(byte[] command)
  {
    logMessage(Log.INFO, "Writing command to ALDL:" + Utils.toHexString(command, command.length));
    if (ALDLdroid.getInstance().getConnectionState() == ConnectionState.CONNECTED)
    {
      ResponseLengthItem item = new ResponseLengthItem(command, 1500, 0, 1, 82, localEchoDetected);
      item.enqueue();
      byte[] response = item.getPayload();
      logMessage(Log.INFO, "Got ECU response:" + (response != null ? Utils.toHexString(response, response.length) : ""));
      return response;
    }
    return null;
  }
  
  /**
   * Checks the range, then sends a frame of header, data and checksum up to three times until
   * validateResponse accepts the reply. Example: 16 data bytes build a 22-byte frame whose length
   * byte is 104 (16 + 88).
   */
  private Response writeEcuMemory(EcuSignature model, byte[] data, int address)
  {
    int offset = model.getOffset() + address;
    int length = data.length;
    // The range test uses the address without the model offset; the offset applies only to the
    // address bytes sent.
    if ((address >= model.getStart()) && (length + address <= model.getEnd()))
    {
      for (int tries = 0; tries < 3; tries++)
      {
        byte[] command = new byte[length + 6];
        command[0] = model.getSignature();
        command[1] = ((byte)(length + 88));
        command[2] = model.getMode();
        command[3] = ((byte)(offset >> 8));
        command[4] = ((byte)offset);
        System.arraycopy(data, 0, command, 5, data.length);
        command[(-1 + command.length)] = checksum(command, -1 + command.length);
        if (validateResponse(model, sendCommand(command), AccessMode.WRITE)) {
          return new Response(true);
        }
      }
      String message = ALDLdroid.getContext().getString(R.string.maximum_number_of_try_write_ecu_memory);
      logMessage(Log.ERROR, message);
      return new Response(false, message);
    }
    String message = String.format(ALDLdroid.getContext().getString(R.string.tried_to_write_outside_calibration), address, model.getStart(), model.getEnd());
    logMessage(Log.ERROR, message);
    return new Response(false, message);
  }
  
  /**
   * Tries device families in a fixed order, MPR ignition, OSE, PCMHacking.net under three device
   * IDs, then the Kalmaker variants, and stores and returns the first one found, or null. Each
   * signature read makes up to three tries before the next family is probed.
   */
  public EcuSignature detectEcuModel()
  {
    byte[] mprSignature = readSignature(EcuSignature.MPR_IGNITION_MODULE_SIGNATURE);
    if (mprSignature != null)
    {
      if ((matchesPrefix(mprSignature, new byte[0], 0)) || (matchesPrefix(mprSignature, new byte[0], 0)))
      {
        detectedModel = EcuSignature.MPR_IGNITION_MODULE;
        detectedModel.setLabel("MPR Ignition v" + mprSignature[10] + "." + mprSignature[14] + "." + mprSignature[15]);
        return detectedModel;
      }
    }
    byte[] oseSignature = readSignature(EcuSignature.OSE_SIGNATURE);
    if (oseSignature != null)
    {
      if (matchesPrefix(oseSignature, new byte[0], 0))
      {
        detectedModel = EcuSignature.OSE_11P;
        detectedModel.setLabel("" + oseSignature[13] + "." + oseSignature[14] + "." + oseSignature[15]);
        return detectedModel;
      }
      if (matchesPrefix(oseSignature, new byte[0], 0))
      {
        // Bytes 13 and 14 equal to 1 and 0 select the older 12P model.
        if ((oseSignature[13] == 1) && (oseSignature[14] == 0)) {
          detectedModel = EcuSignature.OSE_12P_OLDER;
        } else {
          detectedModel = EcuSignature.OSE_12P;
        }
        detectedModel.setLabel("" + oseSignature[13] + "." + oseSignature[14] + "." + oseSignature[15]);
        return detectedModel;
      }
    }
    EcuSignature model = EcuSignature.PCM_HACKING_REAL_TIME;
    // The values -11, -12 and -9 are the bytes 0xF5, 0xF4 and 0xF7; each is set on the shared
    // constant before its probe and copied into any match.
    model.setSignature((byte)-11);
    EcuSignature found;
    int[] f5Addresses = new int[3];
    // Addresses 0x7F00, 0x7FE0 and 0xFF40, tried in this order.
    f5Addresses[0] = 32512;
    f5Addresses[1] = 32736;
    f5Addresses[2] = 65344;
    if ((found = probeModel(model, f5Addresses)) != null)
    {
      detectedModel = found;
      return found;
    }
    model.setSignature((byte)-12);
    int[] f4Addresses = new int[3];
    f4Addresses[0] = 32512;
    f4Addresses[1] = 32736;
    f4Addresses[2] = 65344;
    if ((found = probeModel(model, f4Addresses)) != null)
    {
      detectedModel = found;
      return found;
    }
    model.setSignature((byte)-9);
    // ID 0xF7 is probed at the single address 0x3FE0.
    if ((found = detectModelAt(model, 16352)) != null)
    {
      detectedModel = found;
      return found;
    }
    // Each Kalmaker signature area is read only if the previous one was invalid; the first valid
    // one becomes the hex label.
    model = EcuSignature.KAL_MAKER_WDS;
    byte[] wds456 = readSignature(EcuSignature.KAL_MAKER_WDS456_SIGNATURE);
    if (isValidKalSignature(wds456))
    {
      model.setLabel(Utils.toHexString(wds456, wds456.length));
    }
    else
    {
      byte[] wds01234 = readSignature(EcuSignature.KAL_MAKER_WDS01234_SIGNATURE);
      if (isValidKalSignature(wds01234))
      {
        model.setLabel(Utils.toHexString(wds01234, wds01234.length));
      }
      else
      {
        byte[] wds67 = readSignature(EcuSignature.KAL_MAKER_WDS67_SIGNATURE);
        if (isValidKalSignature(wds67))
        {
          model.setLabel(Utils.toHexString(wds67, wds67.length));
        }
        else
        {
          byte[] wdsAb = readSignature(EcuSignature.KAL_MAKER_WDSAB_SIGNATURE);
          if (isValidKalSignature(wdsAb))
          {
            model.setLabel(Utils.toHexString(wdsAb, wdsAb.length));
          }
          else
          {
            byte[] streetPro = readSignature(EcuSignature.KAL_MAKER_STREET_PRO_SIGNATURE);
            // The Street Pro signature must be exactly 5 bytes, and its fifth byte forms the
            // label.
            if ((streetPro != null) && (streetPro.length == 5) && (matchesPrefix(streetPro, new byte[0], 0))) {
              model.setLabel("Kalmaker SP3 N0" + streetPro[4]);
            } else {
              model = null;
            }
          }
        }
      }
    }
    // A null here clears any model found by an earlier detection.
    this.detectedModel = model;
    return model;
  }
  
  /**
   * Reads the XDF region from its base offset over its region size and replaces the bin file with
   * it.
   */
  public Response downloadBin()
  {
    Response response = checkPrerequisites();
    if (!response.isSuccess()) {
      return response;
    }
    int start = xdfFile.getHeader().getBaseOffset();
    int baseOffset = xdfFile.getHeader().getBaseOffset();
    byte[] data = readBlock(start, xdfFile.getHeader().getRegionSize() + baseOffset);
    if (data == null) {
      return new Response(false, ALDLdroid.getContext().getString(R.string.no_response_from_nvram_device));
    }
    // FileOutputStream truncates, so afterwards the file holds only this region.
    try (FileOutputStream out = new FileOutputStream(binFilePath))
    {
      out.write(data);
      logMessage(Log.INFO, "Bin file written at " + binFilePath);
    }
    catch (IOException e)
    {
      Log.e("NVRAM", "IOException while writing bin file " + binFilePath, e);
      return new Response(false, ALDLdroid.getContext().getString(R.string.failed_to_download_tune));
    }
    return new Response(true);
  }
  
  /**
   * Reads only the model's calibration range and writes it into the bin file at the same
   * positions, leaving other bytes untouched; "rw" creates the file if it is missing.
   */
  public Response downloadCalibration()
  {
    Response response = checkPrerequisites();
    if (!response.isSuccess()) {
      return response;
    }
    byte[] data = readBlock(detectedModel.getStart(), detectedModel.getEnd());
    if (data == null) {
      return new Response(false, ALDLdroid.getContext().getString(R.string.no_response_from_nvram_device));
    }
    try
    {
      RandomAccessFile file = new RandomAccessFile(binFilePath, "rw");
      file.seek(detectedModel.getStart());
      file.write(data);
      file.close();
      logMessage(Log.INFO, "Calibration written into bin file at " + binFilePath);
    }
    catch (IOException e)
    {
      Log.e("NVRAM", "IOException while writing bin file " + binFilePath, e);
      return new Response(false, ALDLdroid.getContext().getString(R.string.failed_to_download_tune));
    }
    return new Response(true);
  }
  
  public EcuSignature getEcuModel()
  {
    return detectedModel;
  }
  
  public void setProgressTask(NvramOperationTask progressTask)
  {
    this.progressTask = progressTask;
  }
  
  public void setBinFilePath(String binFilePath)
  {
    this.binFilePath = binFilePath;
  }
  
  public void setXdfFile(Xdf xdfFile)
  {
    this.xdfFile = xdfFile;
  }
  
  /**
   * Copies the calibration range from the bin file to the ECU in chunks of getBlockSize(), which
   * can differ from the read chunk getSize(). Stops at the first failed chunk, and chunks already
   * written stay in the ECU.
   */
  public Response uploadCalibration()
  {
    Response response = checkPrerequisites();
    if (!response.isSuccess()) {
      return response;
    }
    this.progressTask.resetTiming();
    for (int address = detectedModel.getStart(); address < detectedModel.getEnd(); address += detectedModel.getBlockSize())
    {
      int size = detectedModel.getBlockSize();
      int remaining = detectedModel.getEnd() - address;
      if (remaining < detectedModel.getBlockSize()) {
        size = remaining;
      }
      byte[] data = readBinFile(address, size);
      if (data == null) {
        return new Response(false, ALDLdroid.getContext().getString(R.string.failed_to_upload_local_tune_file));
      }
      response = writeEcuMemory(detectedModel, data, address);
      if (!response.isSuccess()) {
        return response;
      }
      this.progressTask.addProgressBytes(size);
      // Same pre-chunk percentage as readBlock.
      this.progressTask.publishPercentage((int)((float)(address - detectedModel.getStart()) / (detectedModel.getEnd() - detectedModel.getStart()) * 100.0F));
    }
    return new Response(true);
  }
  
  /**
   * offset is both the file position and the ECU address; the whole range goes out as one write
   * frame, and writeEcuMemory rejects ranges outside the calibration.
   */
  public Response uploadRange(int offset, int length)
  {
    Response response = checkPrerequisites();
    if (!response.isSuccess()) {
      return response;
    }
    byte[] data = readBinFile(offset, length);
    if (data == null) {
      return new Response(false, ALDLdroid.getContext().getString(R.string.failed_to_write_data));
    }
    return writeEcuMemory(detectedModel, data, offset);
  }
}
