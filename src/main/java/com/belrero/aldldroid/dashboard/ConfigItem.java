/*
 * Describes one editable setting of a dashboard component and builds the screen row that edits it.
 * The constructor used fixes the value type: the integer form stores a maximum and a current
 * value, and the enum form stores an option set and the selected key. inflateView then inflates
 * the layout for that type, fills the label and widget from the stored state, and tags the widget
 * with the item key. Edited values come back only through the setters, because the built widgets
 * do not write into this object themselves.
 */
package com.belrero.aldldroid.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrero.aldldroid.R;
import com.belrero.aldldroid.color.IdGenerator;
import com.belrero.aldldroid.ui.SpinnerItem;
import com.belrero.aldldroid.ui.SpinnerItemAdapter;

import java.util.ArrayList;
import java.util.Map;

public class ConfigItem {
    private final Context context;
    private final String key, label;
    private final ValueType type;
    /**
     * Set only by the enum constructor; it stays null for integer items.
     */
    private EnumOptions options;
    private String selectedKey;
    /**
     * maxValue is the seek bar's upper bound and value its position; both are used only by integer
     * items and stay 0 for enum items.
     */
    private int maxValue, value;
    /**
     * Shown as the checkbox state; false until setSelected is called.
     */
    private boolean selected;

    public ConfigItem(Context context, String key, String label, int maxValue, int value) {
        this.context = context;
        this.key = key;
        this.label = label;
        this.maxValue = maxValue;
        this.type = ValueType.INTEGER;
        this.value = value;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public String getSelectedKey() {
        return this.selectedKey;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Inflates with attachToRoot false, so parent only supplies layout params and the caller must
     * add the returned row itself.
     */
    public ViewGroup inflateView(ViewGroup parent) {
        ViewGroup entry = null;
        switch (this.type) {
            case ENUM:
                entry = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.dashboard_component_style_enum, parent, false);
                TextView enumText = entry.findViewById(R.id.component_style_enum);
                // The layout's fixed ids are replaced with values from IdGenerator.next(), so
                // several rows built from one layout do not keep the same ids.
                enumText.setId(IdGenerator.next());
                enumText.setText(this.label);
                Spinner spinner = entry.findViewById(R.id.component_style_enum_spinner);
                spinner.setTag(this.key);
                spinner.setId(IdGenerator.next());
                ArrayList<SpinnerItem> items = new ArrayList<>();
                int i = 0, selectedIndex = -1;
                // Options come from a HashMap, so the spinner follows its iteration order, not the
                // order the options were added; selectedIndex is counted in that same order.
                for (Map.Entry<String, String> option : options.options.entrySet()) {
                    items.add(new SpinnerItem(option.getKey(), option.getValue()));
                    // selectedKey must be non-null here, since equals is called on it; if no
                    // option key matches, selectedIndex stays -1.
                    if (this.selectedKey.equals(option.getKey())) {
                        selectedIndex = i;
                    }
                    i++;
                }
                SpinnerItemAdapter valueAdapter = new SpinnerItemAdapter(this.context, android.R.layout
                        .simple_spinner_item, items);
                spinner.setAdapter(valueAdapter);
                // With no match the spinner keeps its default selection, the first item.
                if (selectedIndex > -1) {
                    spinner.setSelection(selectedIndex);
                }
                break;
            case INTEGER:
                entry = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.dashboard_component_style_integer, parent, false);
                TextView intText = entry.findViewById(R.id.component_style_integer);
                intText.setId(IdGenerator.next());
                intText.setText(this.label);
                TextView intCurrentValue = entry.findViewById(R.id.component_style_integer_seekbar_value);
                intCurrentValue.setText(String.valueOf(this.value));
                SeekBar intView = entry.findViewById(R.id.component_style_integer_seekbar);
                intView.setTag(this.key);
                intView.setId(IdGenerator.next());
                // The max is set before the progress because SeekBar clamps progress to its max,
                // which defaults to 100: with maxValue 255 and value 200, the reverse order would
                // leave 100.
                intView.setMax(this.maxValue);
                intView.setProgress(this.value);
                // The listener only updates the value label as the bar moves; this item's value is
                // not changed by it.
                intView.setOnSeekBarChangeListener(new SeekBarLabelListener(this, intCurrentValue));
                break;
            case BOOLEAN:
                entry = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.dashboard_component_style_boolean, parent, false);
                TextView boolText = entry.findViewById(R.id.component_style_boolean);
                boolText.setId(IdGenerator.next());
                boolText.setText(this.label);
                CheckBox boolView = entry.findViewById(R.id.component_style_boolean_checkbox);
                boolView.setTag(this.key);
                boolView.setId(IdGenerator.next());
                boolView.setChecked(this.selected);
                break;
        }
        return entry;
    }

    /**
     * Enum items leave maxValue and value at 0.
     */
    public ConfigItem(Context context, String key, String label, EnumOptions options, String selectedKey) {
        this.context = context;
        this.key = key;
        this.label = label;
        this.options = options;
        this.type = ValueType.ENUM;
        this.selectedKey = selectedKey;
    }

    public String getKey() {
        return this.key;
    }

    public ValueType getType() {
        return type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
