package nl.alvinor.socie.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes "METHOD path" to handlers. A path pattern is slash-separated; "{name}" segments capture
 * into Request.param(name). When several patterns match, the one with most literal segments wins.
 * Each area registers its routes in its own RouteModule class (see StubServer).
 */
public class Router {

    /** Handles one request: returns the JSON body (any object, Gson-serialised; 200), a Reply, or null (204). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;
        final int literals;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
            int count = 0;
            for (String segment : segments) {
                if (!segment.startsWith("{")) {
                    count++;
                }
            }
            this.literals = count;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public Router get(String pattern, Handler handler) {
        return add("GET", pattern, handler);
    }

    public Router post(String pattern, Handler handler) {
        return add("POST", pattern, handler);
    }

    public Router put(String pattern, Handler handler) {
        return add("PUT", pattern, handler);
    }

    public Router patch(String pattern, Handler handler) {
        return add("PATCH", pattern, handler);
    }

    public Router delete(String pattern, Handler handler) {
        return add("DELETE", pattern, handler);
    }

    public Router add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
        return this;
    }

    /** The handler for the request, with the path's captures put into params; null when none matches. */
    Handler match(String method, String path, Map<String, String> params) {
        String[] segments = split(path);
        Route best = null;
        Map<String, String> bestParams = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> captured = matchSegments(route.segments, segments);
            if (captured == null) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(method) && (best == null || route.literals > best.literals)) {
                best = route;
                bestParams = captured;
            }
        }
        if (best == null) {
            if (pathKnown) {
                throw new HttpError(405, method + " not allowed on /" + path);
            }
            return null;
        }
        params.putAll(bestParams);
        return best.handler;
    }

    private static Map<String, String> matchSegments(String[] pattern, String[] path) {
        if (pattern.length != path.length) {
            return null;
        }
        Map<String, String> captured = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{") && pattern[i].endsWith("}")) {
                captured.put(pattern[i].substring(1, pattern[i].length() - 1), path[i]);
            } else if (!pattern[i].equals(path[i])) {
                return null;
            }
        }
        return captured;
    }

    private static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }
}
