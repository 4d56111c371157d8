import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One request to the stand-in backend (see StubServer): method, path, query, form fields
 * (x-www-form-urlencoded or multipart/form-data text parts), file parts and the Authorization
 * token; and the sending of its answer.
 */
class Req {
    /** A file part of a multipart body. */
    record Part(String fileName, byte[] data) {}

    final HttpExchange ex;
    final String method, path, route;
    final String[] seg;
    final String token;
    final Map<String, String> query = new HashMap<>();
    final Map<String, String> form = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final Map<String, Part> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getPath();
        // route: the path in lower case without outer slashes; seg: its segments as sent
        route = path.replaceAll("^/+|/+$", "").replaceAll("/+", "/").toLowerCase();
        seg = path.replaceAll("^/+|/+$", "").split("/+");
        token = ex.getRequestHeaders().getFirst("Authorization");
        decodeForm(ex.getRequestURI().getRawQuery(), query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && b.find()) {
            parseMultipart(new String(body, ISO_8859_1), b.group(1).trim());
        } else {
            decodeForm(new String(body, UTF_8), form);
        }
    }

    /** A form field, trimmed; null when absent or blank. */
    String f(String name) {
        String v = form.get(name);
        return v == null || v.isBlank() ? null : v.trim();
    }

    private static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isBlank()) {
            return;
        }
        for (String pair : s.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    /** The body is read as ISO-8859-1 so that every byte stays one char and file parts keep their bytes. */
    private void parseMultipart(String body, String boundary) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h);
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = param(head, "(?:^|[;\\s])name=\"([^\"]*)\"");
            String file = param(head, "[;\\s]filename=\"([^\"]*)\"");
            String charset = param(head, "charset=([\\w.:-]+)");
            if (name == null) {
                continue;
            }
            if (file != null) {
                files.put(name, new Part(file, content.getBytes(ISO_8859_1)));
            } else {
                form.put(name, new String(content.getBytes(ISO_8859_1), charset == null ? UTF_8 : Charset.forName(charset)));
            }
        }
    }

    private static String param(String head, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** Sends the answer: bytes as a picture, JSON as application/json, anything else as text. */
    void send(int status, Object body) throws IOException {
        byte[] bytes;
        String type;
        if (body instanceof byte[] b) {
            bytes = b;
            type = path.toLowerCase().matches(".*\\.jpe?g") ? "image/jpeg" : path.toLowerCase().endsWith(".gif") ? "image/gif" : "image/png";
        } else {
            bytes = String.valueOf(body).getBytes(UTF_8);
            type = (body instanceof JSONObject || body instanceof JSONArray ? "application/json" : "text/plain") + "; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = method.equals("HEAD");
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
        System.out.println(method + " " + ex.getRequestHeaders().getFirst("Host") + path + " -> " + status);
    }
}
