/*
 * Stand-in for the app's server, which can't be had here.
 *
 * A small HTTP server on the loopback address that answers every call the app makes, computing each
 * reply from in-memory state that starts from seed.json (lookups, companies, users, favourites and
 * service requests) and changes as requests come in; nothing is written back to disk.
 *
 * What it serves:
 *  - the JSON API under /api/v1/ (the app's API_DOMAIN = BASE_URL + "api/v1/"): lockups, search-filter,
 *    authenticate[/register|/forget-password|/user], users/{id}, upload, upload-file, companies[/{id}],
 *    companies/validate, companies/fax-validate, companies/filtered-list, companies/{id}/favorites[/remove],
 *    favorites-companies, companies/claim-request, companies/claim-company, requests, my-requests,
 *    submitted-proposals; field names as in the app's Gson models (com.garnedex.data);
 *  - files under / (the app's BASE_URL): GET <relative path> from the uploaded files kept in memory, else
 *    from the public/ folder next to the seed file. Every image or file URL in a reply is such a relative path.
 *
 * Rules: tokens come from POST authenticate and are sent back as "Authorization: Bearer <token>";
 * 401 = wrong credentials or a missing/unknown token where one is needed; 400 with {"message": ...}
 * for a missing or malformed field and {"error": ...} for a refused request (unknown ids included); 404 for
 * a wrong claim code (the app shows any 404 as "Invalid Code") and for an unknown path or file. Every
 * 2xx reply has a JSON body (the app reads a 2xx without one as an error). Mails it would send (claim
 * codes, password resets) are printed to stdout, as is every request line.
 *
 * Run alone with the JDK source launcher, from the project root:
 *   java -cp gson-2.8.9.jar stubs/server/com/garnedex/stub/StubServer.java [port, default 8089] [seed, default stubs/server/seed.json]
 * or from code: StubServer.start(0, "stubs/server/seed.json") (port 0 = any free port), then port() and stop().
 */
package com.garnedex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private static final String API = "/api/v1/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int BUSINESS = 1;
    private static final int PERSONAL = 2;
    /** Every "METHOD path" the API answers ({id} = a number), to tell a wrong method (405) from an unknown path (404). */
    private static final List<String> ROUTES = Arrays.asList(
            "GET lockups", "GET search-filter", "POST authenticate", "POST authenticate/register",
            "POST authenticate/forget-password", "GET authenticate/user", "PUT users/{id}", "POST upload", "POST upload-file",
            "POST companies", "GET companies/{id}", "PUT companies/{id}", "POST companies/validate", "POST companies/fax-validate",
            "POST companies/filtered-list", "POST companies/{id}/favorites", "DELETE companies/{id}/favorites/remove",
            "GET favorites-companies", "POST companies/claim-request", "POST companies/claim-company", "POST requests",
            "GET my-requests", "GET submitted-proposals");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Path publicDir;

    // Lookups, as the app reads them
    private final JsonArray accountTypes = new JsonArray();
    private final JsonArray businessTypes = new JsonArray();
    private final JsonArray countries = new JsonArray();
    private final JsonArray ports = new JsonArray();
    private final JsonArray categories = new JsonArray();
    private final Map<Integer, JsonObject> businessTypeById = new HashMap<>();
    private final Map<Integer, JsonObject> countryById = new HashMap<>();
    private final Map<Integer, JsonObject> portById = new HashMap<>();
    /** Parent categories and subcategories alike. */
    private final Map<Integer, JsonObject> categoryById = new HashMap<>();
    /** Subcategory id to its parent category id. */
    private final Map<Integer, Integer> parentOf = new HashMap<>();

    // Mutable state
    private final Map<Integer, User> users = new TreeMap<>();
    private final Map<Integer, Company> companies = new TreeMap<>();
    private final List<ServiceRequest> requests = new ArrayList<>();
    private final Map<Integer, Set<Integer>> favorites = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, String> claimCodes = new HashMap<>();
    private final Map<String, StoredFile> uploads = new HashMap<>();
    private int nextUserId = 1;
    private int nextCompanyId = 1;
    private int nextRequestId = 1;
    private int nextImageId = 1;

    private HttpServer server;
    private ExecutorService pool;

    static final class User {
        int id;
        String name;
        String email;
        String password;
        String jobTitle;
        String fcmToken;
        int accountTypeId;
        Image profileImage;
        String createdAt;
        String updatedAt;
    }

    static final class Company {
        int id;
        String name;
        String email;
        String phone;
        String fax;
        String address;
        String website;
        String description;
        String additionalInfo;
        String countryCode;
        Integer countryId;
        Integer portId;
        Integer parentCategoryId;
        Integer businessTypeId;
        Integer userId;
        List<Integer> subCategoryIds = new ArrayList<>();
        int supportAllPorts;
        boolean verified;
        Image logo;
        String createdAt;
        String updatedAt;
    }

    static final class Image {
        int id;
        String originalUrl;
        String url;
        String createdAt;
    }

    static final class ServiceRequest {
        int id;
        String description;
        int userId;
        int companyId;
        Integer submitCompanyId;
        String attachmentUrl;
        String createdDate;
    }

    static final class StoredFile {
        final byte[] bytes;
        final String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    static final class Reply {
        final int status;
        final byte[] body;
        final String contentType;

        Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    /** Ends a request with the given status and JSON body. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        HttpError(int status, JsonObject body) {
            super(body.toString(), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    // ------------------------------------------------------------------ start / stop

    private StubServer(Path seedPath) throws IOException {
        this.publicDir = seedPath.toAbsolutePath().normalize().getParent().resolve("public");
        load(JsonParser.parseString(new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** Loads the seed and listens on the loopback address at port (0 = any free port). */
    public static StubServer start(int port, String seedPath) throws IOException {
        StubServer stub = new StubServer(Paths.get(seedPath));
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        stub.server.setExecutor(stub.pool);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String seed = args.length > 1 ? args[1] : "stubs/server/seed.json";
        StubServer stub = start(port, seed);
        String base = "http://" + stub.server.getAddress().getHostString() + ":" + stub.port() + "/";
        System.out.println("Stand-in server: BASE_URL " + base + ", API " + base + "api/v1/, files from "
                + stub.publicDir + " (Ctrl-C to stop)");
    }

    // ------------------------------------------------------------------ seed

    private void load(JsonObject seed) {
        String seedDate = str(seed, "seed_date");
        if (seedDate == null) seedDate = now();

        for (JsonElement e : array(seed, "account_types")) {
            accountTypes.add(stamped(e.getAsJsonObject(), seedDate));
        }
        for (JsonElement e : array(seed, "business_types")) {
            JsonObject b = stamped(e.getAsJsonObject(), seedDate);
            businessTypes.add(b);
            businessTypeById.put(b.get("id").getAsInt(), b);
        }
        for (JsonElement e : array(seed, "countries")) {
            JsonObject c = stamped(e.getAsJsonObject(), seedDate);
            countries.add(c);
            countryById.put(c.get("id").getAsInt(), c);
        }
        for (JsonElement e : array(seed, "ports")) {
            JsonObject p = stamped(e.getAsJsonObject(), seedDate);
            JsonObject country = countryById.get(integer(p, "country_id"));
            if (country != null) {
                p.addProperty("country_name", str(country, "country_name"));
                p.addProperty("country_flag_url", str(country, "country_flag_url"));
            }
            ports.add(p);
            portById.put(p.get("id").getAsInt(), p);
        }
        for (JsonElement e : array(seed, "categories")) {
            JsonObject parent = stamped(e.getAsJsonObject(), seedDate);
            int parentId = parent.get("id").getAsInt();
            if (str(parent, "category_image_url") != null) parent.addProperty("category_image_id", parentId);
            JsonArray children = new JsonArray();
            for (JsonElement ce : array(parent, "categories")) {
                JsonObject child = stamped(ce.getAsJsonObject(), seedDate);
                child.addProperty("parent_category_id", parentId);
                child.add("categories", new JsonArray());
                children.add(child);
                categoryById.put(child.get("id").getAsInt(), child);
                parentOf.put(child.get("id").getAsInt(), parentId);
            }
            parent.add("categories", children);
            categories.add(parent);
            categoryById.put(parentId, parent);
        }

        for (JsonElement e : array(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.name = str(o, "name");
            u.email = str(o, "email");
            u.password = str(o, "password");
            u.jobTitle = str(o, "job_title");
            u.accountTypeId = o.get("account_type_id").getAsInt();
            String image = str(o, "profile_image_url");
            if (image != null) u.profileImage = newImage(image, image, seedDate);
            u.createdAt = seedDate;
            u.updatedAt = seedDate;
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (JsonElement e : array(seed, "companies")) {
            JsonObject o = e.getAsJsonObject();
            Company c = new Company();
            c.id = o.get("id").getAsInt();
            c.name = str(o, "company_name");
            c.email = str(o, "company_email");
            c.phone = str(o, "company_phone");
            c.fax = str(o, "company_fax");
            c.address = str(o, "company_address");
            c.website = str(o, "company_website");
            c.description = str(o, "company_description");
            c.additionalInfo = str(o, "company_additional_info");
            c.countryCode = str(o, "country_code");
            c.countryId = integer(o, "country_id");
            c.portId = integer(o, "port_id");
            c.parentCategoryId = integer(o, "parent_category_id");
            c.businessTypeId = integer(o, "business_type_id");
            c.userId = integer(o, "user_id");
            List<Integer> subs = intList(o, "sub_category_ids");
            if (subs != null) c.subCategoryIds = subs;
            Integer all = integer(o, "support_all_ports");
            c.supportAllPorts = all == null ? 0 : all;
            Integer verified = integer(o, "verified");
            c.verified = verified != null && verified == 1;
            String logo = str(o, "logo_image_url");
            if (logo != null) c.logo = newImage(logo, logo, seedDate);
            c.createdAt = seedDate;
            c.updatedAt = seedDate;
            companies.put(c.id, c);
            nextCompanyId = Math.max(nextCompanyId, c.id + 1);
        }
        for (JsonElement e : array(seed, "favorites")) {
            JsonObject o = e.getAsJsonObject();
            favoritesOf(o.get("user_id").getAsInt()).add(o.get("company_id").getAsInt());
        }
        for (JsonElement e : array(seed, "requests")) {
            JsonObject o = e.getAsJsonObject();
            ServiceRequest r = new ServiceRequest();
            r.id = o.get("id").getAsInt();
            r.description = str(o, "request_description");
            r.userId = o.get("user_id").getAsInt();
            r.companyId = o.get("company_id").getAsInt();
            r.submitCompanyId = integer(o, "submit_company_id");
            r.attachmentUrl = str(o, "attachment_url");
            r.createdDate = str(o, "created_date") != null ? str(o, "created_date") : seedDate;
            requests.add(r);
            nextRequestId = Math.max(nextRequestId, r.id + 1);
        }
    }

    private static JsonObject stamped(JsonObject source, String date) {
        JsonObject o = source.deepCopy();
        if (!o.has("created_at")) o.addProperty("created_at", date);
        if (!o.has("updated_at")) o.addProperty("updated_at", date);
        return o;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (HttpError e) {
            reply = json(e.status, e.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, message("error", "Server error: " + e));
        }
        System.out.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
        ex.close();
    }

    private Reply route(HttpExchange ex, byte[] body) {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(API)) {
            if (!method.equals("GET") && !method.equals("HEAD")) throw new HttpError(405, message("error", "Method not allowed."));
            return serveFile(path);
        }
        // "companies/3/favorites" -> key "companies/{id}/favorites", id 3
        Integer id = null;
        StringBuilder key = new StringBuilder();
        for (String segment : path.substring(API.length()).split("/")) {
            if (segment.isEmpty()) continue;
            if (key.length() > 0) key.append('/');
            if (segment.matches("\\d{1,9}")) {
                id = Integer.parseInt(segment);
                key.append("{id}");
            } else {
                key.append(segment);
            }
        }
        String route = method + " " + key;
        switch (route) {
            case "GET lockups": return lockups();
            case "GET search-filter": return searchFilter();
            case "POST authenticate": return login(obj(body));
            case "POST authenticate/register": return register(obj(body));
            case "POST authenticate/forget-password": return forgotPassword(obj(body));
            case "GET authenticate/user": return currentUser(ex);
            case "PUT users/{id}": return updateUser(ex, id, obj(body));
            case "POST upload":
            case "POST upload-file": return upload(ex, body);
            case "POST companies": return createCompany(ex, obj(body));
            case "GET companies/{id}": return companyDetails(ex, id);
            case "PUT companies/{id}": return updateCompany(ex, id, obj(body));
            case "POST companies/validate": return validateCompany(ex, obj(body));
            case "POST companies/fax-validate": return validateFax(ex, obj(body));
            case "POST companies/filtered-list": return filteredList(ex, obj(body));
            case "POST companies/{id}/favorites": return addFavorite(ex, id);
            case "DELETE companies/{id}/favorites/remove": return removeFavorite(ex, id);
            case "GET favorites-companies": return favoriteCompanies(ex);
            case "POST companies/claim-request": return claimRequest(ex, obj(body));
            case "POST companies/claim-company": return claimCompany(ex, obj(body));
            case "POST requests": return submitRequest(ex, obj(body));
            case "GET my-requests": return receivedRequests(ex);
            case "GET submitted-proposals": return submittedRequests(ex);
            default:
                for (String known : ROUTES) {
                    if (known.substring(known.indexOf(' ') + 1).equals(key.toString())) {
                        throw new HttpError(405, message("error", "Method not allowed."));
                    }
                }
                throw new HttpError(404, message("error", "Not found."));
        }
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private Reply ok(JsonElement body) {
        return json(200, body);
    }

    private static JsonObject message(String key, String text) {
        JsonObject o = new JsonObject();
        o.addProperty(key, text);
        return o;
    }

    /** 400 for a missing or malformed field. */
    private static HttpError invalid(String text) {
        return new HttpError(400, message("message", text));
    }

    /** 400 for a request refused by the state (taken, not allowed, unknown). */
    private static HttpError refused(String text) {
        return new HttpError(400, message("error", text));
    }

    private static JsonObject obj(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw invalid("The request body must be a JSON object.");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw invalid("The " + key + " must be a string.");
        return e.getAsString();
    }

    private static Integer integer(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        try {
            return e.getAsInt();
        } catch (RuntimeException x) {
            throw invalid("The " + key + " must be an integer.");
        }
    }

    private static List<Integer> intList(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonArray()) throw invalid("The " + key + " must be an array.");
        List<Integer> list = new ArrayList<>();
        for (JsonElement item : e.getAsJsonArray()) {
            try {
                list.add(item.getAsInt());
            } catch (RuntimeException x) {
                throw invalid("The " + key + " must hold integers.");
            }
        }
        return list;
    }

    private static JsonObject child(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonObject()) throw invalid("The " + key + " must be an object.");
        return e.getAsJsonObject();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String required(JsonObject o, String key, String label) {
        String value = str(o, key);
        if (blank(value)) throw invalid("The " + label + " field is required.");
        return value.trim();
    }

    private static boolean emailValid(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    private String randomCode(String alphabet, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    // ------------------------------------------------------------------ state helpers

    /** The user whose valid token the request carries, else null. */
    private User caller(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null) return null;
        String token = header.trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7).trim();
        Integer userId = tokens.get(token);
        return userId == null ? null : users.get(userId);
    }

    private User requireCaller(HttpExchange ex) {
        User u = caller(ex);
        if (u == null) throw new HttpError(401, message("error", "Unauthenticated."));
        return u;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    /** The company the user owns, else null. */
    private Company companyOf(User u) {
        for (Company c : companies.values()) {
            if (Objects.equals(c.userId, u.id)) return c;
        }
        return null;
    }

    private Company companyById(Integer id) {
        Company c = id == null ? null : companies.get(id);
        if (c == null) throw refused("Company not found.");
        return c;
    }

    private Set<Integer> favoritesOf(int userId) {
        return favorites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private Image newImage(String original, String url, String date) {
        Image image = new Image();
        image.id = nextImageId++;
        image.originalUrl = original;
        image.url = url;
        image.createdAt = date;
        return image;
    }

    private static String nameOf(Map<Integer, JsonObject> lookup, Integer id, String field) {
        JsonObject o = id == null ? null : lookup.get(id);
        return o == null ? null : str(o, field);
    }

    // ------------------------------------------------------------------ JSON views

    private static JsonObject imageJson(Image image) {
        JsonObject o = new JsonObject();
        o.addProperty("id", image.id);
        o.addProperty("original_image_url", image.originalUrl);
        o.addProperty("image_url", image.url);
        o.addProperty("created_at", image.createdAt);
        o.addProperty("updated_at", image.createdAt);
        return o;
    }

    private JsonObject userJson(User u) {
        Company company = companyOf(u);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("username", u.email);
        o.addProperty("job_title", u.jobTitle);
        o.addProperty("is_verified", 1);
        o.addProperty("created_at", u.createdAt);
        o.addProperty("updated_at", u.updatedAt);
        if (u.profileImage != null) o.add("profile_image", imageJson(u.profileImage));
        o.addProperty("account_type_id", u.accountTypeId);
        if (company != null) o.addProperty("my_company_id", company.id);
        // A personal profile is complete from the start; a business one once it has a company.
        o.addProperty("is_completed", u.accountTypeId == PERSONAL || company != null ? 1 : 0);
        o.addProperty("company_verified", company != null && company.verified ? 1 : 0);
        return o;
    }

    /** Every Company field; is_favorite / is_my_company are for the viewer (0 for an anonymous caller). */
    private JsonObject companyJson(Company c, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("company_name", c.name);
        o.addProperty("company_email", c.email);
        o.addProperty("company_website", c.website);
        o.addProperty("company_phone", c.phone);
        o.addProperty("company_address", c.address);
        o.addProperty("company_fax", c.fax);
        o.addProperty("company_description", c.description);
        o.addProperty("company_additional_info", c.additionalInfo);
        o.addProperty("port_id", c.portId);
        o.addProperty("logo_image_id", c.logo == null ? null : c.logo.id);
        o.addProperty("country_id", c.countryId);
        o.addProperty("parent_category_id", c.parentCategoryId);
        o.addProperty("user_id", c.userId);
        o.addProperty("created_at", c.createdAt);
        o.addProperty("updated_at", c.updatedAt);
        o.addProperty("business_type_id", c.businessTypeId);
        o.addProperty("port_name", nameOf(portById, c.portId, "port_name"));
        o.addProperty("country_name", nameOf(countryById, c.countryId, "country_name"));
        o.addProperty("business_type_name", nameOf(businessTypeById, c.businessTypeId, "business_type_name"));
        o.addProperty("logo_image_url", c.logo == null ? null : c.logo.originalUrl);
        o.addProperty("parent_category_name", nameOf(categoryById, c.parentCategoryId, "category_name"));
        if (c.logo != null) o.add("logo_image", imageJson(c.logo));
        JsonArray subs = new JsonArray();
        for (Integer subId : c.subCategoryIds) {
            JsonObject s = new JsonObject();
            s.addProperty("id", subId);
            s.addProperty("category_name", nameOf(categoryById, subId, "category_name"));
            s.addProperty("parent_category_id", parentOf.get(subId));
            JsonObject pivot = new JsonObject();
            pivot.addProperty("company_id", c.id);
            pivot.addProperty("sub_category_id", subId);
            s.add("pivot", pivot);
            subs.add(s);
        }
        o.add("sub_categories", subs);
        o.addProperty("is_my_company", viewer != null && Objects.equals(c.userId, viewer.id) ? 1 : 0);
        o.addProperty("is_favorite", viewer != null && favoritesOf(viewer.id).contains(c.id) ? 1 : 0);
        o.addProperty("country_code", c.countryCode);
        o.addProperty("support_all_ports", c.supportAllPorts);
        return o;
    }

    private JsonObject requestJson(ServiceRequest r) {
        Company target = companies.get(r.companyId);
        Company sender = r.submitCompanyId == null ? null : companies.get(r.submitCompanyId);
        User sendingUser = users.get(r.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("request_description", r.description);
        o.addProperty("submit_company_name", sender != null ? sender.name : sendingUser != null ? sendingUser.name : null);
        o.addProperty("submit_company_email", sender != null ? sender.email : sendingUser != null ? sendingUser.email : null);
        o.addProperty("company_name", target == null ? null : target.name);
        o.addProperty("company_email", target == null ? null : target.email);
        o.addProperty("attachment_url", r.attachmentUrl);
        o.addProperty("company_image_url", target == null || target.logo == null ? null : target.logo.originalUrl);
        o.addProperty("submit_company_image_url", sender == null || sender.logo == null ? null : sender.logo.originalUrl);
        o.addProperty("created_date", r.createdDate);
        return o;
    }

    // ------------------------------------------------------------------ lookups

    private Reply lockups() {
        JsonObject o = new JsonObject();
        o.add("account_types", accountTypes);
        o.add("business_types", businessTypes);
        o.add("countries", countries);
        o.add("categories", categories);
        o.add("ports", ports);
        return ok(o);
    }

    private Reply searchFilter() {
        JsonObject o = new JsonObject();
        o.add("categories", categories);
        o.add("ports", ports);
        return ok(o);
    }

    // ------------------------------------------------------------------ users

    private Reply login(JsonObject req) {
        String username = required(req, "username", "username");
        String password = required(req, "password", "password");
        User u = userByEmail(username);
        if (u == null || !password.equals(u.password)) throw new HttpError(401, message("error", "invalid_credentials"));
        String fcm = str(req, "fcm_token");
        if (fcm != null) u.fcmToken = fcm;
        String token = randomCode("0123456789abcdef", 40);
        tokens.put(token, u.id);
        Company company = companyOf(u);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("is_verified", 1);
        o.addProperty("company_verified", company != null && company.verified ? 1 : 0);
        return ok(o);
    }

    private Reply register(JsonObject req) {
        String email = required(req, "email", "email");
        String password = required(req, "password", "password");
        Integer type = integer(req, "account_type_id");
        if (!emailValid(email)) throw invalid("The email must be a valid email address.");
        if (type == null || (type != BUSINESS && type != PERSONAL)) throw invalid("The selected account type id is invalid.");
        if (userByEmail(email) != null) throw refused("The email has already been taken.");
        for (Company c : companies.values()) {
            if (c.userId == null && c.email != null && c.email.equalsIgnoreCase(email)) {
                // The client reads this from a 2xx body (SignUpPresenter) and offers to claim the company.
                JsonObject o = new JsonObject();
                o.addProperty("created", false);
                o.addProperty("error", "company_email_already_added_without_user");
                o.addProperty("company_id", c.id);
                return ok(o);
            }
        }
        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.password = password;
        u.accountTypeId = type;
        u.fcmToken = str(req, "fcm_token");
        u.createdAt = now();
        u.updatedAt = u.createdAt;
        users.put(u.id, u);
        JsonObject o = new JsonObject();
        o.addProperty("created", true);
        return ok(o);
    }

    private Reply forgotPassword(JsonObject req) {
        String email = required(req, "username", "email");
        User u = userByEmail(email);
        if (u == null) throw refused("We can't find a user with that e-mail address.");
        System.out.println("[mail to " + u.email + "] password reset link for user " + u.id + ": reset code "
                + randomCode(CODE_CHARS, 6));
        return ok(message("message", "We have e-mailed your password reset link!"));
    }

    private Reply currentUser(HttpExchange ex) {
        JsonObject o = new JsonObject();
        o.add("user", userJson(requireCaller(ex)));
        return ok(o);
    }

    private Reply updateUser(HttpExchange ex, Integer id, JsonObject req) {
        User u = requireCaller(ex);
        if (id == null || id != u.id) throw refused("You can only update your own account.");
        String name = str(req, "name");
        String jobTitle = str(req, "job_title");
        JsonObject image = child(req, "profile_image");
        if (name != null) u.name = name;
        if (jobTitle != null) u.jobTitle = jobTitle;
        if (image != null) {
            String original = blank(str(image, "original_image_url")) ? null : str(image, "original_image_url");
            String url = blank(str(image, "image_url")) ? null : str(image, "image_url");
            if (original != null || url != null) {
                u.profileImage = newImage(original != null ? original : url, url != null ? url : original, now());
            }
        }
        u.updatedAt = now();
        JsonArray messages = new JsonArray();
        messages.add("Account updated successfully.");
        JsonObject o = new JsonObject();
        o.add("message", messages);
        return ok(o);
    }

    // ------------------------------------------------------------------ files

    private Reply upload(HttpExchange ex, byte[] body) {
        requireCaller(ex);
        String folder = queryParam(ex, "path");
        StringBuilder clean = new StringBuilder();
        if (folder != null) {
            for (String part : folder.split("/")) {
                if (part.isEmpty() || part.equals(".") || part.equals("..") || !part.matches("[A-Za-z0-9._-]+")) continue;
                if (clean.length() > 0) clean.append('/');
                clean.append(part);
            }
        }
        if (clean.length() == 0) clean.append("files");
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        MultipartFile file = multipartFile(body, contentType, "file");
        if (file == null) throw invalid("The file field is required.");
        String extension = extension(file.fileName);
        if (extension == null) extension = extensionForType(file.contentType);
        String relative = "uploads/" + clean + "/" + randomCode("0123456789abcdef", 16) + extension;
        String type = typeForName(relative);
        if (type.equals("application/octet-stream") && file.contentType != null && file.contentType.matches("[\\w.+-]+/[\\w.+-]+")) {
            type = file.contentType;
        }
        uploads.put(relative, new StoredFile(file.bytes, type));
        JsonObject o = new JsonObject();
        o.addProperty("url", relative);
        return ok(o);
    }

    private Reply serveFile(String path) {
        String relative = path.startsWith("/") ? path.substring(1) : path;
        StoredFile stored = uploads.get(relative);
        if (stored != null) return new Reply(200, stored.bytes, stored.contentType);
        Path file = publicDir.resolve(relative).normalize();
        if (!relative.isEmpty() && file.startsWith(publicDir) && Files.isRegularFile(file)) {
            try {
                return new Reply(200, Files.readAllBytes(file), typeForName(file.getFileName().toString()));
            } catch (IOException e) {
                throw new HttpError(500, message("error", "Cannot read " + relative));
            }
        }
        throw new HttpError(404, message("error", "Not found."));
    }

    private static String queryParam(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    static final class MultipartFile {
        byte[] bytes;
        String fileName;
        String contentType;
    }

    /** The part named field of a multipart/form-data body, else null. */
    private static MultipartFile multipartFile(byte[] body, String contentType, String field) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            throw invalid("The request must be multipart/form-data.");
        }
        String boundary = headerParam(contentType, "boundary");
        if (blank(boundary)) throw invalid("The multipart boundary is missing.");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) break;
            int end = indexOf(body, nextDelimiter, headersEnd + 4);
            if (end < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = null;
            String fileName = null;
            String partType = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String headerName = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if (headerName.equals("content-disposition")) {
                    name = headerParam(value, "name");
                    fileName = headerParam(value, "filename");
                } else if (headerName.equals("content-type")) {
                    partType = value;
                }
            }
            if (field.equals(name)) {
                MultipartFile file = new MultipartFile();
                file.bytes = Arrays.copyOfRange(body, headersEnd + 4, end);
                file.fileName = fileName;
                file.contentType = partType;
                return file;
            }
            pos = end + 2;
        }
        return null;
    }

    /** A parameter of a header value such as {@code form-data; name="file"; filename="a.png"}. */
    private static String headerParam(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = p.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
                return value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String extension(String fileName) {
        if (fileName == null) return null;
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) return null;
        String ext = fileName.substring(dot).toLowerCase(Locale.ROOT);
        return ext.matches("\\.[a-z0-9]{1,5}") ? ext : null;
    }

    private static String extensionForType(String type) {
        if (type == null) return ".bin";
        switch (type.toLowerCase(Locale.ROOT)) {
            case "image/png": return ".png";
            case "image/jpeg": return ".jpg";
            case "image/gif": return ".gif";
            case "image/webp": return ".webp";
            case "application/pdf": return ".pdf";
            default: return ".bin";
        }
    }

    private static String typeForName(String name) {
        String ext = extension(name);
        if (ext == null) return "application/octet-stream";
        switch (ext) {
            case ".png": return "image/png";
            case ".jpg":
            case ".jpeg": return "image/jpeg";
            case ".gif": return "image/gif";
            case ".webp": return "image/webp";
            case ".pdf": return "application/pdf";
            case ".html": return "text/html; charset=utf-8";
            case ".txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    // ------------------------------------------------------------------ companies

    private Reply companyDetails(HttpExchange ex, Integer id) {
        return ok(companyJson(companyById(id), caller(ex)));
    }

    private Reply createCompany(HttpExchange ex, JsonObject req) {
        User u = requireCaller(ex);
        if (u.accountTypeId != BUSINESS) throw refused("Only business accounts can register a company.");
        if (companyOf(u) != null) throw refused("You have already registered a company.");
        Company c = new Company();
        applyCompanyRequest(c, req, true);
        c.id = nextCompanyId++;
        c.userId = u.id;
        c.verified = false; // waits for an administrator's approval
        c.createdAt = now();
        c.updatedAt = c.createdAt;
        companies.put(c.id, c);
        return ok(companyJson(c, u));
    }

    private Reply updateCompany(HttpExchange ex, Integer id, JsonObject req) {
        User u = requireCaller(ex);
        Company c = companyById(id);
        if (!Objects.equals(c.userId, u.id)) throw refused("You can only edit your own company.");
        applyCompanyRequest(c, req, false);
        c.updatedAt = now();
        return ok(companyJson(c, u));
    }

    /**
     * Checks a CreateCompanyRequest against the state and, only when all of it is valid, copies it
     * into c. On an update a field left out keeps its value.
     */
    private void applyCompanyRequest(Company c, JsonObject req, boolean creating) {
        String name = pick(str(req, "company_name"), creating ? null : c.name);
        String email = pick(str(req, "company_email"), creating ? null : c.email);
        String phone = pick(str(req, "company_phone"), creating ? null : c.phone);
        String address = pick(str(req, "company_address"), creating ? null : c.address);
        String fax = pick(str(req, "company_fax"), creating ? null : c.fax);
        String website = pick(str(req, "company_website"), creating ? null : c.website);
        String description = pick(str(req, "company_description"), creating ? null : c.description);
        String additionalInfo = pick(str(req, "company_additional_info"), creating ? null : c.additionalInfo);
        String countryCode = pick(str(req, "country_code"), creating ? null : c.countryCode);
        Integer portId = pick(integer(req, "port_id"), creating ? null : c.portId);
        Integer countryId = pick(integer(req, "country_id"), creating ? null : c.countryId);
        Integer parentId = pick(integer(req, "parent_category_id"), creating ? null : c.parentCategoryId);
        Integer businessTypeId = pick(integer(req, "business_type_id"), creating ? null : c.businessTypeId);
        List<Integer> subs = intList(req, "sub_category_ids");
        if (subs == null) subs = creating ? new ArrayList<>() : c.subCategoryIds;
        Integer supportAll = integer(req, "support_all_ports");
        JsonObject logo = child(req, "logo_image");

        if (blank(name)) throw invalid("The company name field is required.");
        if (blank(email)) throw invalid("The company email field is required.");
        if (!emailValid(email.trim())) throw invalid("The company email must be a valid email address.");
        if (blank(phone)) throw invalid("The company phone field is required.");
        if (blank(address)) throw invalid("The company address field is required.");
        if (portId != null && !portById.containsKey(portId)) throw invalid("The selected port id is invalid.");
        if (countryId == null && portId != null) countryId = integer(portById.get(portId), "country_id");
        if (countryId == null) throw invalid("The country id field is required.");
        if (!countryById.containsKey(countryId)) throw invalid("The selected country id is invalid.");
        if (parentId == null) throw invalid("The parent category id field is required.");
        if (!categoryById.containsKey(parentId) || parentOf.containsKey(parentId)) throw invalid("The selected parent category id is invalid.");
        if (businessTypeId == null) throw invalid("The business type id field is required.");
        if (!businessTypeById.containsKey(businessTypeId)) throw invalid("The selected business type id is invalid.");
        for (Integer sub : subs) {
            if (!Objects.equals(parentOf.get(sub), parentId)) throw invalid("The selected sub category ids are invalid.");
        }
        if (supportAll != null && supportAll != 0 && supportAll != 1) throw invalid("The support all ports field must be 0 or 1.");
        if (emailTaken(email, c.id)) throw refused("The company email has already been taken.");
        if (faxTaken(fax, c.id)) throw refused("The company fax has already been taken.");

        c.name = name.trim();
        c.email = email.trim();
        c.phone = phone.trim();
        c.address = address.trim();
        c.fax = blank(fax) ? null : fax.trim();
        c.website = website;
        c.description = description;
        c.additionalInfo = additionalInfo;
        c.countryCode = countryCode != null ? countryCode : str(countryById.get(countryId), "country_code");
        c.portId = portId;
        c.countryId = countryId;
        c.parentCategoryId = parentId;
        c.businessTypeId = businessTypeId;
        c.subCategoryIds = new ArrayList<>(new LinkedHashSet<>(subs));
        if (supportAll != null) c.supportAllPorts = supportAll;
        if (logo != null) {
            String original = blank(str(logo, "original_image_url")) ? null : str(logo, "original_image_url");
            String url = blank(str(logo, "image_url")) ? null : str(logo, "image_url");
            if (original != null || url != null) {
                c.logo = newImage(original != null ? original : url, url != null ? url : original, now());
            }
        }
    }

    private static <T> T pick(T value, T fallback) {
        return value != null ? value : fallback;
    }

    /** True when another company than exceptId uses the email. */
    private boolean emailTaken(String email, int exceptId) {
        for (Company other : companies.values()) {
            if (other.id != exceptId && other.email != null && other.email.equalsIgnoreCase(email.trim())) return true;
        }
        return false;
    }

    /** True when another company than exceptId uses the fax. */
    private boolean faxTaken(String fax, int exceptId) {
        if (blank(fax)) return false;
        for (Company other : companies.values()) {
            if (other.id != exceptId && other.fax != null && other.fax.trim().equals(fax.trim())) return true;
        }
        return false;
    }

    private Reply validateCompany(HttpExchange ex, JsonObject req) {
        User u = requireCaller(ex);
        Company own = companyOf(u);
        required(req, "company_name", "company name");
        String email = required(req, "company_email", "company email");
        required(req, "company_address", "company address");
        required(req, "company_phone", "company phone");
        if (!emailValid(email)) throw invalid("The company email must be a valid email address.");
        if (emailTaken(email, own == null ? 0 : own.id)) throw refused("The company email has already been taken.");
        return ok(message("message", "Valid."));
    }

    private Reply validateFax(HttpExchange ex, JsonObject req) {
        User u = requireCaller(ex);
        Company own = companyOf(u);
        if (faxTaken(str(req, "company_fax"), own == null ? 0 : own.id)) throw refused("The company fax has already been taken.");
        return ok(message("message", "Valid."));
    }

    /** Verified companies matching the SearchObject, one page of them. */
    private Reply filteredList(HttpExchange ex, JsonObject req) {
        User viewer = caller(ex);
        Integer pageNumber = integer(req, "PageNumber");
        Integer pageSize = integer(req, "PageSize");
        int page = pageNumber == null || pageNumber < 1 ? 1 : pageNumber;
        int size = pageSize == null || pageSize < 1 ? 10 : pageSize;
        JsonObject search = child(req, "SearchObject");
        Integer categoryId = integer(search, "parent_category_id");
        List<Integer> subIds = intList(search, "sub_categories_ids");
        Integer portId = integer(search, "port_id");

        List<Company> matches = new ArrayList<>();
        for (Company c : companies.values()) {
            if (!c.verified) continue;
            if (categoryId != null && !categoryId.equals(c.parentCategoryId)) continue;
            if (subIds != null && !subIds.isEmpty() && subIds.stream().noneMatch(c.subCategoryIds::contains)) continue;
            if (portId != null && !portId.equals(c.portId) && c.supportAllPorts != 1) continue;
            matches.add(c);
        }
        JsonArray results = new JsonArray();
        long from = (long) (page - 1) * size;
        for (long i = from; i < Math.min(from + size, matches.size()); i++) {
            results.add(companyJson(matches.get((int) i), viewer));
        }
        JsonObject o = new JsonObject();
        o.addProperty("TotalRecords", matches.size());
        o.add("Results", results);
        return ok(o);
    }

    // ------------------------------------------------------------------ favourites

    private Reply addFavorite(HttpExchange ex, Integer id) {
        User u = requireCaller(ex);
        Company c = companyById(id);
        favoritesOf(u.id).add(c.id);
        return ok(message("message", "Company added to favorites."));
    }

    private Reply removeFavorite(HttpExchange ex, Integer id) {
        User u = requireCaller(ex);
        Company c = companyById(id);
        favoritesOf(u.id).remove(c.id);
        return ok(message("message", "Company removed from favorites."));
    }

    private Reply favoriteCompanies(HttpExchange ex) {
        User u = requireCaller(ex);
        JsonArray list = new JsonArray();
        for (Integer id : favoritesOf(u.id)) {
            Company c = companies.get(id);
            if (c != null) list.add(companyJson(c, u));
        }
        return ok(list);
    }

    // ------------------------------------------------------------------ claiming

    private Reply claimRequest(HttpExchange ex, JsonObject req) {
        Integer id = integer(req, "company_id");
        if (id == null) throw invalid("The company id field is required.");
        Company c = companyById(id);
        if (c.userId != null) throw refused("This company has already been claimed.");
        String code = randomCode(CODE_CHARS, 4);
        claimCodes.put(c.id, code);
        System.out.println("[mail to " + c.email + "] claim code for company " + c.id + ": " + code);
        return ok(message("message", "A claim code has been sent to " + c.email + "."));
    }

    private Reply claimCompany(HttpExchange ex, JsonObject req) {
        User u = caller(ex);
        Integer id = integer(req, "company_id");
        if (id == null) throw invalid("The company id field is required.");
        Company c = companyById(id);
        if (c.userId != null) throw refused("This company has already been claimed.");
        String code = str(req, "claim_code");
        String expected = claimCodes.get(c.id);
        if (expected == null || code == null || !expected.equalsIgnoreCase(code.trim())) {
            throw new HttpError(404, message("message", "Invalid Code"));
        }
        User owner;
        if (u != null) {
            if (companyOf(u) != null) throw refused("You already own a company.");
            owner = u;
            owner.accountTypeId = BUSINESS;
        } else {
            String password = str(req, "password");
            if (blank(password)) throw invalid("The password field is required.");
            if (userByEmail(c.email) != null) throw refused("The email has already been taken.");
            owner = new User();
            owner.id = nextUserId++;
            owner.email = c.email;
            owner.password = password;
            owner.accountTypeId = BUSINESS;
            owner.createdAt = now();
            users.put(owner.id, owner);
        }
        owner.updatedAt = now();
        c.userId = owner.id;
        c.verified = true;
        c.updatedAt = now();
        claimCodes.remove(c.id);
        return ok(message("message", "Company claimed successfully."));
    }

    // ------------------------------------------------------------------ service requests

    private Reply submitRequest(HttpExchange ex, JsonObject req) {
        User u = requireCaller(ex);
        Company sender = companyOf(u);
        String description = required(req, "request_description", "request description");
        Integer companyId = integer(req, "company_id");
        if (companyId == null) throw invalid("The company id field is required.");
        Company target = companyById(companyId);
        if (sender == null) throw refused("Only a company can request a service.");
        if (sender.id == target.id) throw refused("You can't request a service from your own company.");
        JsonObject attachment = child(req, "attachment");
        ServiceRequest r = new ServiceRequest();
        r.id = nextRequestId++;
        r.description = description;
        r.userId = u.id;
        r.companyId = target.id;
        r.submitCompanyId = sender.id;
        r.attachmentUrl = attachment == null ? null : str(attachment, "attachment_url");
        r.createdDate = now();
        requests.add(r);
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("request_description", r.description);
        o.addProperty("user_id", r.userId);
        o.addProperty("company_id", r.companyId);
        o.addProperty("created_at", r.createdDate);
        o.addProperty("updated_at", r.createdDate);
        return ok(o);
    }

    private Reply receivedRequests(HttpExchange ex) {
        Company own = companyOf(requireCaller(ex));
        JsonArray list = new JsonArray();
        for (int i = requests.size() - 1; i >= 0; i--) {
            ServiceRequest r = requests.get(i);
            if (own != null && r.companyId == own.id) list.add(requestJson(r));
        }
        return ok(list);
    }

    private Reply submittedRequests(HttpExchange ex) {
        Company own = companyOf(requireCaller(ex));
        JsonArray list = new JsonArray();
        for (int i = requests.size() - 1; i >= 0; i--) {
            ServiceRequest r = requests.get(i);
            if (own != null && Objects.equals(r.submitCompanyId, own.id)) list.add(requestJson(r));
        }
        return ok(list);
    }
}
