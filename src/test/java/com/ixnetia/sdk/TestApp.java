/*
 * Shared harness for the Robolectric tests. A static initializer starts one server per JVM and
 * points the SDK host property at it. launch builds the launcher activity and then the activity it
 * started, waiting for a loaded address. Accessors reach the web view, its last loaded address and
 * its script object. await polls a condition, sleeping and idling the main looper between tries so
 * that answers arriving from the server threads get handled.
 */
package com.ixnetia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.cylanex.stub.StubServer;
import com.ixnetia.initmanager.AndroidInterfaceWeb;
import com.ixnetia.initmanager.MainActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Runs the app as its launcher does, against the stand-in server started on a free port. */
final class TestApp {
    /**
     * Port 0 lets the system pick a free port. Being static, the server and its accounts, tokens
     * and orders are shared by every test in the JVM.
     */
    static final StubServer SERVER = StubServer.start(0);

    static {
        // Must run after SERVER is assigned, which the textual order of static initialization
        // guarantees, and before any launch.
        System.setProperty("cylanex.sdk.host", "http://localhost:" + SERVER.getPort() + "/");
    }

    /**
     * Replaced on every launch; ShellJobsTest checks that it finished.
     */
    static Activity launcher;

    private TestApp() {
    }

    /** Starts the launcher and the BaseWebActivity it opens, and waits for the signed-in game address. */
    static BaseWebActivity launch() throws Exception {
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built from the intent MainActivity recorded as started, so the game activity gets the
        // launcher's extras.
        final BaseWebActivity activity = Robolectric.buildActivity(BaseWebActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // url gives null until mAgentWeb is set and a page has been loaded.
                return url(activity) != null;
            }
        });
        return activity;
    }

    static WebView webView(BaseWebActivity activity) {
        return activity.mAgentWeb.getWebCreator().getWebView();
    }

    static String url(BaseWebActivity activity) {
        return activity.mAgentWeb == null ? null : shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The page's script object. */
    static AndroidInterfaceWeb page(BaseWebActivity activity) {
        // The result is null unless an object was registered under exactly this name.
        return (AndroidInterfaceWeb) shadowOf(webView(activity)).getJavascriptInterface("slifeJsAgent");
    }

    /** Lets the SDK's session check run once. */
    static void heartbeat() {
        // Advances the paused main looper's clock by 30 seconds and runs every task that falls due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    static boolean logged(String msg) {
        // Only messages under BaseWebActivity.TAG count, and they must match the whole text
        // exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BaseWebActivity.TAG)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    static void awaitLog(final String msg) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logged(msg);
            }
        });
    }

    /** Delivers the answers that arrive from the server until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Ten-second limit; each failed check sleeps 20 ms so server threads can answer, then
        // idles the looper to deliver the replies.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
