// Thin stand-in under the app's short name for a callback; okhttp3.Callback events are handed on to it.
package d;

import java.io.IOException;

public interface f {
    void a(e_2 call, IOException e);

    void a(e_2 call, ab response) throws IOException;
}
