/*
 * A stand-in for the app's download server, for tests and the start command (the real one can't
 * be had). It serves the server's Download/ tree from a data folder (default stubs/data) on
 * 127.0.0.1:
 *   - files as they are, with Content-Length (none, chunked, while `chunked` is set); 404 for a
 *     missing file or an unknown .php;
 *   - Course_V41/.../<name>.dat, where only <name>.dat.txt exists, encoded at serve time in
 *     GCoreCompress's format (MapEncoder);
 *   - Android/Demo/a_demo_check.php?id=, a_demo_register.php?id=&country=,
 *     a_demo_update.php?id=&down=&area=&name= : the device licence check, kept in memory.
 *     The licence is always refused: class 0, count 0;
 *   - Notice/ClubNotice/a_club_notice.php?date=YYYYMMDDHH : the hashes of the club notices in
 *     force at that hour. Each Notice/ClubNotice/<hash>.txt holds the club names on line 1 (what
 *     the app reads) and its window "YYYYMMDDHH YYYYMMDDHH" (first and last hour) on line 2.
 * Start: java -cp <classes> downloadserver.DownloadServer [port [dataDir]]
 */
package downloadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadServer {

    public static final String PREFIX = "/Download/";

    public record Download(String area, String name, String down) {
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;
    private final Map<String, String> countries = new HashMap<>();
    private final Map<String, List<Download>> downloads = new HashMap<>();
    // When set, answers carry no Content-Length (chunked), as some servers send them.
    public volatile boolean chunked;

    private DownloadServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static DownloadServer start(int port, File dataDir) throws IOException {
        DownloadServer s = new DownloadServer(port, dataDir);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void register(String id, String country) {
        countries.put(id, country);
        downloads.putIfAbsent(id, new ArrayList<>());
    }

    public synchronized boolean isRegistered(String id) {
        return countries.containsKey(id);
    }

    public synchronized List<Download> downloads(String id) {
        return List.copyOf(downloads.getOrDefault(id, List.of()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(PREFIX)) {
                send(ex, 404, null);
                return;
            }
            String rel = path.substring(PREFIX.length());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (rel.endsWith(".php")) {
                String answer = switch (rel) {
                    case "Android/Demo/a_demo_check.php" -> check(q.get("id"));
                    case "Android/Demo/a_demo_register.php" -> registerAnswer(q.get("id"), q.get("country"));
                    case "Android/Demo/a_demo_update.php" -> update(q.get("id"), q.get("area"), q.get("name"), q.get("down"));
                    case "Notice/ClubNotice/a_club_notice.php" -> clubNotices(q.get("date"));
                    default -> null;
                };
                send(ex, answer == null ? 404 : 200, answer == null ? null : answer.getBytes(StandardCharsets.US_ASCII));
                return;
            }
            File file = new File(dataDir, rel).getCanonicalFile();
            File text = new File(file.getPath() + ".txt");
            if (!file.toPath().startsWith(dataDir.toPath())) {
                send(ex, 404, null);
            } else if (file.isFile()) {
                send(ex, 200, Files.readAllBytes(file.toPath()));
            } else if (rel.startsWith("Course_V41/") && rel.endsWith(".dat") && text.isFile()) {
                send(ex, 200, MapEncoder.encode(Files.readAllBytes(text.toPath())));
            } else {
                send(ex, 404, null);
            }
        }
    }

    // The line GCoreMain.CheckDownloadCount reads: token 6 the licence (class * 100000 + count),
    // token 8 the downloads recorded for the id.
    private synchronized String check(String id) {
        if (id == null || !countries.containsKey(id)) return "deviceNO: " + id + "\n";
        String country = countries.get(id).isEmpty() ? "-" : countries.get(id);
        return "id: " + id + " country: " + country + " licence: 0 downed: " + downloads.get(id).size() + "\n";
    }

    private String registerAnswer(String id, String country) {
        if (id == null || id.isEmpty()) return null;
        register(id, country == null ? "" : country);
        return "registered: " + id + "\n";
    }

    private synchronized String update(String id, String area, String name, String down) {
        if (id == null || !countries.containsKey(id)) return "deviceNO: " + id + "\n";
        downloads.get(id).add(new Download(area, name, down));
        return "downed: " + downloads.get(id).size() + "\n";
    }

    private String clubNotices(String date) throws IOException {
        if (date == null || !date.matches("\\d{10}")) return null;
        long hour = Long.parseLong(date);
        File[] files = new File(dataDir, "Notice/ClubNotice").listFiles((d, n) -> n.endsWith(".txt"));
        if (files == null) return "";
        Arrays.sort(files);
        StringBuilder hashes = new StringBuilder();
        for (File f : files) {
            try (BufferedReader r = new BufferedReader(new FileReader(f, StandardCharsets.UTF_8))) {
                r.readLine();
                StringTokenizer window = new StringTokenizer(String.valueOf(r.readLine()));
                if (window.countTokens() < 2) continue;
                long from = Long.parseLong(window.nextToken());
                long to = Long.parseLong(window.nextToken());
                if (hour < from || hour > to) continue;
            } catch (NumberFormatException e) {
                continue;
            }
            String name = f.getName();
            hashes.append(hashes.length() == 0 ? "" : " ").append(name, 0, name.length() - 4);
        }
        return hashes.length() == 0 ? "" : hashes + "\n";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : chunked ? 0 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        DownloadServer s = start(port, data);
        System.out.println("Download server on " + s.baseUrl() + " serving " + s.dataDir);
    }
}
