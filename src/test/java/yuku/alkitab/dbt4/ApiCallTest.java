/*
 * Sends real HTTP through ApiCall to a local HttpServer on a free port. The server records each
 * request's path together with its key and v headers, answers "/ok" with a JSON array and answers
 * anything else with status 500. The first request shows that the listener gets the service code
 * joined to the body. The second, through a new ApiCall, shows the error path and that no further
 * Volley threads start. Host.waitFor bridges the gap between Volley's worker threads and the test
 * thread.
 */
package yuku.alkitab.dbt4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yuku.alkitab.Host;

/** One Volley request with the key and version headers; the answer or the error reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallTest {
    /**
     * Counts live threads whose class is in the Volley package; starting a new request queue adds
     * dispatcher threads, so an unchanged count means the queue was reused.
     */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void getDataSendsHeadersAndAnswersWithServiceCode() throws Exception {
        List<String> heard = new ArrayList<>();
        // Port 0 lets the system pick a free port; a backlog of 0 means the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Recorded before answering, so the order in heard is the order in which requests
            // arrived.
            heard.add(ex.getRequestURI().getPath() + " key=" + ex.getRequestHeaders().getFirst("key") + " v=" + ex.getRequestHeaders().getFirst("v"));
            boolean ok = ex.getRequestURI().getPath().equals("/ok");
            byte[] body = (ok ? "[{\"a\":1}]" : "boom").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ok ? 200 : 500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        List<Object> got = new ArrayList<>();
        // got receives "code:body" on success or the VolleyError itself on failure.
        VolleyTaskCompleteListener listener = new VolleyTaskCompleteListener() {
            public void onTaskCompleted(int service_code, String response) {
                got.add(service_code + ":" + response);
            }

            public void onTaskError(VolleyError volleyError) {
                got.add(volleyError);
            }
        };
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ApiCall call = new ApiCall(RuntimeEnvironment.getApplication(), listener);
            call.GetData(Request.Method.GET, base + "/ok", null, 7);
            assertTrue(Host.waitFor(() -> got.size() == 1));
            // Service code 7 given to GetData comes back unchanged, joined to the body.
            assertEquals("7:[{\"a\":1}]", got.get(0));

            // later calls, from any screen's ApiCall, start no further Volley threads
            long threads = volleyThreads();
            call = new ApiCall(RuntimeEnvironment.getApplication(), listener);
            call.GetData(Request.Method.GET, base + "/fail", null, 8);
            // Checked right after GetData and before the answer, so a queue started for this call
            // would already show here.
            assertEquals(threads, volleyThreads());
            assertTrue(Host.waitFor(() -> got.size() == 2));
            assertTrue(got.get(1) instanceof ServerError);
            // Volley reports a 500 as a ServerError that carries the response status.
            assertEquals(500, ((VolleyError) got.get(1)).networkResponse.statusCode);

            // Both requests must carry CommonUtils.DBT_API_KEY as the key header and 4 as the v
            // header.
            String key = " key=" + CommonUtils.DBT_API_KEY + " v=4";
            assertEquals(List.of("/ok" + key, "/fail" + key), heard);
        } finally {
            server.stop(0);
        }
    }
}
