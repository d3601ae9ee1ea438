package agencyserver;

// Stand-in for the agency's web service, which this machine cannot reach: a small HTTP server on
// this machine that answers every call of the app by the service's rules. Accounts, device
// tokens, saved searches with their flags and the messages are kept in memory; properties,
// reference lists, the showcase and the pages come from dati.json beside this file, and the
// photos are the PNG files in foto/.
// Start: mvn -q exec:java (port: the system property agency.port, 8273 by default).

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AgencyServer {

    static final Path DIR = Paths.get("stubs", "server", "agencyserver");
    static final String VETRINA = "vetrina";

    private final HttpServer http;
    private final JsonObject dati;
    private final String base;
    private final Map<String, Utente> utenti = new HashMap<>();
    private final List<String[]> messaggi = new ArrayList<>();
    private int ultimaRicerca = 1000;

    static class Utente {
        String password;
        final JsonObject dati = new JsonObject();
        final List<String> token = new ArrayList<>();
        final Map<String, Map<String, String>> ricerche = new LinkedHashMap<>();
        final Map<String, String> date = new HashMap<>();
        // per search id (or "vetrina"), per property id: the flags of that property
        final Map<String, Map<String, Flag>> flag = new HashMap<>();
    }

    static class Flag {
        boolean mipiace, visto, prenotaVisita, nuovo = true;
    }

    public AgencyServer(int port) throws IOException {
        dati = JsonParser.parseString(Files.readString(DIR.resolve("dati.json"))).getAsJsonObject();
        base = "http://localhost:" + port + "/";
        for (JsonElement u : dati.getAsJsonArray("utenti")) {
            JsonObject o = u.getAsJsonObject();
            Utente nuovo = new Utente();
            nuovo.password = o.get("password").getAsString();
            utenti.put(o.get("email").getAsString(), nuovo);
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::gestisci);
    }

    public static AgencyServer avvia(int port) throws IOException {
        AgencyServer server = new AgencyServer(port);
        server.http.start();
        return server;
    }

    public void ferma() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("agency.port", 8273);
        avvia(port);
        System.out.println("Agency stand-in server on http://localhost:" + port + "/");
    }

    private synchronized void gestisci(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        if (path.startsWith("foto/") || path.startsWith("pagine/")) {
            statico(ex, path);
            return;
        }
        Map<String, String> p = parametri(ex.getRequestURI().getRawQuery());
        p.putAll(parametri(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        JsonElement risposta;
        try {
            risposta = rispondi(path, p);
        } catch (RuntimeException e) {
            risposta = ko(e.getMessage());
        }
        if (risposta == null) {
            invia(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            invia(ex, 200, "application/json; charset=utf-8", new Gson().toJson(risposta).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void statico(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("pagine/") && dati.getAsJsonObject("pagine").has(path.substring(7))) {
            String html = dati.getAsJsonObject("pagine").get(path.substring(7)).getAsString();
            invia(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = DIR.resolve(path).normalize();
        if (file.startsWith(DIR.resolve("foto")) && Files.isRegularFile(file)) {
            invia(ex, 200, "image/png", Files.readAllBytes(file));
        } else {
            invia(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void invia(HttpExchange ex, int code, String tipo, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parametri(String testo) {
        Map<String, String> p = new HashMap<>();
        if (testo == null || testo.isEmpty()) {
            return p;
        }
        for (String coppia : testo.split("&")) {
            int i = coppia.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(coppia.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(coppia.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", "OK");
        return o;
    }

    static JsonObject ko(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "KO");
        o.addProperty("message", message);
        return o;
    }

    private JsonElement rispondi(String path, Map<String, String> p) {
        switch (path) {
            case "registrazione":
                return registra(p);
            case "richiedi_psw": {
                Utente u = utenti.get(p.getOrDefault("email", ""));
                if (u == null || p.getOrDefault("password", "").isEmpty()) {
                    return ko("email errata");
                }
                u.password = p.get("password");
                return ok();
            }
            case "login": {
                Utente u = utenti.get(p.getOrDefault("username", ""));
                if (u == null) {
                    return ko("email errata");
                }
                return u.password.equals(p.get("passwd")) ? ok() : ko("password errata");
            }
            case "dettagli_richiesta": {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"tipologie", "piani", "classe_energetica", "province", "comuni", "zone"}) {
                    o.add(k, dati.get(k));
                }
                return o;
            }
            default:
                break;
        }
        Utente u = utenti.get(p.getOrDefault("username", ""));
        if (u == null || !u.password.equals(p.get("passwd"))) {
            return ko("credenziali errate");
        }
        String richiesta = p.getOrDefault("request_id", "");
        String spazio = "1".equals(p.get("vetrina")) ? VETRINA : richiesta;
        switch (path) {
            case "reg_token":
                if (!u.token.contains(p.getOrDefault("token", ""))) {
                    u.token.add(p.getOrDefault("token", ""));
                }
                return ok();
            case "bacheca":
                return bacheca(u);
            case "invia_richiesta":
                return salvaRicerca(u, p);
            case "lista_immobili_new":
                return listaRicerca(u, richiesta);
            case "lista_vetrina":
                return righe(u, VETRINA, vetrina());
            case "aggiorna_vetrina":
                return aggiorna(u, VETRINA, vetrina(), p.get("property_id"));
            case "aggiorna_richiesta":
                return aggiorna(u, spazio, spazio.equals(VETRINA) ? vetrina() : trovati(ricerca(u, richiesta)), p.get("property_id"));
            case "mi_piace":
                flag(u, spazio, immobile(p.get("property_id"))).mipiace = "1".equals(p.get("piace"));
                return ok();
            case "prenota_visita":
                flag(u, spazio, immobile(p.get("property_id"))).prenotaVisita = true;
                return ok();
            case "dettaglio_immobile":
                return dettaglio(immobile(p.get("property_id")));
            case "invia_messaggio":
                immobile(p.get("property_id"));
                messaggi.add(new String[]{p.get("username"), richiesta, p.get("property_id"), p.getOrDefault("messaggio", "")});
                return ok();
            default:
                return null;
        }
    }

    private JsonObject registra(Map<String, String> p) {
        for (String campo : new String[]{"email", "password", "nome", "cognome", "telefono"}) {
            if (p.getOrDefault(campo, "").isEmpty()) {
                return ko("campo mancante: " + campo);
            }
        }
        if (utenti.containsKey(p.get("email"))) {
            return ko("email già registrata");
        }
        Utente u = new Utente();
        u.password = p.get("password");
        for (String campo : new String[]{"nome", "cognome", "telefono"}) {
            u.dati.addProperty(campo, p.get(campo));
        }
        utenti.put(p.get("email"), u);
        return ok();
    }

    private JsonObject immobile(String id) {
        for (JsonElement e : dati.getAsJsonArray("immobili")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("immobile sconosciuto");
    }

    private Map<String, String> ricerca(Utente u, String id) {
        Map<String, String> r = u.ricerche.get(id);
        if (r == null) {
            throw new IllegalArgumentException("ricerca sconosciuta");
        }
        return r;
    }

    private List<JsonObject> vetrina() {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonElement id : dati.getAsJsonArray("vetrina")) {
            lista.add(immobile(id.getAsString()));
        }
        return lista;
    }

    private Flag flag(Utente u, String spazio, JsonObject imm) {
        return u.flag.computeIfAbsent(spazio, k -> new HashMap<>())
                .computeIfAbsent(imm.get("id").getAsString(), k -> new Flag());
    }

    // the town's name, looked up under every province; null for an unknown town
    private JsonElement nomeComune(String id) {
        for (Map.Entry<String, JsonElement> prov : dati.getAsJsonObject("comuni").entrySet()) {
            if (prov.getValue().getAsJsonObject().has(id)) {
                return prov.getValue().getAsJsonObject().get(id);
            }
        }
        return null;
    }

    private JsonObject salvaRicerca(Utente u, Map<String, String> p) {
        if (nomeComune(p.getOrDefault("comune_id", "")) == null) {
            return ko("comune sconosciuto");
        }
        Map<String, String> criteri = new HashMap<>(p);
        criteri.remove("username");
        criteri.remove("passwd");
        String id = String.valueOf(++ultimaRicerca);
        u.ricerche.put(id, criteri);
        u.date.put(id, LocalDate.now().toString());
        JsonObject o = ok();
        o.addProperty("request_id", id);
        return o;
    }

    // the properties meeting every criterion that the search gives
    List<JsonObject> trovati(Map<String, String> c) {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonElement e : dati.getAsJsonArray("immobili")) {
            JsonObject imm = e.getAsJsonObject();
            if (soddisfa(imm, c)) {
                lista.add(imm);
            }
        }
        return lista;
    }

    private static boolean soddisfa(JsonObject imm, Map<String, String> c) {
        String[][] uguali = {{"comune_id", "comune_id"}, {"zona_id", "zona_id"}, {"categoria", "categoria_id"},
                {"contratto", "contratto_id"}, {"tipologia", "tipologia_id"}, {"classe_energetica", "classe_id"}};
        for (String[] u : uguali) {
            String voluto = c.get(u[0]);
            if (voluto != null && !voluto.equals("0") && !voluto.equals(testo(imm, u[1]))) {
                return false;
            }
        }
        int prezzo = numero(testo(imm, "prezzo"), 0);
        int locali = numero(testo(imm, "locali"), 0);
        if (prezzo < numero(c.get("prezzo_da"), 0) || prezzo > numero(c.get("prezzo_a"), Integer.MAX_VALUE)
                || locali < numero(c.get("locali_da"), 0) || locali > numero(c.get("locali_a"), Integer.MAX_VALUE)
                || numero(testo(imm, "bagni"), 0) < numero(c.get("scegli_bagno"), 0)) {
            return false;
        }
        JsonArray dotazioni = imm.getAsJsonArray("dotazioni");
        for (String d : new String[]{"spazio_esterno", "ascensore", "box", "ingresso_indipendente", "terrazzo_visibile",
                "garage", "posto_auto", "aria_condizionata"}) {
            if ("1".equals(c.get(d)) && (dotazioni == null || !dotazioni.contains(new JsonPrimitive(d)))) {
                return false;
            }
        }
        return true;
    }

    private static String testo(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    private static int numero(String s, int altrimenti) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return altrimenti;
        }
    }

    private JsonArray bacheca(Utente u) {
        JsonArray a = new JsonArray();
        a.add(rigaBacheca(u, "true", "", VETRINA, "0", vetrina()));
        for (String id : u.ricerche.keySet()) {
            a.add(rigaBacheca(u, "false", u.date.get(id), id, id, trovati(u.ricerche.get(id))));
        }
        return a;
    }

    private JsonObject rigaBacheca(Utente u, String vetrina, String data, String spazio, String id, List<JsonObject> lista) {
        int novita = 0;
        for (JsonObject imm : lista) {
            novita += flag(u, spazio, imm).nuovo ? 1 : 0;
        }
        JsonObject r = new JsonObject();
        r.addProperty("Vetrina", vetrina);
        r.addProperty("Data", data);
        r.addProperty("TotRisu", String.valueOf(lista.size()));
        r.addProperty("TotNovita", String.valueOf(novita));
        r.addProperty("IdResearch", id);
        return r;
    }

    private JsonObject aggiorna(Utente u, String spazio, List<JsonObject> lista, String idImmobile) {
        if (idImmobile == null) {
            for (JsonObject imm : lista) {
                flag(u, spazio, imm).nuovo = false;
            }
        } else {
            flag(u, spazio, immobile(idImmobile)).visto = true;
        }
        return ok();
    }

    private JsonObject listaRicerca(Utente u, String richiesta) {
        Map<String, String> c = ricerca(u, richiesta);
        JsonObject dettagli = new JsonObject();
        JsonArray zone = new JsonArray();
        JsonObject zoneComune = dati.getAsJsonObject("zone").getAsJsonObject(c.get("comune_id"));
        if (zoneComune != null && zoneComune.has(c.getOrDefault("zona_id", ""))) {
            zone.add(zoneComune.get(c.get("zona_id")));
        } else {
            zone.add(nomeComune(c.get("comune_id")));
        }
        JsonArray tipologie = new JsonArray();
        for (JsonElement t : dati.getAsJsonArray("tipologie")) {
            if (t.getAsJsonObject().get("id").getAsString().equals(c.get("tipologia"))) {
                tipologie.add(t.getAsJsonObject().get("tipologia"));
            }
        }
        dettagli.add("zone_ricerca", zone);
        if (tipologie.size() > 0) {
            dettagli.add("tipologie_Scelte", tipologie);
        }
        dettagli.addProperty("contratto", "1".equals(c.get("contratto")) ? "Vendita" : "Affitto");
        dettagli.addProperty("categoria", "1".equals(c.get("categoria")) ? "Residenziale" : "Commerciale");
        dettagli.addProperty("prezzo", "da € " + c.getOrDefault("prezzo_da", "0") + " a € " + c.getOrDefault("prezzo_a", "-"));
        dettagli.addProperty("superficie", "");
        dettagli.addProperty("locali", c.containsKey("locali_da") || c.containsKey("locali_a")
                ? "da " + c.getOrDefault("locali_da", "-") + " a " + c.getOrDefault("locali_a", "-") : "");
        JsonObject o = new JsonObject();
        o.add("dettagli_ricerca", dettagli);
        o.add("immobili", righe(u, richiesta, trovati(c)));
        return o;
    }

    private JsonObject righe(Utente u, String spazio, List<JsonObject> lista) {
        JsonObject o = new JsonObject();
        for (JsonObject imm : lista) {
            o.add(imm.get("id").getAsString(), riga(imm, flag(u, spazio, imm)));
        }
        return o;
    }

    private static final String[] CAMPI_RIGA = {"id", "data_inserimento", "tipologia_value", "classe_energetica",
            "comune_value", "provincia", "frazione", "quartiere_value", "superficie", "contratto", "prezzo",
            "trattativa_riservata", "locali", "stato", "rif"};

    private JsonObject riga(JsonObject imm, Flag f) {
        JsonObject r = new JsonObject();
        for (String k : CAMPI_RIGA) {
            r.addProperty(k, testo(imm, k));
        }
        r.addProperty("agency_id", "273");
        r.addProperty("mipiace", f.mipiace ? "1" : "0");
        r.addProperty("visto", f.visto ? "1" : "0");
        r.addProperty("da_vedere", f.visto ? "0" : "1");
        r.addProperty("prenota_visita", f.prenotaVisita ? "1" : "0");
        r.addProperty("new", f.nuovo ? "1" : "0");
        JsonArray foto = imm.getAsJsonArray("foto");
        r.addProperty("image", foto.size() > 0 ? base + "foto/" + foto.get(0).getAsString() : "");
        return r;
    }

    private JsonObject dettaglio(JsonObject imm) {
        JsonObject d = riga(imm, new Flag());
        for (Map.Entry<String, JsonElement> e : imm.entrySet()) {
            if (!e.getKey().endsWith("_id") && !e.getKey().equals("dotazioni") && !e.getKey().equals("foto")) {
                d.add(e.getKey(), e.getValue());
            }
        }
        // every property has the block, empty where it has no residential data
        JsonObject residenziali = dati.getAsJsonObject("residenziali_vuoto").deepCopy();
        if (imm.has("residenziali")) {
            for (Map.Entry<String, JsonElement> e : imm.getAsJsonObject("residenziali").entrySet()) {
                residenziali.add(e.getKey(), e.getValue());
            }
        }
        d.add("residenziali", residenziali);
        JsonArray images = new JsonArray();
        for (JsonElement f : imm.getAsJsonArray("foto")) {
            images.add(base + "foto/" + f.getAsString());
        }
        d.add("images", images);
        return d;
    }

    // what the server keeps, for a look from outside (README, tests)
    public synchronized List<String> token(String email) {
        return new ArrayList<>(utenti.get(email).token);
    }

    public synchronized List<String[]> messaggi() {
        return new ArrayList<>(messaggi);
    }
}
