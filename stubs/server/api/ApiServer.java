/*
 * Registers one handler per path on an HttpServer bound to the loopback address. start does
 * nothing while a server is running, and stop clears it so that start can bind again. Most JSON
 * paths go through json(), which turns a RuntimeException from a lookup, such as a missing or
 * malformed query field, into a 400 with the exception text, and sends everything else as one
 * UTF-8 line. Lookups reread the data files on each request, and image links are built from the
 * request's Host header, so they point back at the address the client used. An empty body is sent
 * with length -1, meaning no body follows.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the channel's web API, which can't be reached from here: a small server on this
 * machine (port 8089, where the app's string resources point) that answers from the data files in
 * stubs/server/data and does the lookups itself: the schedule of the asked day, the program on air
 * now by the clock, the catalogue, a program by id, the streaming id, the terms, the donation
 * figures, the suggestion form (answers exactly "1" when e-mail and text are present), and the
 * sync feed of the app's config store (Basic credentials required; the documents of the asked
 * channels, in the Couchbase Lite stand-in's format).
 * The tests and the start command bring it up beside the app; `main` runs it alone.
 */
public class ApiServer {

    public static final int PORT = 8089;
    /** The suggestions received, as their form fields. */
    public static final List<Map<String, String>> suggestions = new CopyOnWriteArrayList<>();

    private static final Path DATA = Paths.get("stubs/server/data");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
    }

    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/streaming", json(ex -> {
            JsonObject answer = new JsonObject();
            answer.add("streaming_android", read("grade.json").get("streaming_android"));
            return answer;
        }));
        server.createContext("/programacao", json(ex -> {
            JsonObject answer = new JsonObject();
            answer.add("programacao", schedule(LocalDate.parse(query(ex).get("data"), DAY), base(ex)));
            return answer;
        }));
        server.createContext("/programacao/atual", json(ex -> onAir(base(ex))));
        server.createContext("/programas", json(ex -> catalogue(base(ex))));
        server.createContext("/programa", json(ex -> {
            JsonObject answer = new JsonObject();
            JsonObject program = program(Integer.parseInt(query(ex).get("id")));
            answer.add("programa", program == null ? JsonNull.INSTANCE : page(program, base(ex)));
            return answer;
        }));
        server.createContext("/termos", json(ex -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("content", new String(Files.readAllBytes(DATA.resolve("termos.html")), StandardCharsets.UTF_8));
            return answer;
        }));
        server.createContext("/doacao", json(ex -> read("doacao.json")));
        server.createContext("/config", ex -> {
            if (!String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).startsWith("Basic ")) {
                send(ex, 401, "text/plain", new byte[0]);
                return;
            }
            json(e -> configFeed(List.of(query(e).getOrDefault("channels", "").split(",")))).handle(ex);
        });
        server.createContext("/sugestao", ex -> {
            // Percent-escapes stand for bytes in the charset the form names (without one, ISO-8859-1, HTTP/1.1's default and what the app's client sends).
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Charset charset = type.contains("charset=") ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.ISO_8859_1;
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII), charset);
            suggestions.add(form);
            boolean complete = !form.getOrDefault("email", "").isEmpty() && !form.getOrDefault("suggestion", "").isEmpty();
            send(ex, "text/plain", (complete ? "1" : "0").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/colabore", page("Colabore com a TV"));
        server.createContext("/doe", page("Doe para a TV"));
        server.createContext("/audio", ex -> send(ex, "audio/wav", Files.readAllBytes(DATA.resolve("audio.wav"))));
        server.createContext("/img/", ex -> {
            Path file = DATA.resolve(Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
            if (Files.exists(file))
                send(ex, "image/png", Files.readAllBytes(file));
            else
                send(ex, 404, "text/plain", new byte[0]);
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    /** The sync feed of the config store: the documents in any of the asked channels. */
    static JsonObject configFeed(List<String> channels) throws IOException {
        JsonArray docs = new JsonArray();
        for (JsonElement doc : read("config.json").getAsJsonArray("docs"))
            for (JsonElement channel : doc.getAsJsonObject().getAsJsonArray("channels"))
                if (channels.contains(channel.getAsString()) && !docs.contains(doc))
                    docs.add(doc);
        JsonObject answer = new JsonObject();
        answer.add("docs", docs);
        return answer;
    }

    /** The day's entries, from the weekday's grid or the default one, with each program's details. */
    static JsonArray schedule(LocalDate day, String base) throws IOException {
        JsonObject days = read("grade.json").getAsJsonObject("dias");
        JsonElement grid = days.get(day.getDayOfWeek().name());
        JsonArray entries = new JsonArray();
        for (JsonElement slot : grid != null ? grid.getAsJsonArray() : days.getAsJsonArray("default")) {
            JsonObject program = program(slot.getAsJsonArray().get(1).getAsInt());
            JsonObject entry = new JsonObject();
            entry.addProperty("id", program.get("id").getAsString());
            entry.addProperty("hora", slot.getAsJsonArray().get(0).getAsString());
            entry.addProperty("programa", program.get("title").getAsString());
            entry.addProperty("descricao", program.get("descricao").getAsString());
            for (String link : new String[]{"link_facebook", "link_site", "link_google", "link_twitter"})
                entry.addProperty(link, "");
            entry.addProperty("link_image", base + "/img/" + program.get("image").getAsString());
            entry.addProperty("display", true);
            entries.add(entry);
        }
        return entries;
    }

    /** The last of today's entries that has started by now. */
    static JsonObject onAir(String base) throws IOException {
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        JsonObject current = null;
        for (JsonElement entry : schedule(LocalDate.now(), base))
            if (entry.getAsJsonObject().get("hora").getAsString().compareTo(now) <= 0)
                current = entry.getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.add("current", current.get("id"));
        answer.add("hora", current.get("hora"));
        return answer;
    }

    static JsonObject catalogue(String base) throws IOException {
        JsonArray categories = new JsonArray();
        for (JsonElement c : read("programas.json").getAsJsonArray("categorias")) {
            JsonObject category = new JsonObject();
            category.addProperty("id", c.getAsJsonObject().get("id").getAsString());
            category.add("categoria", c.getAsJsonObject().get("categoria"));
            JsonArray programs = new JsonArray();
            for (JsonElement id : c.getAsJsonObject().getAsJsonArray("programas")) {
                JsonObject program = program(id.getAsInt());
                JsonObject item = new JsonObject();
                item.addProperty("id", program.get("id").getAsString());
                item.add("title", program.get("title"));
                item.addProperty("image", base + "/img/" + program.get("image").getAsString());
                item.addProperty("display", true);
                programs.add(item);
            }
            category.add("programa", programs);
            categories.add(category);
        }
        JsonObject answer = new JsonObject();
        answer.add("programas", categories);
        return answer;
    }

    /** A program's page; "videos" is left out when it has none. */
    static JsonObject page(JsonObject program, String base) {
        JsonObject page = new JsonObject();
        page.addProperty("id", program.get("id").getAsString());
        page.add("title", program.get("title"));
        page.add("descricao", program.get("descricao"));
        page.addProperty("img", base + "/img/" + program.get("image").getAsString());
        page.addProperty("display", true);
        if (program.has("videos")) {
            JsonArray videos = new JsonArray();
            for (JsonElement v : program.getAsJsonArray("videos")) {
                JsonObject video = v.getAsJsonObject().deepCopy();
                video.addProperty("image", base + "/img/" + program.get("image").getAsString());
                videos.add(video);
            }
            page.add("videos", videos);
        }
        return page;
    }

    static JsonObject program(int id) throws IOException {
        for (JsonElement p : read("programas.json").getAsJsonArray("programas"))
            if (p.getAsJsonObject().get("id").getAsInt() == id)
                return p.getAsJsonObject();
        return null;
    }

    private static JsonObject read(String name) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8), JsonObject.class);
    }

    private interface Answer {
        JsonElement of(HttpExchange exchange) throws IOException;
    }

    /** Answers on one line; a request it can't answer gets 400. */
    private static HttpHandler json(Answer answer) {
        return ex -> {
            JsonElement body;
            try {
                body = answer.of(ex);
            } catch (RuntimeException e) {
                send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        };
    }

    private static HttpHandler page(String title) {
        return ex -> send(ex, "text/html; charset=utf-8", ("<html><body><h1>" + title + "</h1><p>" + ex.getRequestURI()
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    private static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded, Charset charset) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty())
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], charset), kv.length > 1 ? URLDecoder.decode(kv[1], charset) : "");
            }
        return fields;
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        send(ex, 200, type, body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
