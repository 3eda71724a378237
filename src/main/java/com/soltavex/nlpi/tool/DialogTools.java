/*
 * The app's dialogs: one shared progress dialog shown while a request runs, and plain message
 * dialogs with an OK button whose title and message come as string resources or text.
 */
package com.soltavex.nlpi.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.soltavex.nlpi.R;

/**
 * Keeps one app-wide progress dialog and builds plain message dialogs that have a single OK
 * button. showProgress creates and shows a loading dialog and remembers the context it was shown
 * with. dismissProgress closes it. isProgressShowing decides for both whether a dialog is still
 * up, and it treats a dialog whose activity was destroyed as gone. The showErrorMessage overloads
 * turn string resources into text with the given context, and they and showNoNetworkMessage all
 * end in show, which builds the dialog and shows it at once; createErrorMessageDialog builds the
 * same kind of dialog but leaves showing it to the caller.
 */
public class DialogTools {
    private static DialogTools sDialogTools;
    private ProgressDialog mProgressDialog;
    /**
     * Kept beside the dialog so isProgressShowing can tell whether the activity that owns the
     * window has been destroyed.
     */
    private Context mProgressContext;

    public static DialogTools getInstance() {
        if (sDialogTools == null) {
            sDialogTools = new DialogTools();
        }
        return sDialogTools;
    }

    /**
     * Shows the progress dialog unless it is already showing.
     */
    public void showProgress(Context context) {
        // A null context or a dialog that is still up makes this a no-op, so repeated calls while
        // a request runs leave a single dialog on screen.
        if (context == null || isProgressShowing()) {
            return;
        }
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getString(R.string.dialog_message_loading));
        mProgressDialog.show();
        mProgressContext = context;
    }

    public void dismissProgress(Context context) {
        if (isProgressShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when nothing was showing, so a dialog left over from a destroyed activity
        // is dropped and the next showProgress builds a fresh one.
        mProgressDialog = null;
    }

    /**
     * A dialog left over from a destroyed activity is gone with its window and no longer counts.
     */
    private boolean isProgressShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing()
                && !(mProgressContext instanceof Activity && ((Activity) mProgressContext).isDestroyed());
    }

    public AlertDialog createErrorMessageDialog(Context context, int titleRes, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void showErrorMessage(Context context, String title, String message) {
        show(context, title, message, null);
    }

    public void showErrorMessage(Context context, int titleRes, String message) {
        show(context, context.getString(titleRes), message, null);
    }

    public void showErrorMessage(Context context, int titleRes, int messageRes) {
        show(context, context.getString(titleRes), context.getString(messageRes), null);
    }

    public void showErrorMessage(Context context, int titleRes, int messageRes, DialogInterface.OnDismissListener listener) {
        show(context, context.getString(titleRes), context.getString(messageRes), listener);
    }

    public void showErrorMessage(Context context, int titleRes, String message, DialogInterface.OnDismissListener listener) {
        show(context, context.getString(titleRes), message, listener);
    }

    public void showNoNetworkMessage(Activity activity) {
        // Both strings are resources, so this goes through the int, int overload and ends in show
        // with no dismiss listener.
        showErrorMessage(activity, R.string.error_dialog_title_text_no_network, R.string.error_dialog_message_text_no_network);
    }

    /**
     * The OK button has no click listener and just closes the dialog; closing it fires the dismiss
     * listener when one was passed, and null means nothing runs.
     */
    private void show(Context context, String title, String message, DialogInterface.OnDismissListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(listener)
                .show();
    }
}
