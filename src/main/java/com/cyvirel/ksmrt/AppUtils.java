/*
 * Gathers the static helpers the pages call for the network state, for int settings kept in the
 * default shared preferences, and for showing messages to the user. A message can appear as a
 * toast, as an alert dialog, as a TextView centred in a given layout, or as the single progress
 * dialog. Alert dialogs are skipped when the activity is finishing. The progress dialog is held in
 * a static field, so a later call can close what an earlier call opened. showAbout and
 * showMoreApps need an instance.
 */
package com.cyvirel.ksmrt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Small helpers shared by the pages: network state, int preferences and the ways a text is shown
 * to the user (toast, dialog, a line in a layout).
 */
public class AppUtils {
    /**
     * The one progress dialog open at a time, or null when none is shown. Every showProgressDialog
     * call dismisses it first, so a call with false closes what a call with true opened.
     */
    private static ProgressDialog progressDialog;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like having no active network, so the result is false
        // rather than a NullPointerException.
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static int getIntPref(Context context, String key, int defValue) {
        // A key that was never saved, such as MRT_TWmap_type on a first start, returns defValue.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void savePreference(Context context, String key, int value) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a getIntPref call right after already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** A status line; longTime keeps it on screen longer. */
    public static void showStatus(Activity activity, boolean longTime, String message) {
        Toast.makeText(activity, message, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** A notice the user closes with OK. */
    public static void showNotice(Activity activity, String message) {
        // A finishing activity gets no new dialog, so the notice is dropped instead.
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.str_ok, null).show();
    }

    /** An alert with the app name as title; withIcon adds the alert icon. */
    public static void showAlertDialog(Activity activity, boolean cancelable, boolean withIcon, String message) {
        if (activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                .setMessage(message).setCancelable(cancelable).setPositiveButton(R.string.str_ok, null);
        if (withIcon) builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /** Adds the message as a line of text centred in the layout. */
    public static void showMessageInLayout(Activity activity, String message, RelativeLayout layout) {
        // With no layout to put it in, the text falls back to a long toast.
        if (layout == null) {
            showMessage(activity, message);
            return;
        }
        TextView tv = new TextView(activity);
        tv.setText(message);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(tv, lp);
    }

    /** show true opens the one please-wait dialog (closing an earlier one); false closes it. */
    public static void showProgressDialog(Activity activity, boolean show, String message) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        }
        // A finishing activity gets no new dialog, but any old dialog has still been closed above.
        if (show && !activity.isFinishing()) {
            // The dialog is indeterminate and cancelable, so the back key closes it.
            // progressDialog still points at it until the next call.
            progressDialog = ProgressDialog.show(activity, null, message, true, true);
        }
    }

    public void showAbout(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.str_about)
                .setPositiveButton(R.string.str_ok, null).show();
    }

    /** Opens the store page of the maker's other apps. */
    public void showMoreApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.more_apps_url))));
    }
}
