/*
 * Checks ServerTransaction against a JDK HttpServer bound to a free loopback port. request posts
 * the params as a UTF-8 form to the base URL plus the method name, and the success callback
 * receives the echoed request. requestUrl to an unknown path leads to onErrorResponse. The
 * listener counts callbacks and asserts that it runs on the main looper, and waitForCallback pumps
 * that looper while it waits so a posted callback is delivered. tearDown stops the server after
 * each test.
 */
package decom.catalog.transaction;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerTransactionTest {

    private HttpServer server;
    private String response, error;
    /**
     * Both callback kinds add to this count, so the wait's check for exactly one catches a request
     * answered twice, or answered with both success and error.
     */
    private int callbacks;

    @After
    public void tearDown() {
        if (server != null)
            server.stop(0);
    }

    private final ServerTransaction.OnResponseListener listener = new ServerTransaction.OnResponseListener() {
        @Override
        public void onResponse(String text) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            response = text;
            callbacks++;
        }

        @Override
        public void onErrorResponse(String text) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            error = text;
            callbacks++;
        }
    };

    private void waitForCallback() throws InterruptedException {
        // The wait runs up to 500 rounds of 10 ms, about five seconds; each round idles the paused
        // main looper so that a callback posted to it runs.
        for (int i = 0; i < 500 && callbacks == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, callbacks);
    }

    @Test
    public void postsTheParamsAsAFormAndAnswersOnTheMainThread() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes method, path, content type and body; any other path answers 500.
        server.createContext("/", exchange -> {
            boolean known = exchange.getRequestURI().getPath().equals("/Service/Echo");
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; )
                body.write(b);
            byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8")).getBytes("UTF-8");
            // The length sent is the byte count of the UTF-8 encoding, not the character count,
            // because the echoed body holds multibyte letters.
            exchange.sendResponseHeaders(known ? 200 : 500, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Map<String, String> params = new LinkedHashMap<>();
        // The value mixes non-ASCII letters, a space and an ampersand, and LinkedHashMap keeps
        // insertion order, so the expected body lists Name before Empty.
        params.put("Name", "سلام & خوش");
        // A null value is sent as an empty value, which shows as Empty= in the expected body.
        params.put("Empty", null);

        // The base ends in /Service and the method name Echo is joined to it with a slash, giving
        // the /Service/Echo path that the handler answers with 200.
        new ServerTransaction().request(1, "echo", base + "/Service", "Echo", params, listener);
        waitForCallback();
        assertNull(error);
        assertEquals("POST /Service/Echo application/x-www-form-urlencoded; charset=UTF-8 "
                + "Name=%D8%B3%D9%84%D8%A7%D9%85+%26+%D8%AE%D9%88%D8%B4&Empty=", response);

        // Both fields are reset so that the second wait counts only the callback of the new
        // request.
        callbacks = 0;
        response = null;
        // requestUrl takes the full URL; the handler answers 500 for this path, which must reach
        // onErrorResponse with a non-null text.
        new ServerTransaction().requestUrl(1, "missing", base + "/Service/Missing", params, listener);
        waitForCallback();
        assertNull(response);
        assertNotNull(error);
    }
}
