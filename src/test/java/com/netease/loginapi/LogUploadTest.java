/*
 * Tests of what LogDump does when the upload to the collector is refused. refuseCollector sends
 * only requests for the collector host through a proxy on a local port that has just been closed,
 * so those connections are refused while all other traffic goes direct. Each test puts the
 * previous ProxySelector back in finally. One test checks that a refused batch is kept in the fail
 * file, followed by a CONN REFUSED entry. The other checks that a refused retry of the backlog
 * logs only its error code and leaves the backlog unchanged.
 */
package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.util.Files;
import com.netease.loginapi.util.LogDump;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs in its own surefire execution, where src/test/collector-hosts names the log collector as
 * this machine (see pom.xml).
 */
public class LogUploadTest extends SdkTestBase {

    /** The collector is reached through a proxy on a port of this machine where nothing listens. */
    static ProxySelector refuseCollector() throws IOException {
        final int closed;
        // Binding port 0 takes a free port, and closing the socket right away leaves that port
        // with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        ProxySelector previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(!"log-collector.example".equals(uri.getHost()) ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return previous;
    }

    /** Inits the SDK, then writes one entry to the log and stops it, so the main file holds a batch. */
    static LogDump logOneEntry(Context context) throws Exception {
        LogDumpTest.init();
        LogDump log = LogDump.of(context);
        log.e("Mine", "to be kept");
        LogDumpTest.drain(log);
        return log;
    }

    @Test
    public void aRefusedUploadKeepsItsBatchInTheFailFile() throws Exception {
        LogDump log = logOneEntry(context);
        String batch = LogDumpTest.read(log.getFile());
        ProxySelector previous = refuseCollector();
        try {
            log.e("Mine", "start the writer");
            // The new entry restarts the writer and flush asks for an upload; the wait ends once
            // the fail file is non-empty, or after 10 s.
            log.flush();
            long end = System.nanoTime() + 10_000_000_000L;
            while (log.getUFFile().length() == 0 && System.nanoTime() < end) Thread.sleep(10);
        } finally {
            ProxySelector.setDefault(previous);
        }

        String kept = LogDumpTest.read(log.getUFFile());
        assertTrue(kept, kept.startsWith(batch));
        List<String> entries = LogDumpTest.entries(LogDumpTest.records(log.getUFFile()));
        // The last record in the fail file is the refusal itself, at level 2.
        assertEquals("2|LogDump|CONN REFUSED", entries.get(entries.size() - 1));
    }

    @Test
    public void aRefusedRetryOfTheBacklogLogsTheErrorAndNotTheBacklog() throws Exception {
        String backlog = LogDumpTest.read(logOneEntry(context).getFile());
        LogDump log = LogDump.of(context);
        // The whole earlier log becomes the backlog in the fail file, and the main file is
        // emptied.
        Files.dumpText(log.getUFFile(), backlog);
        Files.dumpText(log.getFile(), "");
        ProxySelector previous = refuseCollector();
        String logged = "";
        try {
            // a main file under 10 bytes is not sent, and the backlog is retried at once
            log.start();
            log.flush();
            long end = System.nanoTime() + 10_000_000_000L;
            while (!logged.contains("code:2004") && !logged.contains(backlog.trim()) && System.nanoTime() < end) {
                Thread.sleep(10);
                // Reread on every pass until either the error code or the backlog itself shows up
                // in the main log.
                logged = LogDumpTest.records(log.getFile()).toString();
            }
        } finally {
            ProxySelector.setDefault(previous);
        }
        log.stop();

        assertTrue(logged, logged.contains("code:2004"));
        assertFalse(logged, logged.contains(backlog.trim()));
        // The fail file is left byte for byte as it was.
        assertEquals(backlog, LogDumpTest.read(log.getUFFile()));
    }
}
