// Stands in for the app's own server, which can't be had: a small HTTP server (JDK only) that answers every request
// the app sends with {"data":[...]} computed from the data file beside it (data.txt; its format is described there).
// Run from the project root: java stubs/server/Server.java <port> [dataFile]   (-Drecords=<file> moves the records file)
// It listens on 127.0.0.1:<port> and prints "listening on <port>" when ready. The data file is read again for every
// request, so edits show at once. Feedback, shared locations, commands, issued keys, the messages sent to each key and
// the language each key last asked in are printed and appended to records.log beside the data file. A lng= request in
// another language than its key last asked in is the language choice: it gets the settings alone, and the messages wait
// for the next configuration request.

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.imageio.ImageIO;

public class Server {
    record Data(Map<String, String> options, List<String> settings, List<Message> messages, List<Country> countries) {}
    record Message(String language, LocalDateTime from, LocalDateTime until, String text) {}
    record Country(String name, List<City> cities) {}
    record City(String name, ZoneId zone, Map<String, double[]> stops, List<Line> lines) {}
    record Line(String name, String type, boolean fixed, boolean circular, List<Dir> dirs) {}
    record Dir(List<String> stops, List<Integer> offsets, List<Integer> starts) {}

    static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    static final Set<String> keys = ConcurrentHashMap.newKeySet();
    // "<token> <from> <text>" of each message already sent to that token
    static final Set<String> sent = ConcurrentHashMap.newKeySet();
    // token -> the language that it last asked in
    static final Map<String, String> languages = new ConcurrentHashMap<>();
    static Path dataFile, recordsFile;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        dataFile = Path.of(args.length > 1 ? args[1] : "stubs/server/data.txt");
        recordsFile = Path.of(System.getProperty("records", dataFile.resolveSibling("records.log").toString()));
        if (Files.exists(recordsFile))
            for (String line : Files.readAllLines(recordsFile, StandardCharsets.UTF_8)) {
                String[] fields = line.split(" ", 3);
                if (fields.length == 3 && fields[1].equals("key")) keys.add(fields[2]);
                if (fields.length == 3 && fields[1].equals("sent")) sent.add(fields[2]);
                String[] asked = fields.length == 3 && fields[1].equals("language") ? fields[2].split(" ", 2) : null;
                if (asked != null) languages.put(asked[0], asked[1]);
            }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        ExecutorService pool = Executors.newFixedThreadPool(4);
        System.out.println("listening on " + port);
        while (true) {
            Socket socket = server.accept();
            pool.execute(() -> serve(socket));
        }
    }

    // One request per connection: the request line is parsed by hand, as the app may send raw spaces and UTF-8 bytes in it.
    static void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            while (!readLine(in).isEmpty()) { }
            if (requestLine.isEmpty()) return;
            String data;
            try {
                data = reply(query(requestLine));
            } catch (Exception e) {
                e.printStackTrace();
                data = "[]";
            }
            byte[] body = ("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nCache-Control: no-store\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A line of the request head, one char per byte (ISO-8859-1), without its line end. */
    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) if (b != '\r') line.append((char) b);
        return line.toString();
    }

    /** The query of the request target (between the method and the last " HTTP/"), names and values decoded. */
    static Map<String, String> query(String requestLine) {
        String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(" HTTP/"));
        Map<String, String> query = new HashMap<>();
        if (target.indexOf('?') < 0) return query;
        for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return query;
    }

    /** Raw bytes and %XX escapes as UTF-8; '+' stays '+'. */
    static String decode(String raw) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '%' && i + 2 < raw.length() && HexFormat.isHexDigit(raw.charAt(i + 1)) && HexFormat.isHexDigit(raw.charAt(i + 2))) {
                bytes.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
                i += 2;
            } else bytes.write(c);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** The JSON data array for a request; the first matching parameter decides what is asked. */
    static String reply(Map<String, String> q) throws IOException {
        Data d = load();
        String ads = "1".equals(d.options().get("ads")) ? "1" : "0";
        Country country = named(d.countries(), q.get("ctr"), Country::name);
        City city = country == null ? null : named(country.cities(), q.get("cty"), City::name);
        Line line = city == null ? null : named(city.lines(), q.get("lne"), Line::name);
        if (q.containsKey("fbk")) {
            record("feedback", q.get("fbk"));
            return json(List.of("-"), false);
        }
        if (q.containsKey("key")) return json(List.of(q.get("key").isEmpty() ? newKey(d) : keys.contains(q.get("key")) ? "valid" : "invalid"), false);
        if (q.containsKey("cmd")) return command(d, city, q);
        if (q.containsKey("lat") && q.containsKey("lon")) {
            if (!q.containsKey("dur")) return json(locate(d, number(q.get("lat")), number(q.get("lon"))), false);
            record("location", fields(q, "lat", "lon", "acc", "dur", "ctr", "cty", "lne", "dir"));
            return json(List.of("-"), false);
        }
        if (q.containsKey("min")) return departures(d, ads, city, line, q);
        if (q.containsKey("dep")) return timetable(city, line, q);
        if (q.containsKey("lne") && q.containsKey("dir")) return overview(ads, city, line, Integer.parseInt(q.get("dir")));
        if (q.containsKey("lne")) return stations(line);
        if (q.containsKey("cty")) return city == null ? "[]" : json(List.of(names(city.lines(), Line::name), names(city.lines(), Line::type)), false);
        if (q.containsKey("ctr")) return country == null ? "[]" : json(names(country.cities(), City::name), false);
        if (q.containsKey("lng")) return configuration(d, q.get("lng"), q.getOrDefault("tok", ""));
        return json(names(d.countries(), Country::name), false);
    }

    static String newKey(Data d) throws IOException {
        byte[] bytes = new byte[Integer.parseInt(d.options().get("key_bytes"))];
        new SecureRandom().nextBytes(bytes);
        String key = HexFormat.of().formatHex(bytes);
        keys.add(key);
        record("key", key);
        return key;
    }

    /** Command 2 gets a message about the city (or the data), the others "-"; all are recorded. */
    static String command(Data d, City city, Map<String, String> q) throws IOException {
        record("command", fields(q, "cmd", "ctr", "cty"));
        if (!q.get("cmd").equals("2")) return json(List.of("-"), false);
        String time = HH_MM.format(ZonedDateTime.now(city == null ? ZoneId.systemDefault() : city.zone()));
        String text = city == null ? d.countries().size() + " countries, server time " + time
                : city.name() + ": " + city.lines().size() + (city.lines().size() == 1 ? " line, " : " lines, ") + city.stops().size() + " stations, server time " + time;
        return json(List.of(text), true);
    }

    /** [country, city, line, stop, terminus] for the nearest stop within the radius that a line leaves from, else []. */
    static List<String> locate(Data d, double lat, double lon) {
        List<String> found = List.of();
        double best = Double.parseDouble(d.options().get("locate_radius_m"));
        for (Country country : d.countries())
            for (City city : country.cities())
                for (Line line : city.lines())
                    for (Dir dir : line.dirs())
                        for (int k = 0; k < dir.stops().size() - 1; k++) {
                            double[] at = city.stops().get(dir.stops().get(k));
                            if (at == null || metres(lat, lon, at[0], at[1]) >= best) continue;
                            best = metres(lat, lon, at[0], at[1]);
                            found = List.of(country.name(), city.name(), line.name(), dir.stops().get(k), dir.stops().get(dir.stops().size() - 1));
                        }
        return found;
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Live departures dep -> des: ["1", ads, (departure HH:MM, minutes from now, arrival HH:MM) x at least 3], or ["0", ads]. */
    static String departures(Data d, String ads, City city, Line line, Map<String, String> q) {
        int[] route = line == null ? null : route(line, q.get("dep"), q.get("des"));
        List<Object> out = new ArrayList<>(List.of("1", ads));
        if (route != null) {
            long now = Instant.now().getEpochSecond();
            List<long[]> rides = new ArrayList<>();
            for (long start : starts(city, line.dirs().get(route[0])))
                if (start + route[1] * 60L >= now) rides.add(new long[] {start + route[1] * 60L, start + route[2] * 60L});
            rides.sort(Comparator.comparingLong(ride -> ride[0]));
            int notify = Integer.parseInt(q.get("min")), least = Integer.parseInt(d.options().get("min_departures"));
            int most = Integer.parseInt(d.options().get("max_departures"));
            for (int n = 0; n < rides.size() && n < most && (n < least || Math.floorDiv(rides.get(n - 1)[0] - now, 60) <= notify + 1); n++)
                out.addAll(List.of(clock(city, rides.get(n)[0]), "" + Math.floorDiv(rides.get(n)[0] - now, 60), clock(city, rides.get(n)[1])));
        }
        if (out.size() == 2) out.set(0, "0");
        while (out.size() > 2 && out.size() < 11) out.addAll(List.of("-", "-", "-"));
        return json(out, false);
    }

    /** {direction index, minutes to dep, minutes to des} from the trip start; on a circular line one wrap-around is allowed. */
    static int[] route(Line line, String dep, String des) {
        for (int wrap = 0; wrap <= (line.circular() ? 1 : 0); wrap++)
            for (int i = 0; i < line.dirs().size(); i++) {
                Dir dir = line.dirs().get(i);
                int from = dir.stops().indexOf(dep), to = dir.stops().lastIndexOf(des);
                if (from < 0 || to < 0 || (wrap == 0 && to <= from)) continue;
                int loop = wrap == 0 ? 0 : dir.offsets().get(dir.offsets().size() - 1);
                return new int[] {i, dir.offsets().get(from), loop + dir.offsets().get(to)};
            }
        return null;
    }

    /** Start instants (epoch seconds) of the direction's trips on yesterday's, today's and tomorrow's service day. */
    static List<Long> starts(City city, Dir dir) {
        List<Long> starts = new ArrayList<>();
        LocalDate today = LocalDate.now(city.zone());
        for (int day = -1; day <= 1; day++) {
            long midnight = today.plusDays(day).atStartOfDay(city.zone()).toEpochSecond();
            for (int start : dir.starts()) starts.add(midnight + start * 60L);
        }
        return starts;
    }

    static String clock(City city, long epochSecond) {
        return HH_MM.format(Instant.ofEpochSecond(epochSecond).atZone(city.zone()));
    }

    /** ["1", ads, (vehicle state, "0", stop, minutes to next vehicle, its HH:MM) per stop of direction dir (1-based)]. */
    static String overview(String ads, City city, Line line, int dir) {
        if (line == null || dir < 1 || dir > line.dirs().size()) return json(List.of("0", ads), false);
        Dir d = line.dirs().get(dir - 1);
        long now = Instant.now().getEpochSecond();
        List<Long> starts = starts(city, d);
        List<Object> out = new ArrayList<>(List.of("1", ads));
        for (int k = 0; k < d.stops().size(); k++) {
            String state = "1"; // "0" a vehicle is at the stop, "2" one is running towards it, "1" none
            long next = Long.MAX_VALUE;
            for (long start : starts) {
                long at = start + d.offsets().get(k) * 60L;
                if (at >= now) next = Math.min(next, at);
                if (at <= now && now < at + 60) state = "0";
                else if (k > 0 && !state.equals("0") && start + d.offsets().get(k - 1) * 60L + 60 <= now && now < at) state = "2";
            }
            boolean none = next == Long.MAX_VALUE;
            out.addAll(List.of(state, "0", d.stops().get(k), none ? "-" : "" + Math.floorDiv(next - now, 60), none ? "-" : clock(city, next)));
        }
        return json(out, false);
    }

    /** [[stops dir 1], [stops dir 2], fixed, circular] or [[stops], [fixed], circular], flags as "1"/"0". */
    static String stations(Line line) {
        if (line == null) return "[]";
        String fixed = line.fixed() ? "1" : "0", circular = line.circular() ? "1" : "0";
        if (line.dirs().size() == 1) return json(List.of(line.dirs().get(0).stops(), List.of(fixed), circular), false);
        return json(List.of(line.dirs().get(0).stops(), line.dirs().get(1).stops(), fixed, circular), false);
    }

    /** The 12 settings, then the texts of the messages active now for the language that this token was not sent yet;
     *  the settings alone when the token last asked in another language (the language choice). */
    static String configuration(Data d, String language, String token) throws IOException {
        List<String> out = new ArrayList<>(d.settings());
        String asked = languages.put(token, language);
        if (!language.equals(asked)) record("language", token + " " + language);
        if (asked != null && !asked.equals(language)) return json(out, false);
        LocalDateTime now = LocalDateTime.now();
        for (Message m : d.messages()) {
            String id = token + " " + m.from() + " " + m.text();
            if ((m.language().equals("*") || m.language().equals(language)) && !now.isBefore(m.from()) && now.isBefore(m.until())
                    && sent.add(id)) {
                out.add(m.text());
                record("sent", id);
            }
        }
        return json(out, false);
    }

    /** A PNG of the times at dep (direction dir, or the one going to des): a row "HH | mm mm ..." per hour, as byte values. */
    static String timetable(City city, Line line, Map<String, String> q) throws IOException {
        Dir dir = null;
        int offset = 0;
        if (line != null && q.containsKey("dir")) {
            int i = Integer.parseInt(q.get("dir")) - 1;
            if (i >= 0 && i < line.dirs().size() && line.dirs().get(i).stops().indexOf(q.get("dep")) >= 0) {
                dir = line.dirs().get(i);
                offset = dir.offsets().get(dir.stops().indexOf(q.get("dep")));
            }
        } else if (line != null) {
            int[] route = route(line, q.get("dep"), q.get("des"));
            dir = route == null ? null : line.dirs().get(route[0]);
            offset = route == null ? 0 : route[1];
        }
        if (dir == null) return "[]";
        TreeMap<Integer, List<Integer>> hours = new TreeMap<>();
        for (int start : dir.starts()) hours.computeIfAbsent((start + offset) / 60, h -> new ArrayList<>()).add((start + offset) % 60);
        List<String> rows = new ArrayList<>();
        hours.forEach((hour, minutes) -> {
            StringBuilder row = new StringBuilder(String.format("%02d |", hour % 24));
            minutes.stream().sorted().forEach(m -> row.append(String.format(" %02d", m)));
            rows.add(row.toString());
        });
        List<Integer> bytes = new ArrayList<>();
        for (byte b : png(rows)) bytes.add(b & 0xff);
        return json(bytes, false);
    }

    // 3x5 pixel glyphs of the digits 0-9 and '|', row by row
    static final String[] GLYPHS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111", "010010010010010"};

    static byte[] png(List<String> rows) throws IOException {
        int scale = 3, margin = 20, width = rows.stream().mapToInt(String::length).max().orElse(0);
        BufferedImage image = new BufferedImage(2 * margin + width * 4 * scale, 2 * margin + rows.size() * 7 * scale, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        for (int y = 0; y < rows.size(); y++)
            for (int x = 0; x < rows.get(y).length(); x++) {
                char c = rows.get(y).charAt(x);
                String glyph = c == '|' ? GLYPHS[10] : Character.isDigit(c) ? GLYPHS[c - '0'] : "";
                for (int p = 0; p < glyph.length(); p++)
                    if (glyph.charAt(p) == '1') g.fillRect(margin + (x * 4 + p % 3) * scale, margin + (y * 7 + p / 3) * scale, scale, scale);
            }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Data load() throws IOException {
        Data d = new Data(new HashMap<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        Country country = null;
        City city = null;
        Line line = null;
        Dir dir = null;
        for (String text : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            text = text.strip();
            if (text.isEmpty() || text.startsWith("#")) continue;
            String keyword = text.split("\\s+")[0], rest = text.substring(keyword.length()).strip();
            switch (keyword) {
                case "setting" -> d.settings().add(rest.split("\\s+")[1]);
                case "message" -> {
                    String[] f = rest.split("\\s+", 4);
                    d.messages().add(new Message(f[0], LocalDateTime.parse(f[1]), LocalDateTime.parse(f[2]), f[3]));
                }
                case "country" -> d.countries().add(country = new Country(rest, new ArrayList<>()));
                case "city" -> {
                    String[] f = rest.split("\\s+", 2);
                    country.cities().add(city = new City(f[1], ZoneId.of(f[0]), new LinkedHashMap<>(), new ArrayList<>()));
                }
                case "stop" -> {
                    String[] f = rest.split("\\s+", 3);
                    city.stops().put(f[2], new double[] {Double.parseDouble(f[0]), Double.parseDouble(f[1])});
                }
                case "line" -> {
                    String[] f = rest.split("\\s+", 3);
                    city.lines().add(line = new Line(f[2], f[0], f[1].contains("fixed"), f[1].contains("circular"), new ArrayList<>()));
                }
                case "dir" -> line.dirs().add(dir = new Dir(new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
                case "at" -> {
                    String[] f = rest.split("\\s+", 2);
                    dir.offsets().add(Integer.parseInt(f[0]));
                    dir.stops().add(f[1]);
                }
                case "every" -> {
                    String[] f = rest.split("\\s+");
                    for (int t = minutes(f[0]); t <= minutes(f[1]); t += Integer.parseInt(f[2])) dir.starts().add(t);
                }
                case "times" -> {
                    for (String t : rest.split("\\s+")) dir.starts().add(minutes(t));
                }
                default -> d.options().put(keyword, rest);
            }
        }
        return d;
    }

    static int minutes(String hhmm) {
        String[] f = hhmm.split(":");
        return Integer.parseInt(f[0]) * 60 + Integer.parseInt(f[1]);
    }

    /** A coordinate as sent: ',' is taken as the decimal point and any Unicode digit as its value. */
    static double number(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.toCharArray()) b.append(Character.isDigit(c) ? (char) ('0' + Character.digit(c, 10)) : c == ',' ? '.' : c);
        return Double.parseDouble(b.toString());
    }

    static <T> T named(List<T> items, String name, Function<T, String> nameOf) {
        for (T item : items) if (nameOf.apply(item).equals(name)) return item;
        return null;
    }

    static <T> List<String> names(List<T> items, Function<T, String> nameOf) {
        return items.stream().map(nameOf).toList();
    }

    static String fields(Map<String, String> q, String... names) {
        StringJoiner out = new StringJoiner(" ");
        for (String name : names) if (q.containsKey(name)) out.add(name + "=" + q.get(name));
        return out.toString();
    }

    static synchronized void record(String kind, String text) throws IOException {
        String line = LocalDateTime.now().withNano(0) + " " + kind + " " + text.replace('\n', ' ');
        System.out.println(line);
        Files.writeString(recordsFile, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Strings, numbers and lists as JSON; with ascii, non-ASCII characters as \\u escapes (for text the app shows as parsed). */
    static String json(Object value, boolean ascii) {
        if (value instanceof List<?> list) {
            StringJoiner out = new StringJoiner(",", "[", "]");
            for (Object item : list) out.add(json(item, ascii));
            return out.toString();
        }
        if (value instanceof Number) return value.toString();
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toString().toCharArray())
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || (ascii && c > 0x7e) ? String.format("\\u%04x", (int) c) : "" + c);
        return out.append('"').toString();
    }
}
