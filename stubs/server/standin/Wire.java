// Stand-in for the CancerAide backend, which can't be had here: the wire layer.
// Parses what the app sends (query strings, url-encoded forms, JSON bodies, multipart bodies,
// the login cookie), reads and writes dates in the app's fixed zone (GMT+8), and builds the
// {ResultCode, ResultMessage, Data} envelope.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Wire {
    private Wire() {
    }

    static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** yyyy-MM-dd, yyyy-M-d, and yyyy-MM-ddTHH:mm:ss with an optional fraction. */
    private static final Pattern DATE = Pattern.compile(
            "\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:\\.\\d+)?)?)?\\s*");

    /** A refusal: answered with HTTP 200, the given non-zero ResultCode and a readable message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    static Fail fail(String message) {
        return new Fail(1, message);
    }

    // ---------------------------------------------------------------- dates

    static LocalDateTime now() {
        return LocalDateTime.now(ZONE).withNano(0);
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    static String fmt(LocalDateTime t) {
        return t == null ? null : OUT.format(t);
    }

    static String fmt(LocalDate d) {
        return d == null ? null : OUT.format(d.atStartOfDay());
    }

    /** Parses any of the three incoming forms; null when absent or malformed. */
    static LocalDateTime parseDateTime(String s) {
        if (s == null) return null;
        Matcher m = DATE.matcher(s);
        if (!m.matches()) return null;
        try {
            LocalDate d = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)));
            if (m.group(4) == null) return d.atStartOfDay();
            int sec = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
            return d.atTime(Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), sec);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate parseDate(String s) {
        LocalDateTime t = parseDateTime(s);
        return t == null ? null : t.toLocalDate();
    }

    // ---------------------------------------------------------------- JSON out

    static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ResultCode", code);
        o.addProperty("ResultMessage", message == null ? "" : message);
        o.add("Data", data);
        return o;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], toJson(kv[i + 1]));
        return o;
    }

    static JsonElement toJson(Object v) {
        if (v == null) return com.google.gson.JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof LocalDateTime) return new JsonPrimitive(fmt((LocalDateTime) v));
        if (v instanceof LocalDate) return new JsonPrimitive(fmt((LocalDate) v));
        return new JsonPrimitive(v.toString());
    }

    static double round2(double d) {
        return Math.round(d * 100.0) / 100.0;
    }

    // ---------------------------------------------------------------- JSON in (lenient about number/string)

    static String jStr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Long jLong(JsonObject o, String k) {
        return toLong(jStr(o, k));
    }

    static Double jDouble(JsonObject o, String k) {
        String s = jStr(o, k);
        if (s == null) return null;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Boolean jBool(JsonObject o, String k) {
        String s = jStr(o, k);
        if (s == null) return null;
        s = s.trim();
        if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
        if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
        return null;
    }

    static JsonArray jArr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static Long toLong(String s) {
        if (s == null) return null;
        s = s.trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(s);
                return d == Math.rint(d) ? (long) d : null;
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    static int toInt(String s, int dflt) {
        Long l = toLong(s);
        return l == null || l > Integer.MAX_VALUE || l < Integer.MIN_VALUE ? dflt : l.intValue();
    }

    // ---------------------------------------------------------------- requests

    /** One uploaded file part of a multipart body. */
    record Part(String name, String filename, String contentType, byte[] data) {
    }

    /** A parsed request: path segments and every parameter the app may send, whatever the body kind. */
    static final class Req {
        final String method;
        final String path;
        final List<String> segs;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();
        final List<String> tokens = new ArrayList<>();
        JsonObject json;
        boolean badBody;
        /** A login token to hand out with Set-Cookie, set by the handler. */
        String setToken;

        Req(String method, String path, List<String> segs) {
            this.method = method;
            this.path = path;
            this.segs = segs;
        }

        /** A named value from the query, a form body, a multipart text part or a JSON body. */
        String str(String name) {
            String v = params.get(name);
            if (v != null) return v;
            for (Map.Entry<String, String> e : params.entrySet())
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            return jStr(json, name);
        }

        boolean has(String name) {
            return str(name) != null;
        }

        int integer(String name, int dflt) {
            return toInt(str(name), dflt);
        }

        Double dbl(String name) {
            String s = str(name);
            if (s == null) return null;
            try {
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        Boolean bool(String name) {
            String s = str(name);
            if (s == null) return null;
            s = s.trim();
            if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
            if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
            return null;
        }

        JsonArray arr(String name) {
            return jArr(json, name);
        }
    }

    /** Percent-decode as UTF-8 ('+' stays '+'), collapse runs of '/', split into segments. */
    static List<String> segments(String rawPath) {
        String p = percentDecode(rawPath == null ? "/" : rawPath);
        List<String> out = new ArrayList<>();
        for (String s : p.split("/+")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        return -1;
    }

    static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    /** Fills the request from its body according to the Content-Type. */
    static void parseBody(Req r, String contentType, byte[] body) {
        if (body == null || body.length == 0) return;
        String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (ct.startsWith("multipart/")) {
            String boundary = headerParam(contentType, "boundary");
            if (boundary == null) {
                r.badBody = true;
                return;
            }
            parseMultipart(r, boundary, body);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        String trimmed = text.trim();
        if (ct.contains("json") || (!ct.contains("x-www-form-urlencoded") && trimmed.startsWith("{"))) {
            try {
                JsonElement e = JsonParser.parseString(trimmed);
                if (e.isJsonObject()) r.json = e.getAsJsonObject();
                else r.badBody = true;
            } catch (RuntimeException e) {
                r.badBody = true;
            }
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        parseUrlEncoded(trimmed, form);
        r.params.putAll(form); // body values win over query values of the same name
    }

    /** A parameter of a header value such as {@code multipart/form-data; boundary=xyz}, unquoted. */
    static String headerParam(String header, String name) {
        if (header == null) return null;
        int i = 0;
        while (i < header.length()) {
            int semi = nextSemicolon(header, i);
            String piece = header.substring(i, semi).trim();
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = piece.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
                }
                return v;
            }
            i = semi + 1;
        }
        return null;
    }

    private static int nextSemicolon(String s, int from) {
        boolean quoted = false;
        for (int i = from; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && quoted) i++;
            else if (c == '"') quoted = !quoted;
            else if (c == ';' && !quoted) return i;
        }
        return s.length();
    }

    /**
     * Multipart body: parts with a filename are files; every other part is a plain UTF-8 text
     * field, whatever its own Content-Type (xUtils labels text parts "multipart/form-data").
     */
    static void parseMultipart(Req r, String boundary, byte[] body) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) {
            r.badBody = true;
            return;
        }
        pos += delim.length;
        while (pos + 1 < body.length) {
            if (body[pos] == '-' && body[pos + 1] == '-') return; // closing delimiter
            if (body[pos] == '\r' && body[pos + 1] == '\n') pos += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headEnd < 0) {
                r.badBody = true;
                return;
            }
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = indexOf(body, nextDelim, dataStart);
            if (dataEnd < 0) {
                r.badBody = true;
                return;
            }
            String disposition = null, type = null;
            for (String line : head.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String hn = line.substring(0, colon).trim();
                if (hn.equalsIgnoreCase("Content-Disposition")) disposition = line.substring(colon + 1).trim();
                else if (hn.equalsIgnoreCase("Content-Type")) type = line.substring(colon + 1).trim();
            }
            String name = headerParam(disposition, "name");
            String filename = headerParam(disposition, "filename");
            byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
            if (name != null) {
                if (filename == null) r.params.put(name, new String(data, StandardCharsets.UTF_8));
                else r.files.add(new Part(name, filename, type, data));
            }
            pos = dataEnd + nextDelim.length;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** All values of the named cookie in a Cookie header (there may be several, e.g. stale ones). */
    static List<String> cookieValues(List<String> cookieHeaders, String name) {
        List<String> out = new ArrayList<>();
        if (cookieHeaders == null) return out;
        for (String h : cookieHeaders)
            for (String c : h.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
                    String v = c.substring(eq + 1).trim();
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                    if (!v.isEmpty()) out.add(v);
                }
            }
        return out;
    }

    static String contentTypeFor(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".bmp")) return "image/bmp";
        if (p.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }
}
