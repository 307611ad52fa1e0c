package selritra.pailuanqi.jisuan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import selritra.pailuanqi.jisuan.base.App;
import selritra.pailuanqi.jisuan.ui.activity.StartActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a user would (not a test: it asserts nothing, and the plain
 * test run leaves it out). The app's data lives in target/app-data between runs; -Dfresh=true
 * starts from a fresh install; the saved data is in place before the Application is created, as on a
 * device. -Dsteps="click:id;text:id=value;clicktext:label;swipe:id=dy;back;wait:ms"
 * acts on the views shown on the screen in front (the front activity's dialog, else the activity); a
 * view that is not enabled ignores a tap. Prints the activity in front and its texts (and the address
 * a WebView loaded) after the steps, and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = Launcher.InstalledApp.class)
public class Launcher {

    /** The app's Application, created once the saved data is back in its data folder. */
    public static class InstalledApp extends App {
        @Override
        public void onCreate() {
            if (Boolean.getBoolean("fresh")) {
                deleteTree(SAVED);
            }
            try {
                copyTree(SAVED, new File(getApplicationInfo().dataDir));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    private static final File SAVED = new File("target/app-data");
    private Activity front;
    /** The activities below the one in front, with the intents that started the ones above them. */
    private final java.util.ArrayDeque<Activity> below = new java.util.ArrayDeque<>();
    private final java.util.ArrayDeque<Intent> startedBy = new java.util.ArrayDeque<>();
    /** Each activity's controller: one covered by another is stopped, and started again on return. */
    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.IdentityHashMap<>();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dataDir = new File(context.getApplicationInfo().dataDir);

        ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class).setup();
        front = first.get();
        controllers.put(front, first);
        settle();
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                act(step.trim());
                settle();
            }
        }
        print();
        if (!closed()) screenshot(new File("target/screenshot.png"));
        deleteTree(SAVED);
        copyTree(dataDir, SAVED);
    }

    private void act(String step) throws Exception {
        System.out.println("> " + step);
        View root = topRoot();
        if (step.equals("back")) {
            Dialog dialog = shownDialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                front.onBackPressed();
            }
        } else if (step.startsWith("wait:")) {
            // Real time too (up to 2 s), so work on background threads can end and post back.
            long millis = Long.parseLong(step.substring(5));
            Thread.sleep(Math.min(millis, 2000));
            // A frame drawn every 100 ms, as a device draws them, so that scrolls move on.
            for (long done = 0; done < millis; done += 100) {
                ShadowLooper.idleMainLooper(Math.min(100, millis - done), java.util.concurrent.TimeUnit.MILLISECONDS);
                frame(front.getWindow().getDecorView());
                if (shownDialog() != null) frame(shownDialog().getWindow().getDecorView());
            }
        } else if (step.startsWith("click:")) {
            tap(byId(root, step.substring(6)));
        } else if (step.startsWith("clicktext:")) {
            View view = byText(root, step.substring(10));
            if (view == null) throw new IllegalStateException("no view with text " + step.substring(10));
            while (!view.isClickable() && view.getParent() instanceof View) {
                if (view.getParent() instanceof android.widget.AdapterView) {
                    // A list row: the list hands the tap to its item click listener.
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                    if (!list.isEnabled()) return;
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    return;
                }
                view = (View) view.getParent();
            }
            tap(view);
        } else if (step.startsWith("swipe:")) {
            // swipe:<id or text shown>=<dy>: drags a finger slowly from that view's middle by dy
            // pixels (negative: upwards), through the window as a touch would go.
            String[] kv = step.substring(6).split("=", 2);
            int id = front.getResources().getIdentifier(kv[0], "id", front.getPackageName());
            View view = id != 0 ? shown(root, id) : null;
            if (view == null) view = byText(root, kv[0]);
            if (view == null) throw new IllegalStateException("no view " + kv[0] + " on screen");
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f, dy = Float.parseFloat(kv[1]);
            long t = android.os.SystemClock.uptimeMillis();
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 100, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            }
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        } else if (step.startsWith("text:")) {
            String[] kv = step.substring(5).split("=", 2);
            ((EditText) byId(root, kv[0])).setText(kv[1]);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private static void frame(View window) {
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** A tap: a view that is not enabled takes none, as on a device. */
    private void tap(View view) {
        if (view.isEnabled()) {
            view.performClick();
        } else {
            System.out.println("(not enabled: the tap does nothing)");
        }
    }

    private View byId(View root, String name) {
        int id = front.getResources().getIdentifier(name, "id", front.getPackageName());
        View view = id == 0 ? null : shown(root, id);
        if (view == null && id != 0) view = root.findViewById(id);
        if (view == null) throw new IllegalStateException("no view " + name + " on screen");
        return view;
    }

    /** The first view that matches and shows on screen (a pager keeps its other pages beside it). */
    private View shown(View view, java.util.function.Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (match.test(view) && view.getGlobalVisibleRect(new android.graphics.Rect())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View shown(View root, int id) {
        return shown(root, view -> view.getId() == id);
    }

    private View byText(View root, String text) {
        return shown(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    private View topRoot() {
        Dialog dialog = shownDialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        return front.getWindow().getDecorView();
    }

    /** The latest dialog still on screen: one whose activity has finished or is covered is not. */
    private Dialog shownDialog() {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (!dialog.isShowing()) continue;
            Context owner = dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (!(owner instanceof Activity) || owner == front) return dialog;
        }
        return null;
    }

    /** Whether every activity of the app has finished. */
    private boolean closed() {
        if (!front.isFinishing()) return false;
        for (Activity activity : below) if (!activity.isFinishing()) return false;
        return true;
    }

    /** Runs the main looper and follows the activities started meanwhile, and back when one finishes. */
    private void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next == null) next = shadowOf(front.getApplication()).getNextStartedActivity();
            if (next == null && front.isFinishing() && !below.isEmpty()) {
                Activity finished = front;
                Intent request = startedBy.pop();
                front = below.pop();
                while (front.isFinishing() && !below.isEmpty()) {
                    request = startedBy.pop();
                    front = below.pop();
                }
                boolean covered = !front.isFinishing();
                if (covered) controllers.get(front).restart();
                shadowOf(front).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                if (covered) controllers.get(front).resume();
                continue;
            }
            if (next == null) return;
            if (next.getComponent() == null) {
                System.out.println("(not an activity of the app: " + next + (next.getExtras() != null ? " " + next.getExtras() : "") + ")");
                return;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
                Activity covered = front.isFinishing() ? null : front;
                if (covered != null) controllers.get(covered).pause();
                below.push(front);
                startedBy.push(next);
                front = controller.setup().get();
                controllers.put(front, controller);
                if (covered != null) controllers.get(covered).stop();
            } catch (ClassNotFoundException e) {
                System.out.println("(not an activity of the app: " + next + ")");
                return;
            }
        }
    }

    private void print() {
        if (closed()) {
            System.out.println("the app has closed (its last activity finished)");
            return;
        }
        System.out.println("activity in front: " + front.getClass().getName());
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        StringBuilder texts = new StringBuilder();
        collect(topRoot(), texts);
        System.out.println("texts on screen:" + texts);
    }

    private void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String address = view instanceof android.webkit.WebView ? shadowOf((android.webkit.WebView) view).getLastLoadedUrl() : null;
        if (address != null) out.append("\n  [web page ").append(address).append("]");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private void screenshot(File file) throws Exception {
        View root = topRoot();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void copyTree(File from, File to) throws Exception {
        if (!from.exists()) return;
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null) for (File child : children) copyTree(child, new File(to, child.getName()));
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }
}
