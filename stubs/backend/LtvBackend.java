package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replacement of the app's backend, which can't be had here: answers the calls the app makes
 * (base + method + "/format/json") from the data in seed.json, kept in memory. Event times are
 * minutes from the server's start, so something is always on now and later. It listens on
 * 127.0.0.1; run it with the port as its argument.
 */
public class LtvBackend {

    private static final long MINUTE = 60 * 1000;

    private final JsonObject data;
    private final long start = System.currentTimeMillis() / MINUTE * MINUTE;

    public LtvBackend() {
        data = new JsonParser().parse(new InputStreamReader(
                LtvBackend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        int port = new LtvBackend().start(Integer.parseInt(args[0]));
        System.out.println("Backend replacement on http://127.0.0.1:" + port + "/");
    }

    /** Starts listening on the port (0 picks a free one) and gives the port. */
    public int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonElement answer;
        try {
            String path = exchange.getRequestURI().getRawPath().replaceFirst("^/", "").replaceFirst("/format/json$", "");
            String[] p = path.split("/");
            for (int i = 0; i < p.length; i++) {
                p[i] = URLDecoder.decode(p[i], "UTF-8");
            }
            Map<String, String> form = form(exchange);
            synchronized (this) {
                answer = answer(p, form);
            }
        } catch (RuntimeException e) {
            answer = code(400);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(String[] p, Map<String, String> form) {
        switch (p[0]) {
            case "login": {
                JsonObject user = find("users", "email", form.get("email"));
                if (user == null || !user.get("senha").getAsString().equals(form.get("senha"))) {
                    return code(401);
                }
                return withUser(code(200), user);
            }
            case "recuperarsenha":
                return code(find("users", "email", form.get("email")) == null ? 404 : 200);
            case "cadastro": {
                if (find("users", "email", form.get("email")) != null) {
                    JsonObject refused = code(409);
                    refused.addProperty("message", "Este e-mail já está cadastrado!");
                    return refused;
                }
                JsonObject user = new JsonObject();
                user.addProperty("id", data.getAsJsonArray("users").size() + 1);
                for (String field : new String[]{"nome", "email", "senha", "aniversario", "estado", "operadora"}) {
                    user.addProperty(field, form.containsKey(field) ? form.get(field) : "");
                }
                data.getAsJsonArray("users").add(user);
                return withUser(code(200), user);
            }
            case "user": {
                JsonObject user = find("users", "id", p[2]);
                if (user == null) {
                    return code(404);
                }
                for (Map.Entry<String, String> field : form.entrySet()) {
                    user.addProperty(field.getKey(), field.getValue());
                }
                return code(200);
            }
            case "grade":
                return p[1].equals("canal") ? programs(p[2], "All") : grid(p[2]);
            case "busca": {
                JsonArray found = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("programas")) {
                    JsonObject program = e.getAsJsonObject();
                    if (matches(program, p[2])) {
                        JsonObject row = new JsonObject();
                        row.add("id", program.get("id"));
                        row.add("titulo", program.get("titulo"));
                        found.add(row);
                    }
                }
                return found;
            }
            case "exibicoes": {
                JsonArray found = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("eventos")) {
                    JsonObject event = e.getAsJsonObject();
                    JsonObject program = program(event);
                    if (end(event) > System.currentTimeMillis() && matches(program, p[2])) {
                        JsonObject channel = find("canais", "id", event.get("canal").getAsString());
                        JsonObject row = new JsonObject();
                        row.add("id", event.get("id"));
                        row.addProperty("inicio", format("dd/MM HH:mm", begin(event)));
                        row.add("numero_canal", channel.get("numero"));
                        row.add("nome_canal", channel.get("nome"));
                        row.add("sub_titulo", program.get("sub_titulo"));
                        found.add(row);
                    }
                }
                return found;
            }
            case "evento":
                return event(p[2], p[4]);
            case "lembretes":
                return reminders(p[2], form);
            case "proximoslembretes":
                return nextReminders(p[2]);
            default:
                return code(404);
        }
    }

    /** The channels with their programs of the given categories ("All" is every one). */
    private JsonArray grid(String categories) {
        JsonArray grid = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("canais")) {
            JsonObject channel = c.getAsJsonObject();
            JsonArray programs = programs(channel.get("id").getAsString(), categories);
            if (programs.size() > 0) {
                JsonObject row = new JsonObject();
                row.add("canal", channel.get("nome"));
                row.add("logo", channel.get("logo"));
                row.add("programas", programs);
                grid.add(row);
            }
        }
        return grid;
    }

    /** One channel's events of the given categories, by start time. */
    private JsonArray programs(String channelId, String categories) {
        List<JsonObject> events = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("eventos")) {
            JsonObject event = e.getAsJsonObject();
            String category = program(event).get("categoria").getAsString();
            if (event.get("canal").getAsString().equals(channelId) && (categories.equals("All")
                    || Arrays.asList(categories.split(",")).contains(category))) {
                events.add(event);
            }
        }
        Collections.sort(events, (a, b) -> Long.compare(begin(a), begin(b)));
        JsonArray programs = new JsonArray();
        for (JsonObject event : events) {
            JsonObject row = new JsonObject();
            row.add("id", event.get("id"));
            row.add("titulo", program(event).get("titulo"));
            row.add("sub_titulo", program(event).get("sub_titulo"));
            row.addProperty("inicio", format("HH:mm", begin(event)));
            row.addProperty("termino", format("HH:mm", end(event)));
            row.add("duracao", event.get("duracao"));
            programs.add(row);
        }
        return programs;
    }

    /** An event, or the next showing of a program when the event id is "null". */
    private JsonObject event(String eventId, String programId) {
        JsonObject event = null;
        for (JsonElement e : data.getAsJsonArray("eventos")) {
            JsonObject candidate = e.getAsJsonObject();
            if (eventId.equals("null") ? candidate.get("programa").getAsString().equals(programId)
                    && (event == null || begin(candidate) < begin(event))
                    : candidate.get("id").getAsString().equals(eventId)) {
                event = candidate;
            }
        }
        if (event == null) {
            return code(404);
        }
        JsonObject program = program(event);
        JsonObject channel = find("canais", "id", event.get("canal").getAsString());
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"titulo", "sub_titulo", "imagem", "sinopse", "classificacao", "serie_key",
                "diretor", "ano", "pais", "avaliacao", "atores"}) {
            answer.add(field, program.get(field));
        }
        answer.add("categorias", program.get("categoria"));
        answer.add("idPrograma", program.get("id"));
        answer.add("idCanal", channel.get("id"));
        answer.add("numero_canal", channel.get("numero"));
        answer.add("nome_canal", channel.get("nome"));
        answer.addProperty("inicio", format("HH:mm", begin(event)));
        answer.addProperty("termino", format("HH:mm", end(event)));
        int duration = event.get("duracao").getAsInt();
        long passed = (System.currentTimeMillis() - begin(event)) / MINUTE;
        answer.addProperty("duracao", duration);
        answer.addProperty("passou", Math.max(0, Math.min(duration, passed)));
        return answer;
    }

    /** Lists a user's reminder filters, or inserts or deletes one as "action" says. */
    private JsonElement reminders(String userId, Map<String, String> form) {
        JsonArray all = data.getAsJsonArray("lembretes");
        if ("insert".equals(form.get("action"))) {
            JsonObject reminder = new JsonObject();
            reminder.addProperty("idUser", userId);
            for (String field : new String[]{"filtro", "lembrar_30", "lembrar_15", "lembrar_inicio"}) {
                reminder.addProperty(field, form.get(field));
            }
            all.add(reminder);
            return code(200);
        }
        JsonArray mine = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject reminder = all.get(i).getAsJsonObject();
            if (reminder.get("idUser").getAsString().equals(userId)) {
                if ("delete".equals(form.get("action")) && reminder.get("filtro").getAsString().equals(form.get("filtro"))) {
                    all.remove(i);
                } else {
                    mine.add(reminder);
                }
            }
        }
        return "delete".equals(form.get("action")) ? code(200) : mine;
    }

    /** Upcoming events whose title matches one of the user's filters, with that filter's flags. */
    private JsonArray nextReminders(String userId) {
        JsonArray found = new JsonArray();
        for (JsonElement r : reminders(userId, new HashMap<String, String>()).getAsJsonArray()) {
            JsonObject reminder = r.getAsJsonObject();
            for (JsonElement e : data.getAsJsonArray("eventos")) {
                JsonObject event = e.getAsJsonObject();
                JsonObject program = program(event);
                if (begin(event) >= System.currentTimeMillis() && matches(program, reminder.get("filtro").getAsString())) {
                    JsonObject row = new JsonObject();
                    row.add("id_evento", event.get("id"));
                    row.addProperty("inicio", format("yyyy-MM-dd HH:mm:ss", begin(event)));
                    row.add("titulo", program.get("titulo"));
                    row.add("canal", find("canais", "id", event.get("canal").getAsString()).get("nome"));
                    for (String flag : new String[]{"lembrar_inicio", "lembrar_15", "lembrar_30"}) {
                        row.add(flag, reminder.get(flag));
                    }
                    found.add(row);
                }
            }
        }
        return found;
    }

    private JsonObject find(String list, String field, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject program(JsonObject event) {
        return find("programas", "id", event.get("programa").getAsString());
    }

    private static boolean matches(JsonObject program, String filter) {
        String title = program.get("titulo").getAsString().toLowerCase(Locale.ROOT);
        return title.contains(filter.toLowerCase(Locale.ROOT));
    }

    private long begin(JsonObject event) {
        return start + event.get("inicio").getAsLong() * MINUTE;
    }

    private long end(JsonObject event) {
        return begin(event) + event.get("duracao").getAsLong() * MINUTE;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(time));
    }

    private static JsonObject code(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return answer;
    }

    private static JsonObject withUser(JsonObject answer, JsonObject user) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> field : user.entrySet()) {
            if (!field.getKey().equals("senha")) {
                copy.add(field.getKey(), field.getValue());
            }
        }
        answer.add("user", copy);
        return answer;
    }

    /** The fields of a multipart/form-data body, as Ion's setMultipartParameter sends them. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return form;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int nameAt = part.indexOf("name=\"");
            int valueAt = part.indexOf("\r\n\r\n");
            if (nameAt >= 0 && valueAt >= 0) {
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                form.put(name, part.substring(valueAt + 4, part.lastIndexOf("\r\n")));
            }
        }
        return form;
    }
}
