/*
 * Only inflates the research page layout; it keeps no state and sets no listeners in code.
 */
package com.cyvirel.ksmrt.research;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyvirel.ksmrt.R;

/** The research page; its items call WelcomeActivity.goto_new_item from the layout. */
public class ResearchFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_research, parent, false);
    }
}
