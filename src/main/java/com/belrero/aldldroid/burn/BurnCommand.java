/*
 * Selects which ChipBurner operation BurnCommandTask runs and reports.
 */
package com.belrero.aldldroid.burn;

public enum BurnCommand {
    CHECK_FOR_DEVICE,
    LOAD_FILE_TO_BUFFER,
    SAVE_BUFFER_TO_FILE,
    ERASE_CHIP,
    BLANK_CHECK,
    VERIFY_CHIP_WITH_BUFFER,
    PROGRAM_CHIP,
    READ_CHIP,
}
