package nl.alvinor.socie.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;

/**
 * Stand-in for the app's REST server, for tests and the start command: a small working server
 * (JDK HttpServer plus Gson) over an in-memory store seeded from seed.json and any seed-*.json
 * next to it (stubs/server/). It issues and checks real tokens and does the reads and writes
 * itself; nothing is canned. Paths follow the app's: communities/{community_id}/...; auth is an
 * "Authorization: bearer <jwt>" header (or ?Authorization=bearer%20<jwt>); 401 without a valid
 * token, 404 for unknown ids; errors answer {"errorMessage": "..."}.
 *
 * Areas add routes in their own *Routes classes (see RouteModule), found in this package at start.
 */
public class StubServer {
    private static final String TAG = "StubServer";
    /** Folder of the seed files; the system property socie.stubserver.seed overrides it. */
    public static final String SEED_DIR = System.getProperty("socie.stubserver.seed", "stubs/server");

    public final Store store = new Store();
    public final Tokens tokens = new Tokens();
    private final Router router = new Router();
    /** Lifetime of issued access tokens (the JWT's exp and the answer's expires_in). */
    public volatile long tokenLifetimeSeconds = 3600;
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;

    public StubServer() throws IOException {
        this(Paths.get(SEED_DIR));
    }

    public StubServer(Path seedDir) throws IOException {
        store.load(seedDir.resolve("seed.json"));
        try (DirectoryStream<Path> extra = Files.newDirectoryStream(seedDir, "seed-*.json")) {
            List<Path> files = new ArrayList<>();
            extra.forEach(files::add);
            Collections.sort(files);
            for (Path file : files) {
                store.load(file);
            }
        }
        for (RouteModule module : findRouteModules()) {
            module.register(router, store);
        }
    }

    /** Starts on a free localhost port; returns the base URL, ending in "/". */
    public synchronized String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, TAG);
                thread.setDaemon(true);
                return thread;
            });
            http.setExecutor(executor);
            http.createContext("/", this::handle);
            http.start();
            baseUrl = "http://localhost:" + http.getAddress().getPort() + "/";
        }
        return baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath().replaceAll("^/+|/+$", "");
            Map<String, String> params = new HashMap<>();
            String method = exchange.getRequestMethod().toUpperCase();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if ("POST".equals(method) && override != null) {
                // The app sends PATCH this way (a desktop JVM's HttpURLConnection has no PATCH).
                method = override.toUpperCase();
            }
            Router.Handler handler = router.match(method, decode(path), params);
            if (handler == null) {
                throw HttpError.notFound("/" + path);
            }
            Request request = new Request(this, method, path, params, query(uri.getRawQuery()),
                    readAll(exchange.getRequestBody()),
                    exchange.getRequestHeaders().getFirst("Authorization"));
            Object result;
            synchronized (store) {
                result = handler.handle(request);
            }
            if (result == null) {
                reply = new Reply(204, null, new byte[0]);
            } else if (result instanceof Reply) {
                reply = (Reply) result;
            } else {
                JsonElement json = result instanceof JsonElement ? (JsonElement) result : store.gson.toJsonTree(result);
                reply = Reply.json(200, store.gson.toJson(json));
            }
        } catch (HttpError e) {
            reply = error(e.status, e.code, e.getMessage());
        } catch (JsonParseException | IllegalStateException e) {
            reply = error(400, null, "Unreadable body: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, null, String.valueOf(e));
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply error(int status, String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("errorMessage", message);
        body.addProperty("statusCode", status);
        if (code != null) {
            body.addProperty("code", code);
        }
        return Reply.json(status, body.toString());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                } else if (!pair.isEmpty()) {
                    query.put(decode(pair), "");
                }
            }
        }
        return query;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** Instances of this package's *Routes classes that implement RouteModule, by name. */
    private static List<RouteModule> findRouteModules() throws IOException {
        String packageName = StubServer.class.getPackage().getName();
        String packagePath = packageName.replace('.', '/');
        List<String> names = new ArrayList<>();
        Enumeration<URL> roots = StubServer.class.getClassLoader().getResources(packagePath);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                try {
                    String[] files = new File(root.toURI()).list();
                    names.addAll(Arrays.asList(files == null ? new String[0] : files));
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            } else if ("jar".equals(root.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) root.openConnection();
                for (Enumeration<JarEntry> entries = connection.getJarFile().entries(); entries.hasMoreElements(); ) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith(packagePath + "/")) {
                        names.add(entry.substring(packagePath.length() + 1));
                    }
                }
            }
        }
        List<String> classes = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith("Routes.class") && !name.contains("$") && !name.contains("/")
                    && !classes.contains(name)) {
                classes.add(name);
            }
        }
        Collections.sort(classes);
        List<RouteModule> modules = new ArrayList<>();
        for (String name : classes) {
            String className = packageName + "." + name.substring(0, name.length() - ".class".length());
            try {
                Class<?> type = Class.forName(className, true, StubServer.class.getClassLoader());
                if (RouteModule.class.isAssignableFrom(type)) {
                    modules.add((RouteModule) type.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot load " + className, e);
            }
        }
        return modules;
    }

    /** Runs the server alone: [port]. Prints the base URL and serves until killed. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        String url = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(url);
        Thread.currentThread().join();
    }
}
