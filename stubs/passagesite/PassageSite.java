/*
 * Stand-in for the two passage sites that the app reads and that can't be reached here
 * (BibleGateway's passage page and BibleHub's chapter page). It serves, on 127.0.0.1, pages of
 * the shape that BibleGatewayParser and BibleHubParser read, built for each request from the
 * public-domain verses in passages.tsv (version, reference, text). A passage the file lacks gets a
 * page without one. Run: java stubs/passagesite/PassageSite.java PORT [DATA_FILE]
 */
package passagesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PassageSite {

    private static final Pattern REFERENCE = Pattern.compile("(.+?)\\s+(\\d+)(?::(\\d+)(?:-(\\d+))?)?");
    private static final Pattern CHAPTER_PAGE = Pattern.compile("/([^/]+)/([^/]+)/(\\d+)\\.htm");

    /** "KJV|john|3" to the chapter's verses by number. */
    private final Map<String, TreeMap<Integer, String>> chapters = new HashMap<>();
    /** "john" to the book's name as the file spells it. */
    private final Map<String, String> bookNames = new HashMap<>();

    private PassageSite(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            Matcher reference = REFERENCE.matcher(fields[1]);
            if (fields.length == 3 && reference.matches()) {
                bookNames.put(key(reference.group(1)), reference.group(1));
                chapters.computeIfAbsent(fields[0] + "|" + key(reference.group(1)) + "|" + reference.group(2),
                        k -> new TreeMap<>()).put(Integer.parseInt(reference.group(3)), fields[2]);
            }
        }
    }

    /** Starts the site on 127.0.0.1 (port 0: any free port); stop it with stop(0). */
    public static HttpServer start(int port, Path data) throws IOException {
        PassageSite site = new PassageSite(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", site::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/passagesite/passages.tsv"));
        System.out.println("Passage site on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static String key(String book) {
        return book.trim().toLowerCase().replace(' ', '_');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher chapterPage = CHAPTER_PAGE.matcher(path);
        String page;
        if (path.startsWith("/passage")) {
            page = passagePage(query(exchange.getRequestURI().getRawQuery()));
        } else if (chapterPage.matches()) {
            page = chapterPage(chapterPage.group(1).toUpperCase(), chapterPage.group(2), chapterPage.group(3));
        } else {
            page = null;
        }
        byte[] body = (page == null ? "<html><body>Not found</body></html>" : page).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(pair.substring(0, equals),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** The passage page: verse and chapter numbers, footnote and cross-reference marks, a heading. */
    private String passagePage(Map<String, String> query) {
        Matcher reference = REFERENCE.matcher(query.getOrDefault("search", "").trim());
        StringBuilder verses = new StringBuilder();
        if (reference.matches()) {
            TreeMap<Integer, String> chapter = chapters.get(query.get("version") + "|"
                    + key(reference.group(1)) + "|" + reference.group(2));
            int first = reference.group(3) == null ? 1 : Integer.parseInt(reference.group(3));
            int last = reference.group(4) != null ? Integer.parseInt(reference.group(4))
                    : reference.group(3) != null ? first : Integer.MAX_VALUE;
            if (chapter != null) {
                for (Map.Entry<Integer, String> verse : chapter.subMap(first, true, last, true).entrySet()) {
                    // Every verse here carries the same marks, (A) and [a], whereas BibleGateway's
                    // passage page letters its cross-references and footnotes in sequence.
                    verses.append("<span class=\"text\">")
                            .append(verse.getKey() == 1
                                    ? "<span class=\"chapternum\">" + reference.group(2) + " </span>"
                                    : "<sup class=\"versenum\">" + verse.getKey() + " </sup>")
                            .append(escape(verse.getValue()))
                            .append("<sup class=\"crossreference\">(A)</sup><sup class=\"footnote\">[a]</sup></span> ");
                }
            }
        }
        if (verses.length() == 0) {
            return "<html><body><h1>No results found.</h1></body></html>";
        }
        // The only footnote listed is the version code from the query, not footnote text as on
        // BibleGateway.
        return "<html><body><div class=\"passage-text\"><h3>" + escape(reference.group(0)) + "</h3><p>"
                + verses + "</p><div class=\"footnotes\"><h4>Footnotes</h4><ol><li>" + query.get("version")
                + "</li></ol></div></div></body></html>";
    }

    /** The chapter page: a heading and one paragraph a verse, led by its number. */
    private String chapterPage(String version, String book, String chapterNumber) {
        TreeMap<Integer, String> chapter = chapters.get(version + "|" + book + "|" + chapterNumber);
        if (chapter == null) {
            return null;
        }
        StringBuilder page = new StringBuilder("<html><body><div class=\"chap\"><p class=\"hdg\">")
                .append(escape(bookNames.get(book))).append(' ').append(chapterNumber).append("</p>");
        for (Map.Entry<Integer, String> verse : chapter.entrySet()) {
            page.append("<p class=\"reg\"><span class=\"reftext\"><a href=\"/").append(book).append('/')
                    .append(chapterNumber).append('-').append(verse.getKey()).append(".htm\"><b>")
                    .append(verse.getKey()).append("</b></a></span>").append(escape(verse.getValue())).append("</p>");
        }
        return page.append("</div></body></html>").toString();
    }
}
