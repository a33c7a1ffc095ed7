// Stand-in server for the hosts the app cannot reach: the DBT API (dbt.io), its audio files (media.dbt.io)
// and the prayer-pictures server (prayers.example). Plain Java 17, no dependencies; answers from its data folder.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Proxy-style: the app keeps its fixed URLs and is pointed here with http.proxyHost/http.proxyPort, so a
 * request comes as "GET http://dbt.io/audio/location"; it is dispatched on the host and the path. A plain
 * request ("GET /audio/location", Host 127.0.0.1:port) is dispatched on the path alone, and the URLs it
 * answers point back at that Host.
 *
 * Data (system property standin.data, default stubs/server/data from the project root):
 * - the app's volume files (../../../src/main/assets/audio/*.json from the data folder): which DAM ids,
 *   books and chapters exist (chapter 1..number_of_chapters);
 * - families.tsv: language_family_english, native name, ISO code (the code is the DAM id's first 3 letters);
 * - text/DAMID/BOOK_CHAPTER.txt: one verse a line, line n is verse n (a blank line: no text for that verse);
 * - audio/*.wav: chapter n of any book plays the file at index (n - 1) % count of the sorted names;
 * - prayers/*.png: the pictures, listed sorted by name; id = place in that order from 1, title = name
 *   without ".png", dashes as spaces, first letter upper case.
 */
public class StandInServer {
    private static final String DBT = "dbt.io";
    private static final String MEDIA = "media.dbt.io";
    private static final String PRAYERS = "prayers.example";
    private static final String PRAYER_PATH = "/shortprayers/bibleverses/";
    private static final Pattern AUDIO_FILE = Pattern.compile("/audio/([A-Z0-9]+)/([A-Za-z0-9]+)_(\\d+)_\\1\\.wav");
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9]+");

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path data;
    private final Path volumes;

    private StandInServer(int port, Path data) throws IOException {
        this.data = data;
        this.volumes = data.resolve("../../../src/main/assets/audio").normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        String dir = System.getProperty("standin.data");
        Path data = Paths.get(dir != null ? dir : Files.isDirectory(Paths.get("stubs/server/data")) ? "stubs/server/data" : "data");
        return new StandInServer(port, data.toAbsolutePath());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.port());
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            URI uri = ex.getRequestURI();
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            String host = uri.getHost() != null ? uri.getHost() : hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
            boolean proxied = host.equals(DBT) || host.equals(MEDIA) || host.equals(PRAYERS);
            r = route(proxied ? host : null, proxied ? host : hostHeader, uri.getPath(), query(uri.getRawQuery()));
        } catch (Exception e) {
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(r.status, head || r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(r.body);
        }
    }

    /** host is null for a plain request; self is the host (and port) the answer's URLs point at. */
    private Reply route(String host, String self, String path, Map<String, String> q) throws IOException {
        if (on(host, DBT) && path.equals("/library/volumelanguagefamily")) return json(families(q.get("code"), q.get("media")));
        if (on(host, DBT) && path.equals("/audio/location")) {
            return json(List.of(Map.of("server", host == null ? self : MEDIA, "root_path", "/audio")));
        }
        if (on(host, DBT) && path.equals("/audio/path")) {
            String dam = q.get("dam_id"), book = q.get("book_id"), chapter = q.get("chapter_id");
            List<Object> list = new ArrayList<>();
            if (hasChapter(dam, book, chapter)) {
                list.add(Map.of("book_id", book, "chapter_id", chapter, "path", dam + "/" + book + "_" + chapter + "_" + dam + ".wav"));
            }
            return json(list);
        }
        if (on(host, DBT) && path.equals("/text/verse")) return json(verses(q));
        Matcher m = AUDIO_FILE.matcher(path);
        if (on(host, MEDIA) && m.matches() && hasChapter(m.group(1), m.group(2), m.group(3))) {
            List<Path> files = list(data.resolve("audio"), ".wav");
            if (!files.isEmpty()) {
                Path file = files.get((Integer.parseInt(m.group(3)) - 1) % files.size());
                return new Reply(200, "audio/wav", Files.readAllBytes(file));
            }
        }
        if (on(host, PRAYERS) && path.equals(PRAYER_PATH + "index.php/api/getallpics")) {
            List<Object> pics = new ArrayList<>();
            for (Path p : list(data.resolve("prayers"), ".png")) {
                String name = p.getFileName().toString(), title = name.substring(0, name.length() - 4).replace('-', ' ');
                pics.add(Map.of("id", String.valueOf(pics.size() + 1),
                        "title", Character.toUpperCase(title.charAt(0)) + title.substring(1),
                        "image", "http://" + (host == null ? self : PRAYERS) + PRAYER_PATH + "uploads/" + name));
            }
            return json(Map.of("status", "success", "data", pics));
        }
        if (on(host, PRAYERS) && path.startsWith(PRAYER_PATH + "uploads/")) {
            String name = path.substring((PRAYER_PATH + "uploads/").length());
            Path file = data.resolve("prayers").resolve(name);
            if (name.matches("[A-Za-z0-9_-]+\\.png") && Files.isRegularFile(file)) {
                return new Reply(200, "image/png", Files.readAllBytes(file));
            }
        }
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static boolean on(String host, String wanted) {
        return host == null || host.equals(wanted);
    }

    /** One entry per language family that has a volume (with an audio DAM id when media is "audio"). */
    private List<Object> families(String code, String media) throws IOException {
        Map<String, String[]> known = new LinkedHashMap<>();
        for (String line : Files.readAllLines(data.resolve("families.tsv"))) {
            String[] f = line.split("\t");
            if (f.length == 3) known.put(f[0], f);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map<?, ?> volume : volumes()) {
            String english = (String) volume.get("language_family_english");
            for (Object o : (List<?>) volume.get("books")) {
                String dam = (String) ((Map<?, ?>) o).get("dam_id");
                String familyCode = dam.substring(0, 3);
                if ("audio".equals(media) && !dam.endsWith("DA")) continue;
                if (code != null && !code.isEmpty() && !code.equalsIgnoreCase(familyCode)) continue;
                String[] f = known.getOrDefault(english, new String[]{english, english, familyCode.toLowerCase()});
                result.putIfAbsent(english, Map.of("language_family_code", familyCode, "language_family_name", f[1],
                        "language_family_english", english, "language_family_iso", f[2]));
            }
        }
        return new ArrayList<>(result.values());
    }

    private List<Object> verses(Map<String, String> q) throws IOException {
        String dam = q.get("dam_id"), book = q.get("book_id"), chapter = q.get("chapter_id");
        List<Object> list = new ArrayList<>();
        if (dam == null || book == null || chapter == null || !NAME.matcher(dam).matches() || !NAME.matcher(book).matches()
                || !chapter.matches("\\d+")) {
            return list;
        }
        Path file = data.resolve("text").resolve(dam).resolve(book + "_" + chapter + ".txt");
        if (!Files.isRegularFile(file)) return list;
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        int from = q.containsKey("verse_start") ? Integer.parseInt(q.get("verse_start")) : 1;
        int to = q.containsKey("verse_end") ? Integer.parseInt(q.get("verse_end")) : lines.size();
        for (int v = Math.max(from, 1); v <= Math.min(to, lines.size()); v++) {
            if (lines.get(v - 1).isEmpty()) continue;
            list.add(Map.of("book_id", book, "chapter_id", chapter, "verse_id", String.valueOf(v), "verse_text", lines.get(v - 1)));
        }
        return list;
    }

    /** True when a volume file has this DAM id and book, and 1 <= chapter <= its number_of_chapters. */
    private boolean hasChapter(String dam, String book, String chapter) throws IOException {
        if (dam == null || book == null || chapter == null || !chapter.matches("\\d{1,4}")) return false;
        int n = Integer.parseInt(chapter);
        for (Map<?, ?> volume : volumes()) {
            for (Object o : (List<?>) volume.get("books")) {
                Map<?, ?> b = (Map<?, ?>) o;
                if (dam.equals(b.get("dam_id")) && book.equals(b.get("book_id"))) {
                    return n >= 1 && n <= Integer.parseInt((String) b.get("number_of_chapters"));
                }
            }
        }
        return false;
    }

    private List<Map<?, ?>> volumes() throws IOException {
        List<Map<?, ?>> all = new ArrayList<>();
        for (Path file : list(volumes, ".json")) {
            for (Object v : (List<?>) new Json(Files.readString(file)).value()) all.add((Map<?, ?>) v);
        }
        return all;
    }

    private static List<Path> list(Path dir, String suffix) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.getFileName().toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static Reply json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return new Reply(200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            // Map.of has no order; keys are written sorted so answers are stable.
            for (Object k : ((Map<?, ?>) v).keySet().stream().map(String::valueOf).sorted().toArray()) {
                sb.append(sep);
                write(sb, k);
                sb.append(':');
                write(sb, ((Map<?, ?>) v).get(k));
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : String.valueOf(v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** Just enough JSON reading for the volume files: objects, arrays, strings; other values as their text. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    skip();
                    String key = string();
                    skip();
                    i++; // ':'
                    m.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') return string();
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            return s.substring(start, i);
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            i++; // opening quote
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                if (e == 'u') {
                    sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            }
            return sb.toString();
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
