/*
 * Stand-in for the RSS library's item (org.mcsoxford.rss), written for this app: one <item> of a
 * feed as RSSReader parses it.
 */
package org.mcsoxford.rss;

/**
 * Link and date are strings here, where the library gives Uri and Date.
 */
public class RSSItem {
    public final String title;
    public final String link;
    public final String pubDate;

    RSSItem(String title, String link, String pubDate) {
        this.title = title;
        this.link = link;
        this.pubDate = pubDate;
    }
}
