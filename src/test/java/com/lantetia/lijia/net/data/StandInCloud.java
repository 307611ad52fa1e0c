package com.lantetia.lijia.net.data;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test support: runs the LeanCloud stand-in server (stubs/server) for this test JVM, on the loopback
 * port of the app's default server setting.
 */
public class StandInCloud {
    /** The app's default server setting (string leancloud_server_url). */
    private static final String url = "http://localhost:8970";
    private static final OkHttpClient http = new OkHttpClient();

    public static synchronized void start() throws Exception {
        // LeanCloud keeps the server of its first initialisation for the whole test JVM, so one
        // stand-in (whatever the class loader) listens where the app points by default.
        if (System.getProperty("standin.cloud") == null) {
            System.setProperty("standin.cloud", url);
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process server = new ProcessBuilder(java, "stubs/server/LeanCloudServer.java",
                    String.valueOf(URI.create(url).getPort())).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            if (!String.valueOf(out.readLine()).startsWith("listening")) {
                throw new IllegalStateException("stand-in server did not start");
            }
            new Thread(() -> out.lines().forEach(line -> { })).start();
        }
    }

    /** The rows of a class whose key equals value, newest first. */
    public static JSONArray rows(String className, String key, String value) throws Exception {
        String where = URLEncoder.encode(new JSONObject().put(key, value).toString(), "UTF-8");
        Request request = new Request.Builder()
                .url(url + "/1.1/classes/" + className + "?order=-createdAt&where=" + where).build();
        return new JSONObject(http.newCall(request).execute().body().string()).getJSONArray("results");
    }

    /** Stores a row as another device of the user would have uploaded it. */
    public static void put(String className, JSONObject row) throws Exception {
        RequestBody body = RequestBody.create(row.toString().getBytes(StandardCharsets.UTF_8),
                MediaType.get("application/json"));
        http.newCall(new Request.Builder().url(url + "/1.1/classes/" + className).post(body).build()).execute().close();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
