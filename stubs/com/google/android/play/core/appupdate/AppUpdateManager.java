/*
 * Play in-app update stand-in (com.google.android.play.core): the store service cannot be reached
 * here, so the answer is "no update available" unless a test calls
 * AppUpdateManager.setUpdateAvailableForTest with the update types it allows.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    private static int[] allowedTypes = {};
    /** The last update flow asked for: its type and request code, -1 when none. */
    public static int requestedType = -1;
    public static int requestCode = -1;

    /** The update types the store allows; none means no update is available. */
    public static void setUpdateAvailableForTest(int... types) {
        allowedTypes = types;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(allowedTypes));
    }

    /** Records the request; there is no store to hand it to. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        requestedType = type;
        AppUpdateManager.requestCode = requestCode;
        // Always returns true, even when info does not allow the type, whereas Play returns false
        // when the flow cannot start.
        return true;
    }
}
