/*
 * Stand-in for the clinic app's backend: the account, appointment, chat, news, hair-style,
 * country/clinic and translation API that the app calls on its *.example hosts (listed in
 * stubs/hosts), which cannot be had here. It answers every route the app's code calls, over
 * http and https, on any host name. Accounts, tokens, pictures, appointments, chat messages,
 * referrals, points and translation keywords live in memory, seeded from the JSON files and
 * pictures in stubs/server/data/; every answer is computed from that state and the request.
 *
 * Run from the project root (needs org.json on the class path):
 *   java -cp <classes>:json-20240303.jar StubServer [httpPort] [httpsPort] [keystore] [dataDir]
 * or the same as system properties stub.http, stub.https, stub.keystore, stub.data (stub.home is
 * the stubs/server folder, default "stubs/server"; stub.storepass the key store password,
 * default "changeit"). Defaults: 80, 443, stub.home/../../target/stub-server.jks, stub.home/data.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

    /** A status and a body (JSONObject, JSONArray, String or picture bytes). */
    record Res(int status, Object body) {}

    /** Where and what a booking or availability request is about, or why it is refused. */
    record Booking(JSONObject clinic, int stylist, JSONObject type, Res refused) {}

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("u-M-d");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final String IMAGES = "/admin/data/images/";
    static final int BOOKING_POINTS = 10;

    static JSONArray countries, types, news, hairStyles, pages;
    static JSONObject texts;
    static final List<JSONObject> accounts = new ArrayList<>();
    static final List<JSONObject> appointments = new ArrayList<>();
    static final List<JSONObject> chats = new ArrayList<>();
    static final List<JSONObject> referrals = new ArrayList<>();
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, byte[]> pictures = new HashMap<>();
    static int nextId = 1;

    public static void main(String[] args) throws Exception {
        String home = System.getProperty("stub.home", "stubs/server");
        int httpPort = Integer.parseInt(arg(args, 0, "stub.http", "80"));
        int httpsPort = Integer.parseInt(arg(args, 1, "stub.https", "443"));
        String keystore = arg(args, 2, "stub.keystore", home + "/../../target/stub-server.jks");
        load(Path.of(arg(args, 3, "stub.data", home + "/data")));

        char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : List.of(HttpServer.create(new InetSocketAddress(httpPort), 50), https)) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("StubServer: http on " + httpPort + ", https on " + httpsPort);
    }

    static String arg(String[] args, int i, String property, String fallback) {
        return args.length > i ? args[i] : System.getProperty(property, fallback);
    }

    // ---------------------------------------------------------------- seed data

    static void load(Path data) throws IOException {
        countries = new JSONArray(Files.readString(data.resolve("countries.json")));
        types = new JSONArray(Files.readString(data.resolve("types.json")));
        news = new JSONArray(Files.readString(data.resolve("news.json")));
        hairStyles = new JSONArray(Files.readString(data.resolve("hairstyles.json")));
        JSONObject translations = new JSONObject(Files.readString(data.resolve("translations.json")));
        pages = translations.getJSONArray("Pages");
        texts = translations.getJSONObject("Texts");
        for (Object o : new JSONArray(Files.readString(data.resolve("accounts.json")))) {
            JSONObject a = (JSONObject) o;
            for (Object p : (JSONArray) a.remove("Appointments")) {
                JSONObject ap = (JSONObject) p;
                int duration = find(types, "ID", String.valueOf(ap.get("TypeID"))).getInt("DurationMinutes");
                appointments.add(ap.put("ID", nextId++).put("AccountID", a.getString("ID")).put("DurationMinutes", duration));
            }
            for (Object c : (JSONArray) a.remove("Chat")) {
                JSONObject m = (JSONObject) c;
                chats.add(message(a, m.getString("Content"), m.getBoolean("FromUser"), m.getString("SupportImage"), m.getString("CreateDate")).put("IsSeen", true));
            }
            accounts.add(a);
        }
        Path images = data.resolve("images");
        try (Stream<Path> files = Files.walk(images)) {
            for (Path p : files.filter(Files::isRegularFile).toList()) {
                pictures.put(IMAGES + images.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
            }
        }
    }

    // ---------------------------------------------------------------- routing

    static void handle(HttpExchange ex) throws IOException {
        Req r = null;
        try {
            r = new Req(ex);
            Res res;
            synchronized (StubServer.class) {
                res = route(r);
            }
            r.send(res.status(), res.body());
        } catch (Exception e) {
            e.printStackTrace();
            if (r != null) {
                r.send(500, msg(e.toString()));
            } else {
                ex.close();
            }
        }
    }

    static Res route(Req r) {
        String m = r.method;
        String p = r.route;
        String[] s = r.seg;
        boolean get = m.equals("GET");
        boolean post = m.equals("POST");

        // open routes
        if (get && p.equals("v1/countries")) {
            return ok(countries);
        }
        if (get && p.equals("stylists")) {
            JSONArray all = new JSONArray();
            clinics().forEach(c -> c.getJSONArray("Stylists").forEach(all::put));
            return ok(all);
        }
        if (get && p.matches("v1/translations/[^/]+")) {
            return ok(translations(s[2]));
        }
        if (post && p.matches("v1/translations/keywords/[^/]+")) {
            return addKeyword(r, s[3]);
        }
        if (get && (p.equals("v1/news") || p.equals("v1/hairstyles"))) {
            return ok(byLanguageAndCountry(p.equals("v1/news") ? news : hairStyles, r));
        }
        if (get && p.matches("v1/appointments/gettypes/[^/]+(/[^/]+)?")) {
            return ok(types(s[3]));
        }
        if (get && p.equals("appointment/types")) {
            return ok(types("1"));
        }
        if (post && p.matches("v1/accounts/register/[^/]+")) {
            return register(r);
        }
        if (post && (p.matches("v1/accounts/login(/[^/]+)?") || p.equals("accounts/login"))) {
            return login(r, p.startsWith("v1/"));
        }
        if (post && p.equals("apollo/retrieve_image.php")) {
            JSONObject a = find(accounts, "ID", r.f("id"));
            return a == null || a.isNull("ProfileImageUrl") ? err(404, "No picture for this account.") : ok(a.getString("ProfileImageUrl"));
        }
        if (post && p.endsWith("upload.php")) {
            Req.Part file = r.files.values().stream().findFirst().orElse(null);
            if (file == null || file.data().length == 0) {
                return err(400, "No file was sent.");
            }
            String path = storePicture("uploads/", file);
            return ok(new JSONObject().put("Path", path).put("Name", file.fileName()).put("Size", file.data().length));
        }
        if ((get || m.equals("HEAD")) && pictures.containsKey(r.path)) {
            return ok(pictures.get(r.path));
        }

        // routes that need a token
        boolean needsToken = p.startsWith("v1/accounts/") || p.startsWith("v1/appointments/") || p.startsWith("v1/chat/")
                || p.equals("accounts/profile") || p.equals("appointment/add");
        if (!needsToken) {
            return err(404, "No such resource: " + m + " " + r.path);
        }
        JSONObject a = r.token == null ? null : find(accounts, "ID", tokens.get(r.token));
        if (a == null) {
            return new Res(401, ""); // no body
        }
        if (get && p.matches("v1/accounts/profile/[^/]+/[^/]+")) {
            return a.getString("ID").equals(s[4]) ? ok(profile(a)) : new Res(401, ""); // no body
        }
        if (get && p.equals("accounts/profile")) {
            return ok(profile(a));
        }
        if (m.equals("PUT") && p.matches("v1/accounts/profile/[^/]+")) {
            String refused = fill(a, r, s[3], false);
            return refused != null ? err(400, refused) : ok(profile(a));
        }
        if (get && p.equals("v1/accounts/isauthorized")) {
            return ok(a.getBoolean("Blocked") ? "0" : "1");
        }
        if (get && p.matches("v1/accounts/logout/[^/]+")) {
            tokens.remove(r.token);
            return ok(msg("Logged out."));
        }
        if (get && p.matches("v1/accounts/points/[^/]+")) {
            return ok(new JSONObject().put("CurrentPoints", a.getInt("CurrentPoints")).put("AccumulatedPoints", a.getInt("AccumulatedPoints")));
        }
        if (post && p.matches("v1/accounts/referral/[^/]+")) {
            return refer(r, a);
        }
        if (get && p.matches("v1/accounts/referral/[^/]+")) {
            // not called by the app: lets a test read the account's stored referrals
            JSONArray out = new JSONArray();
            referrals.stream().filter(ref -> ref.getString("AccountID").equals(a.getString("ID"))).forEach(out::put);
            return ok(out);
        }
        if (post && p.matches("v1/appointments/availability/[^/]+")) {
            return availability(r, a);
        }
        if (post && p.matches("v1/appointments/add/[^/]+")) {
            return book(r, a, s[3]);
        }
        if (get && p.matches("v1/appointments/history/[^/]+")) {
            return history(a, s[3]);
        }
        if (get && p.equals("appointment/add")) {
            JSONArray out = new JSONArray();
            appointmentsOf(a).forEach(ap -> out.put(view(ap, "1")));
            return ok(out);
        }
        if (m.equals("DELETE") && p.matches("v1/appointments/[^/]+/[^/]+")) {
            return cancel(a, s[3]);
        }
        if (get && p.matches("v1/chat/[^/]+")) {
            return chat(a);
        }
        if (post && p.matches("v1/chat/post/[^/]+")) {
            String text = r.f("Message");
            if (text == null) {
                return err(400, "Message is required.");
            }
            JSONObject c = message(a, text, true, "NoImage", now().format(DATE_TIME));
            chats.add(c);
            return new Res(201, String.valueOf(c.getInt("ID")));
        }
        return err(404, "No such resource: " + m + " " + r.path);
    }

    // ---------------------------------------------------------------- reference data

    static JSONObject translations(String lang) {
        JSONObject inLang = texts.optJSONObject(lang, new JSONObject());
        JSONArray out = new JSONArray();
        for (Object o : pages) {
            JSONObject page = (JSONObject) o;
            JSONArray keywords = new JSONArray();
            for (Object k : page.getJSONArray("Keywords")) {
                keywords.put(new JSONObject().put("Keyword", k).put("Text", inLang.optString((String) k, (String) k)));
            }
            out.put(new JSONObject().put("ID", page.getInt("ID")).put("Keywords", keywords));
        }
        return new JSONObject().put("Pages", out);
    }

    /** Puts a keyword on a page (made when new); a Text is kept for that language unless one is stored already. */
    static Res addKeyword(Req r, String lang) {
        String id = r.f("PageID");
        String keyword = r.f("Keyword");
        if (id == null || keyword == null || !id.matches("\\d+")) {
            return err(400, "PageID (a number) and Keyword are required.");
        }
        JSONObject page = find(pages, "ID", id);
        if (page == null) {
            page = new JSONObject().put("ID", Integer.parseInt(id)).put("Name", r.form.getOrDefault("PageName", "")).put("Keywords", new JSONArray());
            pages.put(page);
        }
        boolean added = !page.getJSONArray("Keywords").toList().contains(keyword);
        if (added) {
            page.getJSONArray("Keywords").put(keyword);
        }
        if (r.f("Text") != null) {
            if (!texts.has(lang)) {
                texts.put(lang, new JSONObject());
            }
            JSONObject inLang = texts.getJSONObject(lang);
            if (!inLang.has(keyword)) {
                inLang.put(keyword, r.f("Text"));
            }
        }
        return new Res(added ? 201 : 200, msg(added ? "Keyword added." : "Keyword already on this page."));
    }

    /** News or hair styles of the lang and country asked for (either left out: any). */
    static JSONArray byLanguageAndCountry(JSONArray all, Req r) {
        JSONArray out = new JSONArray();
        for (Object o : all) {
            JSONObject item = (JSONObject) o;
            String lang = r.query.get("lang");
            String country = r.query.get("country");
            if ((lang == null || lang.equals(item.getString("Language"))) && (country == null || country.equals(item.getString("Country")))) {
                out.put(new JSONObject(item, "ID", "Name", "Title", "Text", "ImageUrl"));
            }
        }
        return out;
    }

    static JSONArray types(String lang) {
        JSONArray out = new JSONArray();
        for (Object o : types) {
            JSONObject t = (JSONObject) o;
            out.put(new JSONObject().put("ID", t.getInt("ID")).put("Name", typeName(t, lang)).put("DurationMinutes", t.getInt("DurationMinutes")));
        }
        return out;
    }

    static String typeName(JSONObject type, String lang) {
        return type.getJSONObject("Name").optString(lang, type.getJSONObject("Name").getString("1"));
    }

    static List<JSONObject> clinics() {
        List<JSONObject> all = new ArrayList<>();
        for (Object c : countries) {
            for (Object clinic : ((JSONObject) c).getJSONArray("Clinics")) {
                all.add((JSONObject) clinic);
            }
        }
        return all;
    }

    static JSONObject language(String id) {
        for (Object c : countries) {
            JSONObject l = find(((JSONObject) c).getJSONArray("Languages"), "ID", id);
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- accounts

    static JSONObject profile(JSONObject a) {
        JSONObject c = find(countries, "ID", a.getString("CountryID"));
        JSONObject country = new JSONObject().put("ID", c.getString("ID")).put("Name", c.getString("Name"));
        JSONObject state = find(c.getJSONArray("States"), "ID", a.getString("StateID"));
        if (state != null) {
            country.put("State", state);
        }
        return new JSONObject().put("ID", a.getString("ID")).put("FullName", a.getString("FullName"))
                .put("DateOfBirth", a.getString("DateOfBirth") + "T00:00:00").put("Email", a.getString("Email"))
                .put("Mobile", a.getString("Mobile")).put("Authenticated", a.getBoolean("Authenticated"))
                .put("RewardLevel", Math.min(3, a.getInt("AccumulatedPoints") / 250))
                .put("ProfileImageUrl", a.opt("ProfileImageUrl")).put("ExternalID", a.getString("ExternalID"))
                .put("Country", country).put("Language", language(a.getString("LanguageID")));
    }

    static Res register(Req r) {
        JSONObject a = new JSONObject().put("Authenticated", false).put("ExternalID", "").put("Blocked", false)
                .put("CurrentPoints", 0).put("AccumulatedPoints", 0).put("ProfileImageUrl", JSONObject.NULL);
        String refused = fill(a, r, r.f("Language"), true);
        if (refused != null) {
            return err(400, refused);
        }
        int id = 1000;
        for (JSONObject other : accounts) {
            id = Math.max(id, Integer.parseInt(other.getString("ID")));
        }
        a.put("ID", String.valueOf(id + 1));
        accounts.add(a);
        storeProfilePicture(a, r);
        return new Res(201, new JSONObject().put("AuthorizationToken", newToken(a)).put("Profile", profile(a)));
    }

    /** Checks the register or edit form; when all is well copies it into the account, else returns why not. */
    static String fill(JSONObject a, Req r, String lang, boolean isNew) {
        String[] required = isNew ? new String[] {"FullName", "Password", "CountryID", "DateOfBirth", "Email", "Language", "Mobile"}
                : new String[] {"FullName", "Password", "CountryID", "DateOfBirth", "Mobile"};
        for (String field : required) {
            if (r.f(field) == null) {
                return field + " is required.";
            }
        }
        JSONObject country = find(countries, "ID", r.f("CountryID"));
        if (country == null) {
            return "Unknown country.";
        }
        String state = r.f("StateID");
        if ((state == null || state.equals("0")) && !isNew && country.getString("ID").equals(a.getString("CountryID"))) {
            state = a.getString("StateID");
        }
        if ("0".equals(state) || country.getJSONArray("States").length() == 0) {
            state = null; // a country without states ignores any StateID sent with it
        }
        if (state != null && find(country.getJSONArray("States"), "ID", state) == null) {
            return "Unknown state.";
        }
        if (state == null && country.getJSONArray("States").length() > 0) {
            return "StateID is required for " + country.getString("Name") + ".";
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(r.f("DateOfBirth").split("T")[0], DATE);
        } catch (RuntimeException e) {
            return "Invalid DateOfBirth.";
        }
        if (language(lang) == null) {
            return "Unknown language.";
        }
        if (isNew) {
            String email = r.f("Email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return "Invalid e-mail address.";
            }
            if (findEmail(email) != null) {
                return "The e-mail " + email + " is already registered.";
            }
            a.put("Email", email);
        }
        if (!r.f("Password").equals("NO#;#VALUE")) {
            a.put("Password", r.f("Password"));
        }
        a.put("FullName", r.f("FullName")).put("CountryID", country.getString("ID")).put("StateID", state == null ? "0" : state)
                .put("DateOfBirth", birth.toString()).put("Mobile", r.f("Mobile")).put("LanguageID", lang);
        if (r.f("DeviceToken") != null) {
            a.put("DeviceToken", r.f("DeviceToken"));
        }
        if (!isNew) {
            storeProfilePicture(a, r);
        }
        return null;
    }

    static void storeProfilePicture(JSONObject a, Req r) {
        Req.Part picture = r.files.get("ProfileImage");
        if (picture != null && picture.data().length > 0) {
            a.put("ProfileImageUrl", storePicture("profile/" + a.getString("ID") + "-", picture));
        }
    }

    static Res login(Req r, boolean v1) {
        JSONObject a = findEmail(String.valueOf(r.f("Email")));
        if (a == null || !a.getString("Password").equals(r.form.get("Password"))) {
            return new Res(401, ""); // no body
        }
        if (r.f("DeviceToken") != null) {
            a.put("DeviceToken", r.f("DeviceToken"));
        }
        String token = newToken(a);
        return ok(v1 ? new JSONObject().put("AuthorizationToken", token).put("Profile", profile(a)) : new JSONObject().put("token", token));
    }

    static JSONObject findEmail(String email) {
        return accounts.stream().filter(a -> a.getString("Email").equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    static String newToken(JSONObject a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.getString("ID"));
        return token;
    }

    static Res refer(Req r, JSONObject a) {
        String name = r.f("FullName");
        String email = r.f("Email");
        if (name == null || email == null) {
            return err(400, "FullName and Email are required.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return err(400, "Invalid e-mail address.");
        }
        for (JSONObject ref : referrals) {
            if (ref.getString("AccountID").equals(a.getString("ID")) && ref.getString("Email").equalsIgnoreCase(email)) {
                return err(400, "You have already referred " + email + ".");
            }
        }
        referrals.add(new JSONObject().put("AccountID", a.getString("ID")).put("FullName", name).put("Email", email)
                .put("Anonymous", Boolean.parseBoolean(r.f("Anonymous"))).put("Date", now().toString()));
        return ok("Posted");
    }

    static String storePicture(String prefix, Req.Part file) {
        String path = IMAGES + prefix + nextId++ + "-" + file.fileName().replaceAll("[^A-Za-z0-9._-]", "_");
        pictures.put(path, file.data());
        return path;
    }

    // ---------------------------------------------------------------- appointments

    /** Resolves type, clinic (from the stylist, else the first clinic of the account's country) and stylist. */
    static Booking booking(Req r, JSONObject a) {
        if (a.getBoolean("Blocked")) {
            return new Booking(null, 0, null, err(403, "This account is not allowed to book appointments."));
        }
        JSONObject type = find(types, "ID", r.f("AppointmentType"));
        if (type == null) {
            return new Booking(null, 0, null, err(400, "Unknown appointment type."));
        }
        if (type.getInt("DurationMinutes") <= 0) {
            return new Booking(null, 0, null, err(400, "Please contact the clinic to book this appointment type."));
        }
        String stylist = "0".equals(r.f("StylistID")) ? null : r.f("StylistID");
        if (stylist != null) {
            JSONObject clinic = clinics().stream().filter(c -> find(c.getJSONArray("Stylists"), "ID", stylist) != null).findFirst().orElse(null);
            return clinic == null ? new Booking(null, 0, null, err(400, "Unknown stylist."))
                    : new Booking(clinic, Integer.parseInt(stylist), type, null);
        }
        JSONArray ofCountry = find(countries, "ID", a.getString("CountryID")).getJSONArray("Clinics");
        return ofCountry.isEmpty() ? new Booking(null, 0, null, err(400, "There is no clinic in your country."))
                : new Booking(ofCountry.getJSONObject(0), 0, type, null);
    }

    /** Starts (minutes of the day) where an appointment of that length fits in the opening hours, not past and not booked. */
    static List<Integer> freeStarts(Booking b, LocalDate day) {
        List<Integer> starts = new ArrayList<>();
        int duration = b.type().getInt("DurationMinutes");
        for (Object o : b.clinic().getJSONArray("OpeningHours")) {
            JSONObject hours = (JSONObject) o;
            if (hours.getJSONObject("WeekDay").getInt("ID") != day.getDayOfWeek().getValue()) {
                continue;
            }
            int close = minutes(hours.getString("ClosingTime"));
            for (int t = minutes(hours.getString("OpeningTime")); t + duration <= close; t += 30) {
                if (!day.atTime(t / 60, t % 60).isBefore(now()) && overlapping(b, day, t, duration) == null) {
                    starts.add(t);
                }
            }
        }
        return starts;
    }

    static int minutes(String dateTime) {
        LocalTime t = LocalTime.parse(dateTime.substring(dateTime.indexOf('T') + 1));
        return t.getHour() * 60 + t.getMinute();
    }

    /** A booked appointment of the same clinic and stylist that day that overlaps [start, start + duration). */
    static JSONObject overlapping(Booking b, LocalDate day, int start, int duration) {
        for (JSONObject ap : appointments) {
            LocalDateTime s = LocalDateTime.parse(ap.getString("Start"));
            int from = s.getHour() * 60 + s.getMinute();
            if (ap.getInt("ClinicID") == b.clinic().getInt("ID") && ap.getInt("StylistID") == b.stylist()
                    && s.toLocalDate().equals(day) && from < start + duration && start < from + ap.getInt("DurationMinutes")) {
                return ap;
            }
        }
        return null;
    }

    static Res availability(Req r, JSONObject a) {
        Booking b = booking(r, a);
        if (b.refused() != null) {
            return b.refused();
        }
        LocalDate day;
        try {
            day = LocalDate.parse(String.valueOf(r.f("AppointmentDate")).split("T")[0], DATE);
        } catch (RuntimeException e) {
            return err(400, "Invalid AppointmentDate.");
        }
        JSONArray slots = new JSONArray();
        freeStarts(b, day).forEach(t -> slots.put(String.format("%02d:%02d:00", t / 60, t % 60)));
        return ok(new JSONObject().put("Slots", slots).put("Clinic", b.clinic()));
    }

    static Res book(Req r, JSONObject a, String lang) {
        Booking b = booking(r, a);
        if (b.refused() != null) {
            return b.refused();
        }
        LocalDateTime start;
        try {
            String[] parts = r.f("AppointmentDate").split("T");
            start = LocalDate.parse(parts[0], DATE).atTime(LocalTime.parse(parts[1]));
        } catch (RuntimeException e) {
            return err(400, "Invalid AppointmentDate.");
        }
        int t = start.getHour() * 60 + start.getMinute();
        int duration = b.type().getInt("DurationMinutes");
        if (start.isBefore(now())) {
            return err(400, "The appointment date is in the past.");
        }
        if (overlapping(b, start.toLocalDate(), t, duration) != null) {
            return err(400, "This time slot is already taken.");
        }
        if (!freeStarts(b, start.toLocalDate()).contains(t)) {
            return err(400, "The clinic is not open for this appointment at that time.");
        }
        JSONObject ap = new JSONObject().put("ID", nextId++).put("AccountID", a.getString("ID")).put("ClinicID", b.clinic().getInt("ID"))
                .put("StylistID", b.stylist()).put("TypeID", b.type().getInt("ID")).put("DurationMinutes", duration)
                .put("Start", start.withSecond(0).format(DATE_TIME));
        appointments.add(ap);
        points(a, BOOKING_POINTS);
        return new Res(201, view(ap, lang));
    }

    static void points(JSONObject a, int change) {
        a.put("CurrentPoints", Math.max(0, a.getInt("CurrentPoints") + change));
        a.put("AccumulatedPoints", Math.max(0, a.getInt("AccumulatedPoints") + change));
    }

    static List<JSONObject> appointmentsOf(JSONObject a) {
        return appointments.stream().filter(ap -> ap.getString("AccountID").equals(a.getString("ID")))
                .sorted(Comparator.comparing(ap -> ap.getString("Start"))).toList();
    }

    static boolean upcoming(JSONObject ap) {
        return !LocalDateTime.parse(ap.getString("Start")).isBefore(now());
    }

    static JSONObject view(JSONObject ap, String lang) {
        JSONObject clinic = find(clinics(), "ID", String.valueOf(ap.getInt("ClinicID")));
        JSONObject type = find(types, "ID", String.valueOf(ap.getInt("TypeID")));
        String start = ap.getString("Start");
        return new JSONObject().put("ID", ap.getInt("ID")).put("StylistID", ap.getInt("StylistID"))
                .put("AppointmentDate", start.substring(0, 10) + "T00:00:00").put("StartTime", start.substring(11))
                .put("Clinic", new JSONObject().put("ID", clinic.getInt("ID")).put("Name", clinic.getString("Name")))
                .put("AppointmentType", new JSONObject().put("ID", type.getInt("ID")).put("Name", typeName(type, lang)))
                .put("DurationMinutes", ap.getInt("DurationMinutes")).put("Cancelable", upcoming(ap));
    }

    /** "Current": the next upcoming appointment; "HistoryOfAppointments": all the others, oldest first. */
    static Res history(JSONObject a, String lang) {
        JSONObject current = appointmentsOf(a).stream().filter(StubServer::upcoming).findFirst().orElse(null);
        JSONArray others = new JSONArray();
        appointmentsOf(a).stream().filter(ap -> ap != current).forEach(ap -> others.put(view(ap, lang)));
        return ok(new JSONObject().put("Current", current == null ? JSONObject.NULL : view(current, lang)).put("HistoryOfAppointments", others));
    }

    static Res cancel(JSONObject a, String id) {
        JSONObject ap = appointmentsOf(a).stream().filter(x -> String.valueOf(x.getInt("ID")).equals(id)).findFirst().orElse(null);
        if (ap == null) {
            return new Res(404, ""); // no body
        }
        if (!upcoming(ap)) {
            return err(400, "A past appointment cannot be cancelled.");
        }
        appointments.remove(ap);
        points(a, -BOOKING_POINTS);
        return ok(msg("Appointment deleted."));
    }

    // ---------------------------------------------------------------- chat

    static JSONObject message(JSONObject a, String content, boolean fromUser, String supportImage, String date) {
        return new JSONObject().put("ID", nextId++).put("AccountID", a.getString("ID")).put("Content", content).put("IsImage", false)
                .put("SupportProfileImageUrl", supportImage).put("OriginateFromUser", fromUser).put("IsSeen", false).put("CreateDate", date);
    }

    /** The account's messages, oldest first; the support's ones count as seen from then on. */
    static Res chat(JSONObject a) {
        JSONArray out = new JSONArray();
        for (JSONObject c : chats) {
            if (c.getString("AccountID").equals(a.getString("ID"))) {
                out.put(new JSONObject(c, "ID", "Content", "IsImage", "SupportProfileImageUrl", "OriginateFromUser", "IsSeen", "CreateDate"));
                if (!c.getBoolean("OriginateFromUser")) {
                    c.put("IsSeen", true);
                }
            }
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- helpers

    static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    static JSONObject find(Iterable<?> items, String key, String value) {
        for (Object o : items) {
            if (o instanceof JSONObject j && j.has(key) && String.valueOf(j.get(key)).equals(value)) {
                return j;
            }
        }
        return null;
    }

    static JSONObject msg(String message) {
        return new JSONObject().put("Message", message);
    }

    static Res ok(Object body) {
        return new Res(200, body);
    }

    static Res err(int status, String message) {
        return new Res(status, msg(message));
    }
}
