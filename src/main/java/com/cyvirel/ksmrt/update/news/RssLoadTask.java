/*
 * Fetches a news RSS feed for a search query on a background thread and reports to the caller's
 * Handler. doInBackground skips the work for a blank query or, when edition is 0, for non-Chinese
 * locales. Otherwise loadFeed builds a locale-dependent feed URL and passes it, with the handler
 * and edition, to RSSReader.load. onPostExecute sends a skip message carrying the edition when
 * nothing was attempted, and closes any reader still open.
 */
package com.cyvirel.ksmrt.update.news;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvirel.ksmrt.AppConfig;

import java.util.Locale;

import org.mcsoxford.rss.RSSReader;

public class RssLoadTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Number of items requested through the num parameter of the feed URL.
     */
    static private int maxItems = 30;

    private Handler handler = null;
    private String query = "";
    private String feedUrl = null;
    private RSSReader reader = null;
    /**
     * Passed through to RSSReader.load and returned in arg1 of the skip message, so the handler
     * can tell which request was skipped.
     */
    private int edition = 0;

    public RssLoadTask(Handler h, String q, int edition) {
        this.handler = h;
        this.query = q;
        this.edition = edition;
    }

    /**
     * A null or blank query yields no URL, and the method returns without loading or sending a
     * message. An exception is reported with obj set to the query in parentheses followed by the
     * trimmed reason, e.g. (MRT)Connection timed out, and the reader is closed at once.
     */
    private void loadFeed(String q, String nedition, final int edition) {
        // prepare feed url for this query
        feedUrl = buildFeedUrl(q, nedition);
        if (feedUrl == null) {
            return;
        }

        try {
            reader = new RSSReader();
            // A false return ends the method; the reader stays open until onPostExecute closes it.
            if (reader.load(this.handler, feedUrl, edition) == false) {
                return;
            }
        } catch (Exception e) {
            if (this.handler != null) {
                Message m = new Message();
                m.what = 152043537; // rss load exception
                String reason = e.getLocalizedMessage();
                m.obj = "(" + q + ")" + (reason != null ? reason.trim() : "");
                this.handler.sendMessage(m);
            }
            if (reader != null) {
                reader.close();
                reader = null;
            }
            e.printStackTrace();
        }
    }

    private static String buildFeedUrl(String query, String nedition) {

        if (query == null) {
            return null;
        }
        query = query.trim();
        if (query.isEmpty() == true) {
            return null;
        }

        // reserved and non-ASCII characters are percent-encoded; spaces in the query become '+'
        query = Uri.encode(query, " ");
        query = query.replaceAll(" ", "+");

        // Country suffix from the default locale: TW gives .tw, and US is cleared to an empty
        // suffix on the next line.
        String country = "." + Locale.getDefault().getCountry().toLowerCase();
        if (country.equals(".us")) {
            country = "";
        }

        // these countries use the ".co" domain
        String news = "";
        // For example, a JP locale gives NEWS_HOST.co.jp, a TW locale NEWS_HOST.com.tw and a US
        // locale NEWS_HOST.com.
        if (country != null && country.isEmpty() == false &&
                ((country.equalsIgnoreCase(".jp")) ||
                        (country.equalsIgnoreCase(".kr")) ||
                        (country.equalsIgnoreCase(".nz")) ||
                        (country.equalsIgnoreCase(".uz")) ||
                        (country.equalsIgnoreCase(".id")) ||
                        (country.equalsIgnoreCase(".uk")) ||
                        (country.equalsIgnoreCase(".th")) ||
                        (country.equalsIgnoreCase(".in")) ||
                        (country.equalsIgnoreCase(".za")) ||
                        (country.equalsIgnoreCase(".il")) ||
                        (country.equalsIgnoreCase(".cr")))) {
            news = AppConfig.NEWS_HOST + ".co" + country;
        } else {
            news = AppConfig.NEWS_HOST + ".com" + country;
        }

        // The encoded query appears twice in the path. The parameters that follow include the
        // locale as hl, e.g. zh_TW, and a limit of maxItems results.
        String url = news + "/news/rss/explore/section/q/" + query + "/" + query + "?";
        url += "pz=1&cf=all";

        if (nedition != null && nedition.isEmpty() == false) {
            url += "&ned=" + nedition;
        }

        url += "&hl=" + Locale.getDefault().toString();
        url += "&sort=newest";
        url += "&output=rss&num=" + maxItems;

        url += "&as_maxm=2";

        return url;
    }


    @Override
    protected Boolean doInBackground(Void... params) {

        if (query == null || query.trim().isEmpty() == true) {
            return false;
        }

        Locale current = Locale.getDefault();
        String lang = current.getLanguage();

        // Edition 0 runs only for Chinese-language locales; any other language returns false,
        // which onPostExecute turns into the skip message.
        if (edition == 0 && lang.equalsIgnoreCase("zh") == false) {
            Log.d("MRT_TW", "bypass: " + edition + " not zh.");
            return false;
        }

        // The ned parameter is the device's country code in lower case, e.g. tw.
        String nedition = Locale.getDefault().getCountry().toLowerCase();
        loadFeed(query, nedition, edition);

        // True even if the load failed, because loadFeed has already reported exceptions through
        // the handler.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);

        // The skip message carries the edition in arg1.
        if (ok == false) {
            Message m = new Message();
            m.what = 7341056; // rss load skipped
            m.arg1 = edition;
            handler.sendMessage(m);
        }
        // Closes the reader when loadFeed left it open.
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }
}
