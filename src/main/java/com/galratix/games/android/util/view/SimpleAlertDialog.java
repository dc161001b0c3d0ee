package com.galratix.games.android.util.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.galratix.games.android.util.R;

/**
 * An alert with a title, a message, a close button and an optional retry button, which cannot be
 * cancelled: only its buttons close it.
 */
public class SimpleAlertDialog {

    /**
     * Called when a button of the dialog is pressed.
     */
    public interface OnCloseCallback {
        void onClose();
    }

    private final String title;
    private final String message;
    private final String closeLabel;
    private final OnCloseCallback closeCallback;
    private final String retryLabel;
    private final OnCloseCallback retryCallback;

    public SimpleAlertDialog(String title, String message, String closeLabel, OnCloseCallback closeCallback) {
        // Without a retry label, only the close button is shown.
        this(title, message, closeLabel, closeCallback, null, null);
    }

    public SimpleAlertDialog(String title, String message, String closeLabel, OnCloseCallback closeCallback,
                             String retryLabel, OnCloseCallback retryCallback) {
        this.title = title;
        this.message = message;
        this.closeLabel = closeLabel;
        this.closeCallback = closeCallback;
        this.retryLabel = retryLabel;
        this.retryCallback = retryCallback;
    }

    /**
     * Shows the dialog over the given activity; call on the UI thread.
     */
    public void show(Activity activity) {
        // setCancelable(false) makes back presses do nothing, so a button is the only way to close
        // it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_SimpleAlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(closeLabel, (dialog, which) -> call(closeCallback));
        // retryLabel alone decides the second button; a retryCallback without a label is never
        // called.
        if (retryLabel != null) {
            // Retry is the negative button; close is the positive one.
            builder.setNegativeButton(retryLabel, (dialog, which) -> call(retryCallback));
        }
        // Each show builds a new AlertDialog, so one instance can be shown again.
        final AlertDialog dialog = builder.create();
        // Taps outside the dialog do not close it either.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * A null callback is allowed; the button then only closes the dialog.
     */
    private static void call(OnCloseCallback callback) {
        if (callback != null) {
            callback.onClose();
        }
    }
}
