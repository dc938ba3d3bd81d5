// Stand-in for the app back end's database and course-backup store: loads the data folder (users.json,
// catalogue.json, subscriptions.json, courses/<id>/ Moodle backup folders) at start and keeps it all in memory.
// Writes (new users, passwords, results, payments, messages, subscriptions) stay in memory.
package elearning.server;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Gson loads the user, subscription and catalogue files when the store is built, and each course's
 * quiz list is then read from the activities of its backup's moodle_backup.xml and their quiz.xml
 * files. A missing file or a bad backup fails construction. Look-ups scan the lists in order and
 * take the first match. A new user gets the highest numeric id plus one. A course zip is built
 * once, with activities first and each folder entry before its contents, and is then cached on the
 * Course.
 */
public class Store {
    public static class User { public String id, username, password, email, mobile, level, country_id, device_token; }

    public static class Sub {
        public String userid, course_id, start, end, timecreated;
        @SerializedName("package") public String plan;
        boolean active() { return end != null && end.compareTo(LocalDate.now().toString()) > 0; }
    }

    public static class Course {
        public String course_id, course_name, country_id, section_id, class_id, subject_id, backup;
        transient List<String[]> quizzes; // {quiz id (quiz.xml), quiz name (= activity title)}
        transient byte[] zip;
    }

    public static class Catalogue {
        public List<Map<String, String>> countries, sections, classes, subjects, plans, term_prices, subject_prices;
        public List<Course> courses;
    }

    final Path dir;
    final List<User> users;
    final List<Sub> subs;
    final Catalogue cat;
    final Set<String> results = new LinkedHashSet<>(); // userId|termId|quizId|timeStart (one per attempt)
    final List<Map<String, String>> resultRows = new ArrayList<>();
    final List<Map<String, String>> payments = new ArrayList<>();
    final List<Map<String, String>> messages = new ArrayList<>(); // contact-us messages and mails "sent"

    Store(Path dir) {
        this.dir = dir;
        Gson g = new Gson();
        users = g.fromJson(read("users.json"), new TypeToken<List<User>>() { }.getType());
        subs = g.fromJson(read("subscriptions.json"), new TypeToken<List<Sub>>() { }.getType());
        cat = g.fromJson(read("catalogue.json"), Catalogue.class);
        for (Course c : cat.courses) c.quizzes = quizzesOf(dir.resolve(c.backup));
    }

    private String read(String name) {
        try {
            return Files.readString(dir.resolve(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The quizzes of a backup: each activity of moodle_backup.xml whose modulename is quiz, with the quiz id of its quiz.xml.
    static List<String[]> quizzesOf(Path backup) {
        List<String[]> out = new ArrayList<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            NodeList acts = f.newDocumentBuilder().parse(backup.resolve("moodle_backup.xml").toFile()).getElementsByTagName("activity");
            for (int i = 0; i < acts.getLength(); i++) {
                Element a = (Element) acts.item(i);
                if (!"activities".equals(a.getParentNode().getNodeName()) || !"quiz".equals(text(a, "modulename"))) continue;
                Element quiz = (Element) f.newDocumentBuilder().parse(backup.resolve(text(a, "directory")).resolve("quiz.xml").toFile())
                        .getElementsByTagName("quiz").item(0);
                out.add(new String[]{quiz.getAttribute("id"), text(a, "title")});
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad course backup " + backup + ": " + e, e);
        }
        return out;
    }

    private static String text(Element e, String tag) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (tag.equals(n.getNodeName())) return n.getTextContent().trim();
        return "";
    }

    // ---- look-ups ----
    static Map<String, String> row(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> r : rows) if (r.get(key).equals(value)) return r;
        return Collections.emptyMap();
    }

    String country(String id) { return row(cat.countries, "country_id", id).getOrDefault("country_name", ""); }
    String section(String id) { return row(cat.sections, "section_id", id).getOrDefault("section_name", ""); }
    String className(String id) { return row(cat.classes, "class_id", id).getOrDefault("class_name", ""); }
    String subject(String id) { return row(cat.subjects, "subject_id", id).getOrDefault("subject", ""); }

    Course course(String id) {
        for (Course c : cat.courses) if (c.course_id.equals(id)) return c;
        return null;
    }

    User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    User userBy(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (User u : users) {
            String v = field.equals("mobile") ? u.mobile : field.equals("email") ? u.email : u.username;
            if (value.equalsIgnoreCase(v)) return u;
        }
        return null;
    }

    User addUser(String username, String password, String email, String mobile, String level) {
        User u = new User();
        u.id = String.valueOf(users.stream().mapToInt(x -> Integer.parseInt(x.id)).max().orElse(0) + 1);
        u.username = username; u.password = password; u.email = email; u.mobile = mobile; u.level = level;
        u.country_id = cat.countries.get(0).get("country_id"); u.device_token = "";
        users.add(u);
        return u;
    }

    List<Sub> subsOf(String userId) {
        return subs.stream().filter(s -> s.userid.equals(userId) && course(s.course_id) != null).collect(Collectors.toList());
    }

    // Adds or renews the user's subscription to a course for the given days from today.
    void subscribe(String userId, String courseId, String plan, int days) {
        Sub s = subs.stream().filter(x -> x.userid.equals(userId) && x.course_id.equals(courseId)).findFirst().orElse(null);
        if (s == null) {
            s = new Sub();
            s.userid = userId; s.course_id = courseId;
            subs.add(s);
        }
        s.plan = plan;
        s.start = LocalDate.now().toString();
        s.end = LocalDate.now().plusDays(days).toString();
        s.timecreated = String.valueOf(System.currentTimeMillis() / 1000);
    }

    int attempts(String userId, String courseId, String quizId) {
        String key = userId + "|" + courseId + "|" + quizId + "|";
        return (int) results.stream().filter(r -> r.startsWith(key)).count();
    }

    // ---- course zip: "activities/" first, every directory entry before its files ----
    synchronized byte[] zip(Course c) {
        if (c.zip == null) {
            Path root = dir.resolve(c.backup);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bytes)) {
                addTree(z, root, root.resolve("activities"));
                for (Path p : list(root)) if (!p.getFileName().toString().equals("activities")) addTree(z, root, p);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            c.zip = bytes.toByteArray();
        }
        return c.zip;
    }

    private static void addTree(ZipOutputStream z, Path root, Path p) throws IOException {
        String name = root.relativize(p).toString().replace('\\', '/');
        if (Files.isDirectory(p)) {
            z.putNextEntry(new ZipEntry(name + "/"));
            z.closeEntry();
            List<Path> kids = list(p);
            for (Path k : kids) if (!Files.isDirectory(k)) addTree(z, root, k);
            for (Path k : kids) if (Files.isDirectory(k)) addTree(z, root, k);
        } else {
            z.putNextEntry(new ZipEntry(name));
            z.write(Files.readAllBytes(p));
            z.closeEntry();
        }
    }

    private static List<Path> list(Path d) throws IOException {
        try (Stream<Path> s = Files.list(d)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    static int daysOf(Map<String, String> p) {
        try {
            return Integer.parseInt(p.getOrDefault("days", "").trim());
        } catch (NumberFormatException e) {
            switch (p.getOrDefault("payment_model", "")) {
                case "daily": return 1;
                case "weekly": return 7;
                case "monthly": return 30;
                case "yearly": return 365;
                default: return 120; // a school term
            }
        }
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }
}
