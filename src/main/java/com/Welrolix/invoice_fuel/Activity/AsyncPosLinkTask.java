package com.Welrolix.invoice_fuel.Activity;

import android.os.AsyncTask;

import androidx.fragment.app.DialogFragment;

/**
 * Runs the activity's run() off the UI thread with the activity's progress dialog shown, then
 * hands back to onTaskCompleted(). While the activity is detached (setActivity(null)) the
 * completion waits until an activity is attached again.
 */
public class AsyncPosLinkTask extends AsyncTask<Void, Void, Void> {

    private static final String DIALOG_TAG = "poslink_progress";

    private BaseFragmentActivity activity;
    private boolean completed = false;

    public AsyncPosLinkTask(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public void setActivity(BaseFragmentActivity activity) {
        this.activity = activity;
        if (activity != null && completed) {
            notifyActivity();
        }
    }

    @Override
    protected void onPreExecute() {
        DialogFragment dialog = activity.createDialog();
        dialog.show(activity.getSupportFragmentManager(), DIALOG_TAG);
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.run();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        completed = true;
        if (activity != null) {
            notifyActivity();
        }
    }

    private void notifyActivity() {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        activity.onTaskCompleted();
    }
}
