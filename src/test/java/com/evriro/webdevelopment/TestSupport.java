package com.evriro.webdevelopment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evriro.webdevelopment.user.UserData;
import com.evriro.webdevelopment.user.UserRepository;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helpers: the stand-in API server behind the JVM's proxy setting, and waiting for network answers. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server once per JVM, unless a proxy setting already points at one. */
    public static synchronized void startServer() throws Exception {
        if (System.getProperty("http.proxyPort") != null) return;
        int port = server.ApiServer.start(0, new File("stubs/server/data")).getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Points the proxy elsewhere once no call is in flight; pooled connections to the old port must go. */
    public static void switchProxy(String port) throws Exception {
        okhttp3.OkHttpClient client = com.evriro.webdevelopment.utils.ApiRequest.client;
        for (long end = System.currentTimeMillis() + 10000; client.dispatcher().runningCallsCount() > 0
                && System.currentTimeMillis() < end; ) Thread.sleep(10);
        client.connectionPool().evictAll();
        System.setProperty("http.proxyPort", port);
    }

    /** Until closed, every request gets this status and body; with status 0 nothing listens. */
    public static AutoCloseable answering(final int status, final String body) throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] bytes = body.getBytes("UTF-8");
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        String port = System.getProperty("http.proxyPort"), at = "" + server.getAddress().getPort();
        server.start();
        if (status == 0) server.stop(0);
        switchProxy(at);
        return () -> {
            switchProxy(port);
            server.stop(0);
        };
    }

    /** Stores the user that the stand-in server knows best, as LoginActivity does after a sign-in. */
    public static UserData signIn() {
        UserData user = new UserData();
        user.setUserId("asha@learnhub.example");
        user.setUserEmail("asha@learnhub.example");
        user.setUserName("Asha Rao");
        new UserRepository(RuntimeEnvironment.getApplication()).saveUser(user);
        return user;
    }

    /** Switches the device's network on or off, as NetworkChecker sees it. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until the condition holds (network callbacks post to it), or fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(25);
        }
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
