// Thin stand-in under the app's short name for a multipart body; hands on to okhttp3.MultipartBody.
package d;

public class v extends aa {
    public static final u e_3 = new u(okhttp3.MultipartBody.FORM);

    v(okhttp3.MultipartBody body) {
        super(body);
    }

    public static class a_2 {
        final okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();

        public a_2 a(u type) {
            builder.setType(type.type);
            return this;
        }

        public a_2 a(String name, String value) {
            builder.addFormDataPart(name, value);
            return this;
        }

        public a_2 a(String name, String filename, aa body) {
            builder.addFormDataPart(name, filename, body.body);
            return this;
        }

        public v a() {
            return new v(builder.build());
        }
    }
}
