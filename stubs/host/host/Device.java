// Stand-in for the Android device and its launcher (the host of this app), on Robolectric: it starts
// the activities and services the app asks for, hands results back, runs the main looper while time
// passes, and reads what a screen shows. It does the host's part and no more.
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltarix.shopmanager.util.SettingsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    public final StubServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    /** Starts that name no activity of the app (a chooser, a system settings page): kept, not followed. */
    public final List<Intent> outside = new ArrayList<>();

    /** Starts the stand-in server on a free loopback port and points the app at it through its own setting. */
    public Device() {
        this(0);
    }

    public Device(int port) {
        server = StubServer.start("127.0.0.1", port, new File("stubs/server/data.json"));
        new SettingsHelper(RuntimeEnvironment.getApplication()).setIP(server.baseUrl());
        // the user grants what the app asks for at its start
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.REQUEST_INSTALL_PACKAGES);
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as the launcher or the system would, then lets time pass. */
    public Activity start(Class<? extends Activity> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setComponent(new ComponentName(app(), cls));
        open(intent, null);
        run(300);
        return current();
    }

    private void open(Intent intent, ShadowActivity.IntentForResult request) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            requests.add(request);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the device: the top activity is destroyed and made again from its saved state. */
    public Activity rotate() {
        stack.get(stack.size() - 1).recreate();
        run(300);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for about ms milliseconds of real and device time, following the app's own starts. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            step();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void step() {
        // every start is kept twice, with and without its request code: take both
        ShadowApplication sapp = shadowOf(app());
        ShadowActivity.IntentForResult started = stack.isEmpty() ? null : shadowOf(current()).getNextStartedActivityForResult();
        Intent next = sapp.getNextStartedActivity();
        if (started != null) {
            next = started.intent;
        }
        if (next != null && next.getComponent() != null) {
            open(next, started != null && started.requestCode >= 0 ? started : null);
            return;
        }
        if (next != null) {
            outside.add(next);
        }
        Intent service = sapp.getNextStartedService();
        if (service != null && service.getComponent() != null) {
            startService(service);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                close(i);
                return;
            }
        }
    }

    private void close(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        ShadowActivity.IntentForResult request = requests.remove(i);
        Activity done = c.get();
        boolean top = i == stack.size();
        c.pause().stop().destroy();
        if (top && !stack.isEmpty()) {
            ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
            if (request != null) {
                ShadowActivity s = shadowOf(done);
                shadowOf(under.get()).receiveResult(request.intent, s.getResultCode(), s.getResultIntent());
            }
            under.restart().resume();
        }
    }

    /** Runs a service for one start command, as the system does for startService or a PendingIntent. */
    public Service startService(Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts a copy of a picture into the device's gallery (the media store the app's album picker reads). */
    public File addPhoto(File picture) {
        try {
            File f = new File(app().getExternalFilesDir(null), "DCIM/" + picture.getName());
            f.getParentFile().mkdirs();
            java.nio.file.Files.copy(picture.toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            if (Gallery.photos.isEmpty()) {
                Robolectric.buildContentProvider(Gallery.class).create("media");
            }
            Gallery.photos.add(f);
            return f;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The popup window (drop-down or sheet) showing now, or null. */
    public PopupWindow popup() {
        PopupWindow p = shadowOf(app()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /** The root of what a user sees now: the showing dialog, else a showing popup, else the top activity's window. */
    public View root() {
        Dialog d = dialog();
        PopupWindow p = popup();
        return d != null ? d.getWindow().getDecorView() : p != null ? p.getContentView() : current().getWindow().getDecorView();
    }

    /** Taps the visible view (in the dialog first, then the screen) whose text is the given one. */
    public void click(String text) {
        View v = find(root(), text);
        if (v == null && (dialog() != null || popup() != null)) {
            v = find(current().getWindow().getDecorView(), text);
        }
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + screen());
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        run(200);
    }

    public void click(int id) {
        View v = root().findViewById(id);
        if (v == null) {
            v = current().findViewById(id);
        }
        v.performClick();
        run(200);
    }

    public void type(int id, String text) {
        View v = root().findViewById(id);
        ((EditText) (v != null ? v : current().findViewById(id))).setText(text);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The class of the top activity, its visible texts, and those of a showing dialog. */
    public String screen() {
        Activity a = current();
        StringBuilder sb = new StringBuilder("[" + (a == null ? "no activity" : a.getClass().getSimpleName()) + "]");
        if (a != null) {
            texts(a.getWindow().getDecorView(), sb);
        }
        Dialog d = dialog();
        if (d != null) {
            sb.append("\n  [dialog]");
            texts(d.getWindow().getDecorView(), sb);
        }
        PopupWindow p = popup();
        if (p != null) {
            sb.append("\n  [popup]");
            texts(p.getContentView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "(" + ((EditText) v).getHint() + ")";
            }
            if (t.length() > 0) {
                sb.append(" | ").append(t.toString().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    public void shutdown() {
        try {
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
        } finally {
            end();
        }
    }

    private void end() {
        stack.clear();
        Gallery.photos.clear();
        server.stop();
        // the process ends: the app's singletons go with it
        for (String f : new String[]{"com.weltarix.shopmanager.manager.AccountManager#instance",
                "com.weltarix.shopmanager.push.AliPush#aliPush", "com.weltarix.shopmanager.util.TextToSpeech#instance",
                "com.zalnefen.basemvplib.AppActivityManager#instance"}) {
            try {
                java.lang.reflect.Field field = Class.forName(f.split("#")[0]).getDeclaredField(f.split("#")[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        com.weltarix.shopmanager.manager.ReportDateManager.INSTANCE.clearDate();
        // and so do the FileProvider roots read from this run's folders
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
    }
}
