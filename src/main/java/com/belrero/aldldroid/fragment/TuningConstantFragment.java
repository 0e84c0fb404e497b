/*
 * Shows one tuning constant for editing, with an optional live readout of a related logged value.
 * onCreateView looks up the constant by its constant_uniqueid argument and finds a matching value
 * in the loaded ADX data through the constant's data acquisition link. It wires the seek bar,
 * value text and save button to listeners that share the constant and currentProgress fields. A
 * new-data broadcast receiver is registered only while the fragment is resumed.
 */
package com.belrero.aldldroid.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;
import com.belrero.aldldroid.adx.AdxData;
import com.belrero.aldldroid.adx.AdxValue;
import com.belrero.aldldroid.indicator.BasicReadoutColor;
import com.belrero.aldldroid.indicator.BasicReadoutIndicator;
import com.belrero.aldldroid.indicator.IndicatorFactory;
import com.belrero.aldldroid.indicator.IndicatorType;
import com.belrero.aldldroid.view.IndicatorView;
import com.belrero.aldldroid.xdf.XdfConstant;
import com.belrero.aldldroid.xdf.XdfDaLink;

import java.util.HashMap;

public class TuningConstantFragment extends Fragment
{
    XdfConstant constant;
    /**
     * Raw value awaiting save. It starts at the constant's raw value, is updated by
     * ConstantSeekBarListener and is written by SaveConstantListener.
     */
    int currentProgress;
    private final BroadcastReceiver dataReceiver = new DataReceiver(this);
    private AdxData tracingFile;
    private AdxValue tracingInfo;
    private float lastValue;
    private IndicatorView indicatorView;

    public TuningConstantFragment()
    {
    }

    /**
     * Redraws the indicator only when the scaled value differs from the last one drawn, so the
     * view is invalidated only for real changes. It does nothing when no tracing value was found.
     */
    public void refreshTracing()
    {
        if(tracingInfo != null)
        {
            float newValue = tracingInfo.getScaledValue();

            if(newValue != lastValue)
            {
                lastValue = newValue;
                indicatorView.getIndicator().setReading(tracingInfo.getRawValue(), newValue, tracingInfo.getValueText());
                indicatorView.invalidate();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_tuning_constant, viewgroup, false);
        long constantUniqueId = getArguments().getLong("constant_uniqueid");
        constant = ALDLdroid.getInstance().getXdf().getConstant(constantUniqueId);
        tracingFile = ALDLdroid.getInstance().getAdxData();
        indicatorView = view.findViewById(R.id.data_tracing_indicator);

        // Without loaded ADX data, tracingInfo stays null, the indicator keeps its layout state
        // and refreshTracing does nothing.
        if(tracingFile == null)
        {
            Log.w("TuningConstantFragment", "Cannot find data tracing data, no ADX file selected.");
        } else
        {
            tracingInfo = null;
            XdfDaLink daLink = constant.getDaLink();

            if(daLink != null)
            {
                Log.i("TuningConstantFragment", "Found data acquisition link");

                // A normalized link matches by data type and unit type, and a scaled link matches
                // by the linked object's id hash. Normalized is checked first, and a link that is
                // neither finds nothing.
                if(daLink.isNormalized())
                {
                    Log.i("TuningConstantFragment", "Constant data acquisition link is for data and units type match");
                    tracingInfo = tracingFile.findValueAt(constant.getDataType(), constant.getUnitType());
                } else if(daLink.isScaled())
                {
                    Log.i("TuningConstantFragment", "Constant data acquisition link is for explicit link");
                    tracingInfo = tracingFile.findValueById(constant.getDaLink().getObjIdHash());
                }
            }

            if(tracingInfo != null)
            {
                Log.i("TuningConstantFragment", "Found data tracing info for constant, preparing indicator");
                // The factory result is cast, so the factory must return a BasicReadoutIndicator
                // for BASIC_READOUT; the four numeric arguments are passed as zero.
                BasicReadoutIndicator indicator = (BasicReadoutIndicator)IndicatorFactory.create(getActivity(), tracingInfo.getIdHash(), IndicatorType.BASIC_READOUT, 0.0D, 0.0D, 0.0D, 0.0D);
                indicatorView.setIndicator(indicator);

                HashMap<String, Integer> indicatorColors = new HashMap<>();
                indicatorColors.put(BasicReadoutColor.TITLE.getKey(), ContextCompat.getColor(getActivity(), R.color.black));
                indicatorColors.put(BasicReadoutColor.VALUE.getKey(), ContextCompat.getColor(getActivity(), R.color.black));
                indicator.setProperties(indicatorColors);
                indicatorView.setVisibility(View.VISIBLE);
            }
        }

        ((TextView)view.findViewById(R.id.constant_title)).setText(constant.getName());
        ((TextView)view.findViewById(R.id.constant_description)).setText(constant.getDescription());

        Button btn = view.findViewById(R.id.btn_save);
        btn.setEnabled(false);
        String newValue = constant.formatValue(constant.getRawValue());

        if(constant.getUnits() != null)
        {
            newValue = newValue + " " + constant.getUnits();
        }

        TextView valueView = view.findViewById(R.id.constant_value);
        valueView.setText(newValue);
        // The watcher is added after the initial text is set, so showing the stored value does not
        // enable saving.
        valueView.addTextChangedListener(new ValueTextWatcher(this, btn));
        btn.setOnClickListener(new SaveConstantListener(this, btn));
        currentProgress = constant.getRawValue();
        SeekBar seekbar = view.findViewById(R.id.constant_seekbar);
        // The bar runs from 0 to rangeHigh truncated to an int, so for example 255.9 gives a
        // maximum of 255, and its progress is the raw value.
        seekbar.setMax((int)constant.getRangeHigh());
        seekbar.setProgress(currentProgress);
        // The listener is attached after setProgress, so setting the starting position does not
        // count as an edit.
        seekbar.setOnSeekBarChangeListener(new ConstantSeekBarListener(this, valueView, btn));
        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregisters the receiver registered in onResume, which keeps the two calls paired across
        // each pause and resume.
        getActivity().unregisterReceiver(dataReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.belrero.aldldroid.new_data");
        // From Android 13 on an app-internal receiver says so; targeting 14 it must.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(dataReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(dataReceiver, intentFilter);
        }
    }
}
