package selritra.pailuanqi.jisuan.adcommon.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import selritra.pailuanqi.jisuan.base.App;

/**
 * Short toasts with the application context, callable from any thread.
 */
public class ToastUtil {
    public static void showToast(String msg) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
