package nl.alvinor.socie.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in and tokens.
 * - POST auth/sign_in {email, password}: the sign-in service's check (used by the firebase-auth
 *   stand-in): 404 unknown email, 401 wrong password, 429 after too many failures; answers
 *   {id_token, email, user_id}.
 * - POST auth/id_token {id_token}: a fresh ID token for a still valid one.
 * - POST auth/token {firebase_token, email, membership_id}: the app's JWT {access_token, expires_in}
 *   whose claims hold user_id, email and roles {communityId: {membershipId: [role...]}}.
 * - POST auth/token/refresh (bearer token, up to a day past expiry): a new JWT.
 */
public class AuthRoutes implements RouteModule {
    /** Failed sign-ins of one email in a row that lock it for LOCK_MILLIS. */
    public static final int MAX_FAILURES = 5;
    public static final long LOCK_MILLIS = 60_000;
    private static final long ID_TOKEN_SECONDS = 3600;

    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Long> lockedUntil = new HashMap<>();

    @Override
    public void register(Router router, Store store) {
        router.post("auth/sign_in", request -> {
            String email = request.required("email").trim().toLowerCase();
            String password = Store.str(request.json(), "password");
            Long until = lockedUntil.get(email);
            if (until != null && until > System.currentTimeMillis()) {
                throw new HttpError(429, "ERROR_TOO_MANY_REQUESTS", "Too many failed attempts, try again later");
            }
            JsonObject account = account(store, email);
            if (account == null) {
                throw new HttpError(404, "ERROR_USER_NOT_FOUND", "No account with this email address");
            }
            if (password == null || !password.equals(Store.str(account, "password"))) {
                int count = failures.merge(email, 1, Integer::sum);
                if (count >= MAX_FAILURES) {
                    failures.remove(email);
                    lockedUntil.put(email, System.currentTimeMillis() + LOCK_MILLIS);
                }
                throw new HttpError(401, "ERROR_WRONG_PASSWORD", "The password is invalid");
            }
            failures.remove(email);
            lockedUntil.remove(email);
            return idToken(request, account);
        });

        router.post("auth/id_token", request -> {
            JsonObject claims = request.server().tokens.verify(request.required("id_token"), "id", 30L * 24 * 3600);
            JsonObject account = claims == null ? null : store.find("accounts", Store.str(claims, "user_id"));
            if (account == null) {
                throw new HttpError(401, "ERROR_INVALID_USER_TOKEN", "Sign in again");
            }
            return idToken(request, account);
        });

        router.post("auth/token", request -> {
            JsonObject claims = request.server().tokens.verify(request.required("firebase_token"), "id", 0);
            JsonObject account = claims == null ? null : store.find("accounts", Store.str(claims, "user_id"));
            if (account == null || !Store.str(account, "email").equalsIgnoreCase(request.required("email"))) {
                throw new HttpError(401, "The sign-in token is not valid");
            }
            return accessToken(request, store, account);
        });

        router.post("auth/token/refresh", request -> {
            JsonObject claims = request.server().tokens.verify(request.bearer(), "access", 24 * 3600);
            JsonObject account = claims == null ? null : store.find("accounts", Store.str(claims, "user_id"));
            if (account == null) {
                throw new HttpError(401, "Not signed in or session expired");
            }
            return accessToken(request, store, account);
        });
    }

    static JsonObject account(Store store, String email) {
        for (JsonObject account : store.where("accounts", "email", email)) {
            return account;
        }
        return null;
    }

    private static JsonObject idToken(Request request, JsonObject account) {
        JsonObject claims = new JsonObject();
        claims.addProperty("typ", "id");
        claims.addProperty("user_id", Store.str(account, "_id"));
        claims.addProperty("email", Store.str(account, "email"));
        JsonObject answer = new JsonObject();
        answer.addProperty("id_token", request.server().tokens.sign(claims, ID_TOKEN_SECONDS));
        answer.addProperty("email", Store.str(account, "email"));
        answer.addProperty("user_id", Store.str(account, "_id"));
        return answer;
    }

    private static JsonObject accessToken(Request request, Store store, JsonObject account) {
        long lifetime = request.server().tokenLifetimeSeconds;
        JsonObject claims = new JsonObject();
        claims.addProperty("typ", "access");
        claims.addProperty("user_id", Store.str(account, "_id"));
        claims.addProperty("email", Store.str(account, "email"));
        claims.add("roles", roles(store, Store.str(account, "_id")));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", request.server().tokens.sign(claims, lifetime));
        answer.addProperty("expires_in", lifetime);
        return answer;
    }

    /** {communityId: {membershipId: [role...]}} of the user's memberships. */
    static JsonObject roles(Store store, String userId) {
        JsonObject roles = new JsonObject();
        for (JsonObject membership : store.where("memberships", "user_id", userId)) {
            String communityId = Store.str(membership, "community_id");
            if (!roles.has(communityId)) {
                roles.add(communityId, new JsonObject());
            }
            JsonArray list = membership.has("roles") ? membership.getAsJsonArray("roles").deepCopy() : new JsonArray();
            roles.getAsJsonObject(communityId).add(Store.str(membership, "_id"), list);
        }
        return roles;
    }
}
