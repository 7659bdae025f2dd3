package za.co.rallator.renvivo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Starts the stand-in server (stubs/server) once per test JVM, as its own process (a TLS server inside
 * Robolectric's sandbox fails its handshakes). It stops when this JVM ends and its stdin closes.
 */
public final class Standin {
    private Standin() {
    }

    public static void start() throws Exception {
        Properties system = System.getProperties();
        synchronized (system) {
            if (system.get("standin.process") != null) {
                return;
            }
            String cp = location(standin.StandinServer.class) + File.pathSeparator
                    + location(com.fasterxml.jackson.databind.ObjectMapper.class) + File.pathSeparator
                    + location(com.fasterxml.jackson.core.JsonFactory.class) + File.pathSeparator
                    + location(com.fasterxml.jackson.annotation.JsonProperty.class);
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process process = new ProcessBuilder(java, "-cp", cp, "standin.StandinServer", "stubs/server/seed.json")
                    .redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = out.readLine()) != null && !line.contains("standin ready")) {
                System.out.println("standin: " + line);
            }
            if (line == null) {
                throw new IllegalStateException("the stand-in server did not start");
            }
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                        // the server's log is not needed
                    }
                } catch (Exception ignored) {
                }
            }, "standin-log");
            drain.setDaemon(true);
            drain.start();
            system.put("standin.process", process);
        }
    }

    /** GETs a control path of the running stand-in (e.g. "/standin/otp?msisdn=0821234567") and returns the reply body. */
    public static String get(String path) throws Exception {
        return call("GET", path, null);
    }

    /** POSTs a JSON body to a control path of the running stand-in and returns the reply body. */
    public static String post(String path, String json) throws Exception {
        return call("POST", path, json);
    }

    /** Starts the stand-in if needed and gives it back its seed state, so a test doesn't see another's data. */
    public static void reset() throws Exception {
        start();
        post("/standin/reset", "");
    }

    /** The dealer's ID document reaching the stand-in as the document upload screen sends it: one multipart POST. */
    public static void uploadIdDocument(String udid, String token) throws Exception {
        String boundary = "testBoundary";
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        String[][] fields = {{"udid", udid}, {"tokenId", token}, {"documentType", "1"}, {"requestId", "1"}};
        for (String[] f : fields) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"document\"; filename=\"id.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("https://api.service.example/SmartMobiRestService/vodacom/document/upload").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.getOutputStream().write(body.toByteArray());
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!reply.contains("\"code\":\"0\"")) {
            throw new AssertionError("the upload is not accepted: " + reply);
        }
    }

    private static String call(String method, String path, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("https://api.service.example" + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The class path entry (folder or jar) that holds the class, as the JVM's own class loader sees it. */
    private static String location(Class<?> type) throws Exception {
        String name = type.getName().replace('.', '/') + ".class";
        String url = ClassLoader.getSystemResource(name).toString();
        if (url.startsWith("jar:")) {
            return new File(new java.net.URI(url.substring(4, url.indexOf("!/")))).getPath();
        }
        return new File(new java.net.URI(url.substring(0, url.length() - name.length()))).getPath();
    }
}
