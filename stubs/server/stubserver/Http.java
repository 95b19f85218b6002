// Stand-in API server for local runs and tests (not the real backend): HTTP helpers.
// Parses what the app's two HTTP engines send (query strings without '+' decoding, JSON bodies,
// multipart bodies with duplicate parts) and writes the {"code","message","data"} envelope.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

final class Http {

    private Http() {
    }

    /** A failure answered as an envelope with a code other than "0". */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A multipart part that carried a filename. */
    static final class FilePart {
        final String filename;
        final String contentType;
        final byte[] data;

        FilePart(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** One parsed request. Body values win over query values of the same name. */
    static final class Req {
        final String method;
        final String path;
        final String token;
        final Map<String, String> query;
        final Map<String, String> body = new LinkedHashMap<String, String>();
        final Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();
        String[] args = new String[0];

        Req(String method, String path, String rawQuery) {
            this.method = method;
            this.path = path;
            this.query = parseQuery(rawQuery);
            this.token = tokenOf(rawQuery);
        }

        String param(String name) {
            String v = body.get(name);
            return v != null ? v : query.get(name);
        }

        String required(String name) {
            String v = param(name);
            if (v == null || v.trim().isEmpty()) {
                throw new ApiError(Store.BAD_PARAM, "缺少参数 " + name);
            }
            return v.trim();
        }

        int intParam(String name, int def) {
            String v = param(name);
            try {
                return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(Store.BAD_PARAM, "参数 " + name + " 不是整数");
            }
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) {
            return r;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            String boundary = headerParam(type, "boundary");
            if (boundary == null) {
                throw new ApiError(Store.BAD_PARAM, "multipart 缺少 boundary");
            }
            parseMultipart(body, boundary, r);
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    putFirst(r.body, decode(pair.substring(0, eq).replace('+', ' ')), decode(pair.substring(eq + 1).replace('+', ' ')));
                }
            }
        } else {
            // JSON (the Json engine's "application/json;"); an empty or blank body is {}.
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                Object parsed;
                try {
                    parsed = JSON.parse(text);
                } catch (RuntimeException e) {
                    throw new ApiError(Store.BAD_PARAM, "请求体不是有效的 JSON");
                }
                if (!(parsed instanceof JSONObject)) {
                    throw new ApiError(Store.BAD_PARAM, "请求体必须是 JSON 对象");
                }
                for (Map.Entry<String, Object> e : ((JSONObject) parsed).entrySet()) {
                    Object v = e.getValue();
                    if (v != null) {
                        r.body.put(e.getKey(), v instanceof String ? (String) v
                                : (v instanceof Number || v instanceof Boolean) ? String.valueOf(v) : JSON.toJSONString(v));
                    }
                }
            }
        }
        return r;
    }

    /** Query params, percent-decoded, with '+' kept literal (the app never encodes it). First value wins. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!key.isEmpty()) {
                putFirst(map, key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    /** The access-token value: everything after "access-token=" up to the next '&'. */
    static String tokenOf(String raw) {
        if (raw == null) {
            return "";
        }
        for (String pair : raw.split("&")) {
            if (pair.startsWith("access-token=")) {
                return decode(pair.substring("access-token=".length())).trim();
            }
        }
        return "";
    }

    /** Percent-decoding as UTF-8; '+' stays '+', a malformed escape stays as it is. */
    static String decode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else {
                out.write(in[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    private static void putFirst(Map<String, String> map, String key, String value) {
        if (!map.containsKey(key)) {
            map.put(key, value);
        }
    }

    /**
     * multipart/form-data: the first text part and the first part with a filename are kept per
     * name, and parts with an empty name are skipped.
     */
    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            throw new ApiError(Store.BAD_PARAM, "multipart 格式错误");
        }
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            if (body[pos] == '\r') {
                pos++;
            }
            if (pos < body.length && body[pos] == '\n') {
                pos++;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headEnd < 0) {
                break;
            }
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String name = null;
            String filename = null;
            String type = null;
            for (String line : new String(body, pos, headEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String h = line.substring(0, colon).trim().toLowerCase();
                if (h.equals("content-disposition")) {
                    name = headerParam(line, "name");
                    filename = headerParam(line, "filename");
                } else if (h.equals("content-type")) {
                    type = line.substring(colon + 1).trim();
                }
            }
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            if (name != null && !name.isEmpty()) {
                if (filename != null) {
                    if (!r.files.containsKey(name)) {
                        r.files.put(name, new FilePart(filename, type, data));
                    }
                } else {
                    putFirst(r.body, name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next + delim.length;
        }
    }

    /** A parameter of a header value such as {@code form-data; name="x"} or {@code ...; boundary=y}. */
    static String headerParam(String header, String param) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(param)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The reply every API call gets: code and message are strings, data is an object on success, null on failure. */
    static String envelope(String code, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("message", message == null ? "" : message);
        o.put("data", data);
        return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        OutputStream out = ex.getResponseBody();
        if (!head) {
            out.write(body);
        }
        out.close();
    }
}
