package com.fenbevio.android.fenbevio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Starts the replacement server (stubs/server) on a free loopback port, and waits on the main looper. */
public final class TestServer implements AutoCloseable {
    public final int port;
    public final String url;
    private final Process process;

    private TestServer(int port, Process process) {
        this.port = port;
        this.url = "http://127.0.0.1:" + port + "/";
        this.process = process;
    }

    /** The server with the data file that ships beside it, or with another one. */
    public static TestServer start(String... dataFile) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        return start(port, dataFile);
    }

    /** The same on a given port, e.g. to bring a closed server back where the app expects it. */
    public static TestServer start(int port, String... dataFile) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = dataFile.length == 0
                ? new ProcessBuilder(java, "stubs/server/Server.java", String.valueOf(port))
                : new ProcessBuilder(java, "stubs/server/Server.java", String.valueOf(port), dataFile[0]);
        Process process = builder.redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening")) { }
        if (line == null) throw new IllegalStateException("server did not start");
        Thread drain = new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception ignored) { } });
        drain.setDaemon(true);
        drain.start();
        return new TestServer(port, process);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition's last value. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    @Override
    public void close() {
        process.destroy();
        // gone for good once this returns: the port refuses connections and may be taken again
        process.onExit().join();
    }
}
