/*
 * Stand-in for the Android host (the launcher and the system's activity manager), for the start
 * command and the tests: the app's own code runs under Robolectric; this part only does what a
 * device does around it. It starts the launcher activity the manifest names, starts each screen and
 * service the app asks for, keeps the back stack (results go back to the screen that asked), lets
 * real time pass for the app's network threads and timers, draws the shown screen each frame as
 * time passes, finishes the page a WebView loads (Robolectric loads none), and shows each screen:
 * its texts are printed and, when pictures are asked for, it is drawn to target/screens/NN-Name.png.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final List<Service> services = new ArrayList<>();
    private final Map<WebView, String> pages = new WeakHashMap<>();
    private Canvas frame;
    private final boolean pictures;
    private int shown;

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    public Host(boolean pictures) {
        this.pictures = pictures;
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity the manifest names as the launcher, as a device's home screen does. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        return start(main, -1);
    }

    /** Starts a screen as another app or the system would. */
    public Activity start(Intent intent) {
        return start(intent, -1);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /**
     * Lets millis of time pass: the app's threads run in real time, its main looper and clock follow,
     * and the shown screen is drawn every 20 ms, as a display draws frames.
     */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 20) {
            long step = Math.min(20, millis - t);
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
            follow();
            draw();
        }
    }

    /** Draws the shown screen once, if it has a size: views that move on as they are drawn (a drawer's slide) need it. */
    private void draw() {
        View root = current() == null ? null : current().getWindow().getDecorView();
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        }
        root.draw(frame);
    }

    /** Runs until the shown screen is of the given class, or fails after millis. */
    public <T extends Activity> T runUntil(Class<T> screen, long millis) {
        for (long t = 0; t < millis && !screen.isInstance(current()); t += 50) {
            run(50);
        }
        if (!screen.isInstance(current())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " but "
                    + (current() == null ? "no screen" : current().getClass().getSimpleName()) + " is shown");
        }
        return screen.cast(current());
    }

    /** Does what the system does with what the app asked for since the last call. */
    public void follow() {
        shadowOf(Looper.getMainLooper()).idle();
        // every start is recorded twice: take the list with the request codes, oldest first
        List<IntentForResult> starts = new ArrayList<>();
        IntentForResult next;
        while ((next = shadowOf(app()).getNextStartedActivityForResult()) != null) {
            starts.add(0, next);
        }
        shadowOf(app()).clearNextStartedActivities();
        for (IntentForResult start : starts) {
            start(start.intent, start.requestCode);
        }
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            startService(service);
        }
        for (Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
            Screen screen = it.next();
            if (screen != stack.peek() && screen.controller.get().isFinishing()) {
                close(screen);
                it.remove();
            }
        }
        while (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
            Screen done = stack.pop();
            Activity finished = done.controller.get();
            close(done);
            if (!stack.isEmpty()) {
                Screen back = stack.peek();
                if (done.requestCode >= 0) {
                    shadowOf(back.controller.get()).callOnActivityResult(done.requestCode,
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                reveal(back);
            }
        }
        if (current() != null) {
            finishPages(current().getWindow().getDecorView());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Finishes, once, the page each WebView under the view has loaded, as the WebView's engine would. */
    private void finishPages(View view) {
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            String url = web.getLastLoadedUrl();
            if (url != null && !url.equals(pages.put((WebView) view, url)) && web.getWebViewClient() != null) {
                web.getWebViewClient().onPageFinished((WebView) view, url);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private Activity start(Intent intent, int requestCode) {
        Class<? extends Activity> type = resolve(intent);
        if (type == null) {
            System.out.println("== (outside the app) " + intent);
            return current();
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.pop());
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            boolean found = false;
            for (Screen s : stack) {
                found |= s.controller.get().getClass() == type;
            }
            while (found && stack.peek().controller.get().getClass() != type) {
                close(stack.pop());
            }
        }
        if (!stack.isEmpty()) {
            Screen top = stack.peek();
            if (top.controller.get().getClass() == type && ((flags & (Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0 || singleTop(type))) {
                top.controller.newIntent(new Intent(intent));
                reveal(top);
                return top.controller.get();
            }
            hide(top);
        }
        // each screen gets its own copy, as on a device: a screen's setClass on getIntent() leaves the caller's as it was
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent)).setup();
        stack.push(new Screen(controller, requestCode));
        show(controller.get());
        return controller.get();
    }

    private boolean singleTop(Class<? extends Activity> type) {
        try {
            return app().getPackageManager().getActivityInfo(new ComponentName(app(), type), 0).launchMode
                    == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (Exception e) {
            return false;
        }
    }

    /** Only the shown screen is resumed; the others wait stopped. */
    private static void hide(Screen screen) {
        if (screen.resumed) {
            screen.controller.pause().stop();
            screen.resumed = false;
        }
    }

    private static void close(Screen screen) {
        hide(screen);
        screen.controller.destroy();
    }

    private void reveal(Screen screen) {
        if (!screen.resumed) {
            screen.controller.restart().resume();
            screen.resumed = true;
        }
        show(screen.controller.get());
    }

    private void startService(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1).get();
            services.add(service);
        } catch (Exception e) {
            System.out.println("== (service not started) " + intent + ": " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> resolve(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app().getPackageName().equals(info.activityInfo.packageName)) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Prints the screen's texts and, when asked, writes its picture. */
    public void show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        finishPages(root);
        System.out.println("== " + activity.getClass().getSimpleName() + texts(root));
        if (pictures) {
            int width = app().getResources().getDisplayMetrics().widthPixels;
            int height = app().getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens", String.format("%02d-%s.png", ++shown,
                    activity.getClass().getSimpleName()));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.out.println("   picture: " + file);
        }
    }

    /** The texts shown under the view, each on a line of its own. */
    public static String texts(View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
