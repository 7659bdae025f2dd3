/*
 * Stand-in for the app's back-end servers (not the real service): one HTTPS server program that
 * answers for api.service.example, api.vendor.example (ports 443 and 8100), api.provider.example
 * and the fault-logging host, working on the state in State (seeded from seed.json).
 *
 * Usage: java -cp <classes>:<jackson jars> standin.StandinServer <seed.json>
 *            [--bind 127.0.0.1] [--ports 443,8100,8180] [--keystore <server.p12>] [--no-stdin]
 * Prints "standin ready" once listening. Stops on stdin EOF (unless --no-stdin), on
 * POST /standin/shutdown, or on SIGTERM. Test-only control endpoints live under /standin/.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public final class StandinServer {

    /** One request as the handlers see it. */
    static final class Req {
        String method, path, host;
        final Map<String, String> query = new LinkedHashMap<>();
        Headers headers;
        byte[] body = new byte[0];
        private JsonNode json;

        String q(String name) { return query.get(name); }

        String header(String name) { return headers.getFirst(name); }

        /** The body as JSON; an empty object when it is not JSON. */
        JsonNode json() {
            if (json == null) {
                try {
                    json = State.MAPPER.readTree(body);
                } catch (Exception e) {
                    json = null;
                }
                if (json == null) json = State.MAPPER.createObjectNode();
            }
            return json;
        }
    }

    /** One reply: status, type, bytes. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(int status, JsonNode node) {
            try {
                return new Resp(status, "application/json", State.MAPPER.writeValueAsBytes(node));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name, filename, contentType;
        byte[] data;

        /** Text of the part; a JSON-quoted string part is unquoted. */
        String text() {
            String t = new String(data, StandardCharsets.UTF_8);
            if (contentType != null && contentType.contains("json") && t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
                try {
                    return State.MAPPER.readTree(t).asText();
                } catch (Exception ignored) {
                }
            }
            return t;
        }
    }

    static Map<String, Part> multipart(Req r) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = r.header("Content-Type");
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps every byte to one char and back, so binary parts survive.
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = body.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (body.startsWith("--", start)) break;
            int headerEnd = body.indexOf("\r\n\r\n", start);
            int next = body.indexOf("\r\n" + delimiter, start);
            if (headerEnd < 0 || next < 0) break;
            Part part = new Part();
            for (String line : body.substring(start, headerEnd).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    for (String attr : line.split(";")) {
                        String a = attr.trim();
                        if (a.startsWith("name=")) part.name = a.substring(5).replace("\"", "");
                        if (a.startsWith("filename=")) part.filename = a.substring(9).replace("\"", "");
                    }
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = body.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (part.name != null) parts.put(part.name, part);
            pos = next + 2;
        }
        return parts;
    }

    private final State state;
    private final RenvivoApi renvivo;
    private final PaymentsApi payments;
    private final List<HttpsServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newFixedThreadPool(16);

    StandinServer(State state) {
        this.state = state;
        this.renvivo = new RenvivoApi(state);
        this.payments = new PaymentsApi(state);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: standin.StandinServer <seed.json> [--bind addr] [--ports 443,8100,8180] [--keystore file] [--no-stdin]");
            System.exit(2);
        }
        File seed = new File(args[0]);
        String bind = "127.0.0.1";
        String ports = "443,8100,8180";
        File keystore = new File(seed.getAbsoluteFile().getParentFile().getParentFile(), "tls/server.p12");
        boolean watchStdin = true;
        for (int i = 1; i < args.length; i++) {
            switch (args[i]) {
                case "--bind": bind = args[++i]; break;
                case "--ports": ports = args[++i]; break;
                case "--keystore": keystore = new File(args[++i]); break;
                case "--no-stdin": watchStdin = false; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StandinServer server = new StandinServer(new State(seed));
        server.start(bind, ports, keystore);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("standin ready");
        System.out.flush();
        if (watchStdin) {
            Thread watcher = new Thread(() -> {
                try {
                    InputStream in = System.in;
                    while (in.read() >= 0) {
                        // input is ignored; EOF ends the server
                    }
                } catch (Exception ignored) {
                }
                System.exit(0);
            }, "stdin-watcher");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    void start(String bind, String ports, File keystoreFile) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystoreFile)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        for (String port : ports.split(",")) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(bind, Integer.parseInt(port.trim())), 64);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
                @Override
                public void configure(HttpsParameters params) {
                    SSLParameters p = ssl.getDefaultSSLParameters();
                    // The app's client offers its own certificate; none is asked for.
                    p.setNeedClientAuth(false);
                    p.setWantClientAuth(false);
                    p.setProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
                    params.setSSLParameters(p);
                }
            });
            server.createContext("/", this::exchange);
            server.setExecutor(pool);
            server.start();
            servers.add(server);
        }
    }

    synchronized void stop() {
        for (HttpsServer s : servers) s.stop(0);
        servers.clear();
        pool.shutdownNow();
    }

    private void exchange(HttpExchange ex) {
        Resp resp;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod().toUpperCase();
            r.path = ex.getRequestURI().getRawPath();
            r.host = ex.getRequestHeaders().getFirst("Host");
            r.headers = ex.getRequestHeaders();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    r.query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                r.body = in.readAllBytes();
            }
            synchronized (state) {
                resp = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ObjectNode o = State.MAPPER.createObjectNode();
            o.put("error", "stand-in failure: " + e);
            resp = Resp.json(500, o);
        }
        System.err.println(r.method + " " + r.host + " " + ex.getRequestURI() + " -> " + resp.status);
        try {
            ex.getResponseHeaders().set("Content-Type", resp.type + "; charset=utf-8");
            ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.body);
            }
        } catch (Exception e) {
            System.err.println("reply failed: " + e);
        } finally {
            ex.close();
        }
    }

    private Resp route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/standin/")) return control(r, p.substring(8));
        if (p.startsWith("/SmartMobiRestService/")) return renvivo.handle(r, p.substring("/SmartMobiRestService".length()));
        if (p.startsWith("/webservice/") || p.startsWith("/vodapay/")) return payments.handle(r, p);
        if (p.endsWith("/logging/log") && r.method.equals("POST")) return fault(r);
        return Resp.json(404, State.MAPPER.createObjectNode().put("error", "no such resource " + p));
    }

    /** Fault-log receiver: keeps the posted trace text. */
    private Resp fault(Req r) {
        ObjectNode f = State.MAPPER.createObjectNode();
        f.put("id", state.faults.size() + 1);
        f.put("receivedAt", State.now("yyyy-MM-dd HH:mm:ss"));
        f.put("path", r.path);
        f.put("contentType", r.header("Content-Type"));
        String type = r.header("Content-Type") == null ? "" : r.header("Content-Type");
        StringBuilder text = new StringBuilder();
        if (type.startsWith("multipart/")) {
            for (Part part : multipart(r).values()) {
                if (text.length() > 0) text.append('\n');
                text.append(new String(part.data, StandardCharsets.UTF_8));
                f.put(part.name, part.filename != null ? part.filename : new String(part.data, StandardCharsets.UTF_8));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(r.body, StandardCharsets.ISO_8859_1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                String k = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                f.put(k, v);
                text.append(v).append('\n');
            }
        } else {
            text.append(new String(r.body, StandardCharsets.UTF_8));
        }
        f.put("text", text.toString());
        state.faults.add(f);
        return Resp.json(200, State.MAPPER.createObjectNode().put("logged", true).put("id", f.path("id").asInt()));
    }

    /** Test-only control endpoints. */
    private Resp control(Req r, String p) throws Exception {
        ObjectNode out = State.MAPPER.createObjectNode();
        switch (r.method + " " + p) {
            case "GET /otp": {
                String m = r.q("msisdn") == null ? null : State.msisdn(r.q("msisdn"));
                ArrayNode list = out.putArray("messages");
                for (ObjectNode o : state.otps) {
                    if (m == null || State.msisdn(o.path("msisdn").asText()).equals(m)) list.add(o);
                }
                return Resp.json(200, out);
            }
            case "GET /state": {
                String m = r.q("msisdn") == null ? null : State.msisdn(r.q("msisdn"));
                ArrayNode list = out.putArray("dealers");
                for (State.Dealer d : state.dealers.values()) {
                    if (m == null || d.msisdn.equals(m)) list.add(state.dealerState(d));
                }
                out.put("catalogueVersion", state.catalogueVersion);
                return Resp.json(200, out);
            }
            case "GET /documents": {
                ArrayNode list = out.putArray("documents");
                state.documents.forEach(list::add);
                return Resp.json(200, out);
            }
            case "GET /faults": {
                ArrayNode list = out.putArray("faults");
                state.faults.forEach(list::add);
                return Resp.json(200, out);
            }
            case "POST /catalogue/version": {
                String v = r.json().path("version").asText("");
                if (v.isEmpty()) {
                    try {
                        v = Long.toString(Long.parseLong(state.catalogueVersion) + 1);
                    } catch (NumberFormatException e) {
                        v = state.catalogueVersion + ".1";
                    }
                }
                state.catalogueVersion = v;
                return Resp.json(200, out.put("version", v));
            }
            case "POST /catalogue/offering": {
                // body {"id":102,"retail":15,"min":15,"max":15,"name":"R15"}: the offering's other fields stay
                JsonNode o = state.offering(r.json().path("id").asInt());
                if (o == null) return Resp.json(404, out.put("error", "no such offering"));
                r.json().fields().forEachRemaining(f -> ((ObjectNode) o).set(f.getKey(), f.getValue()));
                out.set("offering", o.deepCopy());
                return Resp.json(200, out);
            }
            case "POST /fieldAgents": {
                // body {"msisdn":"0835551000"} adds a field agent, with "active":false removes it
                String m = State.msisdn(r.json().path("msisdn").asText(""));
                ArrayNode agents = state.seed.path("fieldAgents").withArray("msisdns");
                for (int i = agents.size() - 1; i >= 0; i--) {
                    if (State.msisdn(agents.get(i).asText()).equals(m)) agents.remove(i);
                }
                if (r.json().path("active").asBoolean(true)) agents.add(m);
                out.set("fieldAgents", agents.deepCopy());
                return Resp.json(200, out);
            }
            case "POST /device": {
                State.Device d = state.devices.get(r.json().path("udid").asText(""));
                if (d == null) return Resp.json(404, out.put("error", "no such device"));
                if (r.json().has("active")) d.active = r.json().path("active").asBoolean();
                return Resp.json(200, out.put("udid", d.udid).put("active", d.active));
            }
            case "POST /reset":
                state.reset();
                return Resp.json(200, out.put("reset", true));
            case "POST /shutdown":
                new Thread(() -> {
                    try {
                        TimeUnit.MILLISECONDS.sleep(200);
                    } catch (InterruptedException ignored) {
                    }
                    System.exit(0);
                }).start();
                return Resp.json(200, out.put("stopping", true));
            default:
                return Resp.json(404, out.put("error", "no such control endpoint " + r.method + " " + p));
        }
    }
}
