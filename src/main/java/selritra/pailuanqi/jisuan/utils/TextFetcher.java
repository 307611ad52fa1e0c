/*
 * Sends one asynchronous GET through a shared OkHttp client and posts each outcome to the main
 * looper. A rejected URL, a failed call and a response all post, so the callback runs on the main
 * thread.
 */
package selritra.pailuanqi.jisuan.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a short text and hands it, trimmed, to the callback on the main thread; "" when the
 * download fails. The setting (system property) "textfetcher.base", e.g. http://127.0.0.1:8000,
 * takes the place of the address's scheme and host.
 */
public class TextFetcher {

    public interface OnText {
        void onText(String text);
    }

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void load(String url, OnText callback) {
        String base = System.getProperty("textfetcher.base");
        if (base != null && !base.isEmpty()) {
            url = base + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            mainHandler.post(() -> callback.onText(""));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onText(""));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text = "";
                // Try-with-resources closes the body in every case; a non-2xx status or a read
                // error leaves text as "".
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        text = body.string().trim();
                    }
                } catch (IOException ignored) {
                }
                // An effectively final copy, so the lambda can capture it.
                String result = text;
                mainHandler.post(() -> callback.onText(result));
            }
        });
    }
}
