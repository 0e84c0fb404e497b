package com.belrero.aldldroid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;
import com.belrero.aldldroid.adx.AdxData;
import com.belrero.aldldroid.adx.AdxValue;
import com.belrero.aldldroid.adx.BitMask;
import com.belrero.aldldroid.ui.EntryRow;
import com.belrero.aldldroid.ui.Row;
import com.belrero.aldldroid.ui.RowAdapter;
import com.belrero.aldldroid.ui.SectionRow;

import java.util.ArrayList;

/**
 * Lists every value and bit mask of the loaded data stream definition with its current reading;
 * RealtimeDataReceiver updates the readings on each new_data broadcast while it is shown.
 */
public class RealtimeDataActivity extends Activity {

    RowAdapter adapter;
    AdxData dataSource;
    private final RealtimeDataReceiver receiver = new RealtimeDataReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_realtime_data);

        dataSource = ALDLdroid.getInstance().getAdxData();
        ArrayList<Row> rows = new ArrayList<>();
        if (dataSource != null) {
            rows.add(new SectionRow(getString(R.string.realtime_values)));
            for (AdxValue value : dataSource.getValues()) {
                EntryRow row = new EntryRow(value.getIdHash(), value.getName(), value.getValueText());
                row.setState(value.getRawValue()); // the receiver updates a row when the raw value differs
                rows.add(row);
            }
            rows.add(new SectionRow(getString(R.string.realtime_bit_masks)));
            for (BitMask mask : dataSource.getBitMasks()) {
                EntryRow row = new EntryRow(mask.getIdHash(), mask.getName(), mask.getValueText());
                row.setState(mask.getRawValue());
                rows.add(row);
            }
        }
        adapter = new RowAdapter(this, rows);

        ListView list = new ListView(this);
        list.setId(R.id.realtime_data_list);
        list.setAdapter(adapter);
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.belrero.aldldroid.new_data");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
}
