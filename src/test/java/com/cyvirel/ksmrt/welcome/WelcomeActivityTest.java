/*
 * Robolectric tests of WelcomeActivity, which hosts four bottom-navigation pages, a navigation
 * drawer, an options menu, a back-key policy, an in-app update check and the location-permission
 * answer. The helpers start the activity, switch pages, read the drawer lock, build the options
 * menu as it would show, and advance the drawer animation; each helper drains the main looper so
 * posted work has run before anything is checked. The AppUpdateManager used here keeps static
 * state (requestCode, requestedType and a setUpdateAvailableForTest switch), so the update test
 * resets it in finally. FavoritePlaces.selectedIndex and MapHelper.gpsPermissionDenied are static
 * fields too, and they outlive a single activity.
 */
package com.cyvirel.ksmrt.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cyvirel.ksmrt.MapHelper;
import com.cyvirel.ksmrt.PreferencesFromXml;
import com.cyvirel.ksmrt.R;
import com.cyvirel.ksmrt.Tests;
import com.cyvirel.ksmrt.places.FavoritePlaces;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private WelcomeActivity start() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        // Drains work posted during startup, such as fragment transactions, before tests inspect
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The selection change only takes effect after the looper runs the page switch and its
     * drawer-lock update.
     */
    private static void goTo(WelcomeActivity activity, int page) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the lock mode of the drawer view itself, not of the whole DrawerLayout.
     */
    private static int lockMode(WelcomeActivity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(
                activity.findViewById(R.id.navigation_drawer));
    }

    /**
     * A fresh Menu from a PopupMenu goes through both create and prepare, since prepare sets the
     * visibility; the result shows the menu as it stands on the current page.
     */
    private static Menu optionsMenu(WelcomeActivity activity) {
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.nav_view)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Runs the drawer's slide: it advances as the window is drawn. */
    private static void settle(WelcomeActivity activity) {
        // A 1×1 canvas is enough, since drawing only serves to advance the slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 50 steps of 20 ms move the clock by one second, with a draw after each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startShowsTitleAndFourPagesWithoutUpdate() throws Exception {
        WelcomeActivity activity = start();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(4, menu.size());
        assertEquals(R.id.navigation_bitmap, menu.getItem(0).getItemId());
        assertEquals(R.id.navigation_research, menu.getItem(1).getItemId());
        assertEquals(R.id.navigation_place, menu.getItem(2).getItemId());
        assertEquals(R.id.navigation_news, menu.getItem(3).getItemId());
        // Leaves time for the update check to answer before the looper is drained; -1 then means
        // no update flow was requested.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, AppUpdateManager.requestCode);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void availableImmediateUpdateIsAnnouncedAndRequested() throws Exception {
        // Static update state is set before start() and cleared in finally, so other tests see no
        // update.
        AppUpdateManager.setUpdateAvailableForTest(AppUpdateType.FLEXIBLE);
        try {
            start();
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(-1, AppUpdateManager.requestCode); // an immediate update is not allowed

            // A second activity, started with an immediate update available, must request it and
            // show the new-version toast.
            AppUpdateManager.setUpdateAvailableForTest(AppUpdateType.IMMEDIATE);
            WelcomeActivity activity = start();
            Tests.waitUntil(() -> AppUpdateManager.requestCode == 39314);
            assertEquals(AppUpdateType.IMMEDIATE, AppUpdateManager.requestedType);
            assertEquals(activity.getString(R.string.str_new_app_verison_notify), ShadowToast.getTextOfLatestToast());
        } finally {
            // With no arguments, no update is available; requestCode goes back to -1, its value
            // for no request.
            AppUpdateManager.setUpdateAvailableForTest();
            AppUpdateManager.requestCode = -1;
        }
    }

    @Test
    public void drawerLockFollowsThePage() {
        WelcomeActivity activity = start();
        // The first page leaves the drawer usable, the research page locks it closed, and the
        // place page unlocks it again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode(activity));
        goTo(activity, R.id.navigation_research);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode(activity));
        goTo(activity, R.id.navigation_place);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode(activity));
    }

    @Test
    public void drawerPickReachesThePlacePage() {
        WelcomeActivity activity = start();
        goTo(activity, R.id.navigation_place);
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // On the place page the drawer lists exactly the places array.
        assertEquals(activity.getResources().getStringArray(R.array.places).length, drawer.getCount());
        // Clicking row 2 sets the static FavoritePlaces.selectedIndex and checks the same row in
        // the page's list.
        drawer.performItemClick(null, 2, 2);
        assertEquals(2, FavoritePlaces.selectedIndex);
        assertEquals(2, ((ListView) Tests.page(activity).getView()).getCheckedItemPosition());
    }

    @Test
    public void backTogglesTheDrawerOnDrawerPages() {
        WelcomeActivity activity = start();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        // On a page with a usable drawer, back opens the drawer, a second back closes it, and no
        // exit dialog appears.
        activity.onBackPressed();
        settle(activity);
        assertTrue(drawer.isDrawerOpen());
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backOnResearchPageAsksToExit() {
        WelcomeActivity activity = start();
        goTo(activity, R.id.navigation_research);
        // With the drawer locked, back asks before exiting; the neutral button keeps the activity
        // and the positive button finishes it.
        activity.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.str_exit_message), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutAndMoreApps() {
        WelcomeActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        assertEquals(activity.getString(R.string.str_about), shadowOf(latestDialog()).getMessage());

        shadowOf(activity).clickMenuItem(R.id.menu_moreapp);
        // getNextStartedActivity consumes the intent, so the null check after going offline proves
        // the offline click started nothing new.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.more_apps_url), intent.getDataString());

        Tests.goOffline();
        shadowOf(activity).clickMenuItem(R.id.menu_moreapp);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_internet_connection), shadowOf(latestDialog()).getMessage());
    }

    @Test
    public void settingItemOnlyOnPlacePageOpensSettings() {
        WelcomeActivity activity = start();
        // On the first page the setting item is absent; on research it exists but is hidden; only
        // on the place page is it visible.
        assertNull(optionsMenu(activity).findItem(R.id.action_setting));
        goTo(activity, R.id.navigation_research);
        assertFalse(optionsMenu(activity).findItem(R.id.action_setting).isVisible());
        goTo(activity, R.id.navigation_place);
        assertTrue(optionsMenu(activity).findItem(R.id.action_setting).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        assertEquals(PreferencesFromXml.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationPermissionResult() {
        // The controller is kept so the current instance can be compared after the granted answer.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity first = controller.get();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The flag is raised first, so the assertion shows that the denied answer clears it.
        MapHelper.gpsPermissionDenied = true;
        first.onRequestPermissionsResult(2457, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(MapHelper.gpsPermissionDenied);
        RelativeLayout relAll = first.findViewById(R.id.rel_all);
        // The denied answer adds its message as the last child of rel_all.
        TextView message = (TextView) relAll.getChildAt(relAll.getChildCount() - 1);
        assertTrue(message.getText().toString().contains("Permission was denied"));

        first.onRequestPermissionsResult(2457, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the controller holds a different instance, so the granted answer recreated
        // the activity.
        assertNotSame(first, controller.get());
    }
}
