/*
 * Runs a Task on the AsyncTask worker thread while a modal dialog shows its progress. onPreExecute
 * shows the dialog and registers as a listener, doInBackground runs the task through
 * handleUserRequest, and onPostExecute dismisses the dialog and unregisters. Only the
 * three-argument constructor adds a cancel button and a 0–1000 bar.
 */
package com.bravotec.mosaic;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.bravotec.mosaic.engine.Task;
import com.bravotec.mosaic.gui.MosaicActivity;

/**
 * Implement Task through an async task, setting a progress dialog to notify user.
 */
public class BackgroundTask extends AsyncTask<Void, Void, Void> implements Task.Listener {

    protected Task task;
    protected String message = "Please wait...";
    protected MosaicActivity activity;
    protected ProgressDialog dialog;

    public BackgroundTask(MosaicActivity activity, Task task, String message) {
        this.task = task;
        this.activity = activity;
        this.message = message;

        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Matches the scaling in notifyProgress: progress 0.25 becomes 250 of 1000; the null
        // number format hides the numeric count text.
        dialog.setMax(1000);
        dialog.setProgressNumberFormat(null);

        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(
                R.string.general_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // if user hits cancel, let engine know
                task.cancel();
            }
        });

    }
    public BackgroundTask(MosaicActivity activity, Task task) {
        this.task = task;
        this.activity = activity;
        dialog = new ProgressDialog(activity);
    }

    /**
     * Call before execute(): the style must be set before the dialog is shown in onPreExecute.
     */
    public void setSpinner() {
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    public void notifyProgress(float progress) {
        // The dialog is set to null once dismissed, so late progress reports are dropped.
        if (dialog != null)
            dialog.setProgress((int) (1000 * progress));
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(message);
        // Back and outside touches do not close it; the cancel button, when present, is the way
        // out.
        dialog.setCancelable(false);
        dialog.show();
        task.addListener(this);
    }

    @Override
    protected void onPostExecute(Void nothing) {
        if (dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        task.removeListener(this);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The task runs inside handleUserRequest on the worker thread; onPostExecute follows only
        // after this call returns.
        activity.handleUserRequest(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
        return null;
    }
}
