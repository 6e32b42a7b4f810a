/*
 * Posts batches through HttpBackend to a real loopback HTTP server and checks both the encoded
 * request and how each answer becomes a BackendResponse. The server records the gunzipped body and
 * the API key header of each request, then answers by path: /ok gets a gzipped JSON wait, and any
 * other path is read as a status code. send builds a fresh encoder config on every call, and each
 * test's server is stopped after the test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class LogUploadTest
{
    /** A log event of the test's own, encoded by the object encoder that the config maps to it. */
    static final class Event
    {
        final String name;
        final long count;
        /**
         * May be null; with ignoreNullValues set, the key is left out, as the expected JSON for
         * the inner event shows.
         */
        final Event child;

        Event(String name, long count, Event child)
        {
            this.name = name;
            this.count = count;
            this.child = child;
        }
    }

    final HttpServer server;
    /**
     * Overwritten by each request, so a test reads them right after its send.
     */
    String body;
    String apiKey;

    /** The backend: /ok answers 200 with a gzip body, /N answers status N. */
    public LogUploadTest() throws IOException
    {
        // Port 0 lets the system pick a free port, which at reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    void answer(HttpExchange exchange) throws IOException
    {
        // The body is read through GZIPInputStream, so a request that is not gzipped fails here
        // instead of being recorded.
        body = new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8);
        apiKey = exchange.getRequestHeaders().getFirst("X-Goog-Api-Key");
        // Drops the leading slash: "/307" gives "307", which becomes the status.
        String path = exchange.getRequestURI().getPath().substring(1);
        if (!path.equals("ok")) {
            // Every non-ok answer carries a Location, even 503, so the backend must choose
            // redirects by their code.
            exchange.getResponseHeaders().add("Location", "http://127.0.0.1/elsewhere");
            exchange.sendResponseHeaders(Integer.parseInt(path), -1);
            exchange.close();
            return;
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (OutputStream zipped = new GZIPOutputStream(answer)) {
            // The wait is the JSON string "1500", which the backend is expected to turn into the
            // number 1500.
            zipped.write("{\"nextRequestWaitMillis\":\"1500\"}".getBytes(StandardCharsets.UTF_8));
        }
        // The answer is gzipped, so the backend must decompress it to read the wait.
        exchange.getResponseHeaders().add("Content-Encoding", "gzip");
        exchange.sendResponseHeaders(200, answer.size());
        try (OutputStream out = exchange.getResponseBody()) {
            answer.writeTo(out);
        }
    }

    @After
    public void stop()
    {
        server.stop(0);
    }

    static BackendResponse send(String url, List<Object> events) throws IOException
    {
        JsonEncoderConfig config = new JsonEncoderConfig();
        config.ignoreNullValues = true;
        // A batch encodes as the single key logRequest, which holds the list of events.
        config.objectEncoders.put(BatchedRequest.class,
                (value, context) -> ((EncodingContext) context).add("logRequest", ((BatchedRequest) value).logRequests));
        // Writes name, count and child in the order the expected JSON checks.
        config.objectEncoders.put(Event.class, (value, context) -> {
            Event event = (Event) value;
            ((EncodingContext) context).add("name", event.name);
            ((EncodingContext) context).add("count", event.count);
            ((EncodingContext) context).add("child", event.child);
        });
        HttpBackend backend = new HttpBackend(5000, new EncoderHolder(config));
        return new PluginHandler(0, backend).sendRequest(new BackendRequest(new URL(url), "key-1", new BatchedRequest(events)));
    }

    String at(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void aBatchIsPostedAsJsonAndTheWaitIsRead() throws IOException
    {
        BackendResponse response = send(at("/ok"), List.of(new Event("start", 2, new Event("inner", 1, null))));
        assertEquals("{\"logRequest\":[{\"name\":\"start\",\"count\":2,\"child\":{\"name\":\"inner\",\"count\":1}}]}", body);
        assertEquals("key-1", apiKey);
        assertEquals(200, response.code);
        assertEquals(1500, response.nextRequestMillis);
    }

    @Test
    public void redirectsGiveTheLocationAndOtherStatusesTheirCode() throws IOException
    {
        for (int code : new int[] {301, 302, 307}) {
            BackendResponse response = send(at("/" + code), List.of());
            assertEquals(code, response.code);
            assertEquals(new URL("http://127.0.0.1/elsewhere"), response.redirect);
        }
        // Not a redirect, so the Location header is ignored and only the code comes back.
        BackendResponse response = send(at("/503"), List.of());
        assertEquals(503, response.code);
        assertNull(response.redirect);
    }

    @Test
    public void aRefusedConnectionGives500AndAnUnencodableBatch400() throws IOException
    {
        int closedPort;
        // Binding and then closing a socket yields a port with nothing listening, so the
        // connection is refused and the backend reports 500.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(500, send("http://127.0.0.1:" + closedPort + "/ok", List.of()).code);
        // A plain Object has no encoder in the config, so encoding fails and the result is 400.
        assertEquals(400, send(at("/ok"), List.of(new Object())).code);
    }
}
