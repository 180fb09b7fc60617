/*
 * Play in-app update stand-in (com.google.android.play.core): the store service cannot be reached
 * here, so the answer is "no update available" unless a test calls
 * AppUpdateManager.setUpdateAvailableForTest with the update types it allows.
 */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int availability;
    private final int[] allowedTypes;

    AppUpdateInfo(int availability, int[] allowedTypes) {
        this.availability = availability;
        this.allowedTypes = allowedTypes;
    }

    public int updateAvailability() {
        return availability;
    }

    public boolean isUpdateTypeAllowed(int type) {
        for (int allowed : allowedTypes) {
            if (allowed == type) return true;
        }
        return false;
    }
}
