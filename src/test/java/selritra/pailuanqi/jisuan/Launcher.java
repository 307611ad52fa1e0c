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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import selritra.pailuanqi.jisuan.ui.activity.StartActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a user would (not a test: it asserts nothing, and the plain
 * test run leaves it out). The app's data lives in target/app-data between runs; -Dfresh=true
 * starts from a fresh install. -Dsteps="click:id;text:id=value;clicktext:label;back;wait:ms"
 * acts on the screen in front (the dialog shown, else the activity); clicktext on an item of a list or
 * grid clicks that item. Prints the activity in front
 * and its texts after each step and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Launcher {

    private static final File SAVED = new File("target/app-data");
    private Activity front;
    private ActivityController<? extends Activity> frontController;
    /** The activities below the one in front (stopped), with the intents that started the ones above them. */
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> below = new java.util.ArrayDeque<>();
    private final java.util.ArrayDeque<Intent> startedBy = new java.util.ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dataDir = new File(context.getApplicationInfo().dataDir);
        if (Boolean.getBoolean("fresh")) {
            deleteTree(SAVED);
        }
        copyTree(SAVED, dataDir);

        frontController = Robolectric.buildActivity(StartActivity.class).setup();
        front = frontController.get();
        settle();
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                act(step.trim());
                settle();
            }
        }
        print();
        screenshot(new File("target/screenshot.png"));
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
            // the clock moves in step with real time, so work on other threads (network) finishes too
            for (long left = Long.parseLong(step.substring(5)); left > 0; left -= 50) {
                ShadowLooper.idleMainLooper(Math.min(50, left), java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(Math.min(50, left));
            }
        } else if (step.startsWith("click:")) {
            View view = byId(root, step.substring(6));
            view.performClick();
        } else if (step.startsWith("clicktext:")) {
            View view = byText(root, step.substring(10));
            if (view == null) throw new IllegalStateException("no view with text " + step.substring(10));
            while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) view = (View) view.getParent();
            if (!view.isClickable() && view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        } else if (step.startsWith("text:")) {
            String[] kv = step.substring(5).split("=", 2);
            ((EditText) byId(root, kv[0])).setText(kv[1]);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private View byId(View root, String name) {
        int id = front.getResources().getIdentifier(name, "id", front.getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null || !view.isShown()) throw new IllegalStateException("no view " + name + " on screen");
        return view;
    }

    private View byText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = byText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View topRoot() {
        Dialog dialog = shownDialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        return front.getWindow().getDecorView();
    }

    /** The latest dialog still on screen: one whose activity has finished or is covered is not. */
    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        Context owner = dialog.getContext();
        while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        return owner instanceof Activity && owner != front ? null : dialog;
    }

    /** Runs the main looper and follows the activities started meanwhile, and back when one finishes. */
    private void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next == null) next = shadowOf(front.getApplication()).getNextStartedActivity();
            if (next == null && front.isFinishing() && !below.isEmpty()) {
                Activity finished = front;
                frontController.pause().stop().destroy();
                Intent request = startedBy.pop();
                frontController = below.pop();
                while (frontController.get().isFinishing() && !below.isEmpty()) {
                    request = startedBy.pop();
                    frontController = below.pop();
                }
                front = frontController.get();
                frontController.restart();
                shadowOf(front).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                frontController.resume();
                continue;
            }
            if (next == null) return;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
                frontController.pause().stop();
                below.push(frontController);
                startedBy.push(next);
                frontController = controller.setup();
                front = frontController.get();
            } catch (ClassNotFoundException e) {
                System.out.println("(not an activity of the app: " + next + ")");
                return;
            }
        }
    }

    private void print() {
        System.out.println("activity in front: " + front.getClass().getName());
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        StringBuilder texts = new StringBuilder();
        collect(topRoot(), texts);
        System.out.println("texts on screen:" + texts);
    }

    private void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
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
