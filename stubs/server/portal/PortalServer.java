/*
 * Stand-in for the portal's servers, which can't be had here: login.vendor.example and
 * login.portal.example (servlet/AccessTokenServlet, servlet/AccessTokenCheckServlet),
 * image.portal.example (image/get_token.jsp and the upload URL that it answers) and the files
 * under /app/ (version data and the apk it names). Sign-in is a plain stand-in: a small list of
 * accounts; it issues tokens and accepts only the tokens it issued. One HTTPS server on
 * 127.0.0.1:443; stubs/hosts and the keystore that build/android.sh makes point the names here.
 * Settings (system properties): portal.port, portal.keystore, portal.dir (the /app/ files),
 * portal.version (the version file), portal.uploads (where received files are kept).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalServer {
    /** company/operator and password of the stand-in accounts */
    static final Map<String, String> ACCOUNTS = Map.of("demo/admin", "123456", "demo/zhangsan", "abc123");
    static final long UPLOAD_TOKEN_MILLIS = 2 * 3600 * 1000;
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> uploadTokens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("portal stand-in listening on 127.0.0.1:" + System.getProperty("portal.port", "443"));
    }

    /** Starts the server; one that already listens on the port is left to serve. */
    public static synchronized void start() throws Exception {
        char[] password = "portal123".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(Files.newInputStream(new File(System.getProperty("portal.keystore", "target/portal.p12")).toPath()), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("portal.port", 443)), 0);
        } catch (BindException e) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        PortalServer portal = new PortalServer();
        server.createContext("/", exchange -> {
            try {
                portal.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        thread.setContextClassLoader(ClassLoader.getSystemClassLoader());
        server.start();
        thread.setContextClassLoader(loader);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/app/")) {
            String name = path.substring(5);
            File file = name.equals("version.json") && System.getProperty("portal.version") != null
                    ? new File(System.getProperty("portal.version")) : new File(System.getProperty("portal.dir", "stubs/portal"), name);
            if (name.contains("/") || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/json", Files.readAllBytes(file.toPath()));
            }
        } else if (path.equals("/servlet/AccessTokenServlet")) {
            json(exchange, accessToken(form(body)));
        } else if (path.equals("/servlet/AccessTokenCheckServlet")) {
            Map<String, String> form = form(body);
            boolean known = (form.get("company") + "/" + form.get("operator")).equals(accessTokens.get(String.valueOf(form.get("token"))));
            json(exchange, known ? "{\"errcode\":0,\"errmsg\":\"\"}" : error(1003, "登录已失效，请重新登录"));
        } else if (path.equals("/image/get_token.jsp")) {
            json(exchange, uploadToken(exchange.getRequestHeaders().getFirst("Cookie")));
        } else if (path.equals("/image/upload.jsp")) {
            json(exchange, upload(exchange.getRequestHeaders().getFirst("Content-Type"), body));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String accessToken(Map<String, String> form) throws Exception {
        String account = form.get("company") + "/" + form.get("operator");
        String password = ACCOUNTS.get(account);
        if (password == null || !md5(password).equalsIgnoreCase(form.get("password"))) {
            return error(1001, "企业代码、用户名或密码错误");
        }
        String sercurity = md5("[" + form.get("company") + "][" + form.get("operator") + "][" + form.get("password") + "]["
                + form.get("devicetype") + "][" + form.get("phonetype") + "][" + form.get("osversion") + "]["
                + form.get("runmemory") + "][" + form.get("totalstorage") + "]_hzx");
        if (!sercurity.equalsIgnoreCase(form.get("sercurity"))) {
            return error(1002, "安全码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(token, account);
        return "{\"errcode\":0,\"errmsg\":\"\",\"accesstoken\":\"" + token + "\"}";
    }

    private String uploadToken(String cookie) {
        String account = null;
        for (String part : String.valueOf(cookie).split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("access_token")) {
                account = accessTokens.get(pair[1]);
            }
        }
        if (account == null) {
            return error(1003, "登录已失效，请重新登录");
        }
        String[] names = account.split("/");
        String token = UUID.randomUUID().toString().replace("-", "");
        long expiry = System.currentTimeMillis() + UPLOAD_TOKEN_MILLIS;
        uploadTokens.put(token, expiry);
        return "{\"errcode\":0,\"token\":\"" + token + "\",\"system\":\"portal\",\"userno\":\"" + names[1] + "\",\"username\":\""
                + names[1] + "\",\"user1no\":\"" + names[0] + "\",\"user1name\":\"" + names[0] + "\",\"power\":\"1\","
                + "\"url-upload\":\"https://image.portal.example/image/upload.jsp\",\"token_validity\":\""
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(expiry)) + "\"}";
    }

    /** Keeps the file parts of a multipart body whose token field holds a live upload token. */
    private String upload(String contentType, byte[] body) throws IOException {
        String boundary = contentType == null || !contentType.contains("boundary=") ? "" : contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : boundary.isEmpty() ? new String[0] : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                files.put(new File(filename).getName(), content);
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
        Long expiry = uploadTokens.get(String.valueOf(fields.get("token")));
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return error(1004, "上传令牌无效");
        }
        if (files.isEmpty()) {
            return error(1005, "没有收到图片");
        }
        File dir = new File(System.getProperty("portal.uploads", "target/portal/uploads"));
        dir.mkdirs();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Files.write(new File(dir, System.nanoTime() + "_" + file.getKey()).toPath(), file.getValue());
        }
        return "{\"errcode\":0,\"errmsg\":\"上传成功\",\"count\":" + files.size() + "}";
    }

    private static String attribute(String headers, String name) {
        int start = headers.indexOf("; " + name + "=\"");
        return start < 0 ? null : headers.substring(start + name.length() + 4, headers.indexOf('"', start + name.length() + 4));
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return form;
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, digest));
    }

    private static String error(int code, String message) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + message + "\"}";
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
