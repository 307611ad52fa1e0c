package app.stars;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import javax.tools.ToolProvider;

/**
 * Test helper: compiles the stand-in stubs/server/StarServer.java once and runs it in this JVM on a
 * loopback port; pointAppAt sets the app's "stars.url" setting to it.
 */
public final class StarServerHarness {
    private static ClassLoader loader;
    private final Object server;
    public final int port;

    public StarServerHarness(int port) throws Exception {
        this.port = port;
        server = load().loadClass("StarServer").getMethod("start", int.class).invoke(null, port);
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    public static String baseUrl(int port) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/star/";
    }

    public static void pointAppAt(int port) {
        System.setProperty("stars.url", baseUrl(port));
    }

    /** The text the server gives for "<sign>_<period>". */
    public String file(String name) throws IOException {
        try (InputStream in = new URL(baseUrl(port) + name + ".txt").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public void stop() throws Exception {
        Class.forName("com.sun.net.httpserver.HttpServer", false, loader).getMethod("stop", int.class).invoke(server, 0);
    }

    private static synchronized ClassLoader load() throws Exception {
        if (loader == null) {
            File out = new File("target/star-server");
            File source = new File("stubs/server/StarServer.java");
            out.mkdirs();
            if (new File(out, "StarServer.class").lastModified() < source.lastModified()
                    && ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), source.getPath()) != 0) {
                throw new IllegalStateException("StarServer.java does not compile");
            }
            loader = new URLClassLoader(new URL[]{out.toURI().toURL()}, ClassLoader.getSystemClassLoader());
        }
        return loader;
    }
}
