package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend API server, which cannot be had: a small HTTP server on
 * 127.0.0.1 that answers every call of ApiService and the file download URL
 * (ci/file/download?path=...) from a JSON data file read at start (format: README.md, "Backend
 * stand-in"). State (tokens, stored rows, uploaded files) is kept in memory only.
 * <p>
 * Run: {@code java -cp <classes and deps> stub.backend.BackendServer <port|0> <data file>}, or
 * from code with {@link #start(int, File)}.
 */
public class BackendServer {

    private static final Pattern MODULE_BY_ID = Pattern.compile("/api/tenant-modules/(\\d+)");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private final JSONArray users;
    private final JSONArray tenants;
    /**
     * Rows per refer id (the content model that modules sharing a referId show).
     */
    private final JSONObject instances;
    private final Map<String, StoredFile> files = new HashMap<>();
    private final long accessTokenMillis;
    private final long refreshTokenMillis;

    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, Session> refreshTokens = new HashMap<>();
    private int nextFileId = 9000;

    /**
     * Who a token belongs to and until when it is valid.
     */
    private static class Session {
        final String userId;
        int tenantId;
        final long expiresAt;

        Session(String userId, int tenantId, long expiresAt) {
            this.userId = userId;
            this.tenantId = tenantId;
            this.expiresAt = expiresAt;
        }
    }

    private static class StoredFile {
        final String mimeType;
        final byte[] bytes;

        StoredFile(String mimeType, byte[] bytes) {
            this.mimeType = mimeType;
            this.bytes = bytes;
        }
    }

    /**
     * An error answered with its HTTP status and {"code": status, "msg": message}.
     */
    private static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private BackendServer(int port, File dataFile) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8),
                Feature.OrderedField);
        users = data.getJSONArray("users");
        tenants = data.getJSONArray("tenants");
        instances = data.getJSONObject("instances") == null ? new JSONObject() : data.getJSONObject("instances");
        accessTokenMillis = 1000L * (data.containsKey("accessTokenSeconds")
                ? data.getIntValue("accessTokenSeconds") : 7200);
        refreshTokenMillis = 1000L * (data.containsKey("refreshTokenSeconds")
                ? data.getIntValue("refreshTokenSeconds") : 30 * 24 * 3600);
        JSONArray fileList = data.getJSONArray("files");
        if (fileList != null) {
            for (int i = 0; i < fileList.size(); i++) {
                JSONObject f = fileList.getJSONObject(i);
                files.put(f.getString("path"), new StoredFile(f.getString("mimeType"),
                        Base64.getDecoder().decode(f.getString("base64"))));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /**
     * Loads the data file and starts serving on 127.0.0.1:port (0 picks a free port).
     */
    public static BackendServer start(int port, File dataFile) throws IOException {
        BackendServer backend = new BackendServer(port, dataFile);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The base URL for Retrofit and the BaseUrl preference, e.g. http://127.0.0.1:8080/
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: BackendServer <port|0> <data file>");
            System.exit(2);
        }
        BackendServer backend = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Backend stand-in listening on " + backend.getUrl());
    }

    // ---------------------------------------------------------------- routing

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Matcher moduleById = MODULE_BY_ID.matcher(path);
            if ("POST".equals(method) && "/auth/oauth/token".equals(path)) {
                sendJson(exchange, 200, token(exchange, query));
            } else if ("GET".equals(method) && "/ci/file/download".equals(path)) {
                download(exchange, query);
            } else if (path.startsWith("/api/")) {
                Session session = session(exchange);
                if ("GET".equals(method) && "/api/user/info".equals(path)) {
                    sendJson(exchange, 200, ok(userInfo(session)));
                } else if ("GET".equals(method) && "/api/menus".equals(path)) {
                    sendJson(exchange, 200, ok(tenantList(session, "menus", "extra")));
                } else if ("GET".equals(method) && "/api/extension-fields".equals(path)) {
                    sendJson(exchange, 200, ok(tenantList(session, "extensionFields", "content")));
                } else if ("GET".equals(method) && moduleById.matches()) {
                    sendJson(exchange, 200, ok(moduleInfo(module(session, Integer.parseInt(moduleById.group(1))))));
                } else if ("GET".equals(method) && "/api/tenant-modules".equals(path)) {
                    sendJson(exchange, 200, ok(modulesByKey(session, query.get("key"))));
                } else if ("POST".equals(method) && "/api/instances/query".equals(path)) {
                    sendJson(exchange, 200, queryInstances(session, JSON.parseObject(readText(exchange))));
                } else if ("POST".equals(method) && "/api/instances/store".equals(path)) {
                    sendJson(exchange, 200, ok(storeInstance(session, JSON.parseObject(readText(exchange)))));
                } else if ("POST".equals(method) && "/api/files/upload".equals(path)) {
                    sendJson(exchange, 200, ok(upload(session, exchange)));
                } else {
                    throw new ApiError(404, "no such call: " + method + " " + path);
                }
            } else {
                throw new ApiError(404, "no such call: " + method + " " + path);
            }
        } catch (ApiError e) {
            JSONObject body = new JSONObject(true);
            body.put("code", e.status);
            body.put("msg", e.getMessage());
            sendJson(exchange, e.status, body);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject body = new JSONObject(true);
            body.put("code", 500);
            body.put("msg", String.valueOf(e));
            sendJson(exchange, 500, body);
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------- tokens and user

    /**
     * The token endpoint, fields as JSON, form or query: grant_type "password" (username,
     * password, optional tenantId) or "refresh_token" (refresh_token, optional tenantId; 0 keeps
     * the tenant). The refresh token stays valid, so a client that does not store the new one
     * still holds a good one. A refused grant answers 400, never 401.
     */
    private JSONObject token(HttpExchange exchange, Map<String, String> query) throws IOException {
        Map<String, String> params = new HashMap<>(query);
        String text = readText(exchange);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.contains("json")) {
            JSONObject body = JSON.parseObject(text);
            for (String key : body.keySet()) {
                params.put(key, body.getString(key));
            }
        } else {
            params.putAll(parseForm(text));
        }
        String grantType = params.get("grant_type");
        int tenantId = params.get("tenantId") == null || params.get("tenantId").isEmpty()
                ? 0 : Integer.parseInt(params.get("tenantId"));
        String refreshToken;
        Session refresh;
        if ("password".equals(grantType)) {
            JSONObject user = null;
            for (int i = 0; i < users.size(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (u.getString("username").equals(params.get("username"))
                        && u.getString("password").equals(params.get("password"))) {
                    user = u;
                }
            }
            if (user == null) {
                throw new ApiError(400, "invalid_grant: bad username or password");
            }
            refreshToken = UUID.randomUUID().toString();
            // A user in no tenant gets tenant 0, which the app refuses at login.
            JSONArray tenantIds = user.getJSONArray("tenantIds");
            refresh = new Session(user.getString("id"), tenantIds.isEmpty() ? 0 : tenantIds.getIntValue(0),
                    System.currentTimeMillis() + refreshTokenMillis);
        } else if ("refresh_token".equals(grantType)) {
            refreshToken = params.get("refresh_token");
            refresh = refreshToken == null ? null : refreshTokens.get(refreshToken);
            if (refresh == null || refresh.expiresAt < System.currentTimeMillis()) {
                throw new ApiError(400, "invalid_grant: unknown or expired refresh token");
            }
        } else {
            throw new ApiError(400, "unsupported_grant_type: " + grantType);
        }
        if (tenantId != 0) {
            if (!user(refresh.userId).getJSONArray("tenantIds").contains(tenantId)) {
                throw new ApiError(400, "invalid_grant: user is not in tenant " + tenantId);
            }
            refresh.tenantId = tenantId;
        }
        refreshTokens.put(refreshToken, refresh);
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, new Session(refresh.userId, refresh.tenantId,
                System.currentTimeMillis() + accessTokenMillis));
        JSONObject result = new JSONObject(true);
        result.put("access_token", accessToken);
        result.put("token_type", "bearer");
        result.put("refresh_token", refreshToken);
        result.put("expires_in", accessTokenMillis / 1000);
        return result;
    }

    /**
     * The session of the request's "Authorization: bearer ..." header; 401 when the token is
     * missing, unknown or expired.
     */
    private Session session(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.toLowerCase().startsWith("bearer ")
                ? header.substring("bearer ".length()).trim() : null;
        Session session = token == null ? null : accessTokens.get(token);
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            throw new ApiError(401, "invalid_token");
        }
        return session;
    }

    private JSONObject user(String userId) {
        for (int i = 0; i < users.size(); i++) {
            if (userId.equals(users.getJSONObject(i).getString("id"))) {
                return users.getJSONObject(i);
            }
        }
        throw new ApiError(401, "invalid_token: user gone");
    }

    private JSONObject tenant(int tenantId) {
        for (int i = 0; i < tenants.size(); i++) {
            if (tenants.getJSONObject(i).getIntValue("id") == tenantId) {
                return tenants.getJSONObject(i);
            }
        }
        throw new ApiError(404, "no tenant " + tenantId);
    }

    private JSONObject userInfo(Session session) {
        JSONObject user = user(session.userId);
        JSONArray tenantList = new JSONArray();
        for (Object id : user.getJSONArray("tenantIds")) {
            JSONObject tenant = tenant((Integer) id);
            JSONObject bean = new JSONObject(true);
            bean.put("id", tenant.getIntValue("id"));
            bean.put("name", tenant.getString("name"));
            tenantList.add(bean);
        }
        JSONObject info = new JSONObject(true);
        info.put("id", user.getString("id"));
        info.put("tenantId", session.tenantId);
        info.put("name", user.getString("name"));
        info.put("phone", user.getString("phone"));
        info.put("tenantList", tenantList);
        return info;
    }

    // ---------------------------------------------------------------- menus and modules

    /**
     * The tenant's list under listKey (menus, extensionFields), each entry's textField as JSON text.
     */
    private JSONArray tenantList(Session session, String listKey, String textField) {
        JSONArray result = new JSONArray();
        for (Object o : listOf(tenant(session.tenantId), listKey)) {
            JSONObject entry = new JSONObject(true);
            entry.putAll((JSONObject) o);
            entry.put(textField, asText(entry.get(textField)));
            result.add(entry);
        }
        return result;
    }

    /**
     * A module of the session's tenant; 404 for any other id.
     */
    private JSONObject module(Session session, int id) {
        for (Object o : listOf(tenant(session.tenantId), "modules")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        throw new ApiError(404, "no tenant module " + id);
    }

    /**
     * The module as the app reads it: content as JSON text.
     */
    private JSONObject moduleInfo(JSONObject module) {
        JSONObject info = new JSONObject(true);
        info.putAll(module);
        info.put("content", asText(module.get("content")));
        return info;
    }

    private JSONArray modulesByKey(Session session, String key) {
        JSONArray result = new JSONArray();
        for (Object o : listOf(tenant(session.tenantId), "modules")) {
            JSONObject module = (JSONObject) o;
            if (key == null || key.equals(module.getString("key"))) {
                result.add(moduleInfo(module));
            }
        }
        return result;
    }

    private static JSONObject contentOf(JSONObject module) {
        Object content = module.get("content");
        return content instanceof String ? JSON.parseObject((String) content) : (JSONObject) content;
    }

    // ---------------------------------------------------------------- instances

    /**
     * Body: tenantModuleId, and either id (one row) or page (from 1), pageSize, filters (JSON text
     * of [{formula, comparasion, value}]), sorts ([{prop: a column's viewId, order}]) and
     * withoutTenantModuleGroup. A module with groupByTableColumns answers group rows (id: the
     * smallest member id, ids: the member ids) unless withoutTenantModuleGroup is true. Filters
     * and paging apply to the rows answered; meta.pagination.total counts them before paging.
     */
    private JSONObject queryInstances(Session session, JSONObject body) {
        JSONObject module = module(session, body.getIntValue("tenantModuleId"));
        JSONObject content = contentOf(module);
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : rowsOf(module)) {
            rows.add((JSONObject) o);
        }
        Map<String, JSONObject> columns = new LinkedHashMap<>();
        flattenColumns(content.getJSONArray("tableColumns"), columns);

        JSONArray sorts = body.getJSONArray("sorts");
        if (sorts != null) {
            for (int i = sorts.size() - 1; i >= 0; i--) {
                JSONObject column = columns.get(sorts.getJSONObject(i).getString("prop"));
                if (column != null) {
                    Comparator<JSONObject> byColumn = Comparator.comparing(
                            row -> row.get(column.getString("formula")), BackendServer::compareValues);
                    boolean descending = "descending".equals(sorts.getJSONObject(i).getString("order"));
                    rows.sort(descending ? byColumn.reversed() : byColumn);
                }
            }
        }

        JSONArray groupBy = content.getJSONArray("groupByTableColumns");
        if (groupBy != null && !groupBy.isEmpty() && !body.getBooleanValue("withoutTenantModuleGroup")) {
            rows = group(rows, groupBy, columns);
        }

        if (body.containsKey("id")) {
            JSONObject filter = new JSONObject();
            filter.put("formula", "<id>");
            filter.put("comparasion", "in");
            filter.put("value", new JSONArray(Collections.singletonList(body.get("id"))));
            rows = filter(rows, filter);
        }
        Object filters = body.get("filters");
        if (filters != null) {
            JSONArray list = filters instanceof String ? JSON.parseArray((String) filters) : (JSONArray) filters;
            for (int i = 0; i < list.size(); i++) {
                rows = filter(rows, list.getJSONObject(i));
            }
        }

        int total = rows.size();
        if (body.get("pageSize") != null) {
            int pageSize = body.getIntValue("pageSize");
            int start = Math.max(body.getIntValue("page") - 1, 0) * pageSize;
            rows = rows.subList(Math.min(start, total), Math.min(start + pageSize, total));
        }
        JSONObject pagination = new JSONObject(true);
        pagination.put("total", total);
        JSONObject meta = new JSONObject();
        meta.put("pagination", pagination);
        JSONObject result = ok(new JSONArray(new ArrayList<>(rows)));
        result.put("meta", meta);
        return result;
    }

    /**
     * One group row per distinct value set of the group-by columns, in first-seen order. It
     * carries its first member's values for every column, then its own id, ids and a summary
     * joining the group-by values.
     */
    private static List<JSONObject> group(List<JSONObject> rows, JSONArray groupBy, Map<String, JSONObject> columns) {
        List<String> formulas = new ArrayList<>();
        for (Object viewId : groupBy) {
            formulas.add(columns.get(viewId).getString("formula"));
        }
        Map<String, List<JSONObject>> members = new LinkedHashMap<>();
        for (JSONObject row : rows) {
            StringBuilder key = new StringBuilder();
            for (String formula : formulas) {
                key.append(row.get(formula)).append('\u0001');
            }
            members.computeIfAbsent(key.toString(), k -> new ArrayList<>()).add(row);
        }
        List<JSONObject> groups = new ArrayList<>();
        for (List<JSONObject> list : members.values()) {
            JSONObject first = list.get(0);
            JSONObject group = new JSONObject(true);
            group.putAll(first);
            JSONArray ids = new JSONArray();
            int id = Integer.MAX_VALUE;
            for (JSONObject member : list) {
                ids.add(member.getIntValue("id"));
                id = Math.min(id, member.getIntValue("id"));
            }
            group.put("id", id);
            group.put("ids", ids);
            StringBuilder summary = new StringBuilder();
            for (String formula : formulas) {
                if (first.get(formula) != null) {
                    summary.append(summary.length() > 0 ? " " : "").append(first.get(formula));
                }
            }
            group.put("summary", summary.toString());
            groups.add(group);
        }
        return groups;
    }

    /**
     * Keeps the rows passing one filter: comparasion "in" (value: a list) or "includes" (value:
     * text found in the row's value). Formula "<id>" is the row id, "<summary>" its summary.
     */
    private static List<JSONObject> filter(List<JSONObject> rows, JSONObject filter) {
        String formula = filter.getString("formula");
        String comparasion = filter.getString("comparasion");
        if (!"in".equals(comparasion) && !"includes".equals(comparasion)) {
            throw new ApiError(400, "unsupported comparasion: " + comparasion);
        }
        List<String> values = new ArrayList<>();
        if ("in".equals(comparasion)) {
            for (Object value : filter.getJSONArray("value")) {
                values.add(String.valueOf(value));
            }
        }
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject row : rows) {
            Object value;
            if ("<id>".equals(formula)) {
                value = row.get("id");
            } else if ("<summary>".equals(formula)) {
                value = row.containsKey("summary") ? row.get("summary") : row.get("<summary>");
            } else {
                value = row.get(formula);
            }
            boolean keep = "in".equals(comparasion)
                    ? values.contains(String.valueOf(value))
                    : value != null && String.valueOf(value).contains(filter.getString("value"));
            if (keep) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * Nulls first, numbers by value, anything else by its text.
     */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static void flattenColumns(JSONArray columns, Map<String, JSONObject> byViewId) {
        if (columns == null) {
            return;
        }
        for (int i = 0; i < columns.size(); i++) {
            JSONObject column = columns.getJSONObject(i);
            JSONArray children = column.getJSONArray("children");
            if (children != null && !children.isEmpty()) {
                flattenColumns(children, byViewId);
            } else if (column.getString("viewId") != null) {
                byViewId.put(column.getString("viewId"), column);
            }
        }
    }

    private JSONArray rowsOf(JSONObject module) {
        JSONArray rows = instances.getJSONArray(String.valueOf(module.getIntValue("referId")));
        if (rows == null) {
            rows = new JSONArray();
            instances.put(String.valueOf(module.getIntValue("referId")), rows);
        }
        return rows;
    }

    /**
     * Body: {id, tenantModuleId, data: {key: value}, ...}. Each key of data that is the id of one
     * of the module's layoutControlItems is stored under that item's format (its formula), any
     * other key under itself. Answers [the stored row with the keys of data and their values].
     */
    private JSONArray storeInstance(Session session, JSONObject body) {
        JSONObject module = module(session, body.getIntValue("tenantModuleId"));
        JSONObject row = null;
        for (Object o : rowsOf(module)) {
            if (((JSONObject) o).getIntValue("id") == body.getIntValue("id")) {
                row = (JSONObject) o;
            }
        }
        if (row == null) {
            throw new ApiError(404, "no instance " + body.getIntValue("id"));
        }
        JSONArray controls = contentOf(module).getJSONArray("layoutControlItems");
        JSONObject data = body.getJSONObject("data");
        for (String key : data.keySet()) {
            String target = key;
            for (int i = 0; controls != null && i < controls.size(); i++) {
                JSONObject control = controls.getJSONObject(i);
                if (key.equals(control.getString("id")) && control.getString("format") != null) {
                    target = control.getString("format");
                }
            }
            row.put(target, data.get(key));
        }
        row.put("updatedAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JSONObject answer = new JSONObject(true);
        answer.putAll(row);
        answer.putAll(data);
        JSONArray result = new JSONArray();
        result.add(answer);
        return result;
    }

    // ---------------------------------------------------------------- files

    /**
     * Multipart parts: file, md5, formula, placeholder, instanceIds (JSON list), deviceInfo,
     * shotAt, location (JSON text). Keeps the bytes under a new path, adds a file entry {id, ciId,
     * cmId, path, mimeType, name, shotAt, location} to the formula's list of each named row of the
     * tenant, and answers [{path}].
     */
    private JSONArray upload(Session session, HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            throw new ApiError(400, "not multipart");
        }
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] bytes = null;
        String body = new String(readBytes(exchange), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if ("file".equals(name.group(1))) {
                fileName = file.find() ? file.group(1) : "file";
                bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1),
                        new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (bytes == null) {
            throw new ApiError(400, "no file part");
        }
        int fileId = nextFileId++;
        String path = "upload/" + fileId + "-" + fileName;
        String mimeType = URLConnection.guessContentTypeFromName(fileName);
        files.put(path, new StoredFile(mimeType == null ? "application/octet-stream" : mimeType, bytes));

        String formula = fields.get("formula");
        if (formula != null && fields.get("instanceIds") != null) {
            List<Integer> ids = JSON.parseArray(fields.get("instanceIds"), Integer.class);
            for (Object o : listOf(tenant(session.tenantId), "modules")) {
                JSONObject module = (JSONObject) o;
                for (Object r : rowsOf(module)) {
                    JSONObject row = (JSONObject) r;
                    if (ids.contains(row.getIntValue("id")) && !containsPath(row.get(formula), path)) {
                        JSONObject entry = new JSONObject(true);
                        entry.put("id", fileId);
                        entry.put("ciId", row.getIntValue("id"));
                        entry.put("cmId", module.getIntValue("referId"));
                        entry.put("path", path);
                        entry.put("mimeType", files.get(path).mimeType);
                        entry.put("name", fileName);
                        entry.put("shotAt", fields.get("shotAt"));
                        entry.put("location", fields.get("location"));
                        if (!(row.get(formula) instanceof JSONArray)) {
                            row.put(formula, new JSONArray());
                        }
                        row.getJSONArray(formula).add(entry);
                    }
                }
            }
        }
        JSONObject info = new JSONObject();
        info.put("path", path);
        JSONArray result = new JSONArray();
        result.add(info);
        return result;
    }

    /**
     * True when the list already holds an entry of this path (modules sharing a referId share
     * their rows).
     */
    private static boolean containsPath(Object list, String path) {
        if (list instanceof JSONArray) {
            for (Object entry : (JSONArray) list) {
                if (entry instanceof JSONObject && path.equals(((JSONObject) entry).getString("path"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The kept bytes of the file at "path", whatever size (mode, width, height) is asked. Pages
     * fetch photos here without a token, so none is checked.
     */
    private void download(HttpExchange exchange, Map<String, String> query) throws IOException {
        StoredFile file = query.get("path") == null ? null : files.get(query.get("path"));
        if (file == null) {
            throw new ApiError(404, "no file " + query.get("path"));
        }
        exchange.getResponseHeaders().set("Content-Type", file.mimeType);
        exchange.sendResponseHeaders(200, file.bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(file.bytes);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok(Object data) {
        JSONObject result = new JSONObject(true);
        result.put("code", 0);
        result.put("msg", "ok");
        result.put("data", data);
        return result;
    }

    private static JSONArray listOf(JSONObject owner, String key) {
        JSONArray list = owner.getJSONArray(key);
        return list == null ? new JSONArray() : list;
    }

    /**
     * Fields the app reads as JSON text may be written as objects in the data file.
     */
    private static String asText(Object value) {
        return value == null || value instanceof String ? (String) value : JSON.toJSONString(value);
    }

    private static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect,
                SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readBytes(HttpExchange exchange) throws IOException {
        try (InputStream is = exchange.getRequestBody()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        }
    }

    private static String readText(HttpExchange exchange) throws IOException {
        return new String(readBytes(exchange), StandardCharsets.UTF_8);
    }

    /**
     * Parses a=1&b=2 (a query string or a form body).
     */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> result = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }
}
