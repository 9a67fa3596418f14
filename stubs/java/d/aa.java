// Thin stand-in under the app's short name for a request body; hands on to okhttp3.RequestBody.
package d;

import java.io.File;

public class aa {
    final okhttp3.RequestBody body;

    aa(okhttp3.RequestBody body) {
        this.body = body;
    }

    public static aa a(u type, File file) {
        return new aa(okhttp3.RequestBody.create(type == null ? null : type.type, file));
    }

    public static aa a(u type, byte[] content) {
        return new aa(okhttp3.RequestBody.create(type == null ? null : type.type, content));
    }
}
