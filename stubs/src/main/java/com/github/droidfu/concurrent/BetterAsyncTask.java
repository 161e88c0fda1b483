/*
 * A small stand-in for droid-fu's BetterAsyncTask (com.github.droidfu, not served by any package
 * registry), not the real thing. It keeps only what the bundled garlator library uses: the work
 * runs in doCheckedInBackground on a background thread; before() runs first on the calling
 * thread, then after() gets the result, or handleError() gets what the work threw. While the task
 * runs on an Activity, a progress dialog is shown by default, none after disableDialog; the id
 * given to useCustomDialog is only recorded (showing that dialog is up to the subclass).
 */
package com.github.droidfu.concurrent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class BetterAsyncTask<ParameterT, ProgressT, ReturnT> extends AsyncTask<ParameterT, ProgressT, ReturnT> {

    private static final int DEFAULT_DIALOG = 0;
    private static final int NO_DIALOG = -1;

    private final Context context;
    private int dialogId = DEFAULT_DIALOG;
    private ProgressDialog progressDialog;
    private Exception error;

    public BetterAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected final void onPreExecute() {
        if (context instanceof Activity && dialogId == DEFAULT_DIALOG) {
            progressDialog = ProgressDialog.show(context, null, "Loading\u2026", true);
        }
        before(context);
    }

    protected void before(Context context) {
    }

    @Override
    protected final ReturnT doInBackground(ParameterT... params) {
        try {
            return doCheckedInBackground(context, params);
        } catch (Exception e) {
            this.error = e;
            return null;
        }
    }

    /**
     * The task's work, run on a background thread. What it throws goes to handleError.
     */
    protected abstract ReturnT doCheckedInBackground(Context context, ParameterT... params) throws Exception;

    @Override
    protected final void onPostExecute(ReturnT result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (error != null) {
            handleError(context, error);
        } else {
            after(context, result);
        }
    }

    protected abstract void after(Context context, ReturnT result);

    protected abstract void handleError(Context context, Exception error);

    public void useCustomDialog(int dialogId) {
        this.dialogId = dialogId;
    }

    public void disableDialog() {
        this.dialogId = NO_DIALOG;
    }
}
