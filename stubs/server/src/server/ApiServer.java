/*
 * Stand-in: a small working replacement of the app's web API, which can't be had here. It answers every
 * /api_new_latest/api_new/*.php path the app calls, whatever the host, computing each answer from the
 * request's parameters over the JSON data files in its data directory, and serves placeholder PNGs
 * under /uploads/. JDK only; run: java stubs/server/src/server/ApiServer.java [port] [dataDir]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {
    private static final String API = "/api_new_latest/api_new/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final int PAGE_SIZE = 5;

    private final File dataDir;
    private final Map<String, Integer> shareCounts = new HashMap<String, Integer>();

    ApiServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static HttpServer start(int port, File dataDir) {
        final ApiServer api = new ApiServer(dataDir);
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = start(port, dir);
        System.out.println(server.getAddress().getPort());
        System.out.flush();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath() == null ? "" : ex.getRequestURI().getPath();
            String image = path.startsWith("/uploads/") ? path.substring("/uploads/".length()) : "";
            String answer = path.startsWith(API) ? answer(path.substring(API.length()), params(ex)) : null;
            if (!image.isEmpty() && !image.contains("/") && !image.contains("..")) send(ex, 200, "image/png", png(image));
            else if (answer != null) send(ex, 200, JSON, answer);
            else send(ex, 404, JSON, fail("Not found"));
        } catch (Exception e) {
            send(ex, 500, JSON, Json.write(map("response", 0, "message", String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private String answer(String name, Map<String, String> p) throws IOException {
        String base = name.endsWith(".php") ? name.substring(0, name.length() - 4) : name;
        switch (name) {
            case "view_sub_cat.php":
            case "quiz_sub_cat.php":
            case "study_sub_cat.php":
            case "practice_quiz_sub_cat.php":
            case "views_tips_sub_cat.php":
                return subCategories(base, p);
            case "quiz_question.php":
            case "practice_quiz_question.php":
                return reply(project(where(section("questions", base), "sub_category_id", p.get("sub_category_id")),
                        "qustion_id", "qustion_qustion", "qustion_option1", "qustion_option2", "qustion_option3",
                        "qustion_option4", "qustion_option5", "qustion_correct_answer", "code_flag"), "No quiz found");
            case "view_users.php":
                return users();
            case "user_transactions.php":
                return transactions(p);
            case "view_badge_info.php":
                return reply(project(badges(), "badge_title", "badge_desc", "badge_points"), "No badges found");
            case "view_points_info.php":
                return reply(project(rows("points_info"), "points_remark", "points_score", "points_flag"), "No points info found");
            case "view_news_blogs.php":
                return blogs(p.get("marketing_id"));
            case "views_tips.php":
                return reply(project(where(rows("tips"), "sub_category_id", p.get("sub_category_id")),
                        "tips_id", "tips_title", "tips_image", "tips_content"), "No tips found");
            case "view_key_terms.php":
                return reply(project(where(rows("key_terms"), "category_id", p.get("category_id")),
                        "key_term_id", "key_term_title", "key_term_description"), "No key terms found");
            case "view_notification.php": {
                List<Map<String, Object>> list = rows("notifications");
                list.sort(byNumber("notification_id", true));
                List<Object> out = project(list, "notification_id", "notification_title", "notification_type", "notification_date");
                return out.isEmpty() ? fail("No notifications found") : Json.write(map("response", 1, "msg", out));
            }
            case "configuration.php":
                return ok(Json.parse(read("configuration")));
            case "view_greeting_new.php": {
                List<Map<String, Object>> list = rows("greetings");
                list.sort(byNumber("greetings_id", true));
                return list.isEmpty() ? fail("No greeting found") : ok(pick(list.get(0), "greetings_id", "greetings_image"));
            }
            case "video_count.php": {
                List<Map<String, Object>> videos = where(rows("videos"), "category_id", p.get("category_id"));
                int hindi = where(videos, "language", "hindi").size(), english = where(videos, "language", "english").size();
                if (hindi + english == 0) return fail("No videos found");
                return Json.write(map("response", 1, "hindi_video", hindi, "english_video", english));
            }
            case "share_banner.php":
                return share(p.get("banner_id"));
            default:
                return null;
        }
    }

    private String subCategories(String section, Map<String, String> p) throws IOException {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> r : where(section("subcategories", section), "category_id", p.get("category_id"))) {
            if (r.containsKey("question_type") && !str(r.get("question_type")).equals(p.get("question_type"))) continue;
            out.add(pick(r, "sub_category_id", "title", "image", "quiz_time", "new_question_count"));
        }
        return reply(out, "No sub categories found");
    }

    private String users() throws IOException {
        List<Map<String, Object>> list = rows("users");
        list.sort(byNumber("user_points", true).thenComparing(u -> str(u.get("seo_users_name"))));
        List<Map<String, Object>> badges = badges();
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> u : list) {
            long points = num(u.get("user_points"));
            String badge = "";
            for (Map<String, Object> b : badges) if (points >= num(b.get("badge_points"))) badge = str(b.get("badge_title"));
            out.add(map("seo_users_id", str(u.get("seo_users_id")), "seo_users_name", str(u.get("seo_users_name")),
                    "user_image", str(u.get("user_image")), "user_points", String.valueOf(points), "user_badges", badge));
        }
        return out.isEmpty() ? result(0, "No users found") : result(1, out);
    }

    private String transactions(Map<String, String> p) throws IOException {
        List<Map<String, Object>> list = where(rows("transactions"), "seo_users_id", p.get("seo_users_id"));
        list.sort(byText("txn_date_time", true).thenComparing(byNumber("txn_id", true)));
        int pages = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        long page = p.containsKey("page_no") ? num(p.get("page_no")) : 1;
        List<Object> data = new ArrayList<Object>();
        for (long i = (page - 1) * PAGE_SIZE; i >= 0 && i < list.size() && i < page * PAGE_SIZE; i++) {
            data.add(pick(list.get((int) i), "txn_id", "txn_points", "txn_date_time", "txn_type", "txn_flag"));
        }
        // The app recognises its kept copy by the text "response": 1, with the space.
        return "{\"response\": " + (data.isEmpty() ? 0 : 1) + ", \"total_page\": " + pages + ", \"data\": " + Json.write(data) + "}";
    }

    private String blogs(String id) throws IOException {
        List<Map<String, Object>> list = rows("blogs");
        if (id == null) {
            list.sort(byText("marketing_date", true));
            List<Object> out = project(list, "marketing_id", "marketing_title", "marketing_image", "marketing_date");
            return out.isEmpty() ? result(0, "No blog found") : result(1, out);
        }
        List<Map<String, Object>> found = where(list, "marketing_id", id);
        if (found.isEmpty()) return result(0, "No blog found");
        return result(1, pick(found.get(0), "marketing_id", "marketing_title", "marketing_description"));
    }

    private synchronized String share(String bannerId) {
        if (bannerId == null || bannerId.trim().isEmpty()) return fail("No banner given");
        Integer count = shareCounts.get(bannerId);
        int n = (count == null ? 0 : count) + 1;
        shareCounts.put(bannerId, n);
        return Json.write(map("response", 1, "message", "Shared", "share_count", n));
    }

    private List<Map<String, Object>> badges() throws IOException {
        List<Map<String, Object>> list = rows("badges");
        list.sort(byNumber("badge_points", false));
        return list;
    }

    // ---- data ----

    private String read(String file) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, file + ".json").toPath()), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> rows(String file) throws IOException {
        return new ArrayList<Map<String, Object>>((List<Map<String, Object>>) Json.parse(read(file)));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> section(String file, String key) throws IOException {
        Object list = ((Map<String, Object>) Json.parse(read(file))).get(key);
        return list == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) list;
    }

    private static List<Map<String, Object>> where(List<Map<String, Object>> rows, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        if (value == null) return out;
        for (Map<String, Object> r : rows) if (value.equals(str(r.get(key)))) out.add(r);
        return out;
    }

    private static List<Object> project(List<Map<String, Object>> rows, String... keys) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> r : rows) out.add(pick(r, keys));
        return out;
    }

    private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (String k : keys) if (row.containsKey(k)) out.put(k, row.get(k));
        return out;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    private static Comparator<Map<String, Object>> byNumber(String key, boolean descending) {
        Comparator<Map<String, Object>> c = Comparator.comparingLong(r -> num(r.get(key)));
        return descending ? c.reversed() : c;
    }

    private static Comparator<Map<String, Object>> byText(String key, boolean descending) {
        Comparator<Map<String, Object>> c = Comparator.comparing(r -> str(r.get(key)));
        return descending ? c.reversed() : c;
    }

    private static String reply(List<Object> list, String none) {
        return list.isEmpty() ? fail(none) : ok(list);
    }

    private static String ok(Object message) {
        return Json.write(map("response", 1, "message", message));
    }

    private static String fail(String message) {
        return Json.write(map("response", 0, "message", message));
    }

    private static String result(int code, Object msg) {
        return Json.write(map("result", code, "msg", msg));
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static long num(Object o) {
        try {
            return (long) Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- HTTP ----

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equalsIgnoreCase(ex.getRequestMethod()) && type != null && type.contains("x-www-form-urlencoded")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String text, Map<String, String> p) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // A plain placeholder image whose colour comes from the name, so different names give different images.
    private static byte[] png(String name) throws IOException {
        int h = name.hashCode();
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f)));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- JSON: objects, arrays, strings, numbers, true/false/null ----

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object value = j.value();
            j.ws();
            if (j.i < j.s.length()) throw j.error("trailing text");
            return value;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                ws();
                if (next('}')) return m;
                do {
                    ws();
                    String key = string();
                    ws();
                    if (!next(':')) throw error("':' expected");
                    m.put(key, value());
                    ws();
                } while (next(','));
                if (!next('}')) throw error("'}' expected");
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<Object>();
                ws();
                if (next(']')) return l;
                do {
                    l.add(value());
                    ws();
                } while (next(','));
                if (!next(']')) throw error("']' expected");
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw error("unexpected '" + c + "'");
            String n = s.substring(start, i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            if (!next('"')) throw error("string expected");
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                int k = "bfnrt".indexOf(e);
                if (e == 'u') {
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    b.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : e);
                }
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean next(char c) {
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<?>) v).size(); k++) {
                    if (k > 0) b.append(',');
                    write(((List<?>) v).get(k), b);
                }
                b.append(']');
            } else if (v instanceof String) {
                quote((String) v, b);
            } else {
                b.append(v);
            }
        }

        private static void quote(String text, StringBuilder b) {
            b.append('"');
            for (int k = 0; k < text.length(); k++) {
                char c = text.charAt(k);
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
