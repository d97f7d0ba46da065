/*
 * Stand-in for the app's server, which cannot be had. Written from the app's calls: every request
 * that WebManager and SyncManager build, the headers they send, and every field they read from the
 * answers; the error codes are the ones AccountMenuFragment maps. State lives in memory and every
 * answer is computed from it. A test source: it never ships in the app.
 */
package air.voclab.com.voclabng.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/** Serves HOST + "/api/v1/...", HOST + "/promoted_apps/<target>" and HOST + "/own/audio/<id>.mp3". */
public final class StandInServer {

    private static final Map<String, StandInServer> RUNNING = new HashMap<>();
    private static final String API = "/api/v1/";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int MIN_PASSWORD = 6, MAX_NAME = 40;
    private static final String[] WORD_TEXTS = {"form", "level", "text_native", "text_target",
            "text_target_phonetic", "sentence_native", "sentence_target", "sentence_target_phonetic"};
    private static final String[] SETTING_INTS = {"language_count", "learning_age", "learning_level", "stack1freecycles"};
    /** Bit i of targets_bf stands for LANGS[i]. */
    private static final String[] LANGS = {"eng", "deu", "fra", "spa", "ita", "por", "rus", "tur", "jpn", "kor", "cmn"};
    /** The apps this stand-in promotes: id, name, description, url, position, targets, created. */
    private static final Object[][] APPS = {
            {1, "Hangul Reader", "Read the Korean alphabet in a week.", "https://www.wordtrainer.example/apps/hangul", 1, "kor", "2016-02-01T09:00:00Z"},
            {2, "Korean Verb Drill", "Conjugate Korean verbs in every speech level.", "https://www.wordtrainer.example/apps/korean-verbs", 2, "kor", "2016-05-12T09:00:00Z"},
            {3, "Hanja Cards", "Characters shared by Korean, Japanese and Chinese.", "https://www.wordtrainer.example/apps/hanja", 3, "kor jpn cmn", "2016-08-20T09:00:00Z"},
            {4, "Kana Trainer", "Hiragana and katakana drills.", "https://www.wordtrainer.example/apps/kana", 1, "jpn", "2016-03-03T09:00:00Z"},
    };

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // by lower-case email
    private final Map<String, Session> sessions = new HashMap<>();       // by device key
    private final List<JsonObject> wrongReports = new ArrayList<>();
    private int nextCategoryId = 5001, nextWordId = 50001;

    /**
     * Starts the stand-in on the host and port of a URL such as System.getProperty("api.host")
     * ("http://127.0.0.1:47123"). A second call for the same address returns the running one.
     */
    public static synchronized StandInServer startOn(String hostUrl) throws IOException {
        URI uri = URI.create(hostUrl.trim());
        String host = uri.getHost() == null ? "127.0.0.1" : uri.getHost();
        int port = uri.getPort() < 0 ? 80 : uri.getPort();
        StandInServer s = RUNNING.get(host + ":" + port);
        if (s == null) {
            s = new StandInServer(host, port);
            RUNNING.put(host + ":" + s.http.getAddress().getPort(), s);
        }
        // Each Robolectric sandbox has its own copy of this class, but they share the JDK's
        // HttpServer on the address: the copy started last answers.
        s.http.removeContext("/");
        s.http.createContext("/", s::handle);
        return s;
    }

    /** The HttpServers running in this JVM by address, shared by every copy of this class. */
    @SuppressWarnings("unchecked")
    private static Map<String, HttpServer> shared() {
        synchronized (System.getProperties()) {
            Object servers = System.getProperties().get(StandInServer.class.getName());
            if (servers == null) {
                servers = new HashMap<String, HttpServer>();
                System.getProperties().put(StandInServer.class.getName(), servers);
            }
            return (Map<String, HttpServer>) servers;
        }
    }

    /** Runs the stand-in alone: java ... StandInServer [http://127.0.0.1:47123] */
    public static void main(String[] args) throws Exception {
        StandInServer s = startOn(args.length > 0 ? args[0] : System.getProperty("api.host", "http://127.0.0.1:47123"));
        System.out.println("stand-in server on " + s.url());
        new CountDownLatch(1).await();
    }

    private StandInServer(String host, int port) throws IOException {
        HttpServer running = shared().get(host + ":" + port);
        if (running != null) {
            http = running;
            pool = null;
            base = "http://" + host + ":" + port;
            return;
        }
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        // The dispatcher thread takes its daemon flag from the thread that starts it: started
        // from a daemon thread, it does not keep a finished test JVM alive.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        base = "http://" + host + ":" + http.getAddress().getPort();
        shared().put(host + ":" + http.getAddress().getPort(), http);
    }

    /** The address the stand-in answers on, e.g. "http://127.0.0.1:47123". */
    public String url() {
        return base;
    }

    public void stop() {
        synchronized (StandInServer.class) {
            RUNNING.values().remove(this);
        }
        shared().values().remove(http);
        http.stop(0);
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    /** Copies of the wrong-word reports received (POST words/wrong), oldest first. */
    public synchronized List<JsonObject> wrongWordReports() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : wrongReports) out.add(r.deepCopy());
        return out;
    }

    /** A copy of what the stand-in holds for an account, or null: settings, categories, words, reviews, review_logs. */
    public synchronized JsonObject account(String email) {
        Account a = accounts.get(email.trim().toLowerCase(Locale.ROOT));
        if (a == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("name", a.name);
        o.addProperty("email", a.email);
        o.addProperty("newsletter_subscription", a.newsletter);
        o.addProperty("target", a.target);
        o.addProperty("native", a.nativeLang);
        JsonArray devices = new JsonArray();
        for (Session s : sessions.values()) if (s.account == a) devices.add(s.device);
        o.add("signed_in_devices", devices);
        if (a.settings != null) o.add("settings", a.settings.deepCopy());
        o.add("categories", copies(a.categories));
        o.add("words", copies(a.words.values()));
        List<JsonObject> reviews = new ArrayList<>();
        for (Review r : a.reviews.values()) reviews.add(r.data);
        o.add("reviews", copies(reviews));
        o.add("review_logs", copies(a.reviewLogs));
        return o;
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Answer answer;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                answer = route(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Authorization"), body);
            }
        } catch (Fail f) {
            // SyncManager looks for "syncFailed" in a 422 body of sync/merge.
            String code = f.status == 422 && path.startsWith(API + "sync/") ? "syncFailed: " + f.getMessage() : f.getMessage();
            answer = error(f.status, code);
        } catch (JsonParseException | IllegalStateException e) {
            answer = error(400, "badRequest");
        } catch (RuntimeException e) {
            answer = error(500, "serverError");
        }
        ex.getResponseHeaders().set("Content-Type", answer.type);
        ex.sendResponseHeaders(answer.status, answer.bytes.length == 0 ? -1 : answer.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer.bytes);
        }
    }

    private Answer route(String method, String path, String auth, String body) {
        if ("GET".equals(method) && path.startsWith("/promoted_apps/")) return promotedApps(path.substring(15));
        if ("GET".equals(method) && path.startsWith("/own/audio/")) return ownAudio(path.substring(11));
        if (!path.startsWith(API)) throw new Fail(404, "notFound");
        String p = path.substring(API.length());
        if ("DELETE".equals(method) && p.startsWith("words/")) return deleteWord(session(auth), p.substring(6));
        if (!"POST".equals(method)) {
            boolean known = p.matches("account/(signup|signin|forgot|signout)|categories|words(/wrong)?|sync/(merge|confirm)");
            throw known ? new Fail(405, "methodNotAllowed") : new Fail(404, "notFound");
        }
        JsonObject in = body.trim().isEmpty() ? new JsonObject() : gson.fromJson(body, JsonElement.class).getAsJsonObject();
        switch (p) {
            case "account/signup": return signUp(in);
            case "account/signin": return signIn(in);
            case "account/forgot": return forgotPassword(in);
            case "account/signout": return signOut(in);
            case "categories": return createCategory(session(auth), in);
            case "words": return createWord(session(auth), in);
            case "words/wrong": return reportWrongWord(in);
            case "sync/merge": return merge(session(auth), in);
            case "sync/confirm": return confirm(session(auth));
            default: throw new Fail(404, "notFound");
        }
    }

    /** The session of "Authorization: Token token=<device key>", else 403 unauthorized. */
    private Session session(String auth) {
        String h = auth == null ? "" : auth.trim();
        String key = h.startsWith("Token token=") ? h.substring(12).replace("\"", "").trim() : "";
        Session s = sessions.get(key);
        if (s == null) throw new Fail(403, "unauthorized");
        return s;
    }

    // ---------------------------------------------------------------- account

    private Answer signUp(JsonObject in) {
        JsonObject u = obj(in, "user");
        String name = str(u, "name").trim(), email = str(u, "email").trim(), password = str(u, "password");
        if (name.isEmpty() || name.length() > MAX_NAME) throw new Fail(422, "nameInvalid");
        if (!EMAIL.matcher(email).matches()) throw new Fail(422, "emailSyntaxWrong");
        if (accounts.containsKey(email.toLowerCase(Locale.ROOT))) throw new Fail(422, "emailAlreadyExists");
        if (password.length() < MIN_PASSWORD) throw new Fail(422, "passwordInvalid");
        Account a = new Account(name, email, password);
        a.newsletter = bool(u, "newsletter_subscription");
        a.target = str(u.has("target") ? u : in, "target");
        a.nativeLang = str(u.has("native") ? u : in, "native");
        accounts.put(email.toLowerCase(Locale.ROOT), a);
        return newDeviceKey(a, str(in, "device_id"));
    }

    private Answer signIn(JsonObject in) {
        JsonObject u = obj(in, "user");
        Account a = accounts.get(str(u, "email").trim().toLowerCase(Locale.ROOT));
        if (a == null) throw new Fail(404, "emailNotFound");
        if (!a.password.equals(str(u, "password"))) throw new Fail(401, "wrongPassword");
        if (in.has("target")) a.target = str(in, "target");
        if (in.has("native")) a.nativeLang = str(in, "native");
        return newDeviceKey(a, str(in, "device_id"));
    }

    private Answer newDeviceKey(Account a, String device) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder key = new StringBuilder();
        for (byte x : b) key.append(String.format("%02x", x & 0xff));
        sessions.put(key.toString(), new Session(a, device));
        JsonObject o = new JsonObject();
        o.addProperty("device_key", key.toString());
        return json(o);
    }

    private Answer forgotPassword(JsonObject in) {
        String email = str(in, "email").trim();
        if (!EMAIL.matcher(email).matches()) throw new Fail(422, "emailSyntaxWrong");
        Account a = accounts.get(email.toLowerCase(Locale.ROOT));
        if (a == null) throw new Fail(404, "emailNotFound");
        a.resetRequests++;
        JsonObject o = new JsonObject();
        o.addProperty("email", a.email);
        o.addProperty("reset_requests", a.resetRequests);
        return json(o);
    }

    /** Forgets the device key sent as "device_id". An unknown key is already forgotten: 200 as well. */
    private Answer signOut(JsonObject in) {
        String key = str(in, "device_id").trim();
        if (key.isEmpty()) throw new Fail(422, "deviceKeyMissing");
        JsonObject o = new JsonObject();
        o.addProperty("signed_out", sessions.remove(key) != null);
        return json(o);
    }

    // ---------------------------------------------------------------- own categories and words

    private Answer createCategory(Session s, JsonObject in) {
        String name = str(obj(in, "category"), "name").trim();
        if (name.isEmpty()) throw new Fail(422, "name can't be blank");
        for (JsonObject c : s.account.categories) {
            if (c.get("name").getAsString().equalsIgnoreCase(name)) throw new Fail(422, "name has already been taken");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", nextCategoryId++);
        c.addProperty("name", name);
        c.addProperty("code", ""); // own categories have no content code (the app stores "" too)
        c.addProperty("origin", "own");
        s.account.categories.add(c);
        JsonObject o = new JsonObject();
        o.add("category", c.deepCopy());
        return json(o);
    }

    private Answer createWord(Session s, JsonObject in) {
        JsonObject w = obj(in, "word");
        int categoryId = (int) num(w, "category_id", -1);
        boolean owned = false;
        for (JsonObject c : s.account.categories) owned |= c.get("id").getAsInt() == categoryId;
        if (!owned) throw new Fail(422, "category_id is invalid");
        if (str(w, "text_native").trim().isEmpty() && str(w, "text_target").trim().isEmpty()) {
            throw new Fail(422, "text can't be blank");
        }
        JsonObject word = new JsonObject();
        word.addProperty("id", nextWordId++);
        word.addProperty("category_id", categoryId);
        for (String f : WORD_TEXTS) word.addProperty(f, str(w, f));
        word.addProperty("origin", "own");
        word.addProperty("updated_at", now());
        s.account.words.put(word.get("id").getAsInt(), word);
        JsonObject out = word.deepCopy();
        // The audio is made from the stored word; its path is handed out with the next sync.
        out.addProperty("audio_web_path", "");
        JsonObject o = new JsonObject();
        o.add("word", out);
        return json(o);
    }

    private Answer deleteWord(Session s, String idText) {
        Account a = s.account;
        Integer id = idText.matches("\\d{1,9}") ? Integer.valueOf(idText) : null;
        if (id == null || a.words.remove(id) == null) throw new Fail(404, "notFound");
        for (Iterator<Review> it = a.reviews.values().iterator(); it.hasNext(); ) {
            if (it.next().wordId() == id) it.remove();
        }
        a.deletedWords.put(id, ++a.rev);
        JsonObject o = new JsonObject();
        o.add("word", tombstone(id));
        return json(o);
    }

    private Answer reportWrongWord(JsonObject in) {
        if (!in.has("word_id") && str(in, "target_word").isEmpty()) throw new Fail(422, "wordMissing");
        JsonObject r = in.deepCopy();
        r.addProperty("id", wrongReports.size() + 1);
        r.addProperty("received_at", now());
        wrongReports.add(r);
        JsonObject o = new JsonObject();
        o.addProperty("id", wrongReports.size());
        o.addProperty("word_id", (long) num(in, "word_id", 0));
        return json(o);
    }

    // ---------------------------------------------------------------- sync

    private Answer merge(Session s, JsonObject in) {
        Account a = s.account;
        boolean fullSync = bool(obj(in, "meta"), "full_sync");
        if (in.has("settings") && in.get("settings").isJsonObject()) mergeSettings(a, in.getAsJsonObject("settings"));
        Set<String> taken = new HashSet<>(), lost = new HashSet<>();
        for (JsonElement e : arr(in, "reviews")) {
            JsonObject r = review(e.getAsJsonObject());
            if (a.deletedWords.containsKey(r.get("word_id").getAsInt())) continue; // the word is gone
            String key = r.get("word_id").getAsInt() + "/" + r.get("from_target").getAsBoolean();
            Review old = a.reviews.get(key);
            if (old == null || r.get("updated_at").getAsLong() >= old.data.get("updated_at").getAsLong()) {
                a.reviews.put(key, new Review(r, ++a.rev));
                taken.add(key);
                lost.remove(key);
            } else {
                lost.add(key);
            }
        }
        for (JsonElement e : arr(in, "review_logs")) {
            if (e.isJsonObject()) a.reviewLogs.add(e.getAsJsonObject().deepCopy());
        }

        JsonObject out = new JsonObject();
        if (a.settings != null) out.add("settings", a.settings.deepCopy());
        out.add("categories", copies(a.categories));
        JsonArray words = new JsonArray();
        for (JsonObject w : a.words.values()) {
            JsonObject c = w.deepCopy();
            c.addProperty("audio_web_path", base + "/own/audio/" + w.get("id").getAsInt() + ".mp3");
            words.add(c);
        }
        for (Map.Entry<Integer, Long> d : a.deletedWords.entrySet()) {
            if (d.getValue() > s.seenRev) words.add(tombstone(d.getKey()));
        }
        out.add("words", words);
        JsonArray reviews = new JsonArray();
        for (Map.Entry<String, Review> r : a.reviews.entrySet()) {
            boolean changed = r.getValue().rev > s.seenRev && !taken.contains(r.getKey());
            if (fullSync || changed || lost.contains(r.getKey())) reviews.add(r.getValue().data.deepCopy());
        }
        out.add("reviews", reviews);
        s.seenRev = a.rev;
        return json(out);
    }

    /** The newer settings win; the client sends the positions as strings and updated_at as a number. */
    private void mergeSettings(Account a, JsonObject in) {
        double updatedAt = num(in, "updated_at", 0);
        if (a.settings != null && updatedAt <= a.settingsUpdatedAt) return;
        JsonObject s = new JsonObject();
        s.addProperty("updated_at", (long) updatedAt);
        for (String k : SETTING_INTS) if (in.has(k)) s.addProperty(k, (int) num(in, k, 0));
        if (in.has("midnight_spook")) s.addProperty("midnight_spook", bool(in, "midnight_spook"));
        a.settings = s;
        a.settingsUpdatedAt = updatedAt;
    }

    /** A review as the client sent it, typed the way SyncManager.mergeReviews reads it back. */
    private static JsonObject review(JsonObject r) {
        if (!r.has("word_id") || !r.has("from_target")) throw new Fail(422, "review without word_id or from_target");
        JsonObject n = new JsonObject();
        n.addProperty("word_id", (int) num(r, "word_id", 0));
        n.addProperty("from_target", bool(r, "from_target"));
        n.addProperty("stack", (int) num(r, "stack", 0));
        n.addProperty("due_at", (long) num(r, "due_at", 0));
        n.addProperty("sticky", bool(r, "sticky"));
        n.addProperty("last_time_correct", str(r, "last_time_correct"));
        n.addProperty("word_accel", str(r, "word_accel"));
        n.addProperty("stack1_number_repeated", (int) num(r, "stack1_number_repeated", 0));
        n.addProperty("updated_at", (long) num(r, "updated_at", 0));
        return n;
    }

    /** Over the reviews on stacks 1 to 5, as SyncManager.callConfirmRequest counts its own. */
    private Answer confirm(Session s) {
        long now = now(), sum = 0;
        int due = 0;
        for (Review r : s.account.reviews.values()) {
            int stack = r.data.get("stack").getAsInt();
            if (stack < 1 || stack > 5) continue;
            sum += r.wordId() + stack + (r.data.get("sticky").getAsBoolean() ? 1 : 0);
            if (r.data.get("due_at").getAsLong() < now) due++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("now", now);
        o.addProperty("checksum", (int) (sum + due));
        o.addProperty("due_words_count", due);
        return json(o);
    }

    // ---------------------------------------------------------------- promoted apps and audio

    private Answer promotedApps(String target) {
        List<Object[]> picked = new ArrayList<>();
        for (Object[] app : APPS) if ((" " + app[5] + " ").contains(" " + target + " ")) picked.add(app);
        picked.sort((x, y) -> (Integer) x[4] - (Integer) y[4]);
        JsonArray apps = new JsonArray();
        for (Object[] app : picked) {
            int bits = 0;
            for (String t : ((String) app[5]).split(" ")) for (int i = 0; i < LANGS.length; i++) if (LANGS[i].equals(t)) bits |= 1 << i;
            JsonObject o = new JsonObject();
            o.addProperty("id", (Integer) app[0]);
            o.addProperty("name", (String) app[1]);
            o.addProperty("description", (String) app[2]);
            o.addProperty("url", (String) app[3]);
            o.addProperty("logo", app[3] + "/logo.png");
            o.addProperty("position", (Integer) app[4]);
            o.addProperty("targets_bf", bits);
            o.addProperty("created_at", (String) app[6]);
            o.addProperty("updated_at", (String) app[6]);
            apps.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("apps", apps);
        return json(out);
    }

    /** The audio of an own word: a short WAV tone whose pitch follows the word id. */
    private Answer ownAudio(String file) {
        if (!file.matches("\\d{1,9}\\.mp3")) throw new Fail(404, "notFound");
        int id = Integer.parseInt(file.substring(0, file.length() - 4));
        boolean known = false;
        for (Account a : accounts.values()) known |= a.words.containsKey(id);
        if (!known) throw new Fail(404, "notFound");
        int rate = 8000, n = rate / 4;
        double hz = 330 + (id % 12) * 30;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(36 + n).put(ascii("WAVEfmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put(ascii("data")).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + Math.round(60 * Math.sin(2 * Math.PI * hz * i / rate))));
        return new Answer(200, "audio/wav", b.array());
    }

    // ---------------------------------------------------------------- helpers

    private static final class Account {
        final String name, email, password;
        String target = "", nativeLang = "";
        boolean newsletter;
        int resetRequests;
        JsonObject settings;
        double settingsUpdatedAt;
        final List<JsonObject> categories = new ArrayList<>();
        final Map<Integer, JsonObject> words = new LinkedHashMap<>();
        final Map<Integer, Long> deletedWords = new LinkedHashMap<>(); // word id -> revision of the deletion
        final Map<String, Review> reviews = new LinkedHashMap<>();    // "word_id/from_target" -> review
        final List<JsonObject> reviewLogs = new ArrayList<>();
        long rev; // raised by every stored review change and word deletion

        Account(String name, String email, String password) {
            this.name = name;
            this.email = email;
            this.password = password;
        }
    }

    private static final class Session {
        final Account account;
        final String device;
        long seenRev; // the account revision this device key has been answered up to

        Session(Account account, String device) {
            this.account = account;
            this.device = device;
        }
    }

    private static final class Review {
        final JsonObject data;
        final long rev;

        Review(JsonObject data, long rev) {
            this.data = data;
            this.rev = rev;
        }

        int wordId() {
            return data.get("word_id").getAsInt();
        }
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] bytes;

        Answer(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A refused request: the status and the code answered as {"error": code}. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String code) {
            super(code);
            this.status = status;
        }
    }

    private Answer json(JsonObject o) {
        return new Answer(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private Answer error(int status, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return new Answer(status, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject tombstone(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("_destroy", true);
        return o;
    }

    private static JsonArray copies(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o.deepCopy());
        return a;
    }

    private static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A value as text: "" when missing or null. */
    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A number sent as a number or as a string; the default when missing or empty. */
    private static double num(JsonObject o, String k, double missing) {
        String s = str(o, k).trim();
        if (s.isEmpty()) return missing;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Fail(422, k + " is not a number");
        }
    }

    private static boolean bool(JsonObject o, String k) {
        String s = str(o, k).trim();
        if (s.equalsIgnoreCase("true")) return true;
        try {
            return Double.parseDouble(s) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
