/*
 * Owns the ListView inside the drawer and the calls that open and close the drawer. setUp fills
 * the list made in onCreateView, so it must run after onCreateView, and it rebinds the list each
 * time the page changes. An item click closes the drawer first and then passes the position to the
 * activity, which setUp casts to OnValueChangedListener.
 */
package com.cyvirel.ksmrt.welcome;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.cyvirel.ksmrt.R;

/**
 * The side drawer of the main screen. setUp fills it with the list of the current page; a pick
 * closes the drawer and is handed to the activity.
 */
public class NavigationDrawerFragment extends Fragment {
    public interface OnValueChangedListener {
        void onDrawerItemSelected(int position);
    }

    private DrawerLayout drawerLayout;
    private View container;
    private ListView listView;
    /**
     * Clicks before setUp do nothing, because drawerLayout and callbacks are both still null.
     */
    private OnValueChangedListener callbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            closeDrawer();
            if (callbacks != null) callbacks.onDrawerItemSelected(position);
        });
        return listView;
    }

    /**
     * group picks the list: 1 the maps, 2 the places, 3 the news feeds. menuGroup is the page's
     * own group number, or -1. With markSelected, item selectedIndex is shown as checked.
     */
    public void setUp(Activity activity, int fragmentId, DrawerLayout drawerLayout, int group, int menuGroup,
                      int selectedIndex, boolean markSelected) {
        this.container = activity.findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        // The activity must implement OnValueChangedListener, or this cast throws
        // ClassCastException.
        this.callbacks = (OnValueChangedListener) activity;
        // Any group other than 1 or 2 falls through to news_feeds, for example 3 or 0.
        int names = (group == 1) ? R.array.map_names : (group == 2) ? R.array.places : R.array.news_feeds;
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1,
                activity.getResources().getStringArray(names)));
        // Clears the previous list's check so it does not carry over to the same row of the new
        // list.
        listView.clearChoices();
        // A negative index leaves nothing checked.
        if (markSelected && selectedIndex >= 0) listView.setItemChecked(selectedIndex, true);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(container);
    }

    public void openDrawer() {
        if (drawerLayout != null) drawerLayout.openDrawer(container);
    }

    public void closeDrawer() {
        if (drawerLayout != null) drawerLayout.closeDrawer(container);
    }
}
