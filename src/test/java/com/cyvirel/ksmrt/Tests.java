/*
 * Collects the helpers the Robolectric tests share. These are a polling wait that advances both
 * the paused main looper and real time, a switch to no network, and the start of Picasso's
 * provider. There is also a lookup of the current navigation page and a local HTTP server that
 * answers every request with one fixed response and records it. All helpers are static, and the
 * caller must stop the returned server.
 */
package com.cyvirel.ksmrt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared test steps: waiting on the app's background work, the network state, a local server. */
public final class Tests {
    /**
     * Runs the main looper and the clock (which the delays of background loopers follow) until the
     * condition holds, at most 10 s.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms each, which is the 10 s limit. The loop ends early once the
        // condition holds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep gives threads outside the main looper wall-clock time to run.
            Thread.sleep(10);
        }
        // The condition is checked once more, so one that became true on the last round passes;
        // otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, AppUtils.isNetworkAvailable returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The host's part of starting Picasso: its content provider. */
    public static void startPicasso() {
        // The authority is the app's package name followed by .com.squareup.picasso.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cyvirel.ksmrt.com.squareup.picasso");
    }

    /** The page shown by the main screen's navigation host. */
    public static Fragment page(FragmentActivity activity) {
        // Idles first, so pending fragment transactions have run and the primary navigation
        // fragment is current.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Serves body on 127.0.0.1 with the status, recording each requested path and query. */
    public static HttpServer serve(int status, String type, byte[] body, List<String> requests) throws Exception {
        // Port 0 lets the system pick a free port; callers read it from getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // This handler runs on the server's thread, so the list is appended from outside the
            // test thread.
            requests.add(exchange.getRequestURI().toString());
            exchange.getResponseHeaders().add("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
