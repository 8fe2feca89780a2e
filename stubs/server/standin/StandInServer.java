// Stand-in for the app's API and IM servers (not the product's code): one process serving the
// HTTP API (ports 5003, 5006, 5009; 8080 for the older FindActivity), the files (5007, 5010) and the
// IM server (TCP 6000, UDP 6001) from one in-memory store, on 127.0.0.1. Host names reach it through stubs/hosts.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public class StandInServer {
    static final int[] API_PORTS = {5003, 5006, 5009, 8080};
    static final int[] FILE_PORTS = {5007, 5010};
    /** Uploaded files by stored name. */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static boolean started;

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("stand-in servers: API 5003/5006/5009/8080, files 5007/5010, IM tcp 6000 udp 6001");
        Thread.currentThread().join();
    }

    /** Starts the listeners on daemon threads once; returns when the ports listen. */
    public static synchronized void startOnce() {
        if (started) return;
        started = true;
        CountDownLatch up = new CountDownLatch(1);
        // Threads inherit the daemon flag of their creator, so the HTTP dispatchers are daemons too.
        Thread t = new Thread(() -> {
            try {
                for (int p : API_PORTS) listen(p);
                for (int p : FILE_PORTS) listen(p);
                Im.start(6000, 6001);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                up.countDown();
            }
        }, "standin-start");
        t.setDaemon(true);
        t.start();
        try {
            up.await();
        } catch (InterruptedException ignored) {
        }
    }

    /** Copies of a table's records whose fields equal the pairs given: what the app's requests left on the server. */
    public static List<JSONObject> records(String table, Object... kv) {
        synchronized (Store.LOCK) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : Store.find(table, kv)) out.add(r.clone());
            return out;
        }
    }

    private static void listen(int port) throws IOException {
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (BindException e) {
            System.err.println("stand-in: port " + port + " busy, assuming another stand-in serves it");
            return;
        }
        s.createContext("/", StandInServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "standin-http-" + port);
            th.setDaemon(true);
            return th;
        }));
        s.start();
    }

    /** One request: its parameters (query, form or multipart text parts) and uploaded files. */
    public static class Req {
        public final String key;
        public final Map<String, List<String>> p = new LinkedHashMap<>();
        /** Part name to the stored file names. */
        public final Map<String, List<String>> files = new LinkedHashMap<>();

        Req(String key) {
            this.key = key;
        }

        public String s(String k) {
            List<String> v = p.get(k);
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
        }

        /** First non-empty value among the names. */
        public String any(String... ks) {
            for (String k : ks) if (!s(k).isEmpty()) return s(k);
            return "";
        }

        public boolean has(String k) {
            return !s(k).isEmpty();
        }

        public int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** All stored file names, in part order (file, file1, file2 ...). */
        public List<String> allFiles() {
            List<String> out = new ArrayList<>();
            for (List<String> l : files.values()) out.addAll(l);
            return out;
        }

        void add(String k, String v) {
            p.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            int a = path.lastIndexOf("/app/");
            // a stored file under /app/ (the update package) is served as a file
            if (a >= 0 && !FILES.containsKey(path.substring(path.lastIndexOf('/') + 1))) {
                api(ex, path.substring(a + 5));
            } else {
                file(ex, path);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String rest) throws IOException {
        String key = rest.replaceAll("/+", "/").replaceAll("^/|/$", "");
        if ("GET".equals(ex.getRequestMethod()) && !Api.ROUTES.containsKey(key)) {
            // Pages the app opens in a WebView or shares as links (share/*Page, certification/creditRating).
            page(ex, key);
            return;
        }
        Req r = new Req(key);
        parseQuery(r, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            parseMultipart(r, body, ct);
        } else if (body.length > 0) {
            parseQuery(r, new String(body, StandardCharsets.UTF_8));
        }
        JSONObject out = Api.call(r);
        byte[] b = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json;charset=UTF-8", b);
    }

    static void parseQuery(Req r, String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e);
            String v = e < 0 ? "" : kv.substring(e + 1);
            r.add(dec(k), dec(v));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void parseMultipart(Req r, byte[] body, String ct) {
        String boundary = null;
        for (String part : ct.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        // ISO-8859-1 maps bytes one to one, so indexes in the string are indexes in the body.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int headEnd = all.indexOf("\r\n\r\n", start);
            if (headEnd < 0) break;
            int next = all.indexOf("\r\n" + delim, headEnd + 4);
            if (next < 0) break;
            String head = all.substring(start, headEnd);
            String name = attr(head, "name");
            String fname = attr(head, "filename");
            byte[] data = new byte[next - headEnd - 4];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            if (name != null) {
                if (fname != null) {
                    String stored = Store.saveFile(data, fname, r);
                    r.files.computeIfAbsent(name, x -> new ArrayList<>()).add(stored);
                } else {
                    r.add(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String a) {
        int i = head.indexOf("; " + a + "=\"");
        if (i < 0) i = head.indexOf(";" + a + "=\"");
        if (i < 0) return null;
        int s = head.indexOf('"', i) + 1;
        int e = head.indexOf('"', s);
        return new String(head.substring(s, e).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /** Files by last path segment, with the narrow_/middle_/raw_ prefixes and a _WxH suffix taken off. */
    private static void file(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String base = name.replaceFirst("^(narrow_|middle_|raw_)", "").replaceFirst("_\\d+x\\d+$", "");
        byte[] data = FILES.get(base);
        if (data == null) data = FILES.get(name);
        if (data == null) {
            if (path.endsWith(".html")) {
                page(ex, name);
            } else {
                send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String type = base.endsWith(".png") ? "image/png" : base.endsWith(".jpg") || base.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            // Range handling differs from HTTP in two ways. A suffix range such as bytes=-500 is
            // read here as bytes 0 to 500, where HTTP means the last 500 bytes. A start at or past
            // the end falls through to a full 200 response, where an HTTP server answers 416.
            int from = se[0].isEmpty() ? 0 : Integer.parseInt(se[0].trim());
            int to = se.length > 1 && !se[1].isEmpty() ? Integer.parseInt(se[1].trim()) : data.length - 1;
            if (from < data.length) {
                to = Math.min(to, data.length - 1);
                byte[] part = new byte[to - from + 1];
                System.arraycopy(data, from, part, 0, part.length);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                send(ex, 206, type, part);
                return;
            }
        }
        send(ex, 200, type, data);
    }

    private static void page(HttpExchange ex, String name) throws IOException {
        // Every page this returns is a placeholder, titled with the route or file name and showing
        // the raw query as text, whatever page the app asked for.
        String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                + "</h1><p>" + (ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()) + "</p></body></html>";
        send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : b.length);
        if (!head) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }
}
