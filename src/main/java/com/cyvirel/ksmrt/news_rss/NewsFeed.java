/*
 * Shows the item titles of one news feed in a ListView. RssLoadTask loads the feed, and the result
 * arrives on a main-thread Handler. The feed index is the static selectedIndex, which the activity
 * reads and sets through the getter and setter. shown points at the page whose view exists, so
 * refresh can reload it from outside. Each load is tagged with its index, which lets the handler
 * drop answers for a feed that is no longer selected.
 */
package com.cyvirel.ksmrt.news_rss;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyvirel.ksmrt.AppUtils;
import com.cyvirel.ksmrt.R;
import com.cyvirel.ksmrt.update.news.RssLoadTask;
import com.cyvirel.ksmrt.welcome.WelcomeActivity;

import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The news page: lists the item titles of the feed picked in the drawer (a query of the
 * news_feeds array). The selection is saved under prefKey once a switch is made.
 */
public class NewsFeed extends Fragment implements WelcomeActivity.OnValueChangedListener {
    /**
     * The drawer group of this page; the value 3 selects the news_feeds list in
     * NavigationDrawerFragment.setUp.
     */
    public static int menuGroup = 3;
    public static final String prefKey = "MRT_TW_news_feed";

    private static int selectedIndex = 0;
    /**
     * Set when a view is made, and cleared in onDestroyView only if it is still this instance, so
     * an older page never clears a newer one.
     */
    private static NewsFeed shown;

    private ListView listView;
    private ArrayAdapter<String> adapter;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // getActivity is null once the fragment is detached, and a late answer is then
            // dropped.
            WelcomeActivity activity = (WelcomeActivity) getActivity();
            if (activity == null) return;
            switch (msg.what) {
                case RSSReader.MSG_ITEMS:
                    // For example, if the user switches from feed 0 to feed 1 mid-load, the reply
                    // with arg1 0 is discarded and the progress stays up until feed 1 answers.
                    if (msg.arg1 != selectedIndex) return; // an earlier feed's answer
                    activity.hideProgress();
                    adapter.clear();
                    // obj is taken as a List of RSSItem, and each item's title becomes one row.
                    for (RSSItem item : (List<RSSItem>) msg.obj) adapter.add(item.title);
                    break;
                case 7341056: // skipped
                    activity.hideProgress();
                    AppUtils.showMessage(activity, getString(R.string.news_skipped));
                    break;
                case 152043537: // load error, obj "(query)reason"
                    activity.hideProgress();
                    AppUtils.showAlertDialog(activity, true, false, (String) msg.obj);
                    break;
            }
        }
    };

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** Loads the selected feed again on the page that is shown. */
    public static void refresh() {
        if (shown != null) shown.load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        shown = this;
        load();
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (shown == this) shown = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((WelcomeActivity) requireActivity()).setListener(this);
    }

    /** Told after a feed switch: the new selection is kept for the next start. */
    @Override
    public void onValueChanged(int oldValue, int newValue) {
        // This saves selectedIndex, not newValue, so the caller sets the new index through
        // setSelectedIndex before this call.
        AppUtils.savePreference(requireContext(), prefKey, selectedIndex);
    }

    private void load() {
        String[] queries = getResources().getStringArray(R.array.news_feeds);
        // An index outside news_feeds, such as 4 when there are four queries, returns before the
        // list is cleared or the progress is shown.
        if (selectedIndex < 0 || selectedIndex >= queries.length) return;
        adapter.clear();
        ((WelcomeActivity) requireActivity()).showProgress();
        // The index is passed along with the query; the handler compares a reply's arg1 with
        // selectedIndex.
        new RssLoadTask(handler, queries[selectedIndex], selectedIndex).execute();
    }
}
