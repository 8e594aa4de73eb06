// Stand-in for the institute's portal server (the app's NetworkClient.BASE_URL, "https://portal.example/",
// which cannot be reached here). A small HTTP server on 127.0.0.1 (the JDK's HttpServer and Gson) that
// answers every endpoint the app calls through retrofit/APIs.kt, with its state in memory, loaded from
// seed.json beside it. Start: mvn -q -f stubs/portal/pom.xml compile exec:java [-Dexec.args=PORT]
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request goes through handle, which splits the raw path into decoded segments and reads the
 * body, then calls route while holding the instance lock; the public accessors for tests take the
 * same lock, so the student records, tokens, OTPs and attempts never change under a reader. route
 * picks a handler by the first path segment, the HTTP method and the segment count, and looks up
 * the Authorization header in tokens to find the signed-in student. Handlers build JsonObject
 * answers that ok, json or fail wrap into a Reply, and file names embedded in those answers are
 * later served by file as generated PDFs, images or placeholder videos. The constructor loads the
 * seed, and start must run before port or url, because both read the bound server, and stop clears
 * it again.
 */
public class PortalServer {
    private static final int EXAM_PAGE = 20;
    private static final int RESULT_PAGE = 5;
    /** The app parses exam dates with "dd/MM/yyyy - hh:mm aa" (and the day alone with "dd/MM/yyyy"). */
    private static final DateTimeFormatter EXAM_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy - hh:mm a", Locale.US);
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.US);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern FILE = Pattern.compile("([a-z]+)-([A-Za-z0-9]+)\\.(png|pdf|mp4)");

    private record Reply(int status, String type, byte[] body) {
    }

    private final int requestedPort;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    // State, loaded from seed.json and changed by the requests.
    private String appVersion;
    private final JsonObject signup;
    private final Map<String, JsonObject> institutes = new LinkedHashMap<>();
    private final Map<String, JsonObject> students = new LinkedHashMap<>();
    private final Map<String, JsonObject> exams = new LinkedHashMap<>();
    private final Map<String, JsonObject> questions = new LinkedHashMap<>();
    private final Map<Integer, String> subjectNames = new LinkedHashMap<>();
    private final List<JsonObject> results;
    private final List<JsonObject> pdfs, videos, sectors, subSectors, notes, noteImages, currentAffairs, jobs;
    private final Analysis analysis;
    private final Map<String, String> tokens = new HashMap<>();          // token -> student_id
    private final Map<String, String[]> pendingOtps = new HashMap<>();   // student_id -> {code, "login"|"reset"}
    private final Set<String> otpVerified = new HashSet<>();             // student_ids that may set up their account
    private final JsonArray attempts = new JsonArray();                  // exam attempts the app marked
    private final Map<String, byte[]> uploads = new HashMap<>();         // uploaded photos by file name

    public PortalServer(int port) {
        this.requestedPort = port;
        JsonObject seed;
        try (Reader reader = new InputStreamReader(PortalServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        appVersion = seed.get("app_version").getAsString();
        signup = seed.getAsJsonObject("signup");
        index(seed, "institutes", "institute_id", institutes);
        index(seed, "students", "student_id", students);
        index(seed, "exams", "assigned_exam_id", exams);
        index(seed, "questions", "question_id", questions);
        for (JsonObject s : list(seed, "subjects")) subjectNames.put(s.get("subject_id").getAsInt(), s.get("subject_name").getAsString());
        results = list(seed, "results");
        pdfs = list(seed, "pdfs");
        videos = list(seed, "videos");
        sectors = list(seed, "sectors");
        subSectors = list(seed, "sub_sectors");
        notes = list(seed, "notes");
        noteImages = list(seed, "note_images");
        currentAffairs = list(seed, "current_affairs");
        jobs = list(seed, "jobs");
        analysis = new Analysis(exams, questions, subjectNames, results, seed.getAsJsonObject("topics"));
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    private static void index(JsonObject seed, String key, String id, Map<String, JsonObject> into) {
        for (JsonObject o : list(seed, key)) into.put(o.get(id).getAsString(), o);
    }

    // ---------------------------------------------------------------- lifecycle

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "portal-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        log("listening on " + url());
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base address to give the app (system property "portal.url"), with its trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        PortalServer portal = new PortalServer(port);
        portal.start();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- accessors for tests

    /** The OTP pending for a student (found by e-mail, mobile number, username or student id), or null. */
    public synchronized String lastOtp(String mobileOrEmail) {
        JsonObject s = find(mobileOrEmail);
        String[] otp = s == null ? null : pendingOtps.get(id(s));
        return otp == null ? null : otp[0];
    }

    /** A copy of a student's record (found by e-mail, mobile number, username or student id), or null. */
    public synchronized JsonObject student(String email) {
        JsonObject s = find(email);
        return s == null ? null : s.deepCopy();
    }

    public synchronized boolean checkPassword(String email, String password) {
        JsonObject s = find(email);
        return s != null && !str(s, "password").isEmpty() && str(s, "password").equals(password);
    }

    public synchronized boolean isTokenLive(String token) {
        return tokens.containsKey(token);
    }

    /** The exam attempts the app has marked: {assigned_exam_id, student_id, time}. */
    public synchronized JsonArray attempts() {
        return attempts.deepCopy();
    }

    /** The last device (push) token the app sent for a student, or null. */
    public synchronized String deviceToken(String email) {
        JsonObject s = find(email);
        return s == null || !s.has("device_token") ? null : s.get("device_token").getAsString();
    }

    /** The last location the app sent for a student ({latitude, longitude}), or null. */
    public synchronized JsonObject location(String email) {
        JsonObject s = find(email);
        return s == null || !s.has("location") ? null : s.getAsJsonObject("location").deepCopy();
    }

    /** Changes the version app-version-check answers (the seed says "1.1.7"). */
    public synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            List<String> path = segments(exchange.getRequestURI().getRawPath());
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, fail("Server error: " + e));
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + " -> " + reply.status());
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(String method, List<String> p, Headers headers, byte[] body) {
        if (p.isEmpty()) return notFound();
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        int n = p.size();
        String token = headers.getFirst("Authorization");
        JsonObject me = token == null ? null : students.get(tokens.get(token));
        switch (p.get(0)) {
            case "files":
                if (get && n == 2) return file(p.get(1));
                break;
            case "exam":
                if (get && n == 3) return examPage(p.get(1), p.get(2));
                break;
            case "app-version-check":
                if (get && n == 1) return ok(obj("app_version", appVersion));
                break;
            case "get-institute-by-student-email":
                if (get && n == 2) return ok(loginStart(p.get(1)));
                break;
            case "app-student-login-otp-check":
                if (get && n == 3) return ok(loginCheck(p.get(1), p.get(2)));
                break;
            case "app-student-login":
                if (post && n == 1) return ok(submitPassword(jsonBody(body)));
                break;
            case "app-student-send-otp":
                if (post && n == 1) return ok(resetPasswordStart(jsonBody(body)));
                break;
            case "app-student-otp-verify":
                if (post && n == 1) return ok(verifyOtp(jsonBody(body)));
                break;
            case "app-student-change-pass":
                if (post && n == 1) return ok(resetPassword(jsonBody(body)));
                break;
            case "app-student-changes-dashboard-pass":
                if (post && n == 1) return ok(changePassword(jsonBody(body)));
                break;
            case "app-student-start-profile":
                if (post && n == 1) return multipart(headers, body, this::setupProfile);
                break;
            case "app-singup-list":
                if (get && n == 1) return ok(signupOptions());
                break;
            case "app-student-signup":
                if (post && n == 1) return multipart(headers, body, this::register);
                break;
            case "app-student-home-data":
                if (post && n == 1) return ok(me == null ? signedOut() : obj("status", true, "message", "Home data", "data", home(me)));
                break;
            case "app-student-location":
                if (post && n == 1) return ok(me == null ? signedOut() : updateLocation(me, jsonBody(body)));
                break;
            case "app-device-token-update":
                if (post && n == 1) return ok(me == null ? signedOut() : updateDeviceToken(me, jsonBody(body)));
                break;
            case "app-student-logout":
                if (get && n == 1) return ok(me == null ? signedOut() : logout(token));
                break;
            case "app-student-profile-update":
                if (post && n == 1) return me == null ? ok(signedOut()) : multipart(headers, body, parts -> updateProfile(me, parts));
                break;
            case "app-student-exams":
                if (get && n == 2) return ok(me == null ? signedOut() : examList(me, p.get(1)));
                break;
            case "student":
                if (post && n == 4 && p.get(1).equals("attemptedUpdateForApi")) return ok(markAttempt(p.get(2), p.get(3)));
                break;
            case "app-student-result":
                if (get && n == 2) return ok(me == null ? signedOut() : reportList(me, p.get(1)));
                break;
            case "app-student-result-data":
                if (post && n == 2) return ok(me == null ? signedOut() : withResult(me, p.get(1), r -> analysis.report(r, me, courseName(me))));
                break;
            case "app-student-subject-report":
                if (get && n == 5) return ok(me == null ? signedOut() : subjectReport(me, p.get(1), p.get(2)));
                break;
            case "app-student-report-section-analysis-subject":
                if (get && n == 2) return ok(me == null ? signedOut() : withResult(me, p.get(1), analysis::subjects));
                break;
            case "app-student-report-section-analysis-overall":
                if (get && n == 2) return ok(me == null ? signedOut() : withResult(me, p.get(1), analysis::overall));
                break;
            case "app-student-exam-all-question":
                if (get && n == 2) return ok(me == null ? signedOut() : withResult(me, p.get(1),
                        r -> obj("status", true, "message", "Questions", "data", analysis.questionList(r))));
                break;
            case "app-student-answer-sheet-report-section":
                if (get && n == 3) return me == null ? json(401, signedOut()) : ok(answerSheet(me, p.get(1), p.get(2)));
                break;
            case "app-student-last-five-exam":
                if (get && n == 1) return ok(me == null ? signedOut() : obj("status", true, "message", "Last five exams", "data", analysis.lastFive(id(me))));
                break;
            case "app-student-all-sub-pdf":
                if (get && n <= 3) return me == null ? json(401, signedOut()) : subjectLevels(pdfs, p);
                break;
            case "app-student-all-sub-video":
                if (get && n <= 3) return me == null ? json(401, signedOut()) : subjectLevels(videos, p);
                break;
            case "app-student-all-filter-pdf":
                if (post && n == 1) return me == null ? json(401, signedOut()) : filtered(pdfs, jsonBody(body), o -> libraryItem(o, "pdf", "pdf"));
                break;
            case "app-student-all-filter-video":
                if (post && n == 1) return me == null ? json(401, signedOut()) : filtered(videos, jsonBody(body), o -> libraryItem(o, "video", "mp4"));
                break;
            case "app-student-all-filter":
                if (get && n == 1) return ok(levels(pdfs));
                break;
            case "app-student-subject-topic":
                if (post && n == 1) return ok(topicsOf(str(jsonBody(body), "subject")));
                break;
            case "app-student-current-affairs":
                if (get && n == 1) return ok(me == null ? signedOut() : news(currentAffairs, "current_affairs_id", "ca"));
                break;
            case "app-student-government-jobs":
                if (get && n == 1) return ok(me == null ? signedOut() : news(jobs, "job_updates_id", "job"));
                break;
            case "app-student-sector":
                if (get && n == 1) return ok(me == null ? signedOut() : sectorList());
                break;
            case "app-student-sector-sub":
                if (post && n == 1) return ok(me == null ? signedOut() : subSectorList(str(jsonBody(body), "sector_id")));
                break;
            case "app-student-notes-topics":
                if (post && n == 1) return ok(me == null ? signedOut() : noteList(str(jsonBody(body), "sub_sector_id")));
                break;
            case "app-student-notes-question":
                if (post && n == 1) return ok(me == null ? signedOut() : noteImageList(str(jsonBody(body), "sub_subject_id")));
                break;
            default:
                break;
        }
        return notFound();
    }

    // ---------------------------------------------------------------- sign-in, OTP, passwords

    private JsonObject loginStart(String key) {
        JsonArray data = new JsonArray();
        for (JsonObject s : students.values()) {
            if (!matches(s, key)) continue;
            JsonObject institute = institutes.get(str(s, "institute_id"));
            data.add(obj("email", str(s, "email"), "institute_id", str(s, "institute_id"), "student_id", id(s),
                    "institute_logo", logoUrl(institute), "institute_name", str(institute, "institute_name"),
                    "username", str(s, "username"), "otp", s.get("otp_pending").getAsBoolean()));
        }
        if (data.size() == 0) return obj("status", false, "message", "No account found for " + key, "data", data);
        return obj("status", true, "message", "Select your institute", "data", data);
    }

    private JsonObject loginCheck(String key, String instituteId) {
        JsonObject s = find(key, instituteId);
        if (s == null) return obj("status", false, "student_id", "", "message", "No account found in this institute");
        if (!s.get("otp_pending").getAsBoolean()) {
            return obj("status", false, "student_id", id(s), "message", "Your account is set up: sign in with your password");
        }
        sendOtp(s, "login");
        return obj("status", true, "student_id", id(s), "message", "OTP sent to your registered mobile number");
    }

    private JsonObject submitPassword(JsonObject body) {
        JsonObject s = find(str(body, "email"), str(body, "institute_id"));
        if (s == null) return obj("status", false, "otp", false, "token", "", "message", "No account found");
        if (s.get("otp_pending").getAsBoolean()) {
            return obj("status", false, "otp", true, "token", "", "message", "First sign-in: verify your mobile number with an OTP");
        }
        if (!str(body, "password").equals(str(s, "password"))) {
            return obj("status", false, "otp", false, "token", "", "message", "Incorrect password");
        }
        String token = newToken();
        tokens.put(token, id(s));
        return obj("status", true, "otp", false, "token", token, "message", "Signed in", "data", home(s));
    }

    private JsonObject verifyOtp(JsonObject body) {
        JsonObject s = students.get(str(body, "student_id"));
        if (s == null) return fail("No such student");
        String[] otp = pendingOtps.get(id(s));
        if (otp == null || !otp[1].equals("login") || !otp[0].equals(str(body, "otp").trim())) return fail("Invalid OTP");
        pendingOtps.remove(id(s));
        otpVerified.add(id(s));
        return obj("status", true, "message", "OTP verified", "data", obj("address", str(s, "address"), "email", str(s, "email"),
                "first_name", str(s, "first_name"), "last_name", str(s, "last_name"), "profile_image", photoUrl(s), "student_id", id(s)));
    }

    private JsonObject setupProfile(Map<String, Multipart.Part> parts) {
        JsonObject s = students.get(text(parts, "student_id"));
        if (s == null) return fail("No such student");
        if (!s.get("otp_pending").getAsBoolean()) return fail("This account is already set up");
        if (!otpVerified.contains(id(s))) return fail("Verify the OTP first");
        String problem = profileProblem(s, parts);
        if (problem == null && text(parts, "password").length() < 8) problem = "Password should be of 8 characters";
        if (problem != null) return fail(problem);
        applyProfile(s, parts);
        s.addProperty("password", text(parts, "password"));
        s.addProperty("otp_pending", false);
        otpVerified.remove(id(s));
        return obj("status", true, "message", "Account set up: please sign in");
    }

    private JsonObject resetPasswordStart(JsonObject body) {
        JsonObject s = find(str(body, "email"), str(body, "institute_id"));
        if (s == null) return fail("No account with this e-mail in this institute");
        if (s.get("otp_pending").getAsBoolean()) return fail("Your account is not set up yet: sign in with an OTP first");
        sendOtp(s, "reset");
        return obj("status", true, "message", "OTP sent to your registered mobile number");
    }

    private JsonObject resetPassword(JsonObject body) {
        JsonObject s = find(str(body, "email"), str(body, "institute_id"));
        if (s == null) return fail("No account with this e-mail in this institute");
        String[] otp = pendingOtps.get(id(s));
        if (otp == null || !otp[1].equals("reset") || !otp[0].equals(str(body, "otp").trim())) return fail("Invalid OTP");
        String password = str(body, "password");
        if (!password.equals(str(body, "changepass"))) return fail("Passwords do not match");
        if (password.length() < 8) return fail("Password should be of 8 characters");
        pendingOtps.remove(id(s));
        s.addProperty("password", password);
        return obj("status", true, "message", "Password changed: please sign in");
    }

    private JsonObject changePassword(JsonObject body) {
        JsonObject s = students.get(str(body, "student_id"));
        if (s == null) return fail("No such student");
        if (s.get("otp_pending").getAsBoolean()) return fail("Your account is not set up yet: sign in with an OTP first");
        if (!str(body, "old_password").equals(str(s, "password"))) return fail("Current password is incorrect");
        String password = str(body, "password");
        if (!password.equals(str(body, "confirm_password"))) return fail("Passwords do not match");
        if (password.length() < 8) return fail("Password should be of 8 characters");
        s.addProperty("password", password);
        return obj("status", true, "message", "Password changed successfully");
    }

    private void sendOtp(JsonObject s, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingOtps.put(id(s), new String[]{code, purpose});
        // Stands in for the SMS gateway.
        log("SMS to " + str(s, "mobile_number") + ": " + code + " is your " + (purpose.equals("login") ? "sign-in" : "password reset") + " OTP");
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private JsonObject logout(String token) {
        tokens.remove(token);
        return obj("status", true, "message", "Signed out");
    }

    // ---------------------------------------------------------------- registration and profile

    private JsonObject signupOptions() {
        return obj("medium", signup.get("medium").deepCopy(), "classes", signup.get("classes").deepCopy(),
                "courses", signup.get("courses").deepCopy());
    }

    private JsonObject register(Map<String, Multipart.Part> parts) {
        String mobile = text(parts, "mobile_number");
        String password = text(parts, "password");
        String problem = profileProblem(null, parts);
        if (problem == null && !mobile.matches("\\d{10}")) problem = "Enter a valid 10-digit mobile number";
        if (problem == null && find(mobile) != null) problem = "This mobile number is already registered";
        if (problem == null && !(password.length() >= 8 && password.matches(".*\\d.*")
                && !password.equals(password.toUpperCase()) && !password.equals(password.toLowerCase()))) {
            problem = "Password should contain at least 8 characters with an uppercase letter, a lowercase letter and a number";
        }
        if (problem == null && !option("courses", text(parts, "course_id"))) problem = "Select a course";
        if (problem == null && !option("classes", text(parts, "class"))) problem = "Select a class";
        if (problem == null && !option("medium", text(parts, "medium"))) problem = "Select a medium";
        if (problem != null) return fail(problem);

        int next = 1;
        for (String id : students.keySet()) next = Math.max(next, Integer.parseInt(id) + 1);
        String id = String.valueOf(next);
        String email = text(parts, "email").trim();
        String username = email.substring(0, email.indexOf('@'));
        if (find(username) != null) username += id;
        JsonObject s = obj("student_id", id, "institute_id", signup.get("register_institute_id").getAsString(),
                "username", username, "mobile_number", mobile, "password", password, "otp_pending", false, "alternate_number", "",
                "enrollment", "EA-" + LocalDate.now().getYear() + "-" + String.format("%04d", next),
                "course_id", text(parts, "course_id"), "medium", text(parts, "medium"), "class", text(parts, "class"),
                "center", text(parts, "center"));
        applyProfile(s, parts);
        students.put(id, s);
        return obj("status", true, "message", "Registration successful: you can sign in now");
    }

    private JsonObject updateProfile(JsonObject s, Map<String, Multipart.Part> parts) {
        String problem = profileProblem(s, parts);
        String alternate = text(parts, "alternate_number").trim();
        if (problem == null && !alternate.isEmpty() && !alternate.matches("\\d{10}")) problem = "Enter a valid 10-digit mobile number";
        if (problem != null) return fail(problem);
        applyProfile(s, parts);
        s.addProperty("alternate_number", alternate);
        return obj("status", true, "message", "Profile updated", "data", home(s));
    }

    /** What is wrong with the names and e-mail sent, or null. */
    private String profileProblem(JsonObject s, Map<String, Multipart.Part> parts) {
        String email = text(parts, "email").trim();
        if (text(parts, "first_name").isBlank()) return "Enter First Name";
        if (text(parts, "last_name").isBlank()) return "Enter Last Name";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Enter a valid e-mail address";
        JsonObject owner = find(email);
        if (owner != null && owner != s) return "This e-mail address is already registered";
        return null;
    }

    private void applyProfile(JsonObject s, Map<String, Multipart.Part> parts) {
        for (String key : new String[]{"first_name", "last_name", "email", "address"}) s.addProperty(key, text(parts, key).trim());
        Multipart.Part photo = parts.get("image");
        if (photo != null && photo.data().length > 0) {
            String ext = photo.filename() != null && photo.filename().toLowerCase().endsWith(".png") ? "png" : "jpg";
            int version = s.has("photo_version") ? s.get("photo_version").getAsInt() + 1 : 1;
            String name = "photo-" + id(s) + "v" + version + "." + ext;
            uploads.put(name, photo.data());
            s.addProperty("photo_version", version);
            s.addProperty("photo", name);
        }
    }

    private boolean option(String list, String value) {
        for (JsonElement e : signup.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("value").getAsString().equals(value)) return true;
        }
        return false;
    }

    private String courseName(JsonObject s) {
        for (JsonElement e : signup.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("value").getAsString().equals(str(s, "course_id"))) return c.get("name").getAsString();
        }
        return "";
    }

    /** InitHome.Data: the signed-in student as the home screen and the profile read it. */
    private JsonObject home(JsonObject s) {
        JsonObject institute = institutes.get(str(s, "institute_id"));
        return obj("address", str(s, "address"), "alternate_number", str(s, "alternate_number"), "email", str(s, "email"),
                "first_name", str(s, "first_name"), "institute_logo", logoUrl(institute),
                "institute_name", str(institute, "institute_name"), "last_name", str(s, "last_name"),
                "mobile_number", str(s, "mobile_number"), "student_logo", photoUrl(s), "student_id", id(s));
    }

    private JsonObject updateLocation(JsonObject s, JsonObject body) {
        if (!body.has("latitude") || !body.has("longitude")) return fail("Latitude and longitude are required");
        s.add("location", obj("latitude", body.get("latitude").getAsDouble(), "longitude", body.get("longitude").getAsDouble()));
        return obj("status", true, "message", "Location updated");
    }

    private JsonObject updateDeviceToken(JsonObject s, JsonObject body) {
        String deviceToken = str(body, "deviceToken");
        if (deviceToken.isEmpty()) return fail("deviceToken is required");
        s.addProperty("device_token", deviceToken);
        return obj("status", true, "message", "Device token updated");
    }

    // ---------------------------------------------------------------- exams and results

    private static LocalDateTime at(JsonObject exam, String dayKey, String timeKey) {
        return LocalDate.now().plusDays(exam.get(dayKey).getAsInt())
                .atTime(LocalTime.parse(exam.get(timeKey).getAsString(), CLOCK));
    }

    private int attemptsUsed(String examId, String studentId) {
        int used = 0;
        for (JsonObject r : results) {
            if (str(r, "assigned_exam_id").equals(examId) && str(r, "student_id").equals(studentId)) used++;
        }
        for (JsonElement e : attempts) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "assigned_exam_id").equals(examId) && str(a, "student_id").equals(studentId)) used++;
        }
        return used;
    }

    private JsonObject examList(JsonObject s, String index) {
        Integer offset = number(index);
        if (offset == null) return fail("Bad page index");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject e : exams.values()) if (str(e, "institute_id").equals(str(s, "institute_id"))) mine.add(e);
        mine.sort((a, b) -> at(a, "from_day", "from_time").compareTo(at(b, "from_day", "from_time")));
        JsonArray data = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        for (JsonObject e : page(mine, offset, EXAM_PAGE)) {
            String examId = str(e, "assigned_exam_id");
            List<JsonObject> qs = analysis.examQuestions(e);
            boolean open = now.isBefore(at(e, "till_day", "till_time"))
                    && attemptsUsed(examId, id(s)) < Integer.parseInt(str(e, "attempts"));
            data.add(obj("exam_web_url", url() + "exam/" + examId + "/" + id(s),
                    "assign_from", at(e, "from_day", "from_time").format(EXAM_TIME),
                    "assign_till", at(e, "till_day", "till_time").format(EXAM_TIME),
                    "assigned_exam_id", examId, "exam_attempts", str(e, "attempts"), "exam_duration", str(e, "duration"),
                    "exam_name", str(e, "exam_name"), "test_status", open,
                    "total_marks", Analysis.num(qs.size() * e.get("mark").getAsDouble()), "total_questions", String.valueOf(qs.size())));
        }
        return obj("status", true, "message", "Exams", "data", data);
    }

    private JsonObject markAttempt(String examId, String studentId) {
        JsonObject e = exams.get(examId);
        JsonObject s = students.get(studentId);
        if (e == null) return fail("No such exam");
        if (s == null) return fail("No such student");
        if (!str(e, "institute_id").equals(str(s, "institute_id"))) return fail("This exam is not assigned to this student");
        LocalDateTime now = LocalDateTime.now();
        if (now.isBefore(at(e, "from_day", "from_time"))) return fail("This exam has not started yet");
        if (!now.isBefore(at(e, "till_day", "till_time"))) return fail("This exam is over");
        if (attemptsUsed(examId, studentId) >= Integer.parseInt(str(e, "attempts"))) return fail("No attempts left");
        attempts.add(obj("assigned_exam_id", examId, "student_id", studentId, "time", now.format(STAMP)));
        return obj("status", true, "message", "Attempt recorded");
    }

    /** The page the app's web view opens for an exam (exam_web_url); the exam itself is taken on the portal's site. */
    private Reply examPage(String examId, String studentId) {
        JsonObject e = exams.get(examId);
        JsonObject s = students.get(studentId);
        if (e == null || s == null || !str(e, "institute_id").equals(str(s, "institute_id"))) return notFound();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(e, "exam_name") + "</title></head><body>"
                + "<h1>" + str(e, "exam_name") + "</h1><p>" + str(s, "first_name") + " " + str(s, "last_name") + "</p>"
                + "<p>Duration: " + str(e, "duration") + " minutes</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject reportList(JsonObject s, String index) {
        Integer offset = number(index);
        if (offset == null) return fail("Bad page index");
        List<JsonObject> mine = analysis.resultsOfStudent(id(s));
        Collections.reverse(mine); // newest first
        JsonArray data = new JsonArray();
        for (JsonObject r : page(mine, offset, RESULT_PAGE)) {
            JsonObject e = analysis.exam(r);
            // exam_id carries the exam's name: the app shows it as the report's title.
            data.add(obj("exam_id", str(e, "exam_name"), "examassign_till", at(e, "till_day", "till_time").format(EXAM_TIME),
                    "examquestion", String.valueOf(analysis.examQuestions(e).size()),
                    "student_attempt", String.valueOf(r.get("attempt").getAsInt()), "resutl_id", str(r, "result_id")));
        }
        return obj("status", true, "message", "Reports", "data", data);
    }

    private JsonObject resultOf(JsonObject s, String resultId) {
        for (JsonObject r : results) {
            if (str(r, "result_id").equals(resultId) && str(r, "student_id").equals(id(s))) return r;
        }
        return null;
    }

    private JsonObject withResult(JsonObject s, String resultId, Function<JsonObject, JsonObject> answer) {
        JsonObject r = resultOf(s, resultId);
        return r == null ? fail("No result with id " + resultId) : answer.apply(r);
    }

    private JsonObject subjectReport(JsonObject s, String resultId, String subjectId) {
        Integer subject = number(subjectId);
        return withResult(s, resultId, r -> {
            JsonObject report = subject == null ? null : analysis.subject(r, subject);
            return report == null ? fail("No subject " + subjectId + " in this exam") : report;
        });
    }

    private JsonArray answerSheet(JsonObject s, String resultId, String questionId) {
        JsonArray list = new JsonArray();
        JsonObject r = resultOf(s, resultId);
        int index = r == null ? -1 : analysis.questionIndex(r, questionId);
        if (index >= 0) list.add(analysis.question(r, index));
        return list;
    }

    // ---------------------------------------------------------------- PDFs and videos

    /** FilterResponse for the subject list (no path value), a subject's topics, or a topic's subtopics. */
    private Reply subjectLevels(List<JsonObject> items, List<String> p) {
        String subject = p.size() > 1 ? decode64(p.get(1)) : "";
        String topic = p.size() > 2 ? decode64(p.get(2)) : "";
        if (subject == null || topic == null) return json(400, fail("Subject and topic must be Base64-encoded"));
        return ok(levels(select(items, subject, topic, "", "", "")));
    }

    private JsonObject levels(List<JsonObject> items) {
        return obj("Center", distinct(items, "center"), "Course", distinct(items, "course"), "Subject", distinct(items, "subject"),
                "Topic", distinct(items, "topic"), "SubTopic", distinct(items, "subtopic"));
    }

    private static JsonArray distinct(List<JsonObject> items, String key) {
        Set<String> values = new LinkedHashSet<>();
        for (JsonObject o : items) values.add(str(o, key));
        JsonArray list = new JsonArray();
        values.forEach(list::add);
        return list;
    }

    /** Items matching each filter given; an empty filter matches everything. */
    private static List<JsonObject> select(List<JsonObject> items, String subject, String topic, String subtopic, String course, String center) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items) {
            if (same(subject, o, "subject") && same(topic, o, "topic") && same(subtopic, o, "subtopic")
                    && same(course, o, "course") && same(center, o, "center")) {
                list.add(o);
            }
        }
        return list;
    }

    private static boolean same(String filter, JsonObject o, String key) {
        return filter.isBlank() || filter.trim().equals(str(o, key));
    }

    /** The PDF or video list for the Base64-encoded subject, topic and subtopic (course and center as plain text). */
    private Reply filtered(List<JsonObject> items, JsonObject body, Function<JsonObject, JsonObject> entry) {
        String subject = decode64(str(body, "subject"));
        String topic = decode64(str(body, "topic"));
        String subtopic = decode64(str(body, "subtopic"));
        if (subject == null || topic == null || subtopic == null) return json(400, fail("subject, topic and subtopic must be Base64-encoded"));
        JsonArray list = new JsonArray();
        for (JsonObject o : select(items, subject, topic, subtopic, str(body, "course"), str(body, "center"))) list.add(entry.apply(o));
        return ok(list);
    }

    /** A PDF (kind "pdf", file .pdf) or a video (kind "video", file .mp4, with a poster) of the lists. */
    private JsonObject libraryItem(JsonObject o, String kind, String ext) {
        String id = str(o, "id");
        String stamp = day(o).atTime(10, 0).format(STAMP);
        JsonObject item = obj("center", str(o, "center"), "course", str(o, "course"), "created_at", stamp,
                "file_name", url() + "files/" + kind + "-" + id + "." + ext, "institute_" + kind + "_s3_id", id, "status", "1",
                "subject", str(o, "subject"), "topic", str(o, "topic"), "updated_at", stamp, kind + "_title", str(o, kind + "_title"));
        if (kind.equals("video")) item.addProperty("file_poster", url() + "files/poster-" + id + ".png");
        return item;
    }

    /** TopicResponse: the PDF topics of a subject (sent as plain text). */
    private JsonObject topicsOf(String subject) {
        return obj("Topic", distinct(select(pdfs, subject, "", "", "", ""), "topic"));
    }

    // ---------------------------------------------------------------- notices and notes

    private JsonObject news(List<JsonObject> items, String idKey, String imagePrefix) {
        JsonArray data = new JsonArray();
        for (JsonObject o : items) {
            LocalDate day = day(o);
            String stamp = day.atTime(9, 0).format(STAMP);
            data.add(obj("category", str(o, "category"), "created_at", stamp, idKey, str(o, "id"), "date", day.format(DAY),
                    "description", str(o, "description"), "img_url", url() + "files/" + imagePrefix + "-" + str(o, "id") + ".png",
                    "source", str(o, "source"), "source_url", str(o, "url"), "status", "1", "title", str(o, "title"),
                    "updated_at", stamp, "url", str(o, "url")));
        }
        return obj("status", true, "message", "OK", "data", data);
    }

    /** The date of an item's "day" (an offset from today). */
    private static LocalDate day(JsonObject o) {
        return LocalDate.now().plusDays(o.get("day").getAsInt());
    }

    private JsonObject sectorList() {
        JsonArray data = new JsonArray();
        for (JsonObject o : sectors) {
            data.add(obj("sector_id", str(o, "sector_id"), "sector_name", str(o, "sector_name"), "date", day(o).format(DAY),
                    "create_by", str(o, "create_by"), "image", url() + "files/sector-" + str(o, "sector_id") + ".png"));
        }
        return obj("status", true, "message", "Sectors", "data", data);
    }

    private JsonObject subSectorList(String sectorId) {
        if (sectors.stream().noneMatch(o -> str(o, "sector_id").equals(sectorId))) return fail("No sector with id " + sectorId);
        JsonArray data = new JsonArray();
        for (JsonObject o : subSectors) {
            if (!str(o, "sector_id").equals(sectorId)) continue;
            data.add(obj("create_by", str(o, "create_by"), "date", day(o).format(DAY),
                    "image", url() + "files/subsector-" + str(o, "sub_sector_id") + ".png",
                    "sub_sector_id", str(o, "sub_sector_id"), "sub_sector_name", str(o, "sub_sector_name")));
        }
        return obj("status", true, "message", "Sub-sectors", "data", data);
    }

    private JsonObject noteList(String subSectorId) {
        if (subSectors.stream().noneMatch(o -> str(o, "sub_sector_id").equals(subSectorId))) return fail("No sub-sector with id " + subSectorId);
        JsonArray data = new JsonArray();
        for (JsonObject o : notes) {
            if (!str(o, "sub_sector_id").equals(subSectorId)) continue;
            data.add(obj("create_by", str(o, "create_by"), "date", day(o).format(DAY),
                    "image", url() + "files/notes-" + str(o, "sub_subject_id") + ".png",
                    "sub_sub_name", str(o, "sub_sub_name"), "sub_subject_id", str(o, "sub_subject_id")));
        }
        return obj("status", true, "message", "Notes", "data", data);
    }

    private JsonObject noteImageList(String subSubjectId) {
        if (notes.stream().noneMatch(o -> str(o, "sub_subject_id").equals(subSubjectId))) return fail("No note with id " + subSubjectId);
        JsonArray data = new JsonArray();
        for (JsonObject o : noteImages) {
            if (str(o, "sub_subject_id").equals(subSubjectId)) data.add(obj("image", url() + "files/note-" + str(o, "image_id") + ".png"));
        }
        return obj("status", true, "message", "Note pages", "data", data);
    }

    // ---------------------------------------------------------------- files

    private String logoUrl(JsonObject institute) {
        return url() + "files/logo-" + str(institute, "institute_id") + ".png";
    }

    private String photoUrl(JsonObject s) {
        return url() + "files/" + (s.has("photo") ? s.get("photo").getAsString() : "avatar.png");
    }

    private Reply file(String name) {
        if (uploads.containsKey(name)) {
            return new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", uploads.get(name));
        }
        if (name.equals("avatar.png")) return new Reply(200, "image/png", Media.png(name, 200, 200));
        Matcher m = FILE.matcher(name);
        if (!m.matches()) return notFound();
        String kind = m.group(1);
        String id = m.group(2);
        String ext = m.group(3);
        JsonObject item;
        switch (kind + "." + ext) {
            case "pdf.pdf":
                item = byId(pdfs, "id", id);
                if (item == null) return notFound();
                return new Reply(200, "application/pdf", Media.pdf(str(item, "pdf_title"), str(item, "subject"), str(item, "topic")));
            case "video.mp4":
                item = byId(videos, "id", id);
                if (item == null) return notFound();
                return new Reply(200, "video/mp4", Media.video(str(item, "video_title")));
            case "poster.png":
                item = byId(videos, "id", id);
                break;
            case "logo.png":
                item = institutes.get(id);
                break;
            case "ca.png":
                item = byId(currentAffairs, "id", id);
                break;
            case "job.png":
                item = byId(jobs, "id", id);
                break;
            case "sector.png":
                item = byId(sectors, "sector_id", id);
                break;
            case "subsector.png":
                item = byId(subSectors, "sub_sector_id", id);
                break;
            case "notes.png":
                item = byId(notes, "sub_subject_id", id);
                break;
            case "note.png":
                item = byId(noteImages, "image_id", id);
                break;
            default:
                return notFound();
        }
        if (item == null) return notFound();
        int width = kind.equals("poster") ? 320 : kind.equals("note") ? 360 : 200;
        int height = kind.equals("poster") ? 180 : kind.equals("note") ? 480 : 200;
        return new Reply(200, "image/png", Media.png(name, width, height));
    }

    private static JsonObject byId(List<JsonObject> items, String key, String id) {
        for (JsonObject o : items) if (str(o, key).equals(id)) return o;
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static String id(JsonObject s) {
        return s.get("student_id").getAsString();
    }

    /** A member as text; "" when it is missing or null. */
    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        return o.get(key).getAsString();
    }

    private static String text(Map<String, Multipart.Part> parts, String key) {
        Multipart.Part part = parts.get(key);
        return part == null ? "" : part.text();
    }

    private static boolean matches(JsonObject s, String key) {
        String k = key.trim();
        return !k.isEmpty() && (k.equalsIgnoreCase(str(s, "email")) || k.equals(str(s, "username"))
                || k.equals(str(s, "mobile_number")) || k.equals(id(s)));
    }

    /** A student by e-mail, username, mobile number or student id. */
    private JsonObject find(String key) {
        return find(key, null);
    }

    /** The same, within one institute when instituteId is given. */
    private JsonObject find(String key, String instituteId) {
        if (key == null) return null;
        for (JsonObject s : students.values()) {
            if (matches(s, key) && (instituteId == null || instituteId.equals(str(s, "institute_id")))) return s;
        }
        return null;
    }

    private static Integer number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static <T> List<T> page(List<T> list, int offset, int size) {
        if (offset < 0 || offset >= list.size()) return new ArrayList<>();
        return list.subList(offset, Math.min(list.size(), offset + size));
    }

    /** Text the app Base64-encoded (Utils.getEncodeString); "" stays "", null when it is not Base64. */
    private static String decode64(String value) {
        try {
            return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JsonObject jsonBody(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private Reply multipart(Headers headers, byte[] body, Function<Map<String, Multipart.Part>, JsonObject> handler) {
        Map<String, Multipart.Part> parts = Multipart.parse(headers.getFirst("Content-Type"), body);
        if (parts == null) return json(400, fail("Expected a multipart/form-data body"));
        return ok(handler.apply(parts));
    }

    /** Path segments with %XX escapes decoded ("+" stays "+", as Base64 needs). */
    private static List<String> segments(String rawPath) {
        List<String> list = new ArrayList<>();
        for (String raw : rawPath.split("/")) {
            if (raw.isEmpty()) continue;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                if (c == '%' && i + 2 < raw.length()) {
                    out.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
                }
            }
            list.add(out.toString(StandardCharsets.UTF_8));
        }
        return list;
    }

    /** A JSON object from key, value pairs. */
    private JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    private JsonObject fail(String message) {
        return obj("status", false, "message", message);
    }

    private JsonObject signedOut() {
        return fail("Your session has ended: please sign in again");
    }

    private Reply ok(JsonElement body) {
        return json(200, body);
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, JSON, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply notFound() {
        return json(404, fail("Not found"));
    }

    private static void log(String message) {
        System.out.println("[portal] " + message);
    }
}
