// Thin stand-in under the app's short name for a response body; hands on to okhttp3.ResponseBody.
package d;

import java.io.IOException;
import java.io.UncheckedIOException;

public class ac {
    final okhttp3.ResponseBody body;

    ac(okhttp3.ResponseBody body) {
        this.body = body;
    }

    public String d() {
        try {
            return body.string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
