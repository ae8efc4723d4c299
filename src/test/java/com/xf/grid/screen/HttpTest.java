/*
 * Runs HttpUtil.request and HttpTask against a JDK HttpServer bound to a free loopback port. Its
 * handlers echo the method, URI, content type and body, or answer with a redirect. The tests check
 * where each HttpMethod puts the parameters: in the query for GET and DELETE, in a form or JSON
 * body for the POST and PUT variants, and in multipart parts with progress reports for an upload.
 * HttpTask is checked for what it hands its callback after a GET, a POST, a cancel and a stopped
 * server.
 */
package com.xf.grid.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.xf.grid.screen.callback.ProgressListener;
import com.xf.grid.screen.net.http.HttpCallback;
import com.xf.grid.screen.net.http.HttpTask;
import com.xf.grid.screen.net.http.HttpUtil;
import com.xf.grid.screen.net.http.HttpUtil.HttpMethod;
import com.xf.grid.screen.net.http.HttpUtil.HttpResult;
import com.xf.grid.screen.net.model.RequestParam;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** HttpUtil by method and HttpTask, against an echo server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private HttpServer server;
    private String url;
    /**
     * LinkedHashSet keeps insertion order, so the parameters are encoded a then b, an order the
     * expected strings rely on.
     */
    private final Set<RequestParam> params =
            new LinkedHashSet<>(Arrays.asList(new RequestParam("a", 1), new RequestParam("b", "x")));

    @Before
    public void startEchoServer() throws Exception {
        // Port 0 lets the system pick a free port; the actual port is read back into url.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers "METHOD uri|content type|body".
        server.createContext("/", exchange -> {
            // For example, a GET of /echo?a=1&b=x with no content type answers "GET
            // /echo?a=1&b=x|null|", since a missing header concatenates as null.
            byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + "|"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            // The length is given up front, so the echo goes out with a fixed size.
            exchange.sendResponseHeaders(200, echo.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(echo);
            }
        });
        // The longest matching context wins, so /moved gets this redirect in place of the echo.
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "/echo");
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void stopEchoServer() {
        // A delay of 0 stops the server at once and frees its port.
        server.stop(0);
    }

    private String[] echo(HttpMethod method, String path) {
        HttpResult result = HttpUtil.request(method, url + path, params, null, null);
        assertEquals(200, result.statusCode);
        // A limit of -1 keeps trailing empty fields, so an empty body still gives a third, empty
        // element.
        return result.body.split("\\|", -1);
    }

    @Test
    public void getAndDeleteJoinTheEncodedParametersToTheQueryAndGetFollowsNoRedirect() {
        assertEquals("GET /echo?a=1&b=x", echo(HttpMethod.GET, "/echo")[0]);
        // An existing query is kept, and the parameters are appended after it with &.
        assertEquals("GET /echo?c=0&a=1&b=x", echo(HttpMethod.GET, "/echo?c=0")[0]);
        assertEquals("DELETE /echo?a=1&b=x", echo(HttpMethod.DELETE, "/echo")[0]);
        assertEquals("DELETE /echo?c=0&a=1&b=x", echo(HttpMethod.DELETE, "/echo?c=0")[0]);
        params.add(new RequestParam("d", "x y&z"));
        // The space becomes %20 and the & becomes %26, so the value stays a single parameter.
        assertEquals("GET /echo?a=1&b=x&d=x%20y%26z", echo(HttpMethod.GET, "/echo")[0]);
        assertEquals("DELETE /echo?a=1&b=x&d=x%20y%26z", echo(HttpMethod.DELETE, "/echo")[0]);
        // For GET, the 302 comes back as it is and is not followed to /echo.
        assertEquals(302, HttpUtil.request(HttpMethod.GET, url + "/moved", null, null, null).statusCode);
    }

    @Test
    public void formAndJsonBodiesCarryTheParameters() throws Exception {
        for (HttpMethod method : new HttpMethod[] {HttpMethod.POST_LIST, HttpMethod.PUT_LIST}) {
            String[] echo = echo(method, "/form");
            // The part of the name before the underscore is the HTTP verb; POST_LIST, for example,
            // sends POST.
            assertEquals(method.name().substring(0, method.name().indexOf('_')) + " /form", echo[0]);
            assertTrue(echo[1].startsWith("application/x-www-form-urlencoded"));
            // The form body joins the parameters in set order.
            assertEquals("a=1&b=x", echo[2]);
        }
        for (HttpMethod method : new HttpMethod[] {HttpMethod.POST_JSON, HttpMethod.PUT_JSON}) {
            String[] echo = echo(method, "/json");
            assertTrue(echo[1].startsWith("application/json"));
            // The JSON body carries a as the number 1 and b as a string.
            JSONObject body = new JSONObject(echo[2]);
            assertEquals(1, body.getInt("a"));
            assertEquals("x", body.getString("b"));
        }
    }

    @Test
    public void aMultipartUploadSendsTheFileAndReportsItsProgress() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.writeString(file.toPath(), "picture bytes");
        List<Long> progress = new ArrayList<>();
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onStart(long total) {
                // The total is stored negated, so it stands apart from the byte counts that
                // follow.
                progress.add(-total);
            }

            @Override
            public void onProgress(long written) {
                progress.add(written);
            }
        };
        Set<RequestParam> files = new LinkedHashSet<>(Arrays.asList(new RequestParam("file", file.getPath())));
        HttpResult result = HttpUtil.request(HttpMethod.POST_MULTI_PART, url + "/upload", params, files, listener);

        String[] echo = result.body.split("\\|", -1);
        assertEquals("POST /upload", echo[0]);
        assertTrue(echo[1].startsWith("multipart/form-data"));
        assertTrue(echo[2].contains("name=\"b\"") && echo[2].contains("picture bytes"));
        // The last progress value equals the total, so the whole body was reported as written.
        long total = -progress.get(0);
        assertEquals(total, (long) progress.get(progress.size() - 1));
        // Starts at 2, so the negative total at index 0 is never compared; every count after the
        // first must grow.
        for (int i = 2; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
    }

    /** What a task hands its callback, each call as "result:body" or "cancelled", all on the main thread. */
    private List<String> runTask(ArrayList<NameValuePair> post, boolean cancel, String taskUrl) throws Exception {
        List<String> calls = new ArrayList<>();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onResult(String result) {
                // The callback must run on the main thread.
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                calls.add("result:" + result);
            }

            @Override
            public void onCancelled() {
                calls.add("cancelled");
            }
        };
        HttpTask task = post == null
                ? new HttpTask(RuntimeEnvironment.getApplication(), callback)
                : new HttpTask(RuntimeEnvironment.getApplication(), callback, post);
        if (cancel) {
            // Cancelled before execute, so the task should report onCancelled and no result.
            task.cancel(true);
        }
        task.execute(taskUrl);
        // Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper so that posted
        // callbacks run.
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further 100 ms and idle would catch a second call, so each check can expect exactly
        // one.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void httpTaskHandsTheGetOrPostBodyOrNullOrItsCancellingToTheCallback() throws Exception {
        // Without post data the task sends a GET, still with a form content type, and an empty
        // body.
        assertEquals(List.of("result:GET /task|application/x-www-form-urlencoded|"), runTask(null, false, url + "/task"));
        ArrayList<NameValuePair> form = new ArrayList<>(List.of(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y")));
        // Form values encode a space as +, unlike the %20 in HttpUtil's query.
        assertEquals(List.of("result:POST /task|application/x-www-form-urlencoded|a=1&b=x+y"), runTask(form, false, url + "/task"));
        assertEquals(List.of("cancelled"), runTask(null, true, url + "/task"));
        // With the server stopped the request fails, and the callback gets null, which
        // concatenates as "null".
        server.stop(0);
        assertEquals(List.of("result:null"), runTask(null, false, url + "/task"));
    }
}
