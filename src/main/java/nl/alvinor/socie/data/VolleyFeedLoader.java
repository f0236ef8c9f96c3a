package nl.alvinor.socie.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.SocieToken;
import nl.alvinor.socie.model.allunited.courts.AllUnitedTennisCourtsReservationPostInput;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatusInput;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.module.documents.DocumentFragment;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisCourts;
import nl.alvinor.socie.model.tennis.TennisDay;
import nl.alvinor.socie.util.UtilServer;

/**
 * The app's server client: one public method per server call. Each sends a Volley request to
 * UtilServer.getHost() + path with the bearer token of SocieAuthHandler, parses the JSON answer
 * with Gson into the model classes and answers on the main looper, to the listener given to the
 * constructor:
 * - a SocieVolleyFeedListener or VolleyFeedListener gets onResponse(result) (arrays arrive as the
 *   array type, so a varargs override takes them) or onRequestFailed(statusCode, errorMessage);
 * - any other object (an Activity, fragment or helper) gets the call's own named methods, chosen
 *   by instanceof in the call (Call.caller / Call.callerFailed);
 * - null gets nothing.
 * Calls that feed the cache store their result in DataController (Call.cache) before answering.
 */
public class VolleyFeedLoader {
    private static final String TAG = "VolleyFeedLoader";
    private static final int TIMEOUT_MS = 15000;
    /** Status given to onRequestFailed when no answer came (no connection, timeout). */
    public static final int STATUS_NO_RESPONSE = 0;

    /** The Gson of every request and answer: dates are ISO 8601 text. */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateAdapter().nullSafe())
            .registerTypeAdapter(DateTime.class, new DateTimeAdapter().nullSafe())
            .create();

    private static RequestQueue requestQueue;
    private static Context queueContext;

    private final Object listener;
    private final Context context;

    public VolleyFeedLoader(Object listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /** A listener that shows the server's error as a toast unless onRequestFailed is overridden. */
    public abstract static class SocieVolleyFeedListener<T> {
        private Context context;

        public SocieVolleyFeedListener() {
        }

        public SocieVolleyFeedListener(Context context) {
            this.context = context;
        }

        public abstract void onResponse(T response);

        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            ToastHelper.showSocieErrorToast(context, errorMessage);
            Log.w(TAG, "Request failed (" + statusCode + "): "
                    + (errorMessage != null ? errorMessage.getErrorMessage() : null) + (context == null ? " (no context)" : ""));
        }
    }

    public interface VolleyFeedListener<T> {
        void onResponse(T response);

        void onRequestFailed(int statusCode, ErrorMessage errorMessage);
    }

    /**
     * Told how the exchange of the sign-in service's token for the server's token ended
     * (getSocieToken); ActSplashscreen and ActLogin implement it.
     */
    public interface SocieLoginListener {
        void onSocieLoginSuccess();

        void onSocieLoginFailed(int statusCode, ErrorMessage errorMessage);
    }

    // ---- Sign-in and start ----------------------------------------------------------------

    /** Exchanges the sign-in service's ID token for the server's token (SocieAuthHandler.setSocieToken). */
    public void getSocieToken(String firebaseToken, String email, String membershipId) {
        JsonObject body = new JsonObject();
        body.addProperty("firebase_token", firebaseToken);
        body.addProperty("email", email);
        body.addProperty("membership_id", membershipId);
        this.<SocieToken>call(Request.Method.POST, "auth/token", SocieToken.class)
                .json(body)
                .withoutRefresh()
                .cache(token -> SocieAuthHandler.getInstance().setSocieToken(token))
                .caller(token -> {
                    if (listener instanceof SocieLoginListener) {
                        ((SocieLoginListener) listener).onSocieLoginSuccess();
                    }
                })
                .callerFailed((statusCode, errorMessage) -> {
                    if (listener instanceof SocieLoginListener) {
                        ((SocieLoginListener) listener).onSocieLoginFailed(statusCode, errorMessage);
                    }
                })
                .send();
    }

    /** Renews the server's token with the current one (SocieAuthHandler.refreshToken). */
    public void loginSocieRefresh() {
        this.<SocieToken>call(Request.Method.POST, "auth/token/refresh", SocieToken.class)
                .withoutRefresh()
                .cache(token -> SocieAuthHandler.getInstance().setSocieToken(token))
                .send();
    }

    /** The current community (prefs community_id) into DataController. */
    public void getCommunity() {
        this.<Community>call(Request.Method.GET, communityPath(), Community.class)
                .cache(community -> DataController.getInstance().setCommunity(community))
                .send();
    }

    /**
     * The user's memberships in the current community into DataController (with family
     * memberships and external reference); answers the one of prefs membership_id, else the first.
     */
    public void getMeMembership() {
        final String membershipId = preferences().getString("membership_id", null);
        this.<MeMemberships>call(Request.Method.GET, communityPath() + "me/memberships", MeMemberships.class)
                .cache(answer -> {
                    DataController dataController = DataController.getInstance();
                    dataController.setMeMemberships(answer.memberships);
                    dataController.setMeFamilyMemberships(answer.familyMemberships);
                    dataController.setUserMembershipExternalReference(answer.userMembershipExternalReference);
                    dataController.setMeMembership(answer.pick(membershipId));
                })
                .deliver(answer -> answer.pick(membershipId))
                .send();
    }

    /** The current community's modules (Module[]) into DataController. */
    public void getModules() {
        this.<Module[]>call(Request.Method.GET, communityPath() + "modules", Module[].class)
                .cache(modules -> DataController.getInstance().setModules(Arrays.asList(modules)))
                .send();
    }

    /** The current community's customization into DataController. */
    public void getCustomization() {
        this.<Customization>call(Request.Method.GET, communityPath() + "customization", Customization.class)
                .cache(customization -> DataController.getInstance().setCustomization(customization))
                .send();
    }

    /** Per community of the user, its memberships (UserMemberships[]). */
    public void getMembershipsAvailable() {
        this.<UserMemberships[]>call(Request.Method.GET, "me/memberships_available", UserMemberships[].class).send();
    }

    // region start

    /** Communities whose name holds the text (Community[]). */
    public void searchCommunities(String name) {
        this.<Community[]>call(Request.Method.GET, "communities?name=" + Uri.encode(name != null ? name : ""), Community[].class).send();
    }

    /** Joins the community as a guest, where it allows guests (the new Membership). */
    public void joinCommunity(String communityId) {
        this.<Membership>call(Request.Method.POST, "communities/" + communityId + "/memberships/join", Membership.class).send();
    }

    /** Reports an object (idKey: idValue, e.g. comment_id) of a module to the current community. */
    public void postTicket(String moduleId, String pageId, String idKey, String idValue, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("type", "REPORT");
        body.addProperty("module_id", moduleId);
        body.addProperty("page_id", pageId);
        if (idKey != null) {
            body.addProperty(idKey, idValue);
        }
        body.addProperty("message", message);
        postTicket(body);
    }

    /** A request about a membership (type e.g. MEMBERSHIP_UNREGISTER) to the current community. */
    public void postTicketRegister(String type, String membershipId, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("membership_id", membershipId);
        body.addProperty("message", message);
        postTicket(body);
    }

    /** Asks the current community to activate the user's (guest) membership. */
    public void postMembershipActivation(String emailAddress) {
        JsonObject body = new JsonObject();
        body.addProperty("type", "MEMBERSHIP_ACTIVATION");
        body.addProperty("membership_id", preferences().getString("membership_id", null));
        body.addProperty("emailAddress", emailAddress);
        postTicket(body);
    }

    private void postTicket(JsonObject body) {
        this.<Void>call(Request.Method.POST, communityPath() + "tickets", Void.class).json(body).send();
    }

    // endregion

    // ---- Account, menu and notifications ------------------------------------------------------

    // ---- Moments, comments, reactions and follows ---------------------------------------------

    /**
     * Follows the item idKey = idValue of the module for notifications of type (COMMENT, LIKE,
     * PHOTO, ...); answers the new follower's id (KeyId).
     */
    public void setFollower(String moduleId, String type, String idKey, String idValue) {
        JsonObject body = new JsonObject();
        body.addProperty("module_id", moduleId);
        body.addProperty("type", type);
        body.addProperty(idKey, idValue);
        this.<KeyId>call(Request.Method.POST, communityPath() + "followers", KeyId.class).json(body).send();
    }

    // ---- Media and files ----------------------------------------------------------------------

    // ---- AllUnited courts ---------------------------------------------------------------------

    /** The club's reservation days (TennisDay[]). */
    public void getTennisDays() {
        this.<TennisDay[]>call(Request.Method.GET, communityPath() + "allunited/courts/days", TennisDay[].class).send();
    }

    /** The courts and their slots on a day, "yyyy-MM-dd" (TennisCourts). */
    public void getTennisCourtOverview(String accommodationDate, String moduleId) {
        this.<TennisCourts>call(Request.Method.GET, communityPath() + "allunited/courts/overview?accommodationDate="
                + courtsParam(accommodationDate) + "&module_id=" + courtsParam(moduleId), TennisCourts.class).send();
    }

    /**
     * The courts on a day with the slot keys these players (comma-separated external references)
     * and guests can reserve (TennisCourts).
     */
    public void getTennisCourtSlots(String accommodationDate, String externalReferences, String moduleId, int guestAmount) {
        this.<TennisCourts>call(Request.Method.GET, communityPath() + "allunited/courts/slots?accommodationDate="
                + courtsParam(accommodationDate) + "&externalReferences=" + courtsParam(externalReferences)
                + "&module_id=" + courtsParam(moduleId) + "&guestAmount=" + guestAmount, TennisCourts.class).send();
    }

    /** Reserves a slot key (no answer body). */
    public void postTennisCourtReservation(AllUnitedTennisCourtsReservationPostInput input) {
        this.<Void>call(Request.Method.POST, communityPath() + "allunited/courts/reservations", Void.class)
                .json(input)
                .send();
    }

    /** The user's coming court reservations in the module of this type (TennisCourtReservation[]). */
    public void getTennisCourtReservations(String moduleType) {
        this.<TennisCourtReservation[]>call(Request.Method.GET, communityPath() + "allunited/courts/reservations?module_type="
                + courtsParam(moduleType), TennisCourtReservation[].class).send();
    }

    /** The club's court status (AppAllUnitedCourtStatus). */
    public void getAllUnitedCourtStatus() {
        this.<AppAllUnitedCourtStatus>call(Request.Method.GET, communityPath() + "allunited/courts/status",
                AppAllUnitedCourtStatus.class).send();
    }

    /** Changes the club's court status (admins; no answer body). */
    public void patchAllUnitedCourtStatus(AppAllUnitedCourtStatusInput input) {
        this.<Void>call(Request.Method.PATCH, communityPath() + "allunited/courts/status", Void.class)
                .json(input)
                .send();
    }

    /** The club's members who can play, the user first (AppendedMembership[]). */
    public void getTennisPlayers() {
        this.<AppendedMembership[]>call(Request.Method.GET, communityPath() + "allunited/courts/players",
                AppendedMembership[].class).send();
    }

    private static String courtsParam(String value) {
        return value == null ? "" : android.net.Uri.encode(value);
    }

    // ---- AllUnited shifts and teams -----------------------------------------------------------

    // ---- Groups -------------------------------------------------------------------------------

    // ---- Members ------------------------------------------------------------------------------

    // ---- Documents, news and overview ---------------------------------------------------------

    /** The pages of a documents or news module (Page[]) into DataController. */
    public void getPages(String moduleId) {
        this.<Page[]>call(Request.Method.GET, communityPath() + "modules/" + moduleId + "/pages", Page[].class)
                .cache(pages -> {
                    for (Page page : pages) {
                        DataController.getInstance().addPage(page);
                    }
                })
                .send();
    }

    /** A documents page's documents (Document[]) into DataController. */
    public void getPageDocuments(String moduleId, String pageId) {
        this.<Document[]>call(Request.Method.GET, pagePath(moduleId, pageId) + "documents", Document[].class)
                .cache(documents -> {
                    for (Document document : documents) {
                        DataController.getInstance().addPageDocument(document);
                    }
                })
                .send();
    }

    /**
     * One document (Document) into DataController; a caller DocumentFragment hears
     * onDocumentResult() or requestFailed(statusCode).
     */
    public void getDocument(String moduleId, String pageId, String documentId) {
        this.<Document>call(Request.Method.GET, pagePath(moduleId, pageId) + "documents/" + documentId, Document.class)
                .cache(document -> DataController.getInstance().addPageDocument(document))
                .caller(document -> {
                    if (listener instanceof DocumentFragment) {
                        ((DocumentFragment) listener).onDocumentResult();
                    }
                })
                .callerFailed((statusCode, errorMessage) -> {
                    if (listener instanceof DocumentFragment) {
                        ((DocumentFragment) listener).requestFailed(statusCode);
                    }
                })
                .send();
    }

    /** A news page's articles (News[]), newest first, into DataController (page articles). */
    public void getPageItemsNews(String moduleId, String pageId) {
        this.<News[]>call(Request.Method.GET, pagePath(moduleId, pageId) + "news", News[].class)
                .cache(news -> DataController.getInstance().setPageArticles(pageId, Arrays.asList(news)))
                .send();
    }

    /**
     * The overview module's widgets (OverviewWidget[]); the documents and articles among them go
     * into DataController, advertisements per module.
     */
    public void getOverviewWidgets(String moduleId) {
        this.<OverviewWidget[]>call(Request.Method.GET, communityPath() + "modules/" + moduleId + "/widgets", OverviewWidget[].class)
                .cache(widgets -> {
                    DataController dataController = DataController.getInstance();
                    for (OverviewWidget widget : widgets) {
                        if (widget.document != null) {
                            dataController.addPageDocument(widget.document);
                        }
                        if (widget.page != null) {
                            dataController.addPage(widget.page);
                        }
                        if (widget.news != null) {
                            dataController.addArticle(widget.news);
                        }
                        if (widget.advertisement != null) {
                            dataController.setAdvertisement(widget.advertisement.module_id, widget.advertisement);
                        }
                    }
                })
                .send();
    }

    /** One widget of the overview: its type and the item of that type. */
    public static final class OverviewWidget {
        public String type;
        public Document document;
        public News news;
        public Page page;
        public Advertisement advertisement;
        public Feed feed;
    }

    /** "communities/{id}/modules/{module_id}/pages/{page_id}/". */
    private String pagePath(String moduleId, String pageId) {
        return communityPath() + "modules/" + moduleId + "/pages/" + pageId + "/";
    }


    // ---- Mechanism ----------------------------------------------------------------------------

    /** The answer of communities/{id}/me/memberships. */
    private static final class MeMemberships {
        List<Membership> memberships;
        List<AppendedMembership> familyMemberships;
        String userMembershipExternalReference;

        Membership pick(String membershipId) {
            if (memberships == null || memberships.isEmpty()) {
                return null;
            }
            for (Membership membership : memberships) {
                if (membership.get_id() != null && membership.get_id().equalsIgnoreCase(membershipId)) {
                    return membership;
                }
            }
            return memberships.get(0);
        }
    }

    protected SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** "communities/{id}/" of the current community: prefs community_id, else DataController's. */
    protected String communityPath() {
        String communityId = context != null ? preferences().getString("community_id", null) : null;
        if (communityId == null && DataController.getInstance().getCommunity() != null) {
            communityId = DataController.getInstance().getCommunity().get_id();
        }
        return "communities/" + communityId + "/";
    }

    /** A request whose answer parses as type (Void: none; String: the text). */
    protected <T> Call<T> call(int method, String path, Type type) {
        return new Call<>(method, path, type);
    }

    public interface Result<T> {
        void on(T result);
    }

    public interface Mapper<T> {
        Object map(T result);
    }

    public interface Failure {
        void on(int statusCode, ErrorMessage errorMessage);
    }

    /** One request: build it, then send(). All steps run on the main thread. */
    public final class Call<T> {
        private final int method;
        private final String path;
        private final Type type;
        private byte[] body;
        private String contentType = "application/json; charset=utf-8";
        private boolean refresh = true;
        private Result<T> cache;
        private Mapper<T> deliver;
        private Result<T> caller;
        private Failure callerFailed;

        private Call(int method, String path, Type type) {
            this.method = method;
            this.path = path;
            this.type = type;
        }

        /** The body, as JSON. */
        public Call<T> json(Object body) {
            this.body = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            return this;
        }

        public Call<T> bytes(byte[] body, String contentType) {
            this.body = body;
            this.contentType = contentType;
            return this;
        }

        /** Stores the answer (DataController) before any listener hears of it. */
        public Call<T> cache(Result<T> cache) {
            this.cache = cache;
            return this;
        }

        /** What typed listeners get instead of the parsed answer. */
        public Call<T> deliver(Mapper<T> deliver) {
            this.deliver = deliver;
            return this;
        }

        /** Tells a caller-object listener (by instanceof) of the answer. */
        public Call<T> caller(Result<T> caller) {
            this.caller = caller;
            return this;
        }

        /** Tells a caller-object listener (by instanceof) of a failure. */
        public Call<T> callerFailed(Failure callerFailed) {
            this.callerFailed = callerFailed;
            return this;
        }

        /** No token refresh before this call (the token calls themselves). */
        public Call<T> withoutRefresh() {
            this.refresh = false;
            return this;
        }

        public void send() {
            if (context == null) {
                Log.w(TAG, "No context, not sent: " + path);
                return;
            }
            SocieAuthHandler auth = SocieAuthHandler.getInstance();
            if (refresh) {
                auth.shouldRefreshToken(context);
            }
            Map<String, String> headers = new HashMap<>();
            if (auth.getSocieToken() != null) {
                headers.put("Authorization", "bearer " + auth.getSocieToken());
            }
            int sent = method;
            if (method == Request.Method.PATCH) {
                // HttpURLConnection on a desktop JVM knows no PATCH; the server honours the override.
                sent = Request.Method.POST;
                headers.put("X-HTTP-Method-Override", "PATCH");
            }
            GsonRequest request = new GsonRequest(sent, UtilServer.getHost() + path, type, body, contentType, headers,
                    this::succeeded, this::failed);
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
            queue(context).add(request);
        }

        @SuppressWarnings("unchecked")
        private void succeeded(Object answer) {
            T result = (T) answer;
            if (cache != null) {
                cache.on(result);
            }
            Object delivered = deliver != null ? deliver.map(result) : result;
            if (listener instanceof SocieVolleyFeedListener) {
                ((SocieVolleyFeedListener<Object>) listener).onResponse(delivered);
            } else if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<Object>) listener).onResponse(delivered);
            } else if (listener != null && caller != null) {
                caller.on(result);
            }
        }

        private void failed(VolleyError error) {
            NetworkResponse response = error.networkResponse;
            int statusCode = response != null ? response.statusCode : STATUS_NO_RESPONSE;
            ErrorMessage errorMessage = null;
            if (response != null && response.data != null && response.data.length > 0) {
                try {
                    errorMessage = GSON.fromJson(new String(response.data, StandardCharsets.UTF_8), ErrorMessage.class);
                } catch (RuntimeException e) {
                    Log.w(TAG, "Unreadable error answer of " + path);
                }
            }
            Log.w(TAG, path + " failed: " + statusCode + " " + error);
            if (listener instanceof SocieVolleyFeedListener) {
                SocieVolleyFeedListener<?> socieListener = (SocieVolleyFeedListener<?>) listener;
                if (socieListener.context == null) {
                    socieListener.context = context;
                }
                socieListener.onRequestFailed(statusCode, errorMessage);
            } else if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<?>) listener).onRequestFailed(statusCode, errorMessage);
            } else if (listener != null && callerFailed != null) {
                callerFailed.on(statusCode, errorMessage);
            }
        }
    }

    /** One queue per application context (tests make a new application per test). */
    private static synchronized RequestQueue queue(Context context) {
        Context application = context.getApplicationContext();
        if (requestQueue == null || queueContext != application) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(application);
            queueContext = application;
        }
        return requestQueue;
    }

    /** Parses the answer with Gson on Volley's network thread. */
    private static final class GsonRequest extends Request<Object> {
        private final Type type;
        private final byte[] body;
        private final String contentType;
        private final Map<String, String> headers;
        private final Response.Listener<Object> listener;

        GsonRequest(int method, String url, Type type, byte[] body, String contentType, Map<String, String> headers,
                    Response.Listener<Object> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.type = type;
            this.body = body;
            this.contentType = contentType;
            this.headers = headers;
            this.listener = listener;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return contentType;
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                Object parsed = null;
                String text = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
                if (type != Void.class && !text.trim().isEmpty()) {
                    parsed = type == String.class && !text.trim().startsWith("\"") ? text : GSON.fromJson(text, type);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            } catch (RuntimeException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(Object response) {
            listener.onResponse(response);
        }
    }

    private static final class DateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            out.value(ISODateTimeFormat.dateTime().withZoneUTC().print(value.getTime()));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NUMBER) {
                return new Date(in.nextLong());
            }
            return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(in.nextString()).toDate();
        }
    }

    private static final class DateTimeAdapter extends TypeAdapter<DateTime> {
        @Override
        public void write(JsonWriter out, DateTime value) throws IOException {
            out.value(ISODateTimeFormat.dateTime().print(value));
        }

        @Override
        public DateTime read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NUMBER) {
                return new DateTime(in.nextLong());
            }
            return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(in.nextString())
                    .withZone(DateTimeZone.getDefault());
        }
    }
}
