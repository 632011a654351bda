// Stand-in for the maker's web servers (https://www.homecloud.example, http://legacy.homeserver.example,
// http://sw1.service.example, http://server.example) and the homes' local servers (the sign-in's ls):
// one HTTP server on 127.0.0.1 that start() makes the JVM's proxy. It serves absolute-form requests
// and CONNECT to www.homecloud.example:443, ending that TLS with a self-signed certificate made by the
// JDK's keytool into target/, which the JVM is made to trust (javax.net.ssl.trustStore). Every answer
// is computed from the request and stubs/data/sites.txt (standin.Sites).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class WebServers {

    static final String TLS_HOST = "www.homecloud.example";
    static final String KEY_STORE = "target/standin-tls.p12";
    static final String TRUST_STORE = "target/standin-trust.p12";
    static final String PASSWORD = "changeit";

    private static SSLContext tls;

    // Starts the server once per JVM (the flag is a system property, as Robolectric may load this
    // class more than once) and the CCTV frame servers.
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.proxyPort") != null) {
            return;
        }
        Sites.load();
        tls = createTls();
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> accept(server), "standin-web");
        thread.setDaemon(true);
        thread.start();
        String port = String.valueOf(server.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("standin.proxyPort", port);
        CctvFrames.start();
    }

    // Key pair and certificate for TLS_HOST (made once), and a trust store holding the certificate,
    // which every TrustManagerFactory initialised with the default (null) key store then reads.
    private static SSLContext createTls() throws Exception {
        File keys = new File(KEY_STORE);
        if (!keys.exists()) {
            keys.getAbsoluteFile().getParentFile().mkdirs();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", KEY_STORE, "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", TLS_HOST,
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + TLS_HOST,
                    "-ext", "SAN=dns:" + TLS_HOST).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry(TLS_HOST, ks.getCertificate(TLS_HOST));
        try (OutputStream out = new FileOutputStream(TRUST_STORE)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", new File(TRUST_STORE).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        // the first provider's TLS: under Robolectric that is Conscrypt, beside which the JDK's own
        // TLS cannot start
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void accept(ServerSocket server) {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> serve(socket, null));
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // One request a connection; after CONNECT, one request inside the tunnel's TLS.
    private static void serve(Socket socket, String tunnelHost) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
                int i = h.indexOf(':');
                headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
            if (request[0].equals("CONNECT")) {
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                // A standard HTTP proxy answers CONNECT by opening a raw TCP tunnel to the named
                // host and port; here the connection never leaves this process: whatever host and
                // port the CONNECT names, the TLS is ended here with the one certificate for
                // TLS_HOST, and only one request inside it is answered, with the CONNECT's host
                // passed on as tunnelHost.
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), true);
                ssl.setUseClientMode(false);
                serve(ssl, request[1].split(":")[0]);
                return;
            }
            String target = request[1];
            String host = tunnelHost != null ? tunnelHost : headers.get("host");
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                host = target.substring(7, slash < 0 ? target.length() : slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            String body = new String(readBody(in, headers), StandardCharsets.UTF_8);
            Reply reply;
            try {
                reply = answer(host.split(":")[0].toLowerCase(), q < 0 ? target : target.substring(0, q),
                        q < 0 ? "" : target.substring(q + 1), body);
            } catch (RuntimeException e) {
                reply = new Reply(500, "text/plain", String.valueOf(e));
            }
            OutputStream out = s.getOutputStream();
            out.write(String.format("HTTP/1.1 %d %s\r\nContent-Type: %s\r\nContent-Length: %d\r\nConnection: close\r\n\r\n",
                    reply.status, reply.status == 200 ? "OK" : "Error", reply.type, reply.body.length)
                    .getBytes(StandardCharsets.UTF_8));
            out.write(reply.body);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
                    n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(n));
                readLine(in);
            }
            readLine(in);
            return body.toByteArray();
        }
        return in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static Reply answer(String host, String path, String query, String body) {
        String[] site = Sites.first("site", 3, host);
        if (site != null) {
            return local(site, path, form(query), body);
        }
        Map<String, String> p = form(query + "&" + body);
        switch (host + path) {
            case "www.homecloud.example/app/login/type_new.php": {
                String[] account = Sites.first("account", 2, p.getOrDefault("user_id", ""));
                return text(account == null ? "unrecognized" : account[1]);
            }
            case "www.homecloud.example/app/login/ruvie_new.php": {
                String result = signIn("ruvie", p.get("user_id"), p.get("password"), null);
                if (result.length() > 1) {
                    Sites.push.putIfAbsent(p.get("device_token"), true);
                }
                return text(result);
            }
            case "sw1.service.example/app/login/pin.php":
                return text(signIn("pin", p.get("pin"), p.get("password"), p.get("ho")));
            case "legacy.homeserver.example/app/login/manifest.php":
            case "sw1.service.example/app/login/manifest.php":
                return new Reply(200, "application/json", manifest(p.getOrDefault("code", "")));
            case "legacy.homeserver.example/app/push/delete.php":
                Sites.push.remove(p.get("device_token"));   // a token it doesn't hold stays unregistered
                return text("1");
            case "legacy.homeserver.example/app/push/is_enabled.php":
                return text(String.valueOf(Sites.push.getOrDefault(p.get("device_token"), false)));
            case "legacy.homeserver.example/app/push/set_enabled.php":
                Sites.push.put(p.get("device_token"), Boolean.parseBoolean(p.get("enabled")));
                return text("1");
            case "sw1.service.example/app/push/check_pushid.php":
                Sites.push.putIfAbsent(p.get("push_id"), true);
                return text("1");
            case "sw1.service.example/app/help/index.php": {
                String lang = esc(p.getOrDefault("lang", "en"));
                return html(lang, "Help", "<p>Sign in with the user id your site gave you: a PIN, then your unit"
                        + " and password, or an account id and its password.</p>");
            }
            case "server.example/public/serverinfo.php":
                if ("getServerInfo".equals(p.get("method"))) {
                    StringBuilder sb = new StringBuilder();
                    for (String[] c : Sites.find("country", 0, null)) {
                        sb.append(sb.length() > 0 ? "," : "").append(String.format(
                                "{'NAME':'%s','CODE':'%s','IP':'%s'}", c[3], c[1], c[2]));
                    }
                    return text(sb.toString());
                }
                break;
        }
        return new Reply(404, "text/plain", "Not Found: " + host + path);
    }

    // The sign-in result of an account ("0" when refused). kind "ruvie": by user id and password;
    // "pin": pin1 by PIN and password, pin2 by PIN, unit (ho) and password.
    private static String signIn(String kind, String id, String password, String ho) {
        for (String[] a : Sites.find("account", 2, id)) {
            boolean type = kind.equals("ruvie") ? a[1].equals("ruvie")
                    : a[1].equals("pin1") || a[1].equals("pin2") && a[6].equals(ho);
            if (type && a[3].equals(password)) {
                String[] site = Sites.first("site", 1, a[4]);
                return String.format("device=%s&home=%s&ls=%s&code=%s&mac=%s&dong=%s&ho=%s&supports=%s&ssl=%s",
                        site[4], site[2], site[3], site[1], site[5], a[5], a[6], site[9], site[6]);
            }
        }
        return "0";
    }

    // The site's manifest JSON from its menu records; "" for a site without any.
    private static String manifest(String code) {
        String[] site = Sites.first("site", 1, code);
        StringBuilder menu = new StringBuilder();
        for (String[] m : Sites.find("menu", 1, code)) {
            menu.append(menu.length() > 0 ? "," : "").append(String.format(
                    "{\"id\":\"%s\",\"icon\":\"http://%s/icon/%s.png\",\"title\":[{\"locale\":\"en\",\"text\":\"%s\"}]%s}",
                    m[2], site[3], m[2], m[4], m[3].isEmpty() ? "" : ",\"url\":\"" + m[3] + "\""));
        }
        if (menu.length() == 0) {
            return "";
        }
        return String.format("{\"cap\":{\"server\":\"%s\"},\"menu\":[%s]}", site[8], menu);
    }

    // The home's local server: /wsl/checkenc, the callEDS calls of /ces/ces.php, the notice page,
    // the manifest's icons and the /m/ pages.
    private static Reply local(String[] site, String path, Map<String, String> p, String body) {
        String[] notice = Sites.first("notice", 1, site[1]);
        if (path.equals("/wsl/checkenc")) {
            return new Reply(200, "application/json", "{\"result\":\"" + (site[7].equals("Y") ? "200" : "404") + "\"}");
        } else if (path.equals("/ces/ces.php")) {
            return callEds(site, notice, body);
        } else if (path.equals("/ces/notice.php") && notice != null) {
            return html("en", "Notice", "<p>" + esc(notice[2]) + "</p><p>" + esc(p.get("unit")) + "</p>");
        } else if (path.startsWith("/icon/") && path.endsWith(".png")) {
            return new Reply(200, "image/png", png(Math.floorMod(path.hashCode(), 360), 48, 48));
        } else if (path.startsWith("/m/")) {
            StringBuilder sb = new StringBuilder("<p>" + esc(site[2]) + " " + esc(path) + "</p><ul>");
            for (Map.Entry<String, String> e : p.entrySet()) {
                sb.append("<li>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</li>");
            }
            sb.append("</ul><button onclick=\"android.setCallLsResult('signout','')\">Sign out</button>");
            return html("en", path.substring(3), sb.toString());
        }
        return new Reply(404, "text/plain", "Not Found: " + site[3] + path);
    }

    // callEDS: the arg is "query&amp;key=value..."; an unknown query is echoed back, as
    // MenuV3Activity.fetchNoticeUrl expects, and a channel the site lacks is a SOAP fault.
    private static Reply callEds(String[] site, String[] notice, String body) {
        int begin = body.indexOf('>', body.indexOf("<arg")) + 1;
        String arg = body.substring(begin, body.indexOf("</arg>"));
        String[] words = arg.replace("&amp;", "&").split("&", 2);
        Map<String, String> p = form(words.length > 1 ? words[1] : "");
        String result = arg;
        if (words[0].equals("getPopNotice")) {
            result = notice == null ? "" : "ces/notice.php?unit=" + p.get("dong") + "-" + p.get("ho");
        } else if (words[0].equals("getDvrCount")) {
            result = String.valueOf(Sites.find("dvr", 1, site[1]).stream().map(r -> r[2]).distinct().count());
        } else if (words[0].equals("getPairChannel")) {
            int count = 0;
            int mask = 0;
            for (String[] r : Sites.find("dvr", 1, site[1])) {
                if (r[2].equals(p.get("dvr"))) {
                    count++;
                    mask |= 1 << Integer.parseInt(r[3]);
                }
            }
            result = count == 0 ? null : count + "," + mask;
        } else if (words[0].equals("getChannelName")) {
            result = Sites.channel(site[1], Integer.parseInt(p.get("dvr")), Integer.parseInt(p.get("ch")));
        }
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><v:Envelope"
                + " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:d=\"http://www.w3.org/2001/XMLSchema\"><v:Body>%s</v:Body></v:Envelope>";
        if (result == null) {
            return new Reply(500, "text/xml", String.format(envelope,
                    "<v:Fault><faultcode>v:Client</faultcode><faultstring>no such channel: " + arg + "</faultstring></v:Fault>"));
        }
        return new Reply(200, "text/xml", String.format(envelope,
                "<n0:callEDSResponse xmlns:n0=\"urn:crs\"><result i:type=\"d:string\">" + result + "</result></n0:callEDSResponse>"));
    }

    // A plain PNG of one colour (hue in degrees), the placeholder for icons and CCTV frames.
    static byte[] png(int hue, int width, int height) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, java.awt.Color.HSBtoRGB(hue / 360f, 0.6f, 0.9f));
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s);
    }

    private static Reply html(String lang, String title, String content) {
        return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html lang=\"" + lang + "\"><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + content + "</body></html>");
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }
}
