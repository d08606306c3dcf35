/*
 * Replacement for the servers the launcher talks to and that cannot be had here (see README,
 * stubs/): the wallpaper API behind Constants.BASE_URL, the current-weather API, the IP-location
 * lookup, the Firebase database (REST form) and the news feeds. JDK only; it serves what it
 * ships in stubs/stubserver/data (or the folder in -Dstubserver.data), with "${base}" in text
 * files replaced by its own address.
 *
 *   java -cp target/classes stubserver.ReplacementServer [port]      (default 8085)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ReplacementServer {
    private final File data;
    private final HttpServer server;
    private final String base;

    private ReplacementServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port (0 picks a free one); the data folder comes from -Dstubserver.data. */
    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer(new File(System.getProperty("stubserver.data", "stubs/stubserver/data")), port);
    }

    /** Its address, ending in "/". */
    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Replacement server at " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            body.readAllBytes();
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            switch (path) {
                case "/api/get":
                    send(exchange, 200, "application/json", wallpapers("wallpapers"));
                    break;
                case "/api/get/livewall":
                    send(exchange, 200, "application/json", wallpapers("livewalls"));
                    break;
                case "/data/2.5/weather":
                    weather(exchange, query);
                    break;
                case "/json":
                    send(exchange, 200, "application/json", text(new File(data, "location.json")));
                    break;
                default:
                    file(exchange, path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    /**
     * The wallpaper API's answer, {"success", "msg": [{wall_path, wall_category, wall_thum,
     * wall_size, wall_price}]}, listed from the folders of kind/<category>/: a picture is its own
     * thumbnail, a video's thumbnail is the picture of the same name. prices.properties names the
     * priced ones; the rest are free.
     */
    private String wallpapers(String kind) throws IOException {
        Properties prices = new Properties();
        try (InputStream in = Files.newInputStream(new File(data, "prices.properties").toPath())) {
            prices.load(in);
        }
        StringBuilder json = new StringBuilder("{\"success\":true,\"msg\":[");
        File[] categories = new File(data, kind).listFiles(File::isDirectory);
        Arrays.sort(categories);
        boolean first = true;
        for (File category : categories) {
            File[] files = category.listFiles(f -> f.getName().endsWith(kind.equals("livewalls") ? ".mp4" : ".png"));
            Arrays.sort(files);
            for (File file : files) {
                String path = "files/" + kind + "/" + category.getName() + "/" + file.getName();
                String thumb = kind.equals("livewalls") ? path.replace(".mp4", ".png") : path;
                json.append(first ? "" : ",").append(String.format(Locale.ROOT,
                        "{\"wall_path\":\"%s\",\"wall_category\":\"%s\",\"wall_thum\":\"%s\",\"wall_size\":\"%.2f\",\"wall_price\":\"%s\"}",
                        path, category.getName(), thumb, file.length() / 1048576.0, prices.getProperty(file.getName(), "free")));
                first = false;
            }
        }
        return json.append("]}").toString();
    }

    /**
     * The current weather of a city from weather.properties (metric values, by lower-case city),
     * in OpenWeatherMap's JSON form; imperial units are converted. An unknown city is a 404.
     */
    private void weather(HttpExchange exchange, Map<String, String> query) throws IOException {
        Properties cities = new Properties();
        try (InputStream in = Files.newInputStream(new File(data, "weather.properties").toPath())) {
            cities.load(in);
        }
        String city = query.getOrDefault("q", "").trim();
        String line = cities.getProperty(city.toLowerCase(Locale.ROOT).replace(' ', '_'));
        if (line == null) {
            send(exchange, 404, "application/json", "{\"cod\":\"404\",\"message\":\"city not found\"}");
            return;
        }
        // name,country,lat,lon,temp,feels_like,temp_min,temp_max,pressure,humidity,wind,description,icon
        String[] f = line.split(",");
        boolean imperial = "imperial".equals(query.get("units"));
        double[] t = new double[4];
        for (int i = 0; i < 4; i++) {
            double c = Double.parseDouble(f[4 + i]);
            t[i] = imperial ? c * 9 / 5 + 32 : c;
        }
        double wind = Double.parseDouble(f[10]) * (imperial ? 2.23694 : 1);
        send(exchange, 200, "application/json", String.format(Locale.ROOT,
                "{\"coord\":{\"lat\":%s,\"lon\":%s},\"weather\":[{\"description\":\"%s\",\"icon\":\"%s\"}],"
                        + "\"main\":{\"temp\":%.1f,\"feels_like\":%.1f,\"temp_min\":%.1f,\"temp_max\":%.1f,\"pressure\":%s,\"humidity\":%s},"
                        + "\"wind\":{\"speed\":%.1f},\"sys\":{\"country\":\"%s\"},\"name\":\"%s\",\"cod\":200}",
                f[2], f[3], f[11], f[12], t[0], t[1], t[2], t[3], f[8], f[9], wind, f[1], f[0]));
    }

    /** Any other path is a shipped file: /files/x is data/x, /News.json and /feeds/* are in data. */
    private void file(HttpExchange exchange, String path) throws IOException {
        String relative = path.startsWith("/files/") ? path.substring("/files/".length()) : path.substring(1);
        File file = new File(data, relative).getCanonicalFile();
        if (!file.getPath().startsWith(data.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found: " + path);
            return;
        }
        String name = file.getName();
        if (name.endsWith(".json") || name.endsWith(".xml")) {
            send(exchange, 200, name.endsWith(".json") ? "application/json" : "application/rss+xml", text(file));
        } else {
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4" : "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("${base}", base);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
