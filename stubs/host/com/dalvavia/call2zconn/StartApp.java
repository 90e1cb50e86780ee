/*
 * The start, with Robolectric as the app's host (there is no device here). It starts the back-end stand-in on
 * the port that http.proxyPort names, then starts the app as Android would and does the platform's part and no
 * more: creates the Firebase provider that the manifest declares, starts the manifest's launcher activity, runs
 * the main looper and the app's background tasks (each after a frame has passed, as on a device, where the
 * network is slower than a frame), and starts each activity that the app starts.
 * It prints the screen it reaches (title and visible texts) and saves a PNG of it. See README.md, "Start".
 */
package com.dalvavia.call2zconn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import server.Backend;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(Integer.getInteger("http.proxyPort"));
        try {
            Activity screen = launch();
            System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
            for (String text : texts(screen.getWindow().getDecorView())) System.out.println("  " + text);
            System.out.println("Last message: " + ShadowToast.getTextOfLatestToast());
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Saved target/screen.png");
        } finally {
            backend.stop();
        }
    }

    static final Duration FRAME = Duration.ofMillis(20);
    static final Queue<Runnable> TASKS = new ConcurrentLinkedQueue<>();

    // the app's AsyncTasks wait in TASKS until settle() runs them
    public static void host() {
        TASKS.clear();
        ShadowPausedAsyncTask.overrideExecutor(TASKS::add);
    }

    // the platform's part of a start: the declared provider, then the launcher activity
    public static Activity launch() {
        host();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(start(launcher));
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // runs the app's work, then starts the activities it asked for: the last one open is on top, and one that
    // finishes at once hands its result back to the one that started it
    public static Activity follow(Activity top) {
        settle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                Activity started = start(next);
                if (started.isFinishing()) {
                    shadowOf(top).receiveResult(next, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
                } else {
                    top = started;
                }
                settle();
            }
        }
        return top;
    }

    // lets a frame pass, then runs each waiting background task on a thread of its own and its result on the looper
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(FRAME);
        for (Runnable task; (task = TASKS.poll()) != null; looper.idleFor(FRAME)) {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) texts.add(text.getText().toString());
            else if (text.getHint() != null) texts.add("[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
