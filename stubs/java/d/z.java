// Thin stand-in under the app's short name for a request; hands on to okhttp3.Request.
package d;

public class z {
    final okhttp3.Request request;

    z(okhttp3.Request request) {
        this.request = request;
    }

    public static class a_2 {
        final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        public a_2 a(aa body) {
            builder.post(body.body);
            return this;
        }

        public a_2 a(String method, aa body) {
            builder.method(method, body == null ? null : body.body);
            return this;
        }

        public z a() {
            return new z(builder.build());
        }
    }
}
