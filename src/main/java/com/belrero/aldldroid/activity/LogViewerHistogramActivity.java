package com.belrero.aldldroid.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belrero.aldldroid.R;
import com.belrero.aldldroid.color.Utils;
import com.belrero.aldldroid.datalogging.DataLogColumnData;
import com.belrero.aldldroid.datalogging.DataLogReaderCallback;
import com.belrero.aldldroid.datalogging.DataLogReaderTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * How the samples of one data log column are spread: the column's range cut into equal bins, with
 * a bar per bin as high as the number of samples in it, and the smallest, median and largest
 * sample.
 */
public class LogViewerHistogramActivity extends FragmentActivity implements DataLogReaderCallback {

    /** Number of bins the range is cut into. */
    static final int BIN_COUNT = 20;

    private HistogramView histogramView;
    private TextView summaryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_viewer_histogram);
        setTitle(new File(getDataLogFilename()).getName());

        summaryView = findViewById(R.id.histogram_summary);
        histogramView = new HistogramView(this);
        ((LinearLayout) findViewById(R.id.histogram_content)).addView(histogramView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        ArrayList<String> columns = Utils.readColumnNames(getDataLogFilename());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, columns);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = findViewById(R.id.histogram_column_spinner);
        spinner.setAdapter(adapter);
        // The first column is the time, so the first value column is shown first.
        if (columns.size() > 1) {
            spinner.setSelection(1);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                readColumn(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    String getDataLogFilename() {
        return getIntent().getStringExtra("dataLogFile");
    }

    void readColumn(int column) {
        DataLogReaderTask task = new DataLogReaderTask(this, getDataLogFilename(), new int[]{column}, null);
        task.setListener(this);
        task.execute();
    }

    @Override
    public void onReadComplete(ArrayList dataVector, ArrayList mapVector) {
        if (dataVector == null) {
            // The read was cancelled
            finish();
            return;
        }
        DataLogColumnData column = (DataLogColumnData) dataVector.get(0);
        List<SampleValuePair> samples = new ArrayList<SampleValuePair>();
        for (int i = 0; i < column.size(); i++) {
            samples.add(new SampleValuePair(this, i, column.get(i)));
        }
        Collections.sort(samples, new Comparator<SampleValuePair>() {
            @Override
            public int compare(SampleValuePair a, SampleValuePair b) {
                return Double.compare(a.getValue(), b.getValue());
            }
        });

        int[] counts = new int[BIN_COUNT];
        double min = 0;
        double max = 0;
        if (!samples.isEmpty()) {
            SampleValuePair first = samples.get(0);
            SampleValuePair last = samples.get(samples.size() - 1);
            min = first.getValue();
            max = last.getValue();
            double binWidth = (max - min) / BIN_COUNT;
            for (SampleValuePair sample : samples) {
                int bin = binWidth > 0 ? (int) ((sample.getValue() - min) / binWidth) : 0;
                counts[Math.min(bin, BIN_COUNT - 1)]++;
            }
            summaryView.setText(getString(R.string.histogram_summary, samples.size(), min, first.getIndex(),
                    samples.get(samples.size() / 2).getValue(), max, last.getIndex()));
        } else {
            summaryView.setText("");
        }
        histogramView.setBins(counts, min, max);
    }

    /**
     * Bars of the bin counts, the range written under them.
     */
    static class HistogramView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int[] counts = new int[0];
        private double min;
        private double max;

        HistogramView(Context context) {
            super(context);
            paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
        }

        void setBins(int[] counts, double min, double max) {
            this.counts = counts;
            this.min = min;
            this.max = max;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float text = paint.getTextSize();
            float bottom = getHeight() - text * 1.5f;
            int most = 1;
            for (int count : counts) {
                most = Math.max(most, count);
            }
            float barWidth = counts.length > 0 ? getWidth() / (float) counts.length : 0;
            paint.setColor(Color.rgb(70, 189, 223));
            for (int i = 0; i < counts.length; i++) {
                float top = bottom - (bottom - text) * counts[i] / most;
                canvas.drawRect(i * barWidth + 1, top, (i + 1) * barWidth - 1, bottom, paint);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(most), 0, text, paint);
            canvas.drawText(String.format(Locale.ENGLISH, "%.2f", min), 0, getHeight() - 2, paint);
            String maxText = String.format(Locale.ENGLISH, "%.2f", max);
            canvas.drawText(maxText, getWidth() - paint.measureText(maxText), getHeight() - 2, paint);
        }
    }
}
