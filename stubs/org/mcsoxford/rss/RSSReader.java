/*
 * Stand-in for the RSS library's reader (org.mcsoxford.rss) in the form this app calls, which no
 * served package has: load fetches the feed over HTTP, parses its <item>s and posts them to the
 * handler (what MSG_ITEMS, arg1 the edition, obj a List<RSSItem>); a failed fetch throws.
 */
package org.mcsoxford.rss;

import android.os.Handler;
import android.os.Message;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class RSSReader {
    public static final int MSG_ITEMS = 0x52535301;

    private HttpURLConnection connection;

    /** Returns false when there is no handler to post to. */
    public boolean load(Handler handler, String uri, int edition) throws Exception {
        if (handler == null) return false;
        connection = (HttpURLConnection) new URL(uri).openConnection();
        int code = connection.getResponseCode();
        // Throws IOException here, where the library throws its RSSReaderException.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
        }
        List<RSSItem> items = new ArrayList<>();
        try (InputStream in = connection.getInputStream()) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("item");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                // Only title, link and pubDate are read, while the library's parser also keeps the
                // description and categories.
                items.add(new RSSItem(text(e, "title"), text(e, "link"), text(e, "pubDate")));
            }
        }
        handler.sendMessage(handler.obtainMessage(MSG_ITEMS, edition, 0, items));
        return true;
    }

    private static String text(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    public void close() {
        if (connection != null) connection.disconnect();
        connection = null;
    }
}
