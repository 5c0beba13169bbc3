package com.mivorio.dev315366.app311032;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Builds a screen's dialog 0, the about box: the app's name and version.
 */
final class DialogFactory {

    static Dialog createDialog(Activity activity) {
        // An empty message is set at build time so the later setMessage in prepareDialog has a
        // view to fill.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    static void prepareDialog(Dialog dialog) {
        Context context = dialog.getContext();
        String version = "";
        // The version stays empty if the package info can't be found.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((AlertDialog) dialog).setMessage(context.getString(R.string.about_text, version));
    }
}
