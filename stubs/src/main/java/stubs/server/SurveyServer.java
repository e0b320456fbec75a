package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the survey server, written from the app's calls only (no real server can be had
 * here). It answers the calls the app makes, in the shapes the app's JSON classes read:
 * <ul>
 * <li>ServicesV5 under /ServicesV5: AuthenticateDevice, GetDeviceProfile, GetSurvey,
 * GetSurveyFlow, GetSurveyTheme, UploadResults, RemoveDevice, UpdateDeviceName (POST, bodies and
 * answers wrapped in {"d": ...} on the answer side);</li>
 * <li>the Web API under /api/v2 (double slashes accepted): device/profile, survey/{id},
 * survey/{id}/baseline/{id}, survey/{id}/result (with a result PDF link), device/result,
 * device/dump (multipart log upload);</li>
 * <li>DSUS uploads to .../api/result and the legacy upload to /pub/1/results. The app posts DSUS
 * results to the survey's endpoint + "//api/result", so that endpoint needs a path part (for
 * example http://127.0.0.1:8089/dsus): a request path that starts with "//" is refused by the
 * JDK's HTTP server before it reaches this class.</li>
 * </ul>
 * It keeps its own state: the devices registered with the one company PIN it was given, the
 * surveys held in a folder ({@code <id>-survey.json}, {@code -surveyflow.json},
 * {@code -surveytheme.json}, as the app's bundled demo survey, or a Web API survey model
 * {@code <id>-apiv2.json}) with the baselines of its {@code baselines.json}, the results and
 * logs it received (in memory, and written to a folder when one is given; results are listed at
 * GET /stub/results), and a PDF it makes from a stored result. It binds to 127.0.0.1 only.
 */
public final class SurveyServer {
    public static final int DEFAULT_PORT = 8089;
    /** The company every device registered with the PIN belongs to. */
    public static final String COMPANY_IDENTIFIER = "stub-company";
    /** Used when no surveys folder is given and the server runs from the project folder. */
    public static final String DEFAULT_SURVEYS_DIR = "src/main/assets/demosurvey";

    /** A device registered through AuthenticateDevice. */
    public static final class Device {
        public final String deviceIdentifier;
        public volatile String deviceName;
        public final String deviceType;
        public final String deviceOS;
        public final String applicationVersionNumber;

        Device(String deviceIdentifier, String deviceName, String deviceType, String deviceOS,
               String applicationVersionNumber) {
            this.deviceIdentifier = deviceIdentifier;
            this.deviceName = deviceName;
            this.deviceType = deviceType;
            this.deviceOS = deviceOS;
            this.applicationVersionNumber = applicationVersionNumber;
        }
    }

    /** A survey result as it arrived, with the route it came by. */
    public static final class ReceivedResult {
        public final String id;
        /** The request path (normalized), e.g. /ServicesV5/UploadResults. */
        public final String route;
        public final String receivedAt;
        /** The result's survey id when the body names one, else null. */
        public final Long surveyId;
        /** The request body as sent. */
        public final String body;
        /** The body parsed. */
        public final JsonElement json;
        /** Set when a PDF was asked for; the app downloads it from here. */
        public final String pdfUrl;

        ReceivedResult(String id, String route, String body, JsonElement json, String pdfUrl) {
            this.id = id;
            this.route = route;
            this.receivedAt = Instant.now().toString();
            this.surveyId = findSurveyId(json);
            this.body = body;
            this.json = json;
            this.pdfUrl = pdfUrl;
        }
    }

    /** A log file sent to device/dump. */
    public static final class ReceivedLog {
        public final String id;
        public final String deviceIdentifier;
        public final String fileName;
        public final byte[] content;
        public final String receivedAt;

        ReceivedLog(String id, String deviceIdentifier, String fileName, byte[] content) {
            this.id = id;
            this.deviceIdentifier = deviceIdentifier;
            this.fileName = fileName;
            this.content = content;
            this.receivedAt = Instant.now().toString();
        }
    }

    private static final Pattern SURVEY = Pattern.compile("/api/v2/survey/(\\d+)");
    private static final Pattern SURVEY_RESULT = Pattern.compile("/api/v2/survey/(\\d+)/result");
    private static final Pattern BASELINE = Pattern.compile("/api/v2/survey/(\\d+)/baseline/(\\d+)");
    private static final Pattern RESULT_PDF = Pattern.compile("/api/v2/result/([A-Za-z0-9]+)/pdf");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Device> devices = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<ReceivedResult> results = Collections.synchronizedList(new ArrayList<>());
    private final List<ReceivedLog> logs = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger resultCount = new AtomicInteger();
    private final AtomicInteger logCount = new AtomicInteger();

    private HttpServer server;
    private ExecutorService executor;
    private String pin;
    private SurveyFolder surveys;
    private File resultsDir;
    private boolean verbose;

    /** Starts on 127.0.0.1:port (0 picks a free port) without a results folder. */
    public SurveyServer start(int port, String pin, File surveysDir) throws IOException {
        return start(port, pin, surveysDir, null);
    }

    /**
     * Starts on 127.0.0.1:port (0 picks a free port). surveysDir null means
     * {@link #DEFAULT_SURVEYS_DIR} when that folder exists; resultsDir null keeps results in
     * memory only.
     */
    public synchronized SurveyServer start(int port, String pin, File surveysDir, File resultsDir)
            throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        if (pin == null || pin.isEmpty()) {
            throw new IllegalArgumentException("a company PIN is required");
        }
        if (surveysDir == null && new File(DEFAULT_SURVEYS_DIR).isDirectory()) {
            surveysDir = new File(DEFAULT_SURVEYS_DIR);
        }
        if (resultsDir != null && !resultsDir.isDirectory() && !resultsDir.mkdirs()) {
            throw new IOException("cannot create " + resultsDir);
        }
        this.pin = pin;
        this.surveys = new SurveyFolder(surveysDir);
        this.resultsDir = resultsDir;
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "survey-server-stub");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the host part of the app's server profiles. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public List<ReceivedResult> getResults() {
        synchronized (results) {
            return new ArrayList<>(results);
        }
    }

    public ReceivedResult getResult(String id) {
        synchronized (results) {
            for (ReceivedResult r : results) {
                if (r.id.equals(id)) {
                    return r;
                }
            }
        }
        return null;
    }

    public List<ReceivedLog> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    public boolean isRegistered(String deviceIdentifier) {
        return deviceIdentifier != null && devices.containsKey(deviceIdentifier);
    }

    public Device getDevice(String deviceIdentifier) {
        return deviceIdentifier == null ? null : devices.get(deviceIdentifier);
    }

    // ---------------------------------------------------------------------------------------------

    private static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = normalize(ex.getRequestURI().getRawPath());
        int status = 500;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            status = route(ex, method, path, body);
        } catch (HttpError e) {
            status = e.status;
            send(ex, e.status, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            if (verbose) {
                System.err.println(method + " " + ex.getRequestURI() + " -> " + status);
            }
            ex.close();
        }
    }

    /** Collapses repeated slashes (the app may send /api/v2//device/profile) and a trailing one. */
    static String normalize(String rawPath) {
        String path = URLDecoder.decode(rawPath == null ? "/" : rawPath.replace("+", "%2B"), StandardCharsets.UTF_8);
        path = path.replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private int route(HttpExchange ex, String method, String path, byte[] body) throws Exception {
        Matcher m;
        if (path.startsWith("/ServicesV5/")) {
            requireMethod(method, "POST");
            return servicesV5(ex, path.substring("/ServicesV5/".length()), path, body);
        }
        if (path.equals("/api/v2/device/profile")) {
            requireMethod(method, "POST");
            return json(ex, 200, apiV2Profile(parseObject(body)));
        }
        if (path.equals("/api/v2/device/result")) {
            requireMethod(method, "POST");
            storeResult(path, body, false);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            return json(ex, 200, answer);
        }
        if ((m = SURVEY.matcher(path)).matches()) {
            requireMethod(method, "GET");
            JsonObject model = surveys.apiV2Survey(Long.parseLong(m.group(1)));
            if (model == null) {
                throw new HttpError(404, "no survey " + m.group(1));
            }
            return json(ex, 200, model);
        }
        if ((m = BASELINE.matcher(path)).matches()) {
            requireMethod(method, "GET");
            for (JsonElement baseline : surveys.baselines()) {
                JsonObject model = baseline.getAsJsonObject();
                if (SurveyFolder.longOf(model, "id", -1) == Long.parseLong(m.group(2))
                        && SurveyFolder.longOf(model, "surveyId", -1) == Long.parseLong(m.group(1))) {
                    return json(ex, 200, model);
                }
            }
            throw new HttpError(404, "no baseline " + m.group(2) + " for survey " + m.group(1));
        }
        if ((m = SURVEY_RESULT.matcher(path)).matches()) {
            requireMethod(method, "POST");
            return apiV2StoreResult(ex, path, body);
        }
        if ((m = RESULT_PDF.matcher(path)).matches()) {
            requireMethod(method, "GET");
            ReceivedResult result = getResult(m.group(1));
            if (result == null) {
                throw new HttpError(404, "no result " + m.group(1));
            }
            send(ex, 200, "application/pdf", ResultPdf.render(resultText(result)));
            return 200;
        }
        if (path.endsWith("/device/dump")) {
            requireMethod(method, "POST");
            return deviceDump(ex, body);
        }
        if (path.endsWith("/api/result")) {
            // DSUS upload: the survey's DSUS endpoint followed by /api/result.
            requireMethod(method, "POST");
            storeResult(path, body, false);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.addProperty("Status", "Stored");
            return json(ex, 200, answer);
        }
        if (path.equals("/pub/1/results")) {
            requireMethod(method, "POST");
            ReceivedResult result = storeResult(path, body, false);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", result.id);
            return json(ex, 201, answer);
        }
        if (path.equals("/stub/results")) {
            requireMethod(method, "GET");
            send(ex, 200, "application/json; charset=utf-8",
                    listResults().getBytes(StandardCharsets.UTF_8));
            return 200;
        }
        if (path.startsWith("/files/")) {
            // Asset URLs in a served survey may point here: plain files of the surveys folder.
            requireMethod(method, "GET");
            File f = surveys.plainFile(path.substring("/files/".length()));
            if (f == null) {
                throw new HttpError(404, "no file " + path);
            }
            String type = Files.probeContentType(f.toPath());
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
            return 200;
        }
        throw new HttpError(404, "no route " + path);
    }

    private static void requireMethod(String method, String wanted) throws HttpError {
        if (!wanted.equals(method)) {
            throw new HttpError(405, method + " not allowed, use " + wanted);
        }
    }

    // --- ServicesV5 -------------------------------------------------------------------------------

    private int servicesV5(HttpExchange ex, String call, String path, byte[] body) throws Exception {
        switch (call) {
            case "AuthenticateDevice":
                return json(ex, 200, wrapD(authenticateDevice(parseObject(body))));
            case "GetDeviceProfile":
                return json(ex, 200, wrapD(webV5Profile(parseObject(body))));
            case "GetSurvey":
                return json(ex, 200, surveyFile(parseObject(body), "survey"));
            case "GetSurveyFlow":
                return json(ex, 200, surveyFile(parseObject(body), "surveyflow"));
            case "GetSurveyTheme":
                return json(ex, 200, surveyFile(parseObject(body), "surveytheme"));
            case "UploadResults": {
                JsonObject request = parseObject(body);
                JsonElement surveyResult = request.get("SurveyResult");
                if (surveyResult == null || !surveyResult.isJsonObject()) {
                    return json(ex, 200, wrapD(outcome(false, "Request holds no SurveyResult")));
                }
                storeResult(path, body, false);
                return json(ex, 200, wrapD(outcome(true, null)));
            }
            case "RemoveDevice": {
                String id = SurveyFolder.stringOf(parseObject(body), "DeviceIdentifier");
                Device removed = id == null ? null : devices.remove(id);
                // Removing is idempotent: a device this server does not hold is already removed.
                return json(ex, 200, wrapD(outcome(id != null,
                        id == null ? "DeviceIdentifier missing" : removed == null ? "Device was not registered" : null)));
            }
            case "UpdateDeviceName": {
                JsonObject request = parseObject(body);
                Device device = getDevice(SurveyFolder.stringOf(request, "DeviceIdentifier"));
                if (device == null) {
                    return json(ex, 200, wrapD(outcome(false, "Device is not registered")));
                }
                device.deviceName = SurveyFolder.stringOf(request, "DeviceName");
                return json(ex, 200, wrapD(outcome(true, null)));
            }
            default:
                throw new HttpError(404, "no ServicesV5 call " + call);
        }
    }

    private JsonObject authenticateDevice(JsonObject request) {
        String id = SurveyFolder.stringOf(request, "DeviceIdentifier");
        String given = SurveyFolder.stringOf(request, "DeviceAuthenticationPIN");
        JsonObject result = new JsonObject();
        if (id == null || id.isEmpty()) {
            result.addProperty("Success", false);
            result.addProperty("Message", "DeviceIdentifier missing");
            return result;
        }
        if (!pin.equals(given)) {
            result.addProperty("Success", false);
            result.addProperty("Message", "Invalid PIN");
            return result;
        }
        devices.put(id, new Device(id, SurveyFolder.stringOf(request, "DeviceName"),
                SurveyFolder.stringOf(request, "DeviceType"), SurveyFolder.stringOf(request, "DeviceOS"),
                SurveyFolder.stringOf(request, "ApplicationVersionNumber")));
        result.addProperty("Success", true);
        result.addProperty("Message", "Device authenticated");
        result.addProperty("CompanyIdentifier", COMPANY_IDENTIFIER);
        return result;
    }

    /** Registered devices get every survey of the folder; others get the demo flag and none. */
    private JsonObject webV5Profile(JsonObject request) throws IOException {
        Device device = getDevice(SurveyFolder.stringOf(request, "DeviceIdentifier"));
        JsonObject result = new JsonObject();
        result.addProperty("DeviceIsRegistered", device != null);
        result.addProperty("IsDemoSurvey", device == null);
        JsonArray list = new JsonArray();
        if (device != null) {
            result.addProperty("CompanyIdentifier", COMPANY_IDENTIFIER);
            result.addProperty("DeviceName", device.deviceName);
            for (long id : surveys.surveyIds(false)) {
                JsonObject ref = new JsonObject();
                ref.addProperty("Id", id);
                ref.addProperty("Version", surveys.version(id));
                list.add(ref);
            }
        }
        result.add("Surveys", list);
        return result;
    }

    /** The folder's file as it is ({"d": ...}), or {"d": null} for a survey it does not hold. */
    private JsonObject surveyFile(JsonObject request, String kind) throws IOException {
        JsonObject response = surveys.response(SurveyFolder.longOf(request, "SurveyId", -1), kind);
        if (response == null) {
            response = new JsonObject();
            response.add("d", JsonNull.INSTANCE);
        }
        return response;
    }

    private static JsonObject outcome(boolean success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("Success", success);
        if (message != null) {
            result.addProperty("Message", message);
        }
        return result;
    }

    private static JsonObject wrapD(JsonObject result) {
        JsonObject wrapped = new JsonObject();
        wrapped.add("d", result);
        return wrapped;
    }

    // --- Web API v2 -------------------------------------------------------------------------------

    private JsonObject apiV2Profile(JsonObject request) throws IOException {
        Device device = getDevice(SurveyFolder.stringOf(request, "deviceIdentifier"));
        JsonObject model = new JsonObject();
        model.addProperty("deviceIsRegistered", device != null);
        JsonArray list = new JsonArray();
        JsonArray baselines = new JsonArray();
        if (device != null) {
            model.addProperty("companyIdentifier", COMPANY_IDENTIFIER);
            model.addProperty("deviceName", device.deviceName);
            for (long id : surveys.surveyIds(true)) {
                JsonObject ref = new JsonObject();
                ref.addProperty("surveyId", id);
                ref.addProperty("surveyVersion", SurveyFolder.longOf(surveys.apiV2Survey(id), "version", 0));
                list.add(ref);
            }
            // Each baseline with the version its survey is served at.
            for (JsonElement baseline : surveys.baselines()) {
                long surveyId = SurveyFolder.longOf(baseline.getAsJsonObject(), "surveyId", 0);
                JsonObject survey = surveys.apiV2Survey(surveyId);
                JsonObject ref = new JsonObject();
                ref.addProperty("baselineId", SurveyFolder.longOf(baseline.getAsJsonObject(), "id", 0));
                ref.addProperty("surveyId", surveyId);
                ref.addProperty("surveyVersion", survey == null ? 0 : SurveyFolder.longOf(survey, "version", 0));
                baselines.add(ref);
            }
        }
        model.add("surveys", list);
        model.add("baselines", baselines);
        return model;
    }

    private int apiV2StoreResult(HttpExchange ex, String path, byte[] body) throws Exception {
        JsonObject request = parseObject(body);
        boolean pdf = SurveyFolder.boolOf(request, "generateResultPdf");
        ReceivedResult result = storeResult(path, body, pdf);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        if (result.pdfUrl != null) {
            answer.addProperty("resultPdfUrl", result.pdfUrl);
        }
        return json(ex, 200, answer);
    }

    private int deviceDump(HttpExchange ex, byte[] body) throws IOException {
        String deviceIdentifier = query(ex).get("deviceIdentifier");
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String fileName = null;
        byte[] content = body;
        String boundary = boundaryOf(contentType);
        if (boundary != null) {
            int[] part = firstPart(body, boundary);
            if (part != null) {
                String headers = new String(body, part[0], part[1] - part[0], StandardCharsets.ISO_8859_1);
                Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (fm.find()) {
                    fileName = fm.group(1);
                }
                content = java.util.Arrays.copyOfRange(body, part[2], part[3]);
            }
        }
        String id = "log" + logCount.incrementAndGet();
        ReceivedLog log = new ReceivedLog(id, deviceIdentifier, fileName, content);
        logs.add(log);
        if (resultsDir != null) {
            String safe = fileName == null ? "log.txt" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            Files.write(new File(resultsDir, id + "-" + safe).toPath(), content);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return json(ex, 200, answer);
    }

    private static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        return m.find() ? m.group(1).trim() : null;
    }

    /**
     * The first part of a multipart body: {headers start, headers end, content start, content
     * end}, or null. The content ends at the next delimiter or, failing that, at the body's end.
     */
    private static int[] firstPart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        if (start < 0) {
            return null;
        }
        int headersStart = start + delimiter.length;
        if (headersStart + 1 < body.length && body[headersStart] == '\r' && body[headersStart + 1] == '\n') {
            headersStart += 2;
        }
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
        if (headersEnd < 0) {
            return null;
        }
        int contentStart = headersEnd + 4;
        int contentEnd = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), contentStart);
        if (contentEnd < 0) {
            contentEnd = body.length;
        }
        return new int[]{headersStart, headersEnd, contentStart, contentEnd};
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    // --- results ----------------------------------------------------------------------------------

    /** Keeps the result in memory and, with a results folder, writes it there as {@code <id>.json}. */
    private ReceivedResult storeResult(String route, byte[] body, boolean withPdf) throws IOException, HttpError {
        String text = new String(body, StandardCharsets.UTF_8);
        JsonElement json;
        try {
            json = JsonParser.parseString(text);
        } catch (JsonParseException e) {
            throw new HttpError(400, "body is not JSON: " + e.getMessage());
        }
        String id = "r" + resultCount.incrementAndGet();
        String pdfUrl = withPdf ? getBaseUrl() + "/api/v2/result/" + id + "/pdf" : null;
        ReceivedResult result = new ReceivedResult(id, route, text, json, pdfUrl);
        results.add(result);
        if (resultsDir != null) {
            Files.write(new File(resultsDir, id + ".json").toPath(), body);
        }
        return result;
    }

    private static Long findSurveyId(JsonElement json) {
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject object = json.getAsJsonObject();
        JsonElement inner = object.get("SurveyResult");
        if (inner != null && inner.isJsonObject()) {
            object = inner.getAsJsonObject();
        }
        for (String name : new String[]{"surveyId", "SurveyId"}) {
            JsonElement e = object.get(name);
            if (e != null && e.isJsonPrimitive() && ((JsonPrimitive) e).isNumber()) {
                return e.getAsLong();
            }
        }
        return null;
    }

    private String listResults() {
        JsonArray list = new JsonArray();
        for (ReceivedResult r : getResults()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", r.id);
            entry.addProperty("route", r.route);
            entry.addProperty("receivedAt", r.receivedAt);
            entry.addProperty("surveyId", r.surveyId);
            entry.addProperty("pdfUrl", r.pdfUrl);
            entry.add("body", r.json);
            list.add(entry);
        }
        return new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(list);
    }

    /** The result's text for its PDF: a heading, then one "name: value" line per value. */
    static List<String> resultText(ReceivedResult result) {
        List<String> lines = new ArrayList<>();
        lines.add("Survey result " + result.id);
        lines.add("Received " + result.receivedAt + " at " + result.route);
        if (result.surveyId != null) {
            lines.add("Survey " + result.surveyId);
        }
        lines.add("");
        flatten("", result.json, lines);
        return lines;
    }

    private static void flatten(String prefix, JsonElement e, List<String> lines) {
        if (e == null || e.isJsonNull()) {
            lines.add(prefix + ": ");
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> member : e.getAsJsonObject().entrySet()) {
                flatten(prefix.isEmpty() ? member.getKey() : prefix + "." + member.getKey(), member.getValue(), lines);
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                flatten(prefix + "[" + i + "]", array.get(i), lines);
            }
        } else {
            lines.add(prefix + ": " + e.getAsString());
        }
    }

    // --- plumbing ---------------------------------------------------------------------------------

    private static JsonObject parseObject(byte[] body) throws HttpError {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!e.isJsonObject()) {
                throw new HttpError(400, "body is not a JSON object");
            }
            return e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new HttpError(400, "body is not JSON: " + e.getMessage());
        }
    }

    private int json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        return status;
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        if (body == null || body.length == 0) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * {@code --pin PIN} (required), {@code --port N} (default 8089), {@code --surveys DIR}
     * (default src/main/assets/demosurvey), {@code --results DIR} (optional).
     */
    public static void main(String[] args) throws Exception {
        int port = DEFAULT_PORT;
        String pin = null;
        File surveysDir = null;
        File resultsDir = null;
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--port":
                    port = Integer.parseInt(value);
                    i++;
                    break;
                case "--pin":
                    pin = value;
                    i++;
                    break;
                case "--surveys":
                    surveysDir = new File(value);
                    i++;
                    break;
                case "--results":
                    resultsDir = new File(value);
                    i++;
                    break;
                default:
                    usage("unknown argument " + args[i]);
            }
        }
        if (pin == null || pin.isEmpty()) {
            usage("--pin is required");
        }
        if (surveysDir != null && !surveysDir.isDirectory()) {
            usage("no folder " + surveysDir);
        }
        SurveyServer server = new SurveyServer();
        server.verbose = true;
        server.start(port, pin, surveysDir, resultsDir);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        File served = server.surveys.dir();
        System.err.println("Survey server stand-in on " + server.getBaseUrl()
                + ", surveys " + (served == null ? "(none)" : served.getPath() + " " + server.surveys.surveyIds(true))
                + ", results " + (resultsDir == null ? "in memory" : resultsDir.getPath()));
        Thread.currentThread().join();
    }

    private static void usage(String problem) {
        System.err.println(problem);
        System.err.println("usage: SurveyServer --pin PIN [--port 8089] [--surveys DIR] [--results DIR]");
        System.exit(2);
    }
}
