/*
 * Runs the app's main screen: a bottom navigation bar driven by a NavController, a side drawer
 * whose contents depend on the current tab, an options menu, a progress bar, and launchers for a
 * map screen and an image viewer. The destination listener stores the current destination id in
 * nav_selected_id and then rebuilds the drawer, title and menu. Most other methods branch on that
 * field, so it is the state that ties them together. Drawer picks come back through
 * onDrawerItemSelected and go on to the registered OnValueChangedListener. Exit goes through a
 * confirmation dialog whose flag onStop uses to end the process.
 */
package com.cyvirel.ksmrt.welcome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.cyvirel.ksmrt.AppConfig;
import com.cyvirel.ksmrt.R;
import com.cyvirel.ksmrt.MapHelper;
import com.cyvirel.ksmrt.bmp.BitmapFragment;
import com.cyvirel.ksmrt.AppUtils;
import com.cyvirel.ksmrt.func.viewer.ImageViewActivity_cache;
import com.cyvirel.ksmrt.map_real.MapsActivity;
import com.cyvirel.ksmrt.news_rss.NewsFeed;
import com.cyvirel.ksmrt.places.FavoritePlaces;
import com.cyvirel.ksmrt.update.AppUpdateTask;

import java.text.MessageFormat;

public class WelcomeActivity extends AppCompatActivity implements NavigationDrawerFragment.OnValueChangedListener {
    /**
     * Starts as the bitmap page, so the updateDrawer call in onCreate sets up the bitmap drawer
     * before any destination callback arrives; if the first destination reported has this id, the
     * listener skips it.
     */
    private int nav_selected_id = R.id.navigation_bitmap;
    private NavController navController;
    private NavigationDrawerFragment drawerFragment;
    private ProgressBar progressBar;
    /**
     * Set only by the exit dialog's positive button; onStop reads it and clears it.
     */
    private boolean exit_request = false;

    /**
     * Receives drawer selections; every call from this class passes the same fixed first value,
     * and the second is the drawer index or -1 after a news source change.
     */
    private OnValueChangedListener listener;
    public interface OnValueChangedListener{
        public void onValueChanged(int oldValue,int newValue);
    }
    public void setListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Negative indexes are dropped. On the bitmap and place pages the index is passed straight on.
     * On the news page it is stored and the feed is refreshed, and the listener gets -1 instead of
     * the index. Any other page ignores the pick.
     */
    @Override
    public void onDrawerItemSelected(int selectedItem) {
        if (selectedItem < 0) return;

        if (nav_selected_id == R.id.navigation_bitmap || nav_selected_id == R.id.navigation_place) {
            listener.onValueChanged(7341056, selectedItem);
        }
        else if (nav_selected_id == R.id.navigation_news) {
            // Picking the source that is already selected does nothing, so it does not trigger a
            // refresh.
            if (selectedItem >= 0 && NewsFeed.getSelectedIndex() != selectedItem) {
                // Without a network the selection is left unchanged and only a message is shown.
                if (AppUtils.isNetworkAvailable(this)) {
                    NewsFeed.setSelectedIndex(selectedItem);
                    NewsFeed.refresh();
                    listener.onValueChanged(7341056, -1);
                } else {
                    AppUtils.showMessage(this, getString(R.string.no_internet_connection));
                }
            }
        }
    }

    /**
     * Looks the drawer fragment up again on each call and keeps it in drawerFragment, which the
     * back handling uses. If the fragment is missing the method returns early and back does
     * nothing on drawer pages. Each drawer page passes its own number and its current selection,
     * which comes from that page's static state.
     */
    private synchronized void updateDrawer() {
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        drawerFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        if (drawerFragment == null) return;

        if (nav_selected_id == R.id.navigation_bitmap) {
            setDrawerLocked(false);
            drawerFragment.setUp(this, R.id.navigation_drawer, mDrawerLayout, 1, -1, BitmapFragment.mapType, true);
        }
        else if (nav_selected_id == R.id.navigation_place) {
            setDrawerLocked(false);
            drawerFragment.setUp(this, R.id.navigation_drawer, mDrawerLayout, 2, -1, FavoritePlaces.selectedIndex, false);
        }
        else if (nav_selected_id == R.id.navigation_news) {
            setDrawerLocked(false);
            NewsFeed.menuGroup = 3;
            // Restores the saved news index, default 0, before setUp reads it through
            // getSelectedIndex.
            NewsFeed.setSelectedIndex(AppUtils.getIntPref(this, NewsFeed.prefKey, 0));
            drawerFragment.setUp(this, R.id.navigation_drawer, mDrawerLayout, 3, NewsFeed.menuGroup, NewsFeed.getSelectedIndex(), true);
        }
        else {
            // The research page and any other destination lock the drawer closed, so it cannot be
            // swiped open.
            setDrawerLocked(true);
        }
    }

    /**
     * The title is the app name on every page. invalidateOptionsMenu makes the menu callbacks run
     * again, so the menu follows the current nav_selected_id.
     */
    public void updateActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.app_name));
        }
        invalidateOptionsMenu();
    }

    /**
     * Skips the work when the layout has no progressBar1 view.
     */
    public void showProgress() {
        if(progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if(progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setDrawerLocked(boolean bLocked) {
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        if (mDrawerLayout == null) return;
        int lock_mode = (bLocked)? DrawerLayout.LOCK_MODE_LOCKED_CLOSED:DrawerLayout.LOCK_MODE_UNLOCKED;
        mDrawerLayout.setDrawerLockMode(lock_mode);
    }

    // On pages with a drawer, back toggles the drawer; elsewhere it asks to exit.
    private synchronized void handleBackPressed() {
        // On the three drawer pages, back only opens or closes the drawer and never leaves the
        // activity.
        if (nav_selected_id == R.id.navigation_bitmap || nav_selected_id == R.id.navigation_place || nav_selected_id == R.id.navigation_news) {
            if (drawerFragment != null) {
                if (!drawerFragment.isDrawerOpen()) {
                    drawerFragment.openDrawer();
                } else {
                    drawerFragment.closeDrawer();
                }
            }
        } else {
            showExitDialog();
        }
    }

    /**
     * super is not called, so the default back behaviour never runs; the exit dialog is the only
     * way out through back.
     */
    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    private synchronized void showExitDialog() {
        // No dialog is shown once the activity is already finishing.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(getString(R.string.str_exit_message));
        // The "no" button has no listener, so it just closes the dialog.
        ad.setNeutralButton(R.string.str_no, null);
        ad.setPositiveButton(R.string.menu_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (WelcomeActivity.this != null && !WelcomeActivity.this.isFinishing()) {
                    // The flag must be set before finish(), because onStop, which follows finish,
                    // decides whether to kill the process from it.
                    exit_request = true;
                    finish();
                }
            }
        });
        final AlertDialog dlg = ad.create();
        dlg.show();
    }

    /**
     * loadMapType must run before updateDrawer, because the bitmap drawer reads
     * BitmapFragment.mapType. The update task is started on every creation, including the
     * recreate() that follows a granted permission.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        progressBar = findViewById(R.id.progressBar1);
        hideProgress();
        loadMapType();
        setupNavigation();
        updateDrawer();
        AppUpdateTask task = new AppUpdateTask(this);
        task.execute();
    }

    /**
     * Each return to the foreground refreshes the title and menu and hides the ad container again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateActionBarTitle();
        hideAdContainer();
    }

    /**
     * A missing preference gives 0, and a stored negative value such as -1 is also replaced by 0,
     * so mapType is never negative.
     */
    private void loadMapType() {
        int def_val = 0;
        BitmapFragment.mapType =  AppUtils.getIntPref(this, "MRT_TWmap_type", def_val);
        if (BitmapFragment.mapType < 0) BitmapFragment.mapType = def_val;
    }

    private void setupNavigation() {
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Without the bottom bar, navController stays null, no destination listener is added and
        // nav_selected_id stays on the bitmap page.
        if (navView == null) return;

        // These four destinations count as top level, so the action bar shows no Up arrow on any
        // of them.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_bitmap, R.id.navigation_research, R.id.navigation_place, R.id.navigation_news)
                .build();
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
                // When the same destination is reported again, the drawer, title and progress
                // state are not rebuilt.
                if (nav_selected_id == destination.getId()) {
                    Log.d("MRT_TW", "bypass! same nav_selected_id="+destination.getId());
                } else {
                    nav_selected_id = destination.getId();
                    updateDrawer();
                    updateActionBarTitle();
                    hideAdContainer();
                    hideProgress();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an exit chosen in the dialog goes down this path. For example: tap Exit, the flag
        // is set, finish() leads to onStop, a kill is posted, and about 100 ms later the process
        // ends.
        if (exit_request) {
            exit_request = false;

            // Kill the process shortly after finishing when the user chose to exit.
            Looper mlooper = getMainLooper();
            if (mlooper != null) {
                Handler ui_handler = new Handler(mlooper);
                ui_handler.postDelayed(new Runnable() {
                    public void run() {
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                    }
                }, 100);
            }
            finish();
        }

    }

    /**
     * The bitmap page has its own menu and every other page uses the home menu; the choice is made
     * again after each invalidateOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (nav_selected_id == R.id.navigation_bitmap) {
            getMenuInflater().inflate(R.menu.menu_bitmapmap, menu);
        }
        else {
            getMenuInflater().inflate(R.menu.home, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The settings item is shown only on the place page; menus that lack it are skipped.
        MenuItem menuItem = menu.findItem(R.id.action_setting);
        if (menuItem != null) {
            menuItem.setVisible( (nav_selected_id == R.id.navigation_place) );
        }
        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_exit) {
            showExitDialog();
        }
        else if (id == R.id.menu_about) {
            AppUtils appUtils = new AppUtils();
            appUtils.showAbout(this);
        }
        else if (id == R.id.menu_moreapp) {
            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showNotice(this, getString(R.string.no_internet_connection));
                return true;
            }
            AppUtils appUtils = new AppUtils();
            appUtils.showMoreApps(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any running progress indicator is hidden when the configuration changes.
        hideProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to the map helper's request code, and only the first result is read. A
        // grant recreates the activity, which runs onCreate again. A denial shows a message in the
        // rel_all layout. An empty permissions array is only logged.
        if (requestCode == MapHelper.PERMISSION_REQUEST_CODE) {
            if (permissions.length >= 1) {
                // The denied flag is reset as soon as any result arrives, whether the permission
                // was granted or denied.
                MapHelper.gpsPermissionDenied = false;

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.recreate();
                }
                else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    String errmsg = "Error! Permission was denied! app need using gps.";
                    AppUtils.showMessageInLayout(this, errmsg, findViewById(R.id.rel_all));
                }
            }
            else {
                Log.d("MRT_TW", "wait for Permissions Result.");
            }
        }
    }

    /**
     * Hides the ad container when the layout has one.
     */
    private void hideAdContainer() {
        FrameLayout contentView = this.findViewById(R.id.ad_view_container);
        if (contentView == null) return;

        contentView.setVisibility(View.GONE);
    }

    /**
     * Click handler shared by the text and image views of each item. Map items open MapsActivity.
     * Each image item sets the viewer's static fields and then starts it with an Intent that
     * carries no extras, so those fields are the only data handed over. cachedBitmap is cleared so
     * the previous image is not reused. Views with any other id do nothing.
     */
    public void goto_new_item(View v) {
        Intent intent = new Intent();

        switch(v.getId()) {
            case R.id.tv_map2:
            case R.id.iv_map2:
                intent.setClass(WelcomeActivity.this, MapsActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_t1:
            case R.id.tv_t1:
                ImageViewActivity_cache.useCache = true;
                ImageViewActivity_cache.saveToCache = true;
                ImageViewActivity_cache.title = getString(R.string.item_t1);
                ImageViewActivity_cache.cachedBitmap = null;
                ImageViewActivity_cache.imageUrl = getImagePath("t1");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A null path stops the launch, but the static fields above have already been
                // changed by then.
                if (ImageViewActivity_cache.imageUrl == null) break;
                intent.setClass(WelcomeActivity.this, ImageViewActivity_cache.class);
                startActivity(intent);
                break;
            case R.id.iv_t2:
            case R.id.tv_t2:
                ImageViewActivity_cache.useCache = true;
                ImageViewActivity_cache.saveToCache = true;
                ImageViewActivity_cache.title = getString(R.string.item_t2);
                ImageViewActivity_cache.cachedBitmap = null;
                ImageViewActivity_cache.imageUrl = getImagePath("t2");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ImageViewActivity_cache.imageUrl == null) break;
                intent.setClass(WelcomeActivity.this, ImageViewActivity_cache.class);
                startActivity(intent);
                break;

            case R.id.iv_t3:
            case R.id.tv_t3:
                ImageViewActivity_cache.useCache = true;
                ImageViewActivity_cache.saveToCache = true;
                ImageViewActivity_cache.title = getString(R.string.item_t3);
                ImageViewActivity_cache.cachedBitmap = null;
                ImageViewActivity_cache.imageUrl = getImagePath("t3");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ImageViewActivity_cache.imageUrl == null) break;
                intent.setClass(WelcomeActivity.this, ImageViewActivity_cache.class);
                startActivity(intent);
                break;

            case R.id.iv_t4:
            case R.id.tv_t4:
                ImageViewActivity_cache.useCache = true;
                ImageViewActivity_cache.saveToCache = true;
                ImageViewActivity_cache.title = getString(R.string.item_t4);
                ImageViewActivity_cache.cachedBitmap = null;
                ImageViewActivity_cache.imageUrl = getImagePath("t4");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ImageViewActivity_cache.imageUrl == null) break;
                intent.setClass(WelcomeActivity.this, ImageViewActivity_cache.class);
                startActivity(intent);
                break;

            case R.id.iv_t5:
            case R.id.tv_t5:
                ImageViewActivity_cache.useCache = true;
                ImageViewActivity_cache.saveToCache = true;
                ImageViewActivity_cache.title = getString(R.string.item_t5);
                ImageViewActivity_cache.cachedBitmap = null;
                ImageViewActivity_cache.imageUrl = getImagePath("t5");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ImageViewActivity_cache.imageUrl == null) break;
                intent.setClass(WelcomeActivity.this, ImageViewActivity_cache.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Matches the key without regard to case and appends a fixed relative path to
     * AppConfig.IMG_URL; for example "T3" gives IMG_URL followed by "MSC/O-B0030-002.jpg". Any key
     * other than t1 to t5 returns null. The "{0}{1}" pattern just joins the two strings.
     */
    private String getImagePath(String v)
    {
        String pathBase = AppConfig.IMG_URL;
        if (v.equalsIgnoreCase("t1")) pathBase = MessageFormat.format("{0}{1}", pathBase, "MSC/O-B0030-003.jpg");
        else if (v.equalsIgnoreCase("t2")) pathBase = MessageFormat.format("{0}{1}", pathBase, "MSC/O-B0028-003.jpg");
        else if (v.equalsIgnoreCase("t3")) pathBase = MessageFormat.format("{0}{1}", pathBase, "MSC/O-B0030-002.jpg");
        else if (v.equalsIgnoreCase("t4")) pathBase = MessageFormat.format("{0}{1}", pathBase, "DIV2/O-A0038-001.jpg");
        else if (v.equalsIgnoreCase("t5")) pathBase = MessageFormat.format("{0}{1}", pathBase, "DIV2/O-A0040-001.jpg");
        else return null;

        return pathBase;
    }

}
