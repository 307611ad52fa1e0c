/*
 * Posts the toast to the main looper with the application context, so callers on worker threads
 * can show one.
 */
package selritra.pailuanqi.jisuan.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import selritra.pailuanqi.jisuan.base.App;

/**
 * Short toasts, callable from any thread.
 */
public class ToastUtils {
    public static void showShortAsync(String msg) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
