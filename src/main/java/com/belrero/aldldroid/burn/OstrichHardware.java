package com.belrero.aldldroid.burn;

import android.util.Log;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;
import com.belrero.aldldroid.color.Utils;
import com.belrero.aldldroid.comms.BaseConnection;
import com.belrero.aldldroid.log.LogSource;
import com.belrero.aldldroid.xdf.Xdf;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Driver for the Ostrich protocol, reached through one shared instance. blockSize, dataOffset,
 * startOffset and binImage are shared between calls, so only one operation may run at a time.
 */
public class OstrichHardware extends TuningHardware {
	
	private	CommandTask progressListener;
	
	/// Binary file and file handling
	private	FileInputStream inputStream;
	private	FileOutputStream outputStream;
	private	byte [] serialNumber = new byte[8];
	private	String filePath;
	private	int bankSize;
	private	int maxBlockSize;
    private final byte[] binImage;

	private	int dataOffset;
	private	int startOffset;
	private	int blockSize;
	
	private int persistentBank;
	private int emulationBank;
	private int updateBank;
	private boolean readOnlyFlag;
	private boolean protectFlag;
    private Xdf settings;

	private byte firmwareStatus;
	private byte firmwareVersion;
	private byte firmwareType;
	
	private char clearByte;
	private char fillByte;

	private static OstrichHardware instance;
	
	public OstrichHardware() {
	    // 524288 is the size setBank uses for bank 8, the whole address space, so any bank fits in
	    // binImage.
	    binImage = new byte[524288];
        settings = ALDLdroid.getInstance().getXdf();
        maxBlockSize = 256;
        firmwareStatus = 0;
        firmwareVersion = 0;
        firmwareType = 0;
        bankSize = 0; // size of the currently selected bank
        // 9 is outside the 0 to 8 range that setBank accepts. With it, a first setBank(8) takes
        // the whole-device path, while a first banked call sets only the requested slot.
        persistentBank = 9;
        emulationBank = 9;
        updateBank = 9;
        startOffset = 0; // this is the offset used when flashing an individual bank

        for (int i = 0; i < 8; i++) {
			serialNumber[i] = 0;
		}
		clearByte = '\0';
		fillByte = '\0';
	}
	
	/**
	 * Builds a simple command by calling buildCommand2 with NONE as the bank type.
	 */
	private boolean buildSimpleCommand( byte command, int bankType ) {
		return buildCommand2( command, bankType, BankType.NONE );
	}

	/**
	 * Build command puts the array in proper sate for sending out to the ostrich.
	 */
	private boolean buildCommand2( byte command, int bankOrPageAddressChar, BankType bankType ) {
		logAtLevel(Log.INFO, ("buildCommand got command: ") + (char) command + (" (") + Integer.toString(command, 16) + (") Address: ") + bankOrPageAddressChar + (" Bank type: ") + bankType);

		commandBytes.clear();
		switch (command) {
			case 'B': {
				commandBytes.add((byte) 'B');
				// 'G' builds the get-bank forms. 'S' builds the set-bank forms, with the stored
				// bank number as the second byte.
				switch ( bankOrPageAddressChar ) {
					case 'G': {
						switch(bankType) {
							case EMULATION: {
								commandBytes.add((byte) 'E');
								commandBytes.add((byte) 'R');
								break;
							}
							case UPDATE: {
								commandBytes.add((byte) 'R');
								commandBytes.add((byte) 'R');
								break;
							}
							case PERSISTENT:
								commandBytes.add((byte) 'E');
								commandBytes.add((byte) 'S');
								break;
							default: {
								return false;
							}
						}
						break;
					}
					case 'S': {
						switch(bankType) {
							case PERSISTENT: {
								commandBytes.add((byte) 'S');
								commandBytes.add((byte) persistentBank);
								break;
							}
							case EMULATION: {
								commandBytes.add((byte) 'E');
								commandBytes.add((byte) emulationBank);
								break;
							}
							case UPDATE: {
								commandBytes.add((byte) 'R');
								commandBytes.add((byte) updateBank);
								break;
							}
							default: {
								return false;
							}
						}
						break;
					}
					default:
						return false;
				}
				break;
			}
			case 'N': {
				commandBytes.add((byte) 'N');
				commandBytes.add((byte) 'S');
				break;
			}
			case 'S': {
				commandBytes.add((byte) 'S');
				commandBytes.add((byte) 0x00);
				break;
			}
			case 'T': {
				commandBytes.add((byte) 'T');
				commandBytes.add((byte) 0x00);
				// The flags are ORed into byte 1: protect sets 0x40 and read-only sets 0x20, so
				// both together give 0x60.
				if (protectFlag) {
					commandBytes.set(1, (byte)((byte) commandBytes.get(1) | 0x40));
				}

				if (readOnlyFlag) {
					commandBytes.set(1, (byte)((byte) commandBytes.get(1) | 0x20));
				}
				commandBytes.add((byte) 0x00);
				commandBytes.add((byte) 0x00);
				// The remaining layout is fill byte, clear byte, then the emulation bank twice,
				// each bank byte followed by two zero bytes.
				commandBytes.add((byte) fillByte);
				commandBytes.add((byte) clearByte);
				commandBytes.add((byte) emulationBank);
				commandBytes.add((byte) 0x00);
				commandBytes.add((byte) 0x00);
				commandBytes.add((byte) emulationBank);
				commandBytes.add((byte) 0x00);
				commandBytes.add((byte) 0x00);

				break;
			}
			case 'V': {
				commandBytes.add((byte) 'V');
				commandBytes.add((byte) 'V');
				break;
			}
			case 'R':
			case 'W': {
				int sizeToSend;
				// Full blocks get a 'Z' prefix, and their size byte counts 256-byte units, so 256
				// sends 1. A raw 256 would wrap to 0 in a byte. Shorter blocks send the byte count
				// itself, so 100 sends 100.
				if (blockSize >= maxBlockSize) {
					sizeToSend = maxBlockSize;
					commandBytes.add((byte) 'Z');
				} else {
					sizeToSend = blockSize;
				}
				commandBytes.add(command);
				int sizeByte = sizeToSend;
				if (sizeToSend >= maxBlockSize) {
					sizeByte = sizeToSend / maxBlockSize;
				}

				commandBytes.add((byte) sizeByte);

				/// Address
				if (blockSize >= maxBlockSize) {
					// In the 'Z' form the address is sent as a 256-byte page. For example, 0x12300
					// becomes page 0x123, sent as hi 0x01 and lo 0x23.
					bankOrPageAddressChar /= maxBlockSize;
					commandBytes.add((byte)(bankOrPageAddressChar / maxBlockSize)); // Hibyte
					commandBytes.add((byte) bankOrPageAddressChar); // Lobyte
				}
				else {
					// Short blocks send the byte address as hi and lo, keeping only its low 16
					// bits. For example, 0x1234 is sent as 0x12 and 0x34.
					commandBytes.add((byte)(bankOrPageAddressChar / maxBlockSize)); // Hibyte
					commandBytes.add((byte) bankOrPageAddressChar);
				}
				break;
			}
			default: {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns an instance of this class.
	 */
	public static OstrichHardware getInstance() {
		if(instance == null) {
			instance = new OstrichHardware();
		}
		return instance;
	}

	/**
	 * Sends the data block.
	 * If ostrichI is true, the bin file on the filesystem is the source.
	 * Otherwise the byte array binImage is the source.
	 */
	private boolean sendDataBlock(boolean ostrichI) {
		if (ostrichI) {
			try {
				/// Read the file into array
				inputStream = new FileInputStream(filePath);

				final int blockSize = settings.getHeader().getRegionSize();
				byte[] dataBlock = new byte[blockSize];

				if (inputStream.read(dataBlock, 0, blockSize) != blockSize) {
					logAtLevel(Log.ERROR, "Read less bytes than expected");
				}
				inputStream.close();
				return sendBlock(dataBlock);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		else {
			return sendBlock(binImage);
		}
	}

	/**
	 * Sends the next block in the array
	 */
	private boolean sendBlock(byte[] dataBlock) {
		byte tmpBuffer = 0;
        byte[] outputBuffer;

		int i = 0;

		int size = blockSize;
        if (blockSize >= maxBlockSize) {
            size = maxBlockSize;
        }

        logAtLevel(Log.INFO, "Sending data to index: " + Integer.toString(dataOffset + startOffset, 16) + " of size " + size);


		int headerSize = commandBytes.size();
		/// LRC appended size of buffer
		int lengthOfCommand = size+headerSize+1;
		outputBuffer = new byte[lengthOfCommand];

        resetChecksum();

        for (Object commandByte : commandBytes) {
            tmpBuffer = (byte) commandByte;
            addToChecksum(tmpBuffer);

            outputBuffer[i++] = tmpBuffer;
        }

		for (int b = 0; b < size; ++b) {
			addToChecksum(dataBlock[dataOffset + b]);
			/// Copy the bin data to buffer
			outputBuffer[b + headerSize] = dataBlock[dataOffset + b];
		}
        
        outputBuffer[lengthOfCommand-1] = getChecksum();

        logAtLevel(Log.INFO, "Sending data block: ");
        logAtLevel(Log.INFO, Utils.toHexString(outputBuffer, lengthOfCommand));

		/// Send the buffer to serial and get status back
        final byte[] response = transceive(outputBuffer, 1, 0);

		if (isOkResponse(response)) {
			/// Save our last block offset
			dataOffset += size;
			return true;
		}
		else {
			/// ok byte wasn't received!!!
			logAtLevel(Log.ERROR, ("Failed to send bytes at: ") + dataOffset + (" of count: ") + size  + (" Response: ") + Arrays.toString(response));
			return false;
		}
	}

	public void setFilePath(String filename) {
		this.filePath = filename;
	}

    /**
	* Sets the current block size depending on the remaining size.
    *
	*/
    public void setCurrentBlockSize (int bankSize) {
        /// Set the chunk size to 256 or the remainder of the remaining size
        if ((bankSize>=maxBlockSize) &&
            (bankSize % maxBlockSize > 0)) {

            /// Set temporary chunk size smaller than b-f
            blockSize = bankSize % maxBlockSize;
            logAtLevel(Log.INFO, "Current block size set because of non-bulk-aligned offset to: " + blockSize);
        }
        else if (bankSize>=maxBlockSize) {
            /// Optimum bank size
            blockSize = maxBlockSize;
            logAtLevel(Log.INFO, "Current block size left untouced at size: " + blockSize);
        }
        else if (bankSize<maxBlockSize &&
                 bankSize>maxBlockSize) {

            blockSize = maxBlockSize - (maxBlockSize - bankSize);
            logAtLevel(Log.ERROR, "Current block size set for end bulk write of size: " + blockSize);
        }
        else if (bankSize<maxBlockSize &&
                 bankSize>maxBlockSize) {
            blockSize = maxBlockSize;
        } else {
            /// Set temporary chunk size smaller than 256b
            blockSize = bankSize;
        }

        logAtLevel(Log.INFO, "setCurrentBlockSize done with current block size set to: " + blockSize);
    }
	
	public void setSerialPort(BaseConnection serialPort) {
		this.serialPort = serialPort;
	}
	
	public void setSettings(Xdf settings) {
		this.settings = settings;
	}
	
	/**
	 * Verifies the emulator by comparing downloaded emulator data with the bin file.
	 * Only the bin size defined by the settings is compared.
	 * @return true if the emulator checked out, false if it didn't.
	 */
	public boolean verifyEmulator() {
        /// Wrong file size
        if (!setBankOffset()) {
            return false;
        }

        progressListener.showStatusOnUi(R.string.verify_emulator_against_local_tune);

        /// Get the bin data from the emulator
        if (!readDataBlocks()) {
            return false;
        }

		/// Get entire file and compare it with downloaded data
		try {
			inputStream = new FileInputStream(filePath);
            boolean match = false;
			
            if (inputStream.getChannel().size() <= bankSize) {
                int size = (int) inputStream.getChannel().size();
				final int blockSize = settings.getHeader().getRegionSize();
				byte[] dataBlock = new byte[blockSize];
				// A match needs the read count to equal the file size and then the first bin-size
				// bytes to agree with binImage from index 0.
				if (inputStream.read(dataBlock, 0, blockSize) == size) {
                    match = true;
                    for (int i = 0; i < blockSize; i++) {
                        if (dataBlock[i] != binImage[i]) {
                            match = false;
                            break;
                        }
                    }
                }
			} else {
                logAtLevel(Log.ERROR, "File size too big");
            }
            
            // Close stream
            inputStream.close();
            
            // If the comparison fails then return false
            return match;
		} catch (IOException e) {
            e.printStackTrace();
        }

		return false;
	}

    /**
     * Writes the given range of the bin file to the emulator.
     */
    public boolean writeDataRange(int offset, int count) {
		boolean writeOperationSuccessful = false;
		// dataOffset indexes the source buffer and advances by one block on each acknowledged
		// send.
		dataOffset = offset;
		if (!setBankOffset()) {
			logAtLevel(Log.ERROR, "calculateOffset() failed");
			return false;
		}

		int tries = 0;

        int absoluteStart = offset+startOffset;
        int absoluteEnd = count + absoluteStart;

        boolean status;

        int i;

        for (i = absoluteStart; i < absoluteEnd;) {
            //
            // Set the current block size taking care of beginning and end of file transfers
            //
            setCurrentBlockSize(absoluteEnd - i);

            tries = 1;

            do {
                // build subsequent commands
                if (!buildSimpleCommand((byte) 'W', i)) {
                    logAtLevel(Log.ERROR, "buildcommand() failed");
                    return false;
                }

                if (!sendDataBlock(true)) {
                    status = false;
                    logAtLevel(Log.WARN, ("Failed getting sending block at offset ") + offset + (" (try ") + tries + (" of ") + 3 + (")"));

                    if (tries == 3) {
                        logAtLevel(Log.ERROR, "Maximum tries reached sending data block");
                        return false;
                    } else {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            Log.e("MoatesOstrich", "Interrupted while sleeping in get data", e);
                        }
                    }

                    tries++;
                } else {
                    status = true;
                }

            } while (!status && tries <= 3);

            // Moves the device address forward by the block size last chosen by
            // setCurrentBlockSize.
            i = i + blockSize;
        }

        if (i >= absoluteEnd) {
            writeOperationSuccessful = true;
        }

        return writeOperationSuccessful;
    }
	
	/**
	 * Loads the file into binImage from index 0 and writes the bank from startOffset in
	 * blocks. It then reads everything back through verifyEmulator.
	 */
	public boolean uploadBinFile() {
		boolean sendDataBlockResult;

		if (!setBankOffset()) {
			return false;
		}

		try {
			/// Read entire bin file into binImage
			inputStream = new FileInputStream(filePath);
			if (inputStream.getChannel().size() <= bankSize) {
				final int blockSize = settings.getHeader().getRegionSize();
				sendDataBlockResult = (inputStream.read(binImage, 0, blockSize)) == blockSize;
			} else {
                sendDataBlockResult = false;
            }
            inputStream.close();
		}
		catch (IOException e) {
            e.printStackTrace();
            sendDataBlockResult = false;
        }

		if (sendDataBlockResult) {

			int i = 0;
            int absoluteEnd;
            boolean success = false;
            boolean status;

			// The buffer index starts at 0 while the device address starts at startOffset, so
			// binImage[0] lands at startOffset.
			dataOffset = 0;
            if (setBankOffset()) {
                absoluteEnd = bankSize;
                transfer:
                for (i = startOffset; i < absoluteEnd;) {
                    int tries = 1;
                    //
                    // Set the current block size taking care of beginning and end of file transfers
                    //
                    setCurrentBlockSize(absoluteEnd - i);

                    do {
                        // build subsequent commands
                        if (!buildSimpleCommand((byte) 'W', i)) {
                            logAtLevel(Log.ERROR, "buildcommand() failed");
                            // Leaving the loop here keeps i below absoluteEnd, so success stays
                            // false and the && skips verification.
                            break transfer;
                        }

                        if (!sendDataBlock(false)) {
                            status = false;
                            logAtLevel(Log.WARN, ("Failed sending data block at offset ") + i + (" (try ") + tries + (" of ") + 3 + (")"));

                            if (tries == 3) {
                                logAtLevel(Log.ERROR, "Maximum tries reached sending data block");
                                break transfer;
                            }
                            tries++;
                        } else {
                            status = true;
                        }
                    } while (!status && tries <= 3);

                    // Percent of the bank part done. With startOffset 32768, bankSize 65536 and i
                    // 49152, this reports 50.
                    progressListener.reportProgress((int) (((float) (i - startOffset) / (bankSize - startOffset)) * 100));
                    i = blockSize + i;
                }

                if (i >= absoluteEnd) {
                    success = true;
                }
            } else {
                logAtLevel(Log.ERROR, "calculateOffset() failed");
            }

			// Flag sticky boolean value using and && because if emulation fails then we should not say 
			// this was success.
			success = success && verifyEmulator();

			return success;
		} else {
			return false;
		}
	}
	
	/**
	 * Writes the binImage contents filled by an earlier readDataBlocks to the file. Nothing is
	 * read from the device here.
	 */
	public boolean downloadBinFile() {
		if(!setBankOffset()) {
            return false;
        }

		try {
			/// Open the file for writing
			outputStream = new FileOutputStream(filePath);

			final int blockSize = settings.getHeader().getRegionSize();
			byte[] dataBlock = new byte[blockSize];
			System.arraycopy(binImage, 0, dataBlock, 0, blockSize);
			outputStream.write(dataBlock, 0, blockSize);
		} catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
			try {
				if (outputStream != null) outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	@Override
	protected LogSource getTuningType() {
		return LogSource.REAL_TIME_TUNING_MOATES;
	}

	@Override
	protected String getLogTag() {
		return "MoatesOstrich";
	}

	@Override
	protected boolean hasChecksum() {
        // 'W' frames, at index 0 or after 'Z', and 'V' frames get no trailing checksum here, since
        // sendBlock appends its own. commandBytes must hold at least two bytes.
        return (byte) commandBytes.get(0) != 'W' &&
               (byte) commandBytes.get(1) != 'W' &&
               (byte) commandBytes.get(0) != 'V';
    }

    /***
     * This function controls setting the offset of where the data needs to go depending on the type
     * of transfer we're doing. Single bank, multi-bank merged, Or Multi-bank separated uploads
     *
     * @return true if successful. Currently only returns false if the offset of the bank is < 0
     */
    public boolean setBankOffset() {
        boolean result = false;
        int offset = bankSize - settings.getHeader().getRegionSize();

        if (offset >= 0) {
            if (offset < bankSize) {
                startOffset = offset;
            } else {
                startOffset = 0;
            }

            result = true;
        }

        return result;
    }

    /**
     * Tries 'V' at 921600 baud first and expects type, version and status bytes. If that fails, it
     * sends 'S' at 115200, switches back to 921600 on 'O', and repeats 'V'. On total failure the
     * firmware fields and serial are zeroed and null is returned.
     */
    public BurnMode detectHardware() {
        /// Try fast version first
        serialPort.configure(921600);

        if(!buildSimpleCommand((byte) 'V', 0)) {
            /// Build command failed which is odd and unsually because it's a really simple command
            return null;
        }

        byte[] response = sendCommand(3);
        if(response != null && response.length == 3) {
            firmwareType = response[0];
            firmwareVersion = response[1];
            firmwareStatus = response[2];

            // Type 10 maps to OSTRICH_I and 20 to OSTRICH_II, both needing status 'O' and a
            // readable serial. Type 2 with status 'A' maps to AUTOPROM. A valid type whose serial
            // read fails falls through to the slow path.
            if ((firmwareType == 10 || firmwareType == 20) && (firmwareStatus == 'O')) {
                // Make sure we can read the serial number
                if (readSerialNumber()) {
                    if(firmwareType == 10) {
                        return BurnMode.OSTRICH_I;
                    } else {
                        return BurnMode.OSTRICH_II;
                    }

                }
            } else if (firmwareType == 2 && firmwareStatus == 'A') {
                // AutoPROM
                return BurnMode.AUTOPROM;
            }
            logAtLevel( Log.WARN, "Got valid response length but invalid response: " + Arrays.toString( response));
        } else {
            logAtLevel( Log.WARN, "No response from device or invalid length: " + Arrays.toString( response));
            // The device didn't respond/we timed out
        }

        /// Now try slow versions

        serialPort.configure(115200);

        if (!buildSimpleCommand((byte) 'S', 0)) {
            return null;
        }

        response = sendCommand(1);
        if (!isOkResponse(response)) {
            return null;
        }

        /// We set the speed now so next command should go thru
        serialPort.configure(921600);
        if (!buildSimpleCommand((byte) 'V', 0)) {
            return null;
        }

        response = sendCommand(3);
        if (response != null && response.length == 3) {
            firmwareType = response[0];
            firmwareVersion = response[1];
            firmwareStatus = response[2];

            // On the slow path the status byte is not checked, type 20 is not accepted, and
            // AUTOPROM also needs a serial.
            if (firmwareType == 10) {
                // Make sure we can read the serial number
                if (readSerialNumber()) {
                    return BurnMode.OSTRICH_I;
                }
            } else if (firmwareType == 2) {
                if (readSerialNumber()) {
                    return BurnMode.AUTOPROM;
                }
            }
        }

        // If we didn't get a response, then we didn't detect the hardware!
        firmwareStatus = 0;
        firmwareVersion = 0;
        firmwareType = 0;
        for (int i = 0; i < 8; i++) {
            serialNumber[i] = 0;
        }
        return null;
    }

    public byte getFirmwareVersion() {
        return firmwareVersion;
    }

    public byte getFirmwareType() {
        return firmwareType;
    }

    public byte getFirmwareStatus() {
        return firmwareStatus;
    }

    /// Reads the serial number back from the bootloader
    public boolean readSerialNumber() {
        if (!buildSimpleCommand((byte) 'N', 0)) {
            return false;
        }

        serialNumber = new byte[8];
        /// Clear out the serial number before reading
        for (int i = 0; i < 8; i++) {
            serialNumber[i] = 0;
        }

        byte[] response = sendCommand(9);
        if (response != null && response.length-1 == 8) {
            byte lrcResponse = response[0];
            System.arraycopy(response, 0, serialNumber, 0, response.length-1);
            return true;
        } else {
            /// A serial number read should always return us 9 bytes
            logAtLevel(Log.ERROR, "Got a serial number of invalid length");
            return false;
        }

    }

    /**
     * This function handles the reading back of the data from the ostrich/bootloader.
     * It progresses through the data blocks all at once instead of individually writing the data
     * back to the file as it has no file to write to.
     *
     * @return success
     */
    public boolean readDataBlocks() {
        boolean getBlockSuccess;
        boolean failureTrigger;
        boolean readBytesSuccess;

        int mDataBlockSize;
        int tries;
        int i;
        byte lrcResponse;

        if (!setBankOffset()) {
            return false;
        }

        /// Set this to 0 to simulate reading from the beginning of file
        dataOffset = 0;

        for (i = startOffset; i < bankSize;) {
            //
            // Set the current block size taking care of beginning and end of file transfers
            //
            setCurrentBlockSize(bankSize-i);

            tries = 1;
            do {
                getBlockSuccess = failureTrigger = false;
                /// If 256 or greater
                mDataBlockSize = blockSize;
                if (mDataBlockSize >= maxBlockSize) {
                    mDataBlockSize = maxBlockSize;
                }

                // Stops a reply from being copied past bankSize in binImage.
                if ((dataOffset+mDataBlockSize) > bankSize) {
                    failureTrigger = true;
                    logAtLevel(Log.ERROR, "getBytes failed because of overflow in bin array size of read block: " + mDataBlockSize + " current index: " + dataOffset);
                }

                if (!failureTrigger) {
                    // build subsequent commands
                    if (!buildSimpleCommand((byte) 'R', i)) {
                        logAtLevel(Log.ERROR, "buildCommand() failed (" + (i) + ")");
                        readBytesSuccess = false;
                    } else {
                        /// Get number of bytes specified in size
                        final int responseSize = mDataBlockSize + 1;
                        byte[] response = sendCommand(responseSize);

                        if (response != null && response.length == responseSize) {

                            /// Record the received checksum byte
                            lrcResponse = response[response.length - 1];
                            logAtLevel(Log.INFO, ("getBytes read back: ") + mDataBlockSize + (" bytes at offset ") + dataOffset);

                            System.arraycopy(response, 0, binImage, dataOffset, response.length - 1);

                            int b;
                            readBytesSuccess = false;
                            logAtLevel(Log.INFO, "getBytes about to verify checksum size is: " + mDataBlockSize);
                            resetChecksum();
                            for (b = 0; b < mDataBlockSize; b++) {
                                /// Can't add checksum to bytes out of bounds
                                if (dataOffset + b >= bankSize) {
                                    break;
                                }
                                addToChecksum(binImage[dataOffset + b]);
                            }

                            // dataOffset advances only on a matching sum, so a retry overwrites
                            // the same region.
                            if (lrcResponse == getChecksum()) {
                                /// Only increment the counter if the checksum passed
                                dataOffset += mDataBlockSize;
                                readBytesSuccess = true;
                            } else {
                                logAtLevel(Log.ERROR, ("Checksum verification on getDataBlock failed returned sum is: ") + lrcResponse + (" computed sum is: ") + getChecksum());
                            }
                        } else {
                            logAtLevel(Log.ERROR, ("getBytes failed in getDataBlock. Size: ") + mDataBlockSize);
                            readBytesSuccess = false;
                        }
                    }
                }
                else {
                    readBytesSuccess = false;
                }

                if (!readBytesSuccess) {
                    logAtLevel(Log.WARN, ("Failed getting data block at offset ") + i + (" (try ") + tries + (" of ") + 3 + (")"));

                    if (tries == 3) {
                        logAtLevel(Log.ERROR, "Maximum tries reached getting data block");
                        return false;
                    } else {
                        // Try again
                        tries++;
                    }
                } else {
                    /// If getSize bit happened then set overall result as true
                    getBlockSuccess = true;
                }
            } while (!getBlockSuccess && tries <= 3);

            progressListener.reportProgress((int) (((float) (i - startOffset) / (bankSize - startOffset)) * 100));
            i = blockSize + i;
        }

        if(i >= bankSize) {
            // A zero bankSize reports failure even when the loop never runs.
            return bankSize > 0;
        }

        return false;
    }

    public void setProgressListener(CommandTask progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Banks 0 to 7 are 65536 bytes and bank 8 is the full 524288. bankSize changes before any
     * command is sent, even if the device later refuses.
     */
    public boolean setBank(int bankNumber, BankType bankType) {
        if(bankNumber < 8) {
            bankSize = 65536;
        } else if(bankNumber == 8) {
            // Entire address space
            bankSize = 524288;
        } else {
            return false;
        }

        logAtLevel(Log.INFO, "currentBankSize = " + bankSize);

        /// Check if we're going from flat to banked presentation
        if((bankNumber == 8 && (updateBank != 8 || emulationBank != 8 || persistentBank != 8)) ||
           (bankNumber != 8 && (updateBank == 8 || emulationBank == 8 || persistentBank == 8))) {

            logAtLevel(Log.INFO, "Changing from whole device presentation to banked presentation or vice-versa");
            // Crossing between bank 8 and banked mode sets all three slots to the new bank locally
            // before any is acknowledged.
            emulationBank = updateBank = persistentBank = bankNumber;

            // Sends UPDATE, EMULATION, then PERSISTENT in enum order. The first failure returns
            // and leaves the later slots unsent.
            for(BankType type: BankType.values()) {
                if(type != BankType.NONE) {
                    if (!buildCommand2((byte) 'B', 'S', type)) {
                        return false;
                    }

                    if(!isOkResponse(sendCommand(1))) {
                        return false;
                    }
                }
            }

            // Success!
            return true;
        }

        // The local slot number is updated before the device answers, so it keeps the new value
        // even when the send fails.
        switch(bankType) {
            case PERSISTENT: {
                logAtLevel(Log.INFO, "Setting the persistent bank");
                persistentBank = bankNumber;
                break;
            }
            case EMULATION: {
                logAtLevel(Log.INFO, "Setting the emulation bank");
                emulationBank = bankNumber;
                break;
            }
            case UPDATE: {
                logAtLevel(Log.INFO, "Setting the update bank");
                updateBank = bankNumber;
                break;
            }
            default: {
                return false;
            }
        }

        if (!buildCommand2((byte) 'B', 'S', bankType)) {
            logAtLevel(Log.ERROR, "buildCommand() failed for bank set");
            return false;
        }

        if(isOkResponse(sendCommand(1))) {
            logAtLevel(Log.INFO, "Setting bank to " + bankNumber + " succeeded");
            return true;
        } else {
            logAtLevel(Log.ERROR, "Setting bank to " + bankNumber + " failed");
            return false;
        }
    }
}
