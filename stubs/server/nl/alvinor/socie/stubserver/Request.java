package nl.alvinor.socie.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One request as a handler sees it: path captures, query, body, and the signed-in user. */
public class Request {
    public final String method;
    public final String path;
    public final Store store;
    private final Map<String, String> params;
    private final Map<String, String> query;
    private final byte[] body;
    private final String authorization;
    private final StubServer server;

    Request(StubServer server, String method, String path, Map<String, String> params, Map<String, String> query,
            byte[] body, String authorization) {
        this.server = server;
        this.store = server.store;
        this.method = method;
        this.path = path;
        this.params = params;
        this.query = query;
        this.body = body;
        this.authorization = authorization;
    }

    /** A "{name}" capture of the path. */
    public String param(String name) {
        return params.get(name);
    }

    /** A query parameter, or null. */
    public String query(String name) {
        return query.get(name);
    }

    /** The body parsed as JSON (JSON null when empty). */
    public JsonElement body() {
        String text = text();
        return text.trim().isEmpty() ? com.google.gson.JsonNull.INSTANCE : JsonParser.parseString(text);
    }

    /** The body as text. */
    public String text() {
        return new String(body, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The body's bytes (an upload's content). */
    public byte[] bytes() {
        return body;
    }

    /** The body as a JSON object, or a 400. */
    public JsonObject json() {
        JsonElement element = body();
        if (!element.isJsonObject()) {
            throw HttpError.badRequest("A JSON object body is required");
        }
        return element.getAsJsonObject();
    }

    /** A string member of the JSON body; a 400 when it is missing or empty. */
    public String required(String field) {
        String value = Store.str(json(), field);
        if (value == null || value.trim().isEmpty()) {
            throw HttpError.badRequest(field + " is required");
        }
        return value;
    }

    public StubServer server() {
        return server;
    }

    /** The raw bearer token of the Authorization header or query parameter, or null. */
    public String bearer() {
        String value = authorization != null ? authorization : query("Authorization");
        if (value == null) {
            return null;
        }
        value = value.trim();
        return value.regionMatches(true, 0, "bearer ", 0, 7) ? value.substring(7).trim() : null;
    }

    /** The claims of a valid access token; a 401 without one. */
    public JsonObject claims() {
        JsonObject claims = server.tokens.verify(bearer(), "access", 0);
        if (claims == null) {
            throw new HttpError(401, "Not signed in or session expired");
        }
        return claims;
    }

    /** The signed-in user's account; a 401 without a valid token. */
    public JsonObject user() {
        JsonObject account = store.find("accounts", Store.str(claims(), "user_id"));
        if (account == null) {
            throw new HttpError(401, "Unknown user");
        }
        return account;
    }

    public String userId() {
        return Store.str(user(), "_id");
    }

    /** The community of the path's {community_id}, or a 404. */
    public JsonObject community() {
        return store.get("communities", param("community_id"));
    }

    /** The signed-in user's memberships in the community. */
    public List<JsonObject> memberships(String communityId) {
        String userId = userId();
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject membership : store.where("memberships", "community_id", communityId)) {
            if (userId.equals(Store.str(membership, "user_id"))) {
                own.add(membership);
            }
        }
        return own;
    }

    /**
     * The membership the user acts with in the community: the one named by the membership_id query
     * parameter, else the first. A 403 when the user has none there.
     */
    public JsonObject membership(String communityId) {
        List<JsonObject> own = memberships(communityId);
        String wanted = query("membership_id");
        for (JsonObject membership : own) {
            if (wanted == null || wanted.equalsIgnoreCase(Store.str(membership, "_id"))) {
                return membership;
            }
        }
        throw HttpError.forbidden("No membership in this community");
    }

    /** True when the membership has the role. */
    public static boolean hasRole(JsonObject membership, String role) {
        if (membership != null && membership.has("roles")) {
            for (JsonElement element : membership.getAsJsonArray("roles")) {
                if (element.getAsString().equalsIgnoreCase(role)) {
                    return true;
                }
            }
        }
        return false;
    }
}
