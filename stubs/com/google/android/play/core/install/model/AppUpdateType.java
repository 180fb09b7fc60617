/*
 * Play in-app update stand-in (com.google.android.play.core): the store service cannot be reached
 * here, so the answer is "no update available" unless a test calls
 * AppUpdateManager.setUpdateAvailableForTest with the update types it allows.
 */
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;
}
