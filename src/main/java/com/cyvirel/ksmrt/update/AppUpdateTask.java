/*
 * Asks Google Play whether a newer version of the app exists. When an immediate update is both
 * available and allowed, it tells the user and starts Play's full-screen update flow from the
 * given activity. doInBackground only starts the asynchronous query and registers a success
 * listener. The decision is made later in that listener, which hands the finished task to
 * startUpdateFlow.
 */
package com.cyvirel.ksmrt.update;

import android.app.Activity;
import android.content.IntentSender;
import android.os.AsyncTask;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.cyvirel.ksmrt.R;
import com.cyvirel.ksmrt.AppUtils;

public class AppUpdateTask extends AsyncTask<Void, Void, Boolean> {
    private Activity activity;

    public AppUpdateTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... param) {
        //先檢查 activity 還活著，有機會當取得資訊時 activity 已經結束狀態
        if (activity != null && activity.isFinishing() == false) {
            // The same manager that fetches the update info is later used to start the flow.
            final AppUpdateManager manager = AppUpdateManagerFactory.create(activity);

            final Task<AppUpdateInfo> appUpdateInfoTask = manager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                // Checks that an update is available and that the platform allows it.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) == true) {
                        AppUtils.showMessage(activity, activity.getString(R.string.str_new_app_verison_notify));
                        // Start an immediate update.
                        startUpdateFlow(activity, manager, appUpdateInfoTask);
                    }
                }
            });

            // True means the query was started, not that an update exists; the Play result arrives
            // afterwards in the listener.
            return true;
        } else {
            return false;
        }
    }

    // Starts an immediate update flow for the fetched update info.
    private void startUpdateFlow(final Activity activity, final AppUpdateManager manager, final Task<AppUpdateInfo> appUpdateInfoTask) {
        if (activity == null)
            return;
        if (manager == null)
            return;
        if (appUpdateInfoTask == null)
            return;

        final AppUpdateInfo result = appUpdateInfoTask.getResult();
        if (result == null)
            return;
        try {
            // The outcome is delivered to the activity's onActivityResult with
            // UPDATE_APP_REQUEST_CODE; if the intent cannot be sent, the failure is only printed.
            manager.startUpdateFlowForResult(result,
                    AppUpdateType.IMMEDIATE,
                    activity,
                    UPDATE_APP_REQUEST_CODE
            );
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private static final int UPDATE_APP_REQUEST_CODE = 39314;

}
