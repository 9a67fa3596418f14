// Thin stand-in under the app's short name for a call; hands on to okhttp3.Call.
package d;

import java.io.IOException;
import java.io.UncheckedIOException;

public class e_2 {
    final okhttp3.Call call;

    e_2(okhttp3.Call call) {
        this.call = call;
    }

    public void a(final f callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                callback.a(e_2.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) throws IOException {
                try {
                    callback.a(e_2.this, new ab(response));
                } catch (UncheckedIOException e) {
                    throw e.getCause();
                }
            }
        });
    }
}
