/*
 * Shows a progress panel with a message, a bar and an optional cancel button. The setters store
 * message, progress and indeterminate state in fields and push them to the views once those views
 * exist. onCreateView then applies the stored values, so callers may set them before or after the
 * view is built. The instance is retained across configuration changes, which keeps those fields.
 */
package com.belrero.aldldroid.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrero.aldldroid.R;

public class ProgressFragment extends Fragment {
    private String message;
    private int progress;
    private boolean indeterminate;
    /**
     * Package-private so that ProgressCancelListener can read it on each click.
     */
    OnCancelListener cancelListener;
    private boolean cancelable;
    private Button cancelButton;
    private ProgressBar progressBar;
    private TextView messageView;

    public ProgressFragment() {
    }

    /**
     * This is read only in onCreateView, so it must be set before the view is created; later calls
     * neither show nor hide the button.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if(progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }

    }

    public void setMessage(String message) {
        this.message = message;
        if(messageView != null) {
            messageView.setText(message);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void setCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if(progressBar != null) {
            progressBar.setProgress(progress);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_viewer_progress, container, false);
        // light gray background
        view.setBackgroundColor(Color.LTGRAY);
        messageView = view.findViewById(R.id.message);
        progressBar = view.findViewById(R.id.progress_bar);
        cancelButton = view.findViewById(R.id.cancel);
        messageView.setText(message);
        progressBar.setProgress(progress);
        progressBar.setIndeterminate(indeterminate);
        // A panel that cannot be cancelled removes the button from the layout entirely rather than
        // disabling it.
        if(cancelable) {
            cancelButton.setOnClickListener(new ProgressCancelListener(this));
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        return view;
    }
}
