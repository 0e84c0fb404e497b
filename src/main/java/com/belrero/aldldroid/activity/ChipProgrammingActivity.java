package com.belrero.aldldroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;
import com.belrero.aldldroid.burn.BurnCallback;
import com.belrero.aldldroid.burn.BurnCommand;
import com.belrero.aldldroid.burn.BurnCommandTask;
import com.belrero.aldldroid.burn.BurnMode;
import com.belrero.aldldroid.burn.ChipBurner;
import com.belrero.aldldroid.burn.ChipType;
import com.belrero.aldldroid.color.Utils;
import com.belrero.aldldroid.colorpicker.FileChooserDialog;
import com.belrero.aldldroid.colorpicker.FileDialogType;
import com.belrero.aldldroid.comms.BaseConnection;
import com.belrero.aldldroid.comms.ConnectionKey;
import com.belrero.aldldroid.comms.ConnectionManager;
import com.belrero.aldldroid.comms.StateHandler;

/**
 * Chip programming screen: the chip type fills the chip and buffer ranges, and each button runs one
 * BurnCommand through BurnCommandTask on the connection filed as the chip programmer.
 */
public class ChipProgrammingActivity extends Activity implements BurnCallback, View.OnClickListener {

    final ChipBurner chipBurner = new ChipBurner();
    EditText startField;
    EditText endField;
    EditText bufferStartField;
    EditText bufferEndField;
    private BaseConnection connection;

    int getStartOffset() {
        return Utils.parseInt(startField.getText().toString());
    }

    int getEndOffset() {
        return Utils.parseInt(endField.getText().toString());
    }

    int getRangeStart() {
        return Utils.parseInt(bufferStartField.getText().toString());
    }

    int getRangeEnd() {
        return Utils.parseInt(bufferEndField.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_chip_programming);
        setContentView(R.layout.activity_chip_programming);

        startField = findViewById(R.id.chip_start_field);
        endField = findViewById(R.id.chip_end_field);
        bufferStartField = findViewById(R.id.buffer_start_field);
        bufferEndField = findViewById(R.id.buffer_end_field);

        // ChipTypeSelectedListener takes the position as the ChipType ordinal.
        Spinner spinner = findViewById(R.id.chip_type_spinner);
        ArrayAdapter<ChipType> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ChipType.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new ChipTypeSelectedListener(this));

        for (int id : new int[]{R.id.check_device_button, R.id.load_file_button, R.id.save_buffer_button,
                R.id.erase_button, R.id.blank_check_button, R.id.read_chip_button, R.id.verify_chip_button,
                R.id.program_chip_button}) {
            findViewById(id).setOnClickListener(this);
        }

        // USB discovery files the programmer closed; it is opened while this screen is up.
        connection = ConnectionManager.getInstance().getConnection(ConnectionKey.CHIP_PROGRAMMER);
        if (connection != null) {
            connection.setHandler(new StateHandler(null, ConnectionKey.CHIP_PROGRAMMER));
            chipBurner.setSerialPort(connection);
        }
    }

    @Override
    protected void onDestroy() {
        if (connection != null) {
            connection.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // With no programmer filed by USB discovery there is no port to run a command on.
        if (connection == null) {
            onBurnResult(false);
            return;
        }
        BurnCommandTask task = new BurnCommandTask(this, chipBurner);
        int id = view.getId();
        if (id == R.id.load_file_button || id == R.id.save_buffer_button) {
            boolean load = id == R.id.load_file_button;
            FileChooserDialog dialog = new FileChooserDialog(this, ALDLdroid.getInstance().getTuningDirectory(), ".bin",
                    load ? FileDialogType.OPEN : FileDialogType.SAVE, true);
            dialog.setOnFileSelectedListener(load ? new ChipFileLoadCallback(this, task) : new ChipSaveBufferCallback(this, task));
            dialog.show();
            return;
        }

        BurnCommand command;
        if (id == R.id.check_device_button) {
            command = BurnCommand.CHECK_FOR_DEVICE;
        } else if (id == R.id.erase_button) {
            command = BurnCommand.ERASE_CHIP;
        } else if (id == R.id.blank_check_button) {
            command = BurnCommand.BLANK_CHECK;
        } else if (id == R.id.read_chip_button) {
            command = BurnCommand.READ_CHIP;
        } else if (id == R.id.verify_chip_button) {
            command = BurnCommand.VERIFY_CHIP_WITH_BUFFER;
        } else {
            command = BurnCommand.PROGRAM_CHIP;
        }
        chipBurner.setStartOffset(getStartOffset());
        chipBurner.setRangeStart(getRangeStart());
        chipBurner.setRangeEnd(getRangeEnd());
        task.setCommand(command);
        task.execute();
    }

    @Override
    public void onBurnResult(boolean modeFound) {
        String message;
        if (modeFound) {
            BurnMode mode = BurnMode.fromCode(chipBurner.getDeviceMode());
            message = getString(R.string.chip_programmer_found, mode == null ? "" : mode.getLabel(),
                    chipBurner.getHardwareRev() & 0xFF, chipBurner.getFirmwareRev() & 0xFF);
        } else {
            message = getString(R.string.chip_programmer_not_found);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.check_for_device)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new ChipNoOpDialogListener(this))
                .show();
    }
}
