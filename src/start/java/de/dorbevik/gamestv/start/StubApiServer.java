package de.dorbevik.gamestv.start;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs the stand-in video portal API (stubs/api_server.py) and points this JVM's HTTP proxy at
 * it, so the app's URLs reach it unchanged. One server serves the whole JVM; it stops with it.
 */
public final class StubApiServer {

    private static Process process;
    private static int port;

    private StubApiServer() {
    }

    public static synchronized int start() throws IOException {
        if (process == null) {
            File script = new File(System.getProperty("user.dir"), "stubs/api_server.py");
            process = new ProcessBuilder("python3", script.getPath(), "--port", "0")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line = out.readLine();
            if (line == null || !line.startsWith("PORT ")) {
                throw new IOException("stub API server did not start: " + line);
            }
            port = Integer.parseInt(line.substring(5).trim());
            Runtime.getRuntime().addShutdownHook(new Thread(StubApiServer::stop));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
