/*
 * Tests ApiRequest's GET, POST and upload requests against a local JDK HttpServer. The server's
 * one handler records the method, raw query, Content-Type and body of each request into received
 * and always answers "ok". request clears the last answer and builds an ApiRequest for the
 * server's port; received waits until the callback has stored the response body, checks it is "ok"
 * and returns what the server recorded.
 */
package com.evriro.webdevelopment.utils;

import com.evriro.webdevelopment.models.RequestParam;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

import static com.evriro.webdevelopment.TestSupport.waitFor;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    HttpServer server;
    /**
     * Written by the server and callback threads and read by the test thread, so both are
     * volatile.
     */
    volatile String received, answer;
    Callback callback = new Callback() {
        public void onFailure(Call call, IOException e) {
            answer = "failed " + e;
        }

        public void onResponse(Call call, Response response) throws IOException {
            answer = response.body().string();
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which request reads back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            received = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                    + ex.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(ex.getRequestBody().readAllBytes());
            // A length of 2 matches the two bytes of "ok".
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ApiRequest request(RequestParam... params) {
        answer = null;
        return new ApiRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/api_new/view_users.php", new ArrayList<>(Arrays.asList(params)));
    }

    private String received() throws Exception {
        waitFor(() -> answer != null);
        assertEquals("ok", answer);
        return received;
    }

    @Test
    public void executeGetSendsTheParamsAsTheQuery() throws Exception {
        request(new RequestParam("app_type", "1"), new RequestParam("q", "a b&c")).executeGet(callback);
        // Spaces become %20 and "&" becomes %26 inside a value; "null" is the missing
        // Content-Type, since a GET has no body.
        assertEquals("GET app_type=1&q=a%20b%26c null\n", received());
    }

    @Test
    public void postSendsAFormAndUploadSendsEachFileParamWithTheFile() throws Exception {
        String user = "name=\"user\"\r\nContent-Length: 4\r\n\r\nasha\r\n";
        request(new RequestParam("user", "asha")).executePost(callback);
        String post = received();
        // A POST carries no query string, so the raw query is null, and its params go as multipart
        // form parts.
        assertTrue(post, post.startsWith("POST null multipart/form-data") && post.contains(user));
        File file = new File("target/pic.png");
        Files.write(file.toPath(), "PNGBYTES".getBytes());
        request(new RequestParam("user", "asha"), new RequestParam("photo", "", true), new RequestParam("cover", "", true))
                .uploadFile(file, callback);
        String upload = received();
        assertTrue(upload, upload.contains(user));
        for (String name : new String[]{"photo", "cover"})
            assertTrue(upload, upload.contains("name=\"" + name + "\"; filename=\"pic.png\"\r\nContent-Type: image/*\r\nContent-Length: 8\r\n\r\nPNGBYTES\r\n"));
    }
}
