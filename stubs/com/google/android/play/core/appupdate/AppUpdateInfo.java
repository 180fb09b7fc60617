/*
 * Play in-app update stand-in (com.google.android.play.core): the store service cannot be reached
 * here, so the answer is "no update available" unless a test calls
 * AppUpdateManager.setUpdateAvailableForTest with the update types it allows.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

/** An update is available when at least one type is allowed; none means no update. */
public class AppUpdateInfo {
    private final int[] allowedTypes;

    AppUpdateInfo(int[] allowedTypes) {
        this.allowedTypes = allowedTypes;
    }

    /**
     * Never reports the unknown or in-progress states that the Play class can report.
     */
    public int updateAvailability() {
        return allowedTypes.length > 0 ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    public boolean isUpdateTypeAllowed(int type) {
        for (int allowed : allowedTypes) {
            if (allowed == type) return true;
        }
        return false;
    }
}
