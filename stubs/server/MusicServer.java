// Stand-in for the online music service and the suggestion service: serves a folder of audio files over HTTP.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Usage: java stubs/server/MusicServer.java folder [port]. Paths (a proxied request's absolute URI works too):
 * /search?q=words : a line "title TAB /watch?v=file TAB seconds" for each file whose name holds every word;
 * /watch?v=file : the title, then the line "/audio?f=file"; /audio?f=file : the file's bytes;
 * /complete/search?client=toolbar&q=prefix : the suggestion service's XML of the titles that match the prefix.
 */
public class MusicServer {
    public static final int DEFAULT_PORT = 8089;

    private final File folder;
    private final HttpServer http;

    private MusicServer(File folder, int port) throws IOException {
        this.folder = folder;
        // Listens on the loopback address only, so unlike the online service it stands in for, it
        // is reachable only from this machine.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "music-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
    }

    /** Starts serving folder on port (0 picks a free one). */
    public static MusicServer start(File folder, int port) throws IOException {
        MusicServer server = new MusicServer(folder, port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The address to give as the system property musicserver.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java MusicServer.java <folder> [port]");
            System.exit(2);
        }
        MusicServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        System.out.println("Serving " + args[0] + " at " + server.getUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            StringBuilder out = new StringBuilder();
            if (path.equals("/search")) {
                String[] words = words(query.getOrDefault("q", ""));
                for (File f : catalogue()) {
                    String title = title(f).toLowerCase(Locale.ROOT);
                    if (words.length > 0 && Arrays.stream(words).allMatch(title::contains)) {
                        out.append(title(f)).append('\t').append("/watch?v=").append(encode(f.getName()))
                                .append('\t').append(duration(f)).append('\n');
                    }
                }
                send(ex, 200, "text/plain; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/watch") && find(query.get("v")) != null) {
                File f = find(query.get("v"));
                out.append(title(f)).append('\n').append("/audio?f=").append(encode(f.getName())).append('\n');
                send(ex, 200, "text/plain; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/audio") && find(query.get("f")) != null) {
                File f = find(query.get("f"));
                send(ex, 200, f.getName().toLowerCase(Locale.ROOT).endsWith(".wav") ? "audio/wav" : "audio/mpeg",
                        Files.readAllBytes(f.toPath()));
            } else if (path.equals("/complete/search")) {
                String prefix = String.join(" ", words(query.getOrDefault("q", "")));
                out.append("<?xml version=\"1.0\"?><toplevel>");
                for (File f : catalogue()) {
                    String title = " " + String.join(" ", words(title(f)));
                    if (!prefix.isEmpty() && title.contains(" " + prefix)) {
                        out.append("<CompleteSuggestion><suggestion data=\"").append(xml(title(f)))
                                .append("\"/></CompleteSuggestion>");
                    }
                }
                out.append("</toplevel>");
                send(ex, 200, "text/xml; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The audio files of the folder, by name; read at each request so files may be added while it runs. */
    private File[] catalogue() {
        File[] files = folder.listFiles(f -> f.isFile()
                && f.getName().toLowerCase(Locale.ROOT).matches(".+\\.(wav|mp3)") && !f.getName().matches(".*[\t\n\r].*"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /** Only a file of the catalogue, so no other path is reachable. */
    private File find(String name) {
        for (File f : catalogue()) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    private static String title(File f) {
        return f.getName().substring(0, f.getName().lastIndexOf('.'));
    }

    /** Lower-case words of s, split at anything but letters and digits. */
    private static String[] words(String s) {
        return Arrays.stream(s.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty())
                .toArray(String[]::new);
    }

    /** Seconds: a WAV's data size over its byte rate; an MP3's size over the bit rate of its first frame. */
    private static long duration(File f) {
        try (InputStream in = Files.newInputStream(f.toPath())) {
            byte[] head = new byte[(int) Math.min(f.length(), 1 << 16)];
            new DataInputStream(in).readFully(head);
            ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            if (f.getName().toLowerCase(Locale.ROOT).endsWith(".wav")) {
                long byteRate = 0;
                for (int pos = 12; pos + 8 <= head.length; pos += 8 + ((b.getInt(pos + 4) + 1) & ~1)) {
                    String id = new String(head, pos, 4, StandardCharsets.US_ASCII);
                    if (id.equals("fmt ")) {
                        byteRate = b.getInt(pos + 16) & 0xffffffffL;
                    } else if (id.equals("data")) {
                        return byteRate == 0 ? 0 : Math.round((b.getInt(pos + 4) & 0xffffffffL) / (double) byteRate);
                    }
                }
                return 0;
            }
            int pos = 0;
            if (head.length > 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                pos = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
            }
            for (; pos + 4 <= head.length; pos++) {
                if ((head[pos] & 0xff) == 0xff && (head[pos + 1] & 0xe6) == 0xe2) {
                    boolean mpeg1 = (head[pos + 1] & 0x18) == 0x18;
                    int index = (head[pos + 2] & 0xf0) >> 4;
                    int[] rates = mpeg1 ? new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}
                            : new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
                    return index == 0 || index == 15 ? 0 : (f.length() - pos) * 8 / (rates[index] * 1000L);
                }
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
