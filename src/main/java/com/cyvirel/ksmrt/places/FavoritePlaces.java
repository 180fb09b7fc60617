/*
 * Lists the places from the places array as a single-choice list. When the drawer picks another
 * place, the static selectedIndex is updated, checked and scrolled into view. The page registers
 * itself for drawer picks on each resume and adds a settings action to the options menu.
 */
package com.cyvirel.ksmrt.places;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyvirel.ksmrt.PreferencesFromXml;
import com.cyvirel.ksmrt.R;
import com.cyvirel.ksmrt.welcome.WelcomeActivity;

/** The place page: the list of places, with the one picked in the drawer shown as selected. */
public class FavoritePlaces extends Fragment implements WelcomeActivity.OnValueChangedListener {
    /**
     * Static, so the choice survives re-creation of the page and is checked again in onCreateView.
     */
    public static int selectedIndex = 0;

    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's onOptionsItemSelected is not called for menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.places)));
        listView.setItemChecked(selectedIndex, true);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((WelcomeActivity) requireActivity()).setListener(this);
    }

    @Override
    public void onValueChanged(int oldValue, int newValue) {
        // Picks outside the list, such as -1 or the row count, are ignored.
        if (newValue < 0 || newValue >= listView.getCount()) return;
        selectedIndex = newValue;
        listView.setItemChecked(selectedIndex, true);
        // setItemChecked only marks the row; setSelection also scrolls it into view.
        listView.setSelection(selectedIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_setting) {
            startActivity(new Intent(requireContext(), PreferencesFromXml.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
