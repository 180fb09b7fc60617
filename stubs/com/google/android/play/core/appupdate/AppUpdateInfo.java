/*
 * Play in-app update stand-in (com.google.android.play.core): the store service cannot be reached
 * here, so the answer is "no update available" unless a test calls
 * AppUpdateManager.setUpdateAvailableForTest(true).
 */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int availability;

    AppUpdateInfo(int availability) {
        this.availability = availability;
    }

    public int updateAvailability() {
        return availability;
    }

    /** Both update types are allowed whenever an update is available. */
    public boolean isUpdateTypeAllowed(int type) {
        return availability == com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE;
    }
}
