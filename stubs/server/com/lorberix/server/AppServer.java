// Stand-in for the app's backend server (stubs/server): HTTP front, reached by the app through an HTTP proxy setting.
package com.lorberix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's requests (absolute-form proxy requests for host api.qa-service.example, any host works)
 * on 127.0.0.1. Paths are the app's: {@code /tls/<group>/<name>.do} for the API (see {@link Api}),
 * {@code /tls/img/<name>} and {@code /tls/img/upload/<name>} for images, {@code /tls/H5/...} for web pages.
 */
public final class AppServer {
    private static final String PREFIX = "/tls";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static HttpServer server;
    private static ExecutorService pool;
    private static Store store;
    private static Api api;

    private AppServer() {}

    /** Starts with freshly seeded data on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public static synchronized int start(int port) {
        stop();
        store = Store.load();
        api = new Api(store);
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", AppServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
            pool = null;
        }
    }

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("AppServer listening on 127.0.0.1:" + port);
        try {
            new java.util.concurrent.CountDownLatch(1).await();   // serve until the process is killed
        } catch (InterruptedException e) {
            stop();
        }
    }

    // ---- dispatch ----

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(PREFIX + "/")) path = path.substring(PREFIX.length());
            if (path.startsWith("/img/")) {
                serveImage(ex, path.substring(5));
            } else if (path.startsWith("/H5/")) {
                servePage(ex, path.substring(4), query(ex));
            } else {
                Api.Handler h = api.routes.get(path);
                if (h == null) {
                    send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(ex, call(h, readRequest(ex)));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    /** Runs a handler under the store lock and wraps its result in the envelope. */
    private static JsonObject call(Api.Handler h, Api.Req req) {
        JsonObject env = new JsonObject();
        try {
            JsonElement data;
            synchronized (store) {
                data = h.handle(req);
            }
            env.addProperty("succeed", true);
            env.addProperty("errMsg", "");
            env.addProperty("tips", "");
            // No payload: "data" is left out (the app reads an absent String payload as null).
            if (data != null) {
                env.add("data", data);
            }
        } catch (Api.Fail f) {
            env.addProperty("succeed", false);
            env.addProperty("errMsg", f.errMsg);
            env.addProperty("tips", f.tips);
        }
        return env;
    }

    // ---- request parsing ----

    private static Api.Req readRequest(HttpExchange ex) throws IOException {
        Api.Req req = new Api.Req();
        req.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        parseForm(ex.getRequestURI().getRawQuery(), req);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }
        return req;
    }

    private static Api.Req query(HttpExchange ex) throws IOException {
        Api.Req req = new Api.Req();
        parseForm(ex.getRequestURI().getRawQuery(), req);
        return req;
    }

    private static void parseForm(String form, Api.Req req) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            req.params.put(k, v);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"?)([^\";]+)\\1");
    private static final Pattern DISPOSITION_PARAM = Pattern.compile(";\\s*(name|filename)=\"([^\"]*)\"");

    /** Splits a multipart/form-data body: parts with a filename go to files (by file name), others to params. */
    static void parseMultipart(byte[] body, String contentType, Api.Req req) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) return;
        byte[] delim = ("--" + m.group(2)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // closing delimiter
            start += 2;                                                                             // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = Math.max(dataStart, next - 2);   // drop the CRLF before the delimiter
            String name = null, filename = null;
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                Matcher p = DISPOSITION_PARAM.matcher(line);
                while (p.find()) {
                    if (p.group(1).equals("name")) name = p.group(2);
                    else filename = p.group(2);
                }
            }
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            if (filename != null) req.files.put(filename.isEmpty() ? String.valueOf(name) : filename, data);
            else if (name != null) req.params.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- responses ----

    private static void sendJson(HttpExchange ex, JsonObject env) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** Placeholder images from the img folder, uploaded avatars from memory. */
    private static void serveImage(HttpExchange ex, String name) throws IOException {
        byte[] data = null;
        if (name.startsWith("upload/")) {
            synchronized (store) {
                data = store.uploads.get(name.substring(7));
            }
        } else if (name.matches("[A-Za-z0-9_.-]+")) {
            data = Store.readData("img/" + name);
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("No image: " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "image/" + imageExt(data).replace("jpg", "jpeg"), data);
        }
    }

    /** File type of an image by its first bytes: png, jpg or gif (png when unknown). */
    static String imageExt(byte[] d) {
        if (d.length > 2 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) return "jpg";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "gif";
        return "png";
    }

    /** The web pages the app links to: articleShow.html?aid= (share and banner links) and userAgreement.html. */
    private static void servePage(HttpExchange ex, String page, Api.Req q) throws IOException {
        String title, body;
        if (page.equals("articleShow.html")) {
            Store.Article a;
            synchronized (store) {
                String aid = q.params.get("aid");
                a = aid != null && aid.matches("\\d{1,9}") ? store.articles.get(Integer.parseInt(aid)) : null;
            }
            if (a == null) {
                send(ex, 404, "text/plain; charset=utf-8", "No such article".getBytes(StandardCharsets.UTF_8));
                return;
            }
            title = a.title;
            body = a.specType == 1 ? "<p>" + escape(Api.summary(a)) + "</p>" : a.content;
        } else if (page.equals("userAgreement.html")) {
            title = "用户协议";
            body = "<p>欢迎使用本社区。注册即表示你同意遵守社区规范，文明发言，尊重他人隐私。</p>";
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + page).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
