/*
 * start() follows only one hop: the launcher activity, then the first activity it started, if any.
 * The loop idles the main looper in 100 ms steps and reports each new WebView address. find and
 * dump walk the view tree depth-first, and with the default of 0 seconds only the tree is printed.
 */
package com.ixnetia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: boots Robolectric's sandbox, starts the manifest's launcher activity and the activity it
 * opens, keeps the main looper turning for -Dapp.seconds and prints what the app does (its log, the
 * address the web view loads, the view tree).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to the console.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("no launcher activity in manifest");
        Activity activity = start(launch);
        // Only the first activity the launcher started is followed; anything that activity starts
        // is not.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) activity = start(next);
        String loaded = null;
        long end = System.currentTimeMillis() + Long.getLong("app.seconds", 0) * 1000;
        while (System.currentTimeMillis() < end) {   // keep the app's main looper running
            // Advances the looper's clock by 100 ms and runs whatever falls due. The sleep below
            // keeps this in step with wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            WebView web = find(activity.getWindow().getDecorView(), WebView.class);
            String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
            // Printed only when the address changes, so each load appears once.
            if (url != null && !url.equals(loaded)) System.out.println("[start] web view loads " + (loaded = url));
            Thread.sleep(100);
        }
        dump(activity.getWindow().getDecorView(), "  ");
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent names its component, so the class is loaded by that name. setup() runs the
        // activity through create, start and resume until it is visible.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("[start] launched " + cls.getName() + " (sdk " + android.os.Build.VERSION.SDK_INT + ")");
        return activity;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search; the first match wins.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void dump(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Names only ids whose top byte is 0x7f, the app's own resource package (for example
        // 0x7f0a0012). Generated and framework ids are skipped, which also keeps
        // getResourceEntryName from throwing on them.
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? " @" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("[start]" + indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
