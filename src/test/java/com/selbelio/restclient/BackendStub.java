package com.selbelio.restclient;

import com.selbelio.restclient.domain.RESTServerSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs stubs/BackendServer.java in its own JVM for the tests and stops it on close.
 */
public final class BackendStub implements AutoCloseable {

    private final Process process;
    private final String url;

    public BackendStub(String... options) throws IOException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/BackendServer.java", "--port", "0"));
        command.addAll(List.of(options));
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening on ")) {
            process.destroyForcibly();
            throw new IOException("the stand-in did not start: " + line);
        }
        url = line.substring("listening on ".length());
    }

    public String url() {
        return url;
    }

    public RESTServerSettings settings() {
        return new RESTServerSettings(url, "/api/", "authtype", "authenticate");
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
