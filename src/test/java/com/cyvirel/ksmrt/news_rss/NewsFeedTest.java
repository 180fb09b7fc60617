/*
 * Robolectric tests of the news page in WelcomeActivity, run against local HTTP servers. serve()
 * builds an RSS body with the given titles, starts a server that appends each request path to
 * requests, and points AppConfig.NEWS_HOST at it. openNews() sets the default locale and opens the
 * news tab, titles() reads the shown list, and pick() clicks a feed in the drawer. Because the
 * locale and the servers are process-wide, tearDown restores the locale and stops every server
 * started in the test.
 */
package com.cyvirel.ksmrt.news_rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvirel.ksmrt.AppConfig;
import com.cyvirel.ksmrt.AppUtils;
import com.cyvirel.ksmrt.R;
import com.cyvirel.ksmrt.Tests;
import com.cyvirel.ksmrt.welcome.WelcomeActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {
    /**
     * Captured when the test object is built, so tearDown can restore it.
     */
    private final Locale locale = Locale.getDefault();
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * One list shared by all servers of a test, in arrival order, so a second serve() adds its
     * requests after the first server's.
     */
    private final List<String> requests = new ArrayList<>();
    private WelcomeActivity activity;

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        for (HttpServer server : servers) server.stop(0);
    }

    /** Points the news host at a new local server answering with status and an RSS of these titles. */
    private void serve(int status, String... titles) throws Exception {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>");
        for (String title : titles) {
            rss.append("<item><title>").append(title).append("</title><link>http://127.0.0.1/").append(title.length())
                    .append("</link><pubDate>Tue, 15 Dec 2026 10:00:00 GMT</pubDate></item>");
        }
        HttpServer server = Tests.serve(status, "application/rss+xml",
                rss.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8), requests);
        servers.add(server);
        // The host ends in "/g", so the domain suffix the app appends lands in the request path,
        // as in "/g.com.tw/news/...".
        AppConfig.NEWS_HOST = "http://127.0.0.1:" + server.getAddress().getPort() + "/g";
    }

    private void openNews(Locale locale) {
        Locale.setDefault(locale);
        activity = Robolectric.setupActivity(WelcomeActivity.class);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_news);
        // Runs the tab switch so the news page exists before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> titles() {
        ListAdapter adapter = ((ListView) Tests.page(activity).getView()).getAdapter();
        List<String> titles = new ArrayList<>();
        // Each adapter item is a title String, in feed order.
        for (int i = 0; i < adapter.getCount(); i++) titles.add((String) adapter.getItem(i));
        return titles;
    }

    private void pick(int feed) {
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, feed, feed);
    }

    @Test
    public void listsTheFeedAndSwitchesOnAPick() throws Exception {
        serve(200, "Line opens", "New trains");
        openNews(Locale.TAIWAN);
        // Under the Taiwan locale, feed 0 is fetched first, with the exact query the first
        // assertion expects.
        Tests.waitUntil(() -> titles().equals(List.of("Line opens", "New trains")));
        assertEquals("/g.com.tw/news/rss/explore/section/q/Taipei+Metro/Taipei+Metro?pz=1&cf=all&ned=tw"
                + "&hl=zh_TW&sort=newest&output=rss&num=30&as_maxm=2", requests.get(0));

        // A second server repoints NEWS_HOST, so the pick's request is the second entry in
        // requests.
        serve(200, "Airport line");
        pick(1);
        Tests.waitUntil(() -> titles().equals(List.of("Airport line")));
        assertTrue(requests.get(1).contains("/q/Kaohsiung+Metro/"));
        // The pick is saved under NewsFeed.prefKey, so the chosen feed persists.
        assertEquals(1, AppUtils.getIntPref(activity, NewsFeed.prefKey, 0));
    }

    @Test
    public void anOfflinePickIsRefused() throws Exception {
        serve(200, "Line opens");
        openNews(Locale.TAIWAN);
        Tests.waitUntil(() -> titles().size() == 1);
        // Offline, the pick is refused before any fetch: the index stays 0 and only the first
        // request exists.
        Tests.goOffline();
        pick(2);
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, NewsFeed.getSelectedIndex());
        assertEquals(1, requests.size());
    }

    @Test
    public void feedZeroIsSkippedOutsideChinese() throws Exception {
        serve(200, "Line opens");
        // Outside Chinese, feed 0 is skipped with a toast and the server is never contacted.
        openNews(Locale.US);
        String skipped = activity.getString(R.string.news_skipped);
        Tests.waitUntil(() -> skipped.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requests.isEmpty());
    }

    @Test
    public void aServerErrorIsShownAsAnAlert() throws Exception {
        // With no titles and status 500, the alert message starts with the feed name in
        // parentheses, and the list stays empty.
        serve(500);
        openNews(Locale.TAIWAN);
        Tests.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .startsWith("(Taipei Metro)HTTP 500"));
        assertTrue(titles().isEmpty());
    }
}
