// Thin stand-in under the app's short name for an HTTP client; hands on to okhttp3.OkHttpClient.
package d;

public class w {
    static final okhttp3.OkHttpClient CLIENT = new okhttp3.OkHttpClient();

    public e_2 a(z request) {
        return new e_2(CLIENT.newCall(request.request));
    }
}
