// Thin stand-in under the app's short name for a URL; hands on to okhttp3.HttpUrl.
package d;

public class s {
    final okhttp3.HttpUrl url;

    s(okhttp3.HttpUrl url) {
        this.url = url;
    }

    public static s e(String value) {
        okhttp3.HttpUrl url = okhttp3.HttpUrl.parse(value);
        return url == null ? null : new s(url);
    }

    public a_2 n() {
        return new a_2(url.newBuilder());
    }

    @Override
    public String toString() {
        return url.toString();
    }

    public static class a_2 {
        final okhttp3.HttpUrl.Builder builder;

        a_2(okhttp3.HttpUrl.Builder builder) {
            this.builder = builder;
        }

        public a_2 a(String name, String value) {
            builder.addQueryParameter(name, value);
            return this;
        }

        public s c() {
            return new s(builder.build());
        }
    }
}
