// Thin stand-in under the app's short name for a media type; hands on to okhttp3.MediaType.
package d;

public class u {
    final okhttp3.MediaType type;

    u(okhttp3.MediaType type) {
        this.type = type;
    }

    public static u a(String value) {
        okhttp3.MediaType type = okhttp3.MediaType.parse(value);
        return type == null ? null : new u(type);
    }
}
