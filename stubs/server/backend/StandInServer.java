// Stand-in for the SDK's back end service, which can't be had here: a small
// working replacement on the JDK's com.sun.net.httpserver, state in memory.
// Apps (sender id, external app id, RSS file and entry limit, roles with their
// permissions) and the external integration's accounts come from a data file
// (stubs/server/datos.json). The push itself is not rebuilt: a sent message is
// kept for its client. Paths and answers follow the SDK's own calls.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves every path through one handler on a loopback port the system picks, and merges query and
 * body parameters, so a body value wins on a duplicate name. answer() shares one lock with
 * cliente() and tabla(), so tables, clients and roles change under that lock, and any exception
 * becomes a 500 answer starting with "ERROR:". Apps are looked up by appId in the data file's
 * "apps" object; an unknown app gets "-1" on persistence paths and an empty answer elsewhere.
 * Every table takes its ids from one shared counter.
 */
public class StandInServer {
    private static final String[] FEED = { "title", "link", "description", "language", "copyright", "pubDate" };
    private static final String[] MESSAGE = { "title", "description", "link", "author", "guid" };

    private final HttpServer http;
    private final JsonObject datos;
    private final Map<String, Map<Integer, JsonObject>> tablas = new HashMap<>();
    private int nextId = 1;
    private final Map<String, JsonObject> clientes = new HashMap<>();
    private final Map<String, Set<String>> roles = new HashMap<>();
    /** Messages sent to each client, by appId + "/" + mail. */
    public final Map<String, List<String>> mensajes = new HashMap<>();
    /** The appIds of the devices registered for push, in order. */
    public final List<String> registros = new ArrayList<>();

    private StandInServer(String dataFile) throws IOException {
        try (FileReader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            datos = JsonParser.parseReader(reader).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts the server on 127.0.0.1, on a free port. */
    public static StandInServer start(String dataFile) throws IOException {
        return new StandInServer(dataFile);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A client as the server keeps it, or null. */
    public synchronized JsonObject cliente(String appId, String mail) {
        return clientes.get(appId + "/" + mail);
    }

    /** A table's documents by id, or null when the app has no such table. */
    public synchronized Map<Integer, JsonObject> tabla(String appId, String tabla) {
        return tablas.get(appId + "/" + tabla);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String answer;
        int status = 200;
        try {
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            answer = answer(ex.getRequestURI().getPath(), p);
        } catch (Exception e) {
            status = 500;
            answer = "ERROR: " + e;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return p;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(JsonElement json) {
        return URLEncoder.encode(json.toString(), StandardCharsets.UTF_8);
    }

    private synchronized String answer(String path, Map<String, String> p) throws Exception {
        if (path.startsWith("/external/")) {
            return autenticarExterno(path.substring("/external/".length()).split("/"));
        }
        String appId = p.get("appId");
        JsonObject app = datos.getAsJsonObject("apps").getAsJsonObject(appId);
        if (app == null) {
            return path.startsWith("/persistencia/") ? "-1" : "";
        }
        String clave = appId + "/" + p.get("tabla");
        Map<Integer, JsonObject> tabla = tablas.get(clave);
        String mail = p.containsKey("mailCli") ? p.get("mailCli") : p.get("mail");
        String claveCliente = appId + "/" + mail;
        JsonObject cliente = clientes.get(claveCliente);
        switch (path) {
        case "/aplicacion/getApplication":
            JsonObject data = new JsonObject();
            data.add("notificationsClientId", app.get("notificationsClientId"));
            data.add("externalAppId", app.get("externalAppId"));
            return encode(data);
        case "/persistencia/crearTabla":
            if (tabla != null) {
                return "-1";
            }
            tablas.put(clave, new LinkedHashMap<>());
            return "1";
        case "/persistencia/insertJson":
        case "/persistencia/updateJson":
            boolean insert = path.endsWith("insertJson");
            int id = insert ? nextId++ : Integer.parseInt(p.get("id"));
            if (tabla == null || (!insert && !tabla.containsKey(id))) {
                return "-1";
            }
            JsonObject json = JsonParser.parseString(decode(p.get("json"))).getAsJsonObject();
            json.addProperty("_id", id);
            tabla.put(id, json);
            return String.valueOf(id);
        case "/persistencia/deleteJson":
            id = Integer.parseInt(p.get("id"));
            return tabla != null && tabla.remove(id) != null ? String.valueOf(id) : "-1";
        case "/persistencia/selectJson":
            return encode(seleccionar(appId, JsonParser.parseString(p.get("query")).getAsJsonObject()));
        case "/clientes/crearCliente":
            JsonObject dc = JsonParser.parseString(p.get("dc")).getAsJsonObject();
            String clienteClave = appId + "/" + dc.get("email").getAsString();
            if (clientes.containsKey(clienteClave)) {
                return "ERROR: el mail ya esta registrado";
            }
            clientes.put(clienteClave, dc);
            roles.put(clienteClave, new HashSet<>());
            return "OK";
        case "/clientes/login":
            dc = JsonParser.parseString(p.get("dc")).getAsJsonObject();
            cliente = clientes.get(appId + "/" + dc.get("email").getAsString());
            if (cliente == null || !cliente.get("password").equals(dc.get("password"))) {
                return "ERROR: mail o contrasena incorrectos";
            }
            cliente.add("idCelular", dc.get("idCelular"));
            cliente.add("regId", dc.get("regId"));
            return "OK";
        case "/clientes/loginCelular":
            for (Map.Entry<String, JsonObject> e : clientes.entrySet()) {
                JsonElement cel = e.getValue().get("idCelular");
                if (e.getKey().startsWith(appId + "/") && cel != null && cel.getAsString().equals(p.get("cel"))) {
                    return datosCliente(e.getValue());
                }
            }
            return "";
        case "/clientes/obtenerDatosCliente":
            return cliente == null ? "" : datosCliente(cliente);
        case "/clientes/logout":
            return cliente == null ? "ERROR: cliente no encontrado" : "OK";
        case "/clientes/agregarRolCliente":
            if (cliente == null || !app.getAsJsonObject("roles").has(p.get("nomRol"))) {
                return "ERROR: cliente o rol no encontrado";
            }
            roles.get(claveCliente).add(p.get("nomRol"));
            return "OK";
        case "/clientes/quitarRolCliente":
            return cliente != null && roles.get(claveCliente).remove(p.get("nomRol")) ? "OK" : "ERROR: el cliente no tiene ese rol";
        case "/rss/getFeed":
            return feed(app);
        case "/notifications/register":
            registros.add(appId);
            return "OK";
        case "/notifications/sendNotification":
            if (cliente == null) {
                return "ERROR: cliente no encontrado";
            }
            mensajes.computeIfAbsent(claveCliente, k -> new ArrayList<>()).add(p.get("message"));
            return "OK";
        default:
            if (path.startsWith("/clientes/autorizarCliente") && cliente != null) {
                String permiso = path.substring("/clientes/autorizarCliente".length());
                for (String rol : roles.get(claveCliente)) {
                    JsonArray recursos = app.getAsJsonObject("roles").getAsJsonObject(rol).getAsJsonArray(permiso);
                    if (recursos != null && recursos.contains(new JsonPrimitive(p.get("idRecurso")))) {
                        return "true";
                    }
                }
                return "false";
            }
            return "ERROR: servicio desconocido " + path;
        }
    }

    private static String datosCliente(JsonObject cliente) {
        JsonObject dc = cliente.deepCopy();
        dc.remove("password");
        return encode(dc);
    }

    private JsonObject seleccionar(String appId, JsonObject query) {
        JsonObject cursor = new JsonObject();
        Map<Integer, JsonObject> tabla = tablas.get(appId + "/" + query.get("tabla").getAsString());
        if (tabla == null) {
            cursor.addProperty("actual", -1);
            return cursor;
        }
        JsonArray jsons = new JsonArray();
        for (JsonObject json : tabla.values()) {
            JsonElement valor = json.getAsJsonObject("valores").get(query.get("atributo").getAsString());
            if (valor != null && cumple(valor.getAsString(), query.get("operador").getAsString(), query.get("valor").getAsString())) {
                jsons.add(json);
            }
        }
        cursor.addProperty("actual", 0);
        cursor.add("jsons", jsons);
        return cursor;
    }

    /** Compares as numbers when both sides are numbers, else as text. */
    private static boolean cumple(String a, String operador, String b) {
        int c;
        try {
            c = Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            c = a.compareTo(b);
        }
        switch (operador) {
        case "=": return c == 0;
        case "!=": return c != 0;
        case "<": return c < 0;
        case "<=": return c <= 0;
        case ">": return c > 0;
        case ">=": return c >= 0;
        default: throw new IllegalArgumentException("operador no valido: " + operador);
        }
    }

    private static String feed(JsonObject app) throws Exception {
        int limite = app.has("rssLimit") ? app.get("rssLimit").getAsInt() : 0;
        if (!app.has("rss") || limite < 0) {
            return "ERROR: la aplicacion no tiene RSS";
        }
        Element channel = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(app.get("rss").getAsString())).getElementsByTagName("channel").item(0);
        JsonObject feed = campos(channel, FEED);
        JsonArray messages = new JsonArray();
        NodeList items = channel.getElementsByTagName("item");
        for (int i = 0; i < items.getLength() && i < limite; i++) {
            messages.add(campos((Element) items.item(i), MESSAGE));
        }
        feed.add("messages", messages);
        return feed.toString();
    }

    /** The element's own children of those names, as text. */
    private static JsonObject campos(Element element, String[] names) {
        JsonObject json = new JsonObject();
        for (String name : names) {
            NodeList nodes = element.getElementsByTagName(name);
            if (nodes.getLength() > 0 && nodes.item(0).getParentNode() == element) {
                json.addProperty(name, nodes.item(0).getTextContent().trim());
            }
        }
        return json;
    }

    private String autenticarExterno(String[] segments) {
        JsonObject entity = new JsonObject();
        entity.addProperty("error", true);
        for (JsonElement e : datos.getAsJsonArray("externalAccounts")) {
            JsonObject cuenta = e.getAsJsonObject();
            if (segments.length == 3 && cuenta.get("externalAppId").getAsString().equals(segments[0])
                    && cuenta.get("email").getAsString().equals(segments[1]) && cuenta.get("password").getAsString().equals(segments[2])) {
                entity.addProperty("error", false);
                entity.add("email", cuenta.get("email"));
                entity.add("name", cuenta.get("name"));
            }
        }
        return encode(entity);
    }
}
