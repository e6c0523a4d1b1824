package com.Welrolix.invoice_fuel.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.Welrolix.invoice_fuel.Utility.DataFragment;

/**
 * Base of the terminal screens. A screen runs its blocking terminal work in run() on an
 * AsyncPosLinkTask, shows createDialog() meanwhile, and gets onTaskCompleted() on the UI thread
 * afterwards. The running task is kept in a retained DataFragment.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected AsyncPosLinkTask mTask;
    protected DataFragment dataFragment;

    /**
     * Finds or adds the DataFragment and attaches this activity to a task still running in it.
     * Call it after setContentView.
     */
    protected void setTask() {
        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (DataFragment) fm.findFragmentByTag("data");
        if (dataFragment == null) {
            dataFragment = new DataFragment();
            fm.beginTransaction().add(dataFragment, "data").commit();
        }
        mTask = (AsyncPosLinkTask) dataFragment.getData();
        if (mTask != null) {
            mTask.setActivity(this);
        }
    }

    /**
     * The blocking terminal work; runs off the UI thread.
     */
    public abstract void run();

    /**
     * Called on the UI thread once run() has returned.
     */
    public abstract void onTaskCompleted();

    /**
     * The dialog shown while run() works.
     */
    public abstract DialogFragment createDialog();
}
