// Stand-in for the app's back end (the web services behind utils.AppHelper's URLs: services.php, smslogin.php,
// fblogin.php, notification.php, payment.php, the four billing pages, quizresult.php, subscribedcourses.php and the
// course zips). Written from the app's callers (shared/maps, section 5); it works from the state in Store.
// Start: StandInServer.start(port) (0 = any free port) or main(port); it binds 127.0.0.1.
// Billing never pays by itself: only a test's markPaid(...) / subscribe(...) adds a subscription.
package elearning.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

public class StandInServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final HttpServer http;
    private final Store store;
    private final Map<String, Map<String, String>> otps = new HashMap<>(); // mobile -> otp, type, username, level
    private final Random random = new Random();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean verbose;
    /** Test hook: while true, contactus answers status "0", as when the server cannot send the mail. */
    public volatile boolean mailFails;

    private StandInServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    public static StandInServer start(int port) {
        return start(port, Paths.get(System.getProperty("elearning.server.data", "stubs/server/data")));
    }

    public static StandInServer start(int port, Path dataDir) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StandInServer s = new StandInServer(http, new Store(dataDir));
            http.createContext("/", s::serve);
            http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true); // a test's JVM may end without stop()
                return t;
            }));
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    public void stop() { http.stop(0); }

    public static void main(String[] a) {
        StandInServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        s.verbose = true;
        System.out.println("Stand-in server on " + s.getBaseUrl() + " (data: "
                + System.getProperty("elearning.server.data", "stubs/server/data") + ")");
    }

    // ---- test hooks ----

    /** Marks a recorded billing request paid: subscribes its user to the matching courses for its days. */
    public synchronized boolean markPaid(String paymentId) {
        for (Map<String, String> p : store.payments) {
            if (!p.get("payment_id").equals(paymentId) || "paid".equals(p.get("status"))) continue;
            if (store.user(p.getOrDefault("userid", "")) == null) return false;
            int n = 0;
            for (Store.Course c : store.cat.courses) {
                if (!match(c.country_id, p.get("countryid"), "") || !match(store.section(c.section_id), p.get("section_name"), "")
                        || !match(store.className(c.class_id), p.get("class_name"), "") || !match(store.subject(c.subject_id), p.get("subject_name"), ""))
                    continue;
                store.subscribe(p.get("userid"), c.course_id, p.getOrDefault("payment_model", "new_pack"), Store.daysOf(p));
                n++;
            }
            if (n > 0) p.put("status", "paid");
            return n > 0;
        }
        return false;
    }

    /** Marks the newest unpaid billing request paid (see markPaid(String)). */
    public synchronized boolean markLastPaid() {
        for (int i = store.payments.size() - 1; i >= 0; i--)
            if (!"paid".equals(store.payments.get(i).get("status"))) return markPaid(store.payments.get(i).get("payment_id"));
        return false;
    }

    /** Adds or renews a subscription directly (days from today). */
    public synchronized void subscribe(String userId, String courseId, int days) { store.subscribe(userId, courseId, "monthly", days); }

    public synchronized List<Map<String, String>> getPayments() { return new ArrayList<>(store.payments); }

    public synchronized List<Map<String, String>> getMessages() { return new ArrayList<>(store.messages); }

    public synchronized List<Map<String, String>> getResults() { return new ArrayList<>(store.resultRows); }

    public synchronized String getDeviceToken(String userId) { Store.User u = store.user(userId); return u == null ? null : u.device_token; }

    public synchronized String getOtp(String mobile) { Map<String, String> o = otps.get(mobile); return o == null ? null : o.get("otp"); }

    public List<String> getRequests() { return new ArrayList<>(requests); }

    // ---- HTTP ----

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (!body.isEmpty() && type != null && type.contains("x-www-form-urlencoded")) params(body).forEach(q::putIfAbsent);
            if (!body.isEmpty() && type != null && type.contains("json"))
                JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> q.putIfAbsent(e.getKey(), e.getValue().getAsString()));
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            boolean post = "POST".equals(ex.getRequestMethod());
            if (path.startsWith("/course/") && path.endsWith(".zip")) {
                Store.Course c = store.course(path.substring(8, path.length() - 4));
                if (c == null) send(ex, 404, "text/plain", "no such course".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/zip", store.zip(c));
                return;
            }
            Object reply;
            synchronized (this) {
                switch (path) {
                    case "/services.php": reply = services(q); break;
                    case "/smslogin.php": reply = smsLogin(q); break;
                    case "/fblogin.php": reply = fbLogin(q); break;
                    case "/notification.php": reply = notification(q); break;
                    case "/payment.php": reply = payment(q, post); break;
                    case "/mpesa.php": reply = billing("mpesa", q); break;
                    case "/pesapal.php": reply = billing("pesapal", q); break;
                    case "/paypal.php": reply = billing("paypal", q); break;
                    case "/ipay.php": reply = billing("ipay", q); break;
                    case "/quizresult.php": reply = quizResult(q); break;
                    case "/subscribedcourses.php": reply = subscribedCourses(q); break;
                    default: reply = null;
                }
            }
            boolean html = reply instanceof String && ((String) reply).startsWith("<html>"); // billing pages; other text = bad request
            if (reply == null) send(ex, 404, "text/plain", ("unknown address " + path).getBytes(StandardCharsets.UTF_8));
            else if (reply instanceof String) send(ex, html ? 200 : 400, html ? "text/html; charset=utf-8" : "text/plain; charset=utf-8",
                    ((String) reply).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- JSON helpers ----

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : new JsonPrimitive(v == null ? "" : String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject status(String status, String msg) { return obj("status", status, "msg", msg); }

    private static String p(Map<String, String> q, String... keys) {
        for (String k : keys) if (q.get(k) != null && !q.get(k).trim().isEmpty()) return q.get(k).trim();
        return "";
    }

    private static boolean match(String have, String want, String any) {
        return want == null || want.trim().equals(any) || have.equalsIgnoreCase(want.trim());
    }

    // USER PAYLOAD read by Login: userdetails plus the country, subscription, section, standard, subject and course lists.
    private JsonObject userPayload(Store.User u) {
        JsonObject o = new JsonObject();
        JsonArray country = new JsonArray(), plans = new JsonArray(), section = new JsonArray(), standard = new JsonArray(),
                subject = new JsonArray(), course = new JsonArray();
        if (u == null) {
            JsonArray d = new JsonArray();
            d.add(obj("status", "0", "msg", "Invalid username or password"));
            o.add("userdetails", d);
        } else {
            JsonArray d = new JsonArray();
            d.add(obj("status", "1", "id", u.id, "username", u.username, "email", u.email, "mobile", u.mobile, "level", u.level));
            o.add("userdetails", d);
            store.cat.countries.forEach(r -> country.add(obj("country_id", r.get("country_id"), "country_name", r.get("country_name"))));
            store.cat.plans.forEach(r -> plans.add(obj("subscription_id", r.get("plan_id"), "subscription_name", r.get("subscription_model"),
                    "country_id", r.get("country_id"))));
            store.cat.sections.forEach(r -> section.add(obj("section_id", r.get("section_id"), "section_name", r.get("section_name"))));
            store.cat.classes.forEach(r -> standard.add(obj("standard_id", r.get("class_id"), "standard_name", r.get("class_name"),
                    "section_id", r.get("section_id"))));
            store.cat.subjects.forEach(r -> subject.add(obj("subject_id", r.get("subject_id"), "subject_name", r.get("subject"))));
            for (Store.Sub s : store.subsOf(u.id)) {
                Store.Course c = store.course(s.course_id);
                course.add(obj("course_id", c.course_id, "course_name", c.course_name, "subject_id", c.subject_id,
                        "subject_name", store.subject(c.subject_id)));
            }
        }
        o.add("country", country);
        o.add("subscription", plans);
        o.add("section", section);
        o.add("standard", standard);
        o.add("subject", subject);
        o.add("course", course);
        return o;
    }

    // ---- endpoints ----

    // services.php?user_management_type=login|register|forgotpassword|changepassword|contactus
    private JsonObject services(Map<String, String> q) {
        switch (p(q, "user_management_type")) {
            case "login": {
                Store.User u = store.userBy("username", p(q, "name", "username"));
                if (u == null) u = store.userBy("email", p(q, "name", "username"));
                String pw = p(q, "password");
                return userPayload(u != null && !pw.isEmpty() && pw.equals(u.password) ? u : null);
            }
            case "register": {
                String name = p(q, "username", "name"), email = p(q, "email"), pw = p(q, "password"), mobile = p(q, "mobile", "phone");
                if (name.isEmpty() || email.isEmpty() || pw.isEmpty()) return status("0", "Please fill in name, email and password");
                if (store.userBy("username", name) != null) return status("0", "This username is already registered");
                if (store.userBy("email", email) != null) return status("0", "This email is already registered");
                if (!mobile.isEmpty() && store.userBy("mobile", mobile) != null) return status("0", "This mobile number is already registered");
                Store.User u = store.addUser(name, pw, email, mobile, p(q, "level", "section"));
                return obj("status", "1", "msg", "Registration successful, you can now log in", "id", u.id);
            }
            case "forgotpassword": {
                String key = p(q, "email", "username", "name");
                Store.User u = store.userBy("email", key);
                if (u == null) u = store.userBy("username", key);
                if (u == null) return status("0", "No account found for " + key);
                store.messages.add(Store.map("kind", "mail", "to", u.email, "subject", "Your password", "text",
                        "Hello " + u.username + ", your password is " + u.password));
                return status("1", "Your password has been sent to " + u.email);
            }
            case "changepassword": {
                Store.User u = store.userBy("username", p(q, "username", "name"));
                if (u == null) return status("0", "Unknown user");
                if (!p(q, "password").equals(u.password)) return status("0", "The old password is not correct");
                if (p(q, "newpassword").isEmpty()) return status("0", "Please enter a new password");
                u.password = p(q, "newpassword");
                return status("1", "Your password has been changed");
            }
            case "contactus": {
                if (p(q, "name").isEmpty() || p(q, "email").isEmpty() || p(q, "message").isEmpty())
                    return status("0", "Name, email and message are required");
                if (mailFails) return status("0", "The message could not be sent");
                store.messages.add(Store.map("kind", "contactus", "name", p(q, "name"), "email", p(q, "email"), "phone", p(q, "phone"),
                        "message", p(q, "message"), "hear_about", p(q, "hear_about")));
                return status("1", "Thank you for contacting us");
            }
            default:
                return status("0", "Unknown user_management_type");
        }
    }

    // smslogin.php?type=login|signup|resend&mobile=..[&username=..&level=..] -> OTP sent; with &otp=.. -> user payload or code 10
    private Object smsLogin(Map<String, String> q) {
        String type = p(q, "type"), mobile = p(q, "mobile"), otp = p(q, "otp");
        if (mobile.isEmpty()) return obj("msg", "Please enter your mobile number");
        if (!otp.isEmpty()) {
            Map<String, String> pending = otps.get(mobile);
            if (pending == null || !pending.get("otp").equals(otp)) return JsonParser.parseString("{\"code\":10,\"msg\":\"Invalid OTP Entered\"}");
            otps.remove(mobile);
            Store.User u = store.userBy("mobile", mobile);
            if (u == null && "signup".equals(pending.get("type")))
                u = store.addUser(pending.get("username"), "", "", mobile, pending.get("level"));
            return userPayload(u);
        }
        Store.User u = store.userBy("mobile", mobile);
        Map<String, String> pending;
        switch (type) {
            case "login":
                if (u == null) return obj("msg", "This mobile number is not registered");
                pending = Store.map("type", "login");
                break;
            case "signup":
                if (u != null) return obj("msg", "This mobile number is already registered");
                if (p(q, "username").isEmpty()) return obj("msg", "Please enter your name");
                pending = Store.map("type", "signup", "username", p(q, "username"), "level", p(q, "level"));
                break;
            case "resend":
                pending = otps.get(mobile);
                if (pending == null && u == null) return obj("msg", "No OTP was requested for this number");
                if (pending == null) pending = Store.map("type", "login");
                break;
            default:
                return obj("msg", "Unknown type");
        }
        pending.put("otp", String.format("%06d", random.nextInt(1_000_000)));
        otps.put(mobile, pending);
        return obj("msg", "OTP sent"); // the OTP goes by SMS only (test hook getOtp)
    }

    // fblogin.php?email=<fbId>@facebook.com&firstname=..&lastname=.. -> user payload (user found or created by email)
    private JsonObject fbLogin(Map<String, String> q) {
        String email = p(q, "email");
        if (email.isEmpty()) return userPayload(null);
        Store.User u = store.userBy("email", email);
        if (u == null) {
            String name = (p(q, "firstname") + " " + p(q, "lastname")).trim();
            u = store.addUser(name.isEmpty() ? email.substring(0, Math.max(0, email.indexOf('@'))) : name, "", email, "", "");
        }
        return userPayload(u);
    }

    // notification.php?uid=..&device_token=.. -> {"status":"Success"} once stored
    private JsonObject notification(Map<String, String> q) {
        Store.User u = store.user(p(q, "uid"));
        if (u == null || p(q, "device_token").isEmpty()) return status("Failed", "Unknown user or no device token");
        u.device_token = p(q, "device_token");
        return status("Success", "Device registered");
    }

    // payment.php: no Level -> plans (array); Level and GET -> term prices; Level and POST -> subject prices.
    private JsonElement payment(Map<String, String> q, boolean post) {
        String country = p(q, "CountryID"), model = p(q, "subscription_model"), level = p(q, "Level"), standard = p(q, "Standard");
        if (!q.containsKey("Level") && !q.containsKey("Standard")) {
            JsonArray a = new JsonArray();
            for (Map<String, String> r : store.cat.plans)
                if (r.get("country_id").equals(country) && r.get("subscription_model").equalsIgnoreCase(model))
                    a.add(obj("amount", r.get("amount"), "days", r.get("days")));
            return a;
        }
        JsonArray amount = new JsonArray();
        if (!post) {
            Map<String, String> best = null;
            for (Map<String, String> r : store.cat.term_prices)
                if (r.get("country_id").equals(country) && r.get("level").equalsIgnoreCase(level) && match(standard, r.get("standard"), "")
                        && (best == null || !r.get("standard").isEmpty())) best = r;
            if (best != null) amount.add(obj("term1", best.get("term1"), "term2", best.get("term2"), "term3", best.get("term3"),
                    "wholeyear", best.get("wholeyear")));
            return obj("status", best == null ? "0" : "1", "Amount", amount);
        }
        for (Map<String, String> r : store.cat.subject_prices)
            if (r.get("country_id").equals(country) && r.get("level").equalsIgnoreCase(level) && match(standard, r.get("standard"), ""))
                amount.add(obj("subject_name", r.get("subject_name"), "amount", r.get("amount"), "status", r.get("status")));
        return obj("Amount", amount);
    }

    // mpesa/pesapal/paypal/ipay: records the request as an unpaid payment and answers in the shape the app reads.
    private Object billing(String provider, Map<String, String> q) {
        Map<String, String> pay = new LinkedHashMap<>(q);
        String id = "P" + (store.payments.size() + 1);
        pay.put("payment_id", id);
        pay.put("provider", provider);
        pay.put("status", "pending");
        store.payments.add(pay);
        Store.User u = store.user(p(q, "userid"));
        String currency = Store.row(store.cat.countries, "country_id", p(q, "countryid")).getOrDefault("currency", "KES");
        switch (provider) {
            case "mpesa":
                return obj("status", "0", "msg", "Payment request " + id + " received, waiting for confirmation", "payment_id", id,
                        "amount", p(q, "amount"), "msisdn", p(q, "msisdn"));
            case "ipay": {
                JsonArray a = new JsonArray();
                a.add(obj("live", "0", "vid", "demo", "cbk", "", "security_key", "",
                        "ttl", p(q, "amount"), "p1", id, "p2", p(q, "subject_name"), "p3", p(q, "class_name"), "p4", p(q, "course_name"),
                        "curr", currency, "tel", u == null ? "" : u.mobile, "eml", u == null ? "" : u.email, "mpesa_status", "1",
                        "mbonga_status", "0", "airtel_status", "1", "easy_status", "0", "visa_status", "1"));
                return a;
            }
            default:
                return "<html><body><h1>" + provider + "</h1><p>Payment request " + id + " recorded: " + currency + " "
                        + p(q, "amount") + " for " + p(q, "days") + " days.</p><p>Status: not paid.</p></body></html>";
        }
    }

    // quizresult.php?results=<URL-encoded {"userId":..,"QuizContents":[..]}>: stores the attempts, replies the user's courses.
    private Object quizResult(Map<String, String> q) {
        JsonObject in;
        try {
            in = JsonParser.parseString(p(q, "results")).getAsJsonObject();
        } catch (RuntimeException e) {
            return "results must be URL-encoded JSON";
        }
        String userId = str(in, "userId");
        Store.User u = store.user(userId);
        if (u != null && in.has("QuizContents") && in.get("QuizContents").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("QuizContents")) {
                if (!e.isJsonObject()) continue;
                JsonObject r = e.getAsJsonObject();
                if (store.results.add(userId + "|" + str(r, "termId") + "|" + str(r, "quizId") + "|" + str(r, "timeStart")))
                    store.resultRows.add(Store.map("userId", userId, "termId", str(r, "termId"), "quizId", str(r, "quizId"),
                            "grade", str(r, "grade"), "timeStart", str(r, "timeStart"), "timeFinish", str(r, "timeFinish")));
            }
        }
        JsonArray course = new JsonArray(), country = new JsonArray(), section = new JsonArray(), klass = new JsonArray(), subject = new JsonArray();
        Set<String> seen = new HashSet<>();
        if (u != null) for (Store.Sub s : store.subsOf(userId)) {
            Store.Course c = store.course(s.course_id);
            for (String[] quiz : c.quizzes)
                course.add(obj("country_id", c.country_id, "country_name", store.country(c.country_id), "package", s.plan,
                        "section_id", c.section_id, "section_name", store.section(c.section_id), "class_id", c.class_id,
                        "class_name", store.className(c.class_id), "subject_id", c.subject_id, "subject", store.subject(c.subject_id),
                        "course_id", c.course_id, "course_name", c.course_name, "quiz_id", quiz[0], "quiz_name", quiz[1],
                        "attempt", String.valueOf(store.attempts(userId, c.course_id, quiz[0])), "subscription_start", s.start,
                        "subscription_end", s.end, "timecreated", s.timecreated, "userid", userId, "referlink", "",
                        "url", getBaseUrl() + "course/" + c.course_id + ".zip"));
            if (seen.add("c" + c.country_id))
                country.add(obj("country_id", c.country_id, "country_name", store.country(c.country_id)));
            if (seen.add("s" + c.section_id))
                section.add(obj("section_id", c.section_id, "section_name", store.section(c.section_id)));
            if (seen.add("k" + c.class_id))
                klass.add(obj("class_id", c.class_id, "class_name", store.className(c.class_id)));
            if (seen.add("j" + c.subject_id))
                subject.add(obj("subject_id", c.subject_id, "subject", store.subject(c.subject_id)));
        }
        return obj("course", course, "country", country, "section", section, "class", klass, "subject", subject);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // subscribedcourses.php?userid=..: tree of active subscriptions for DownloadActivity (model.CourseNode):
    // {Name, Children_data:[ user row > level (unit) > class (section) > subject (lesson) > course (item: id, url, backup_size MB) ]}
    private JsonObject subscribedCourses(Map<String, String> q) {
        Store.User u = store.user(p(q, "userid"));
        Map<String, Map<String, Map<String, JsonArray>>> tree = new LinkedHashMap<>();
        if (u != null) for (Store.Sub s : store.subsOf(u.id)) {
            if (!s.active()) continue;
            Store.Course c = store.course(s.course_id);
            double mb = Math.max(0.001, Math.round(store.zip(c).length / 1048576.0 * 1000) / 1000.0);
            tree.computeIfAbsent(store.section(c.section_id), k -> new LinkedHashMap<>())
                    .computeIfAbsent(store.className(c.class_id), k -> new LinkedHashMap<>())
                    .computeIfAbsent(store.subject(c.subject_id), k -> new JsonArray())
                    .add(obj("Name", c.course_name, "id", c.course_id, "url", getBaseUrl() + "course/" + c.course_id + ".zip", "backup_size", mb));
        }
        if (tree.isEmpty()) return obj("Name", u == null ? "Unknown user." : "You have no active subscriptions.", "Children_data", new JsonArray());
        JsonArray units = new JsonArray();
        tree.forEach((level, classes) -> {
            JsonArray sections = new JsonArray();
            classes.forEach((cls, subjects) -> {
                JsonArray lessons = new JsonArray();
                subjects.forEach((subj, items) -> lessons.add(obj("Name", subj, "Children_data", items)));
                sections.add(obj("Name", cls, "Children_data", lessons));
            });
            units.add(obj("Name", level, "Children_data", sections));
        });
        JsonArray root = new JsonArray();
        root.add(obj("Name", u.username, "Children_data", units));
        return obj("Name", "Subscribed courses", "Children_data", root);
    }
}
