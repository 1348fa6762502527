// Stand-in for the music site that Parsing reads (the real one is never reached from here): a small
// HTTP server on 127.0.0.1 that builds its pages from catalogue.tsv beside it. Its base address,
// base(), goes into URLs.sayt and MainActivity.sayt.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicSite {
    static final int PAGE = 50;
    private static final Pattern PAGED = Pattern.compile("(.*)/page/(\\d+)/?");
    private final HttpServer server;
    // track: kind, artist, title, time, genre, top lists; radio: kind, country, station, city
    private final List<String[]> tracks = new ArrayList<>(), stations = new ArrayList<>();

    private MusicSite() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/site/catalogue.tsv"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isEmpty()) continue;
            String[] fields = line.split("\t");
            (fields[0].equals("radio") ? stations : tracks).add(fields);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public static MusicSite start() throws IOException {
        return new MusicSite();
    }

    /** The site's root, as URLs.sayt wants it: no trailing slash. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cool.dj";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
        if (!path.startsWith("/cool.dj/")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        path = path.substring("/cool.dj".length());
        int page = 1;
        Matcher paged = PAGED.matcher(path);
        if (paged.matches()) {
            path = paged.group(1) + "/";
            page = Integer.parseInt(paged.group(2));
        }
        String[] parts = path.split("/");
        String kind = parts.length > 1 ? parts[1] : "";
        String key = parts.length > 2 ? decode(parts[parts.length - 1]) : "";
        switch (kind) {
            case "cat":
                if (key.equals("russian_top100")) trackPage(exchange, t -> t[5].contains("ru"), page);
                else if (key.equals("world_top100")) trackPage(exchange, t -> t[5].contains("world"), page);
                else if (key.equals("popular")) trackPage(exchange, t -> true, page);
                else trackPage(exchange, t -> t[4].equals(key), page);
                break;
            case "search":
                String query = key.toLowerCase(Locale.ROOT);
                trackPage(exchange, t -> t[1].toLowerCase(Locale.ROOT).contains(query) || t[2].toLowerCase(Locale.ROOT).contains(query), page);
                break;
            case "artist":
                trackPage(exchange, t -> t[1].equals(key), page);
                break;
            case "radio":
                radioPage(exchange, key);
                break;
            case "cover":
                cover(exchange, Integer.parseInt(key.replace(".png", "")));
                break;
            case "mp3":
            case "stream":
                send(exchange, 200, "audio/mpeg", new byte[1024]);
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void trackPage(HttpExchange exchange, Predicate<String[]> filter, int page) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><div class=\"playlist\">\n");
        int matched = 0;
        for (int i = 0; i < tracks.size(); i++) {
            String[] t = tracks.get(i);
            if (!filter.test(t) || matched++ / PAGE != page - 1) continue;
            html.append("<div class=\"track\" data-mp3=\"").append(base()).append("/mp3/").append(i).append(".mp3\">")
                    .append("<div class=\"playlist-name\">");
            // An artist of "-" is a track without one: its name holds only the title.
            if (!t[1].equals("-")) html.append("<span><a href=\"/artist/").append(encode(t[1])).append("/\">")
                    .append(escape(t[1])).append("</a></span><span> — </span>");
            html.append("<span>").append(escape(t[2])).append("</span></div>")
                    .append("<span class=\"playlist-duration\">").append(t[3]).append("</span></div>\n");
        }
        send(exchange, 200, "text/html; charset=utf-8", html.append("</div></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void radioPage(HttpExchange exchange, String country) throws IOException {
        StringBuilder html = new StringBuilder("<html><body>\n");
        for (int i = 0; i < stations.size(); i++) {
            String[] s = stations.get(i);
            if (!s[1].equals(country)) continue;
            html.append("<div class=\"radio-station\" data-mp3=\"").append(base()).append("/stream/").append(i).append("\">")
                    .append("<div class=\"radiobl-cover\"><img src=\"/cover/").append(i).append(".png\"></div>")
                    .append("<div class=\"radio-station-title\">").append(escape(s[2])).append("</div>")
                    .append("<div class=\"radio-station-city\">").append(escape(s[3])).append("</div></div>\n");
        }
        send(exchange, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A station's cover: a square of one colour of its own. */
    private void cover(HttpExchange exchange, int station) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(station * 0.13f % 1, 0.7f, 0.9f);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String segment) throws UnsupportedEncodingException {
        return URLDecoder.decode(segment, "UTF-8");
    }

    private static String encode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
