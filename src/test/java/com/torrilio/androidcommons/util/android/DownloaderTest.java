/*
 * Runs Downloader against a local HTTP server and against a file URL, recording every callback
 * into calls in arrival order. The first test starts the downloader as a thread, waits for it,
 * then checks the saved file and the last two callbacks. The second runs it on the calling thread
 * and expects only an error.
 */
package com.torrilio.androidcommons.util.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Written by the callback; the HTTP test reads it only after join, which makes the thread's
     * writes visible.
     */
    private final List<String> calls = new ArrayList<>();

    private Downloader downloader(String url) {
        // The target folder comes first, then the address to fetch.
        Downloader downloader = new Downloader(folder.getRoot().getPath(), url);
        downloader.setDownloaderCallback(new Downloader.DownloaderCallback() {
            @Override
            public void onProgress(int progress) {
                calls.add("progress " + progress);
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }

            @Override
            public void onError(String error) {
                calls.add("error");
            }
        });
        return downloader;
    }

    @Test
    public void downloadsUnderTheGivenNameInsideTheFolder() throws Exception {
        byte[] body = new byte[10000];
        // Port 0 lets the system pick a free port on loopback, read back later through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The header's file name carries a directory part, yet the assertion below expects
            // only verses.xml, directly inside the folder.
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"sub/verses.xml\"");
            // Sends the exact length, 10000 bytes, before the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Downloader downloader = downloader("http://127.0.0.1:" + server.getAddress().getPort() + "/get");
            downloader.start();
            // Waits at most ten seconds; the finally stops the server even if a call throws.
            downloader.join(10000);
        } finally {
            server.stop(0);
        }
        assertEquals(10000, new File(folder.getRoot(), "verses.xml").length());
        // Only the last two calls are fixed; how many progress entries come before them may vary.
        assertEquals("progress 100", calls.get(calls.size() - 2));
        assertEquals("finish", calls.get(calls.size() - 1));
    }

    @Test
    public void failureIsReported() throws Exception {
        // Reading an empty local file through a file: URL must produce a single error callback and
        // no progress.
        Downloader downloader = downloader(folder.newFile("no-header").toURI().toString());
        // run() executes on this thread, so calls is complete when it returns.
        downloader.run();
        assertEquals("[error]", calls.toString());
    }
}
