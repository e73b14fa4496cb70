/*
 * Replacement of the video site www.dyzy.cc, which no machine here reaches. It serves the pages that
 * the app reads (channel lists by ClassID, keyword searches, paging, detail pages, the poster) from
 * stubs/site/catalogue.tsv on loopback, and start() points the JVM's http.proxyHost/http.proxyPort at
 * it, so the app's requests reach it with their addresses unchanged.
 */
package videosite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VideoSite {
    /** Movies on one list page. */
    public static final int PAGE_SIZE = 3;
    private static final String[] LABELS = {"影片名称：", "影片类型：", "影片地区：", "影片语言：",
            "影片导演：", "影片主演：", "影片状态：", "上映日期：", "更新日期："};

    private static HttpServer server;
    private static final List<String[]> movies = new ArrayList<>();

    private VideoSite() {
    }

    /** Starts the site once and makes it the JVM's HTTP proxy. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            for (String line : Files.readAllLines(Paths.get("stubs/site/catalogue.tsv"), StandardCharsets.UTF_8)) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    movies.add(line.split("\t"));
                }
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", VideoSite::handle);
            server.start();
        }
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String path = uri.getPath();
        String id = query.getOrDefault("id", "");
        if (path.equals("/index.asp") && (query.containsKey("ClassID") || query.containsKey("keyword"))) {
            send(exchange, "text/html; charset=utf-8", listPage(query).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/movie.asp") && id.matches("\\d+") && Integer.parseInt(id) < movies.size()) {
            send(exchange, "text/html; charset=utf-8",
                    detailPage(movies.get(Integer.parseInt(id))).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/poster.png")) {
            send(exchange, "image/png", Files.readAllBytes(Paths.get("stubs/site/poster.png")));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /** The movies of a channel or a keyword search, PAGE_SIZE to a page, and the 下一页 link. */
    private static String listPage(Map<String, String> query) {
        String classId = query.get("ClassID");
        String keyword = query.get("keyword");
        List<Integer> hits = new ArrayList<>();
        for (int i = 0; i < movies.size(); i++) {
            String[] movie = movies.get(i);
            if (classId != null ? movie[0].equals(classId) : movie[1].contains(keyword)) {
                hits.add(i);
            }
        }
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int from = Math.min((page - 1) * PAGE_SIZE, hits.size());
        int to = Math.min(from + PAGE_SIZE, hits.size());
        StringBuilder html = new StringBuilder("<html><head><title>列表</title></head><body><table>");
        for (int i : hits.subList(from, to)) {
            String[] movie = movies.get(i);
            html.append("<tr><td><a href=\"/movie.asp?id=").append(i).append("\">").append(movie[1])
                    .append("</a></td><td>").append(movie[2]).append("</td><td>").append(movie[3])
                    .append("</td><td>").append(movie[4]).append("</td><td>").append(movie[6]).append("</td></tr>");
        }
        html.append("</table><div class=\"page\">");
        if (to < hits.size()) {
            String filter = classId != null ? "ClassID=" + classId : "keyword=" + keyword;
            html.append("<a href=\"/index.asp?").append(filter).append("&amp;page=").append(page + 1)
                    .append("\">下一页</a>");
        } else {
            html.append("<span class=\"nullity\">下一页</span>");
        }
        return html.append("</div></body></html>").toString();
    }

    /** Poster, the nine labelled fields, the player links and the synopsis of one movie. */
    private static String detailPage(String[] movie) {
        String[] values = {movie[1], movie[2], movie[3], "", "", movie[4], "", movie[5], movie[6]};
        StringBuilder html = new StringBuilder("<html><head><title>").append(movie[1])
                .append("</title></head><body><div class=\"moviePic\"><img src=\"/poster.png\"></div>")
                .append("<div class=\"movieDetail\">");
        for (int i = 0; i < LABELS.length; i++) {
            html.append("<p>").append(LABELS[i]).append(values[i]).append("</p>");
        }
        html.append("</div><div class=\"playList\">");
        for (int i = 8; i < movie.length; i++) {
            html.append("<a href=\"").append(movie[i]).append("\">").append(movie[i]).append("</a><br>");
        }
        return html.append("</div><div class=\"movieContent\">").append(movie[7])
                .append("</div></body></html>").toString();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
