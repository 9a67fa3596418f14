// Thin stand-in under the app's short name for a response; hands on to okhttp3.Response.
package d;

public class ab {
    final okhttp3.Response response;

    ab(okhttp3.Response response) {
        this.response = response;
    }

    public boolean c() {
        return response.isSuccessful();
    }

    public void close() {
        response.close();
    }

    public ac f() {
        return response.body() == null ? null : new ac(response.body());
    }
}
