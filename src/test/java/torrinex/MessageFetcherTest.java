package torrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import game.example.MessageServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The fetch from game.example, pointed at the server stand-in on this machine through the JVM's HTTP proxy setting. */
public class MessageFetcherTest {

    @Test
    public void ownerGetsTheMessageForItsIdOrOneFailure() throws Exception {
        int port;
        // Binding port 0 picks a free port, released at once for the server to take.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        HttpServer server = MessageServer.start(port, "7=Merhaba", "8=Iyi oyunlar");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        FoursGameTest.startMidlet();

        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        lock_gprs owner = new lock_gprs() {
            public void onResponse(String response) {
                reports.add(response);
            }

            public void onFailure() {
                reports.add("failure");
            }
        };
        new MessageFetcher(owner, "8");
        // The queue lets the test wait up to ten seconds for each report.
        assertEquals("Iyi oyunlar", reports.poll(10, TimeUnit.SECONDS));
        Thread.sleep(500);
        new MessageFetcher(owner, "9");
        // Id 9 is missing from the server, which answers 404, so the owner gets onFailure.
        assertEquals("failure", reports.poll(10, TimeUnit.SECONDS));
        // No second report may follow within one more second.
        assertNull(reports.poll(1, TimeUnit.SECONDS));
        server.stop(0);
    }
}
