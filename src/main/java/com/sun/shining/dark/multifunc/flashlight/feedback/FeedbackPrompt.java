/*
 * Shows a rating prompt only once, using a flag kept in Settings, and opens the app's store page
 * if the user picks rate. The return value tells the caller whether the dialog took over the
 * user's action.
 */
package com.sun.shining.dark.multifunc.flashlight.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sun.shining.dark.multifunc.flashlight.R;
import com.sun.shining.dark.multifunc.flashlight.app.Settings;

public class FeedbackPrompt {

    /**
     * Shows the feedback dialog the first time only. Returns true when it is shown, so the caller
     * stays on its screen; every later call returns false at once.
     */
    public static boolean tryShow(final Activity activity) {
        if (Settings.isFeedbackShown()) {
            return false;
        }
        // The flag is set before the dialog is built, so the prompt counts as shown even if the
        // user only closes it. Every later call therefore returns false, whichever button was
        // pressed.
        Settings.setFeedbackShown(true);
        // The builder shows the dialog without waiting for the user, so true returns while the
        // dialog is still open. The close button has a null listener, so it only dismisses the
        // dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.feedback_title)
                .setMessage(R.string.feedback_message)
                .setPositiveButton(R.string.feedback_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the app's page in the store.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.feedback_close, null)
                .show();
        return true;
    }
}
