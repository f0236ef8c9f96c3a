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
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.FollowViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.CommunityMembershipResponse;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacy;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacyPatchInput;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.KnltbMembershipCardResponse;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.Like;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.SocieToken;
import nl.alvinor.socie.model.comments.CommentPatchInput;
import nl.alvinor.socie.model.comments.CommentPostInput;
import nl.alvinor.socie.model.groups.MyGroupsResponse;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.MembersModuleGroupResponse;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.PrimaryGroupsWidgetResponse;
import nl.alvinor.socie.model.allunited.courts.AllUnitedTennisCourtsReservationPostInput;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatusInput;
import nl.alvinor.socie.model.groups.GroupNonMembersResponse;
import nl.alvinor.socie.model.groups.GroupPostInput;
import nl.alvinor.socie.model.members.CommunityMembershipPatchInput;
import nl.alvinor.socie.model.moments.MomentPatchInput;
import nl.alvinor.socie.model.moments.MomentPostInput;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.module.documents.DocumentFragment;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisCourts;
import nl.alvinor.socie.model.tennis.TennisDay;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;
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

    /** Changes the signed-in user's password; a wrong old password fails (401). */
    public void changeUserPassword(String oldPassword, String newPassword) {
        JsonObject body = new JsonObject();
        body.addProperty("oldPassword", oldPassword);
        body.addProperty("newPassword", newPassword);
        this.<Void>call(Request.Method.PUT, "me/password", Void.class).json(body).send();
    }

    /** Removes the signed-in user's account and memberships, confirmed with the password. */
    public void deleteUser(String password) {
        JsonObject body = new JsonObject();
        body.addProperty("password", password);
        this.<Void>call(Request.Method.POST, "me/delete", Void.class).json(body).send();
    }

    /** Removes one of the user's own memberships of the current community. */
    public void deleteUserMembership(String membershipId) {
        this.<Void>call(Request.Method.DELETE, communityPath() + "memberships/" + membershipId, Void.class).send();
    }

    /** Stops push messages for this device's token. */
    public void unRegisterUserDevice(String deviceToken) {
        this.<Void>call(Request.Method.DELETE, "me/devices/" + Uri.encode(deviceToken), Void.class).send();
    }

    /** Turns push notifications of an own membership on or off; answers the membership. */
    public void patchMembershipPushEnabled(String membershipId, boolean isPushEnabled) {
        JsonObject body = new JsonObject();
        body.addProperty("isPushEnabled", isPushEnabled);
        this.<Membership>call(Request.Method.PATCH, communityPath() + "memberships/" + membershipId + "/preferences", Membership.class)
                .json(body)
                .send();
    }

    public void getEditableMembershipPrivacy(String membershipId) {
        this.<CommunityEditableMembershipPrivacy>call(Request.Method.GET, communityPath() + "memberships/" + membershipId + "/privacy",
                CommunityEditableMembershipPrivacy.class).send();
    }

    /** As getEditableMembershipPrivacy, for church communities whose profiles come from Scipio. */
    public void getEditableScipioMembershipPrivacy(String membershipId) {
        this.<CommunityEditableMembershipPrivacy>call(Request.Method.GET, communityPath() + "memberships/" + membershipId + "/scipio_privacy",
                CommunityEditableMembershipPrivacy.class).send();
    }

    /** Saves privacy settings; fields left null keep their stored value. */
    public void patchEditableMembershipPrivacy(String membershipId, CommunityEditableMembershipPrivacyPatchInput body) {
        this.<Void>call(Request.Method.PATCH, communityPath() + "memberships/" + membershipId + "/privacy", Void.class)
                .json(body)
                .send();
    }

    public void patchEditableScipioMembershipPrivacy(String membershipId, CommunityEditableMembershipPrivacyPatchInput body) {
        this.<Void>call(Request.Method.PATCH, communityPath() + "memberships/" + membershipId + "/scipio_privacy", Void.class)
                .json(body)
                .send();
    }

    /** The current membership's groups by category (MyGroupsResponse). */
    public void getMyGroups() {
        this.<MyGroupsResponse>call(Request.Method.GET, communityPath() + "me/groups" + meQuery(), MyGroupsResponse.class).send();
    }

    /** The upcoming events the current membership is registered for (Event[]). */
    public void getMyEvents() {
        this.<Event[]>call(Request.Method.GET, communityPath() + "me/events" + meQuery(), Event[].class).send();
    }

    /** The current membership's notifications, newest first (Notification[]). */
    public void getMyNotifications() {
        this.<Notification[]>call(Request.Method.GET, communityPath() + "me/notifications" + meQuery(), Notification[].class).send();
    }

    /** The current membership's KNLTB membership card as HTML. */
    public void getKnltbMembershipCard() {
        this.<KnltbMembershipCardResponse>call(Request.Method.GET, communityPath() + "me/knltb_membership_card" + meQuery(),
                KnltbMembershipCardResponse.class).send();
    }

    /** "?membership_id=..." of prefs membership_id, so "me" routes act with the chosen membership. */
    private String meQuery() {
        String membershipId = preferences().getString("membership_id", null);
        return membershipId == null ? "" : "?membership_id=" + Uri.encode(membershipId);
    }

    // ---- Moments, comments, reactions and follows ---------------------------------------------

    /**
     * A page of a moments module's feed, newest first. FragmentShareMoment gets onMomentsLoaded, or
     * onMomentsInserted when insert is set (a further page), and onRequestFailed(status).
     */
    public void getMoments(String moduleId, int limit, int offset, final boolean insert) {
        this.<Moment[]>call(Request.Method.GET, modulePath(moduleId) + "moments?limit=" + limit + "&offset=" + offset, Moment[].class)
                .caller(moments -> {
                    if (listener instanceof FragmentShareMoment) {
                        if (insert) {
                            ((FragmentShareMoment) listener).onMomentsInserted(moments);
                        } else {
                            ((FragmentShareMoment) listener).onMomentsLoaded(moments);
                        }
                    }
                })
                .callerFailed((statusCode, errorMessage) -> {
                    if (listener instanceof FragmentShareMoment) {
                        ((FragmentShareMoment) listener).onRequestFailed(statusCode);
                    }
                })
                .send();
    }

    /**
     * One moment. FragmentShareMoment gets it as its whole list (requestCode 0), as an added moment
     * (ACTION_CODE_ADDED) or as an edited one (ACTION_CODE_EDITED).
     */
    public void getMoment(String moduleId, String momentId, final int requestCode) {
        this.<Moment>call(Request.Method.GET, modulePath(moduleId) + "moments/" + momentId, Moment.class)
                .caller(moment -> {
                    if (listener instanceof FragmentShareMoment) {
                        FragmentShareMoment fragment = (FragmentShareMoment) listener;
                        if (requestCode == FragmentShareMoment.ACTION_CODE_ADDED) {
                            fragment.onAddedMomentLoaded(moment);
                        } else if (requestCode == FragmentShareMoment.ACTION_CODE_EDITED) {
                            fragment.onEditedMomentLoaded(moment);
                        } else {
                            fragment.onMomentsLoaded(new Moment[]{moment});
                        }
                    }
                })
                .callerFailed((statusCode, errorMessage) -> {
                    if (listener instanceof FragmentShareMoment) {
                        ((FragmentShareMoment) listener).onRequestFailed(statusCode);
                    }
                })
                .send();
    }

    /** One moment (Moment). */
    public void getMoment(String moduleId, String momentId) {
        this.<Moment>call(Request.Method.GET, modulePath(moduleId) + "moments/" + momentId, Moment.class).send();
    }

    /** A page of 10 of the module's moments whose text holds searchText, newest first (Moment[]). */
    public void searchMoments(String moduleId, int offset, CharSequence searchText) {
        String search = Uri.encode(searchText == null ? "" : searchText.toString());
        this.<Moment[]>call(Request.Method.GET, modulePath(moduleId) + "moments?search=" + search + "&limit=10&offset=" + offset, Moment[].class)
                .send();
    }

    /** Posts a moment; answers its id (ObjectId). */
    public void postMoment(String moduleId, MomentPostInput input) {
        this.<ObjectId>call(Request.Method.POST, modulePath(moduleId) + "moments", ObjectId.class).json(input).send();
    }

    /** Changes a moment; answers the moment. */
    public void patchMoment(String moduleId, String momentId, MomentPatchInput input) {
        this.<Moment>call(Request.Method.PATCH, modulePath(moduleId) + "moments/" + momentId, Moment.class).json(input).send();
    }

    /** Removes a moment with its comments and reactions (no answer). */
    public void deleteMoment(String moduleId, String momentId) {
        this.<Void>call(Request.Method.DELETE, modulePath(moduleId) + "moments/" + momentId, Void.class).send();
    }

    /** A video's bytes; answers {"_id"} as text. */
    public void uploadFile(byte[] bytes, String type, String extension, String contentType) {
        this.<String>call(Request.Method.POST, filesPath(type, extension, null), String.class)
                .bytes(bytes, contentType != null ? contentType : "application/octet-stream")
                .send();
    }

    /**
     * A document's bytes, named by its title. The new id goes to the callback only, so the document
     * is counted once; a failure goes to both (the listener shows it).
     */
    public void uploadFile(byte[] bytes, String type, String title, String contentType, final SocieCallback<KeyId> callback) {
        String extension = title == null ? null : title.substring(title.lastIndexOf('.') + 1);
        new VolleyFeedLoader(callback, context).<KeyId>call(Request.Method.POST, filesPath(type, extension, title), KeyId.class)
                .bytes(bytes, contentType != null ? contentType : "application/octet-stream")
                .caller(callback::onSuccess)
                .callerFailed((statusCode, errorMessage) -> {
                    if (listener instanceof SocieVolleyFeedListener) {
                        ((SocieVolleyFeedListener<?>) listener).onRequestFailed(statusCode, errorMessage);
                    }
                    callback.onFailure();
                })
                .send();
    }

    /** A file's details (MomentFile: title, extension, fileType). */
    public void getFile(String fileId) {
        this.<MomentFile>call(Request.Method.GET, communityPath() + "files/" + fileId, MomentFile.class).send();
    }

    /** The comments on an object, oldest first. FragmentComments gets onCommentsResult or onRequestFailed. */
    public void getComments(String moduleId, String idKey, String idValue) {
        this.<Comment[]>call(Request.Method.GET, modulePath(moduleId) + "comments?" + idQuery(idKey, idValue), Comment[].class)
                .caller(comments -> {
                    if (listener instanceof FragmentComments) {
                        ((FragmentComments) listener).onCommentsResult(new ArrayList<>(Arrays.asList(comments)));
                    }
                })
                .callerFailed((statusCode, errorMessage) -> {
                    if (listener instanceof FragmentComments) {
                        ((FragmentComments) listener).onRequestFailed();
                    }
                })
                .send();
    }

    /** One comment (Comment). */
    public void getComment(String moduleId, String idKey, String idValue, String commentId) {
        this.<Comment>call(Request.Method.GET, modulePath(moduleId) + "comments/" + commentId, Comment.class).send();
    }

    /** Posts a comment; answers its id (ObjectId). */
    public void postComment(String moduleId, CommentPostInput input) {
        this.<ObjectId>call(Request.Method.POST, modulePath(moduleId) + "comments", ObjectId.class).json(input).send();
    }

    /** Changes a comment; answers the comment. */
    public void patchComment(String moduleId, String commentId, CommentPatchInput input) {
        this.<Comment>call(Request.Method.PATCH, modulePath(moduleId) + "comments/" + commentId, Comment.class).json(input).send();
    }

    /** Removes a comment; FragmentComments gets onCommentDeletedResult. */
    public void deleteComment(String commentId) {
        this.<Void>call(Request.Method.DELETE, communityPath() + "comments/" + commentId, Void.class)
                .caller(answer -> {
                    if (listener instanceof FragmentComments) {
                        ((FragmentComments) listener).onCommentDeletedResult();
                    }
                })
                .send();
    }

    /** The emoji reactions on an object; EmojiViewHelper gets onLikesResult. */
    public void getLikes(String moduleId, String idKey, String idValue) {
        this.<Like[]>call(Request.Method.GET, modulePath(moduleId) + "likes?" + idQuery(idKey, idValue), Like[].class)
                .caller(likes -> {
                    if (listener instanceof EmojiViewHelper) {
                        ((EmojiViewHelper) listener).onLikesResult(new ArrayList<>(Arrays.asList(likes)));
                    }
                })
                .send();
    }

    /** Adds the member's reaction; EmojiViewHelper gets onSetLikeResult. */
    public void setLike(String moduleId, String idKey, String idValue, String emoji) {
        JsonObject body = new JsonObject();
        body.addProperty(idField(idKey), idValue);
        body.addProperty("emoji", emoji);
        this.<ObjectId>call(Request.Method.POST, modulePath(moduleId) + "likes", ObjectId.class)
                .json(body)
                .caller(answer -> {
                    if (listener instanceof EmojiViewHelper) {
                        ((EmojiViewHelper) listener).onSetLikeResult();
                    }
                })
                .send();
    }

    /** Removes a reaction; EmojiViewHelper gets onDeleteLikeResult. */
    public void deleteLike(String likeId) {
        this.<Void>call(Request.Method.DELETE, communityPath() + "likes/" + likeId, Void.class)
                .caller(answer -> {
                    if (listener instanceof EmojiViewHelper) {
                        ((EmojiViewHelper) listener).onDeleteLikeResult();
                    }
                })
                .send();
    }

    /** The member's follows of an object, of any type (Follower[]). */
    public void getFollowers(String idKey, String idValue) {
        getFollowers(idKey, idValue, null);
    }

    /** The member's follows of an object of the type (Follower[]); FollowViewHelper gets onFollowerResult. */
    public void getFollowers(String idKey, String idValue, String type) {
        String path = communityPath() + "followers?" + idQuery(idKey, idValue);
        if (type != null) {
            path += "&type=" + Uri.encode(type);
        }
        this.<Follower[]>call(Request.Method.GET, path, Follower[].class)
                .caller(followers -> {
                    if (listener instanceof FollowViewHelper) {
                        ((FollowViewHelper) listener).onFollowerResult(new ArrayList<>(Arrays.asList(followers)));
                    }
                })
                .send();
    }

    /**
     * Follows the item idKey = idValue of the module for notifications of type (COMMENT, LIKE,
     * PHOTO, ...); answers the new follower's id (KeyId).
     */
    public void setFollower(String moduleId, String type, String idKey, String idValue) {
        JsonObject body = new JsonObject();
        body.addProperty("module_id", moduleId);
        body.addProperty("type", type);
        body.addProperty(idField(idKey), idValue);
        this.<KeyId>call(Request.Method.POST, communityPath() + "followers", KeyId.class).json(body).send();
    }

    /** Ends a follow; FollowViewHelper gets onDeleteFollowerResult. */
    public void deleteFollower(String followerId) {
        this.<Void>call(Request.Method.DELETE, communityPath() + "followers/" + followerId, Void.class)
                .caller(answer -> {
                    if (listener instanceof FollowViewHelper) {
                        ((FollowViewHelper) listener).onDeleteFollowerResult();
                    }
                })
                .send();
    }

    /** "communities/{id}/modules/{module_id}/". */
    private String modulePath(String moduleId) {
        return communityPath() + "modules/" + moduleId + "/";
    }

    private String filesPath(String type, String extension, String title) {
        String path = communityPath() + "files?type=" + Uri.encode(type);
        if (extension != null) {
            path += "&extension=" + Uri.encode(extension);
        }
        if (title != null) {
            path += "&title=" + Uri.encode(title);
        }
        return path;
    }

    private static String idQuery(String idKey, String idValue) {
        return Uri.encode(idField(idKey)) + "=" + Uri.encode(idValue);
    }

    /**
     * The field that holds the id of what comments, reactions and follows are on: callers name it
     * by its collection ("moments", "comments", ...) or by the field itself ("moment_id").
     */
    private static String idField(String idKey) {
        if (idKey == null) {
            return "object_id";
        }
        switch (idKey) {
            case "moments":
                return "moment_id";
            case "comments":
                return "comment_id";
            case "documents":
                return "document_id";
            case "photos":
                return "photo_id";
            case "news":
                return "news_id";
            case "albums":
                return "album_id";
            case "birthdays":
                return "congratulatedMembership_id";
            default:
                return idKey;
        }
    }

    // ---- Media and files ----------------------------------------------------------------------

    /** A media page's albums (MediaAlbum[]) into DataController. */
    public void getMediaAlbums(String moduleId, String pageId) {
        this.<MediaAlbum[]>call(Request.Method.GET, pagePath(moduleId, pageId) + "albums", MediaAlbum[].class)
                .cache(albums -> {
                    for (MediaAlbum album : albums) {
                        DataController.getInstance().addPageMediaAlbum(album);
                    }
                })
                .send();
    }

    /** One album (MediaAlbum) into DataController. */
    public void getMediaAlbum(String moduleId, String pageId, String albumId) {
        this.<MediaAlbum>call(Request.Method.GET, pagePath(moduleId, pageId) + "albums/" + albumId, MediaAlbum.class)
                .cache(album -> DataController.getInstance().addPageMediaAlbum(album))
                .send();
    }

    /** Creates a "SOCIE" album on the page; answers it (MediaAlbum). */
    public void postMediaAlbum(String moduleId, String pageId, String title, String summary) {
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        body.addProperty("summary", summary);
        this.<MediaAlbum>call(Request.Method.POST, pagePath(moduleId, pageId) + "albums", MediaAlbum.class)
                .json(body)
                .cache(album -> DataController.getInstance().addPageMediaAlbum(album))
                .send();
    }

    /** Changes an album's title and summary; answers it (MediaAlbum). */
    public void updateMediaAlbum(String moduleId, String pageId, String albumId, String title, String summary) {
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        body.addProperty("summary", summary);
        patchMediaAlbum(moduleId, pageId, albumId, body);
    }

    /** Makes the image the album's cover; answers the album (MediaAlbum). */
    public void updateMediaAlbumCover(String moduleId, String pageId, String albumId, String imageId) {
        JsonObject body = new JsonObject();
        body.addProperty("image_id", imageId);
        patchMediaAlbum(moduleId, pageId, albumId, body);
    }

    private void patchMediaAlbum(String moduleId, String pageId, String albumId, JsonObject body) {
        this.<MediaAlbum>call(Request.Method.PATCH, pagePath(moduleId, pageId) + "albums/" + albumId, MediaAlbum.class)
                .json(body)
                .cache(album -> DataController.getInstance().addPageMediaAlbum(album))
                .send();
    }

    /** Deletes the album and its photos (Void). */
    public void deleteMediaAlbum(String moduleId, String pageId, String albumId) {
        this.<Void>call(Request.Method.DELETE, pagePath(moduleId, pageId) + "albums/" + albumId, Void.class).send();
    }

    /** A media page's external feeds (Feed[]). */
    public void getPageFeeds(String moduleId, String pageId) {
        this.<Feed[]>call(Request.Method.GET, pagePath(moduleId, pageId) + "feeds", Feed[].class).send();
    }

    /** An album's photos (AlbumPhotosResponse[]), sortBy "NEW" newest first. */
    public void getPageAlbumPhotos(String moduleId, String pageId, String albumId, String sortBy) {
        String query = sortBy != null ? "?sortBy=" + Uri.encode(sortBy) : "";
        this.<AlbumPhotosResponse[]>call(Request.Method.GET,
                pagePath(moduleId, pageId) + "albums/" + albumId + "/photos" + query, AlbumPhotosResponse[].class).send();
    }

    /** The items (MediaItem[]) of an album kept in an external feed: its albumId and feed_id. */
    public void getMediaAlbumItems(String moduleId, String pageId, String albumId, String feedId) {
        this.<MediaItem[]>call(Request.Method.GET,
                pagePath(moduleId, pageId) + "feeds/" + feedId + "/albums/" + albumId + "/items", MediaItem[].class).send();
    }

    /**
     * Uploads an image (the body; type, extension and the id as album_id in the query); type
     * "albums" adds it to that album. Answers the server's text ({"_id": image id}) as a String.
     * May be called off the main thread.
     */
    public void uploadPhoto(byte[] bytes, String type, String extension, String id) {
        String query = "?type=" + Uri.encode(type) + "&extension=" + Uri.encode(extension)
                + (id != null ? "&album_id=" + Uri.encode(id) : "");
        this.<String>call(Request.Method.POST, communityPath() + "images" + query, String.class)
                .bytes(bytes, "image/" + extension)
                .send();
    }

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
        return value == null ? "" : Uri.encode(value);
    }

    // ---- AllUnited shifts and teams -----------------------------------------------------------

    /** The module's shifts that begin in the month of this date, by begin (AllUnitedShift[]). */
    public void getAllUnitedShifts(String moduleId, DateTime month) {
        DateTime from = month.withDayOfMonth(1).withTimeAtStartOfDay();
        this.<AllUnitedShift[]>call(Request.Method.GET, modulePath(moduleId) + "allunited/shifts?from="
                + Uri.encode(ISODateTimeFormat.dateTime().print(from)) + "&to="
                + Uri.encode(ISODateTimeFormat.dateTime().print(from.plusMonths(1))), AllUnitedShift[].class).send();
    }

    /** Registers the user as a volunteer of the shift (no answer body). */
    public void registerAllUnitedShift(String moduleId, AllUnitedShift shift) {
        this.<Void>call(Request.Method.POST, modulePath(moduleId) + "allunited/shifts/" + shift._id + "/volunteers", Void.class).send();
    }

    /** Takes over the released place of this volunteer; the user's own place is taken back (no answer body). */
    public void takeOverAllUnitedShift(String moduleId, AllUnitedShift shift, AllUnitedShiftVolunteer from) {
        this.<Void>call(Request.Method.POST, modulePath(moduleId) + "allunited/shifts/" + shift._id + "/volunteers/"
                + from._id + "/take_over", Void.class).send();
    }

    /** Offers the user's own place for others to take over (no answer body). */
    public void releaseAllUnitedShift(String moduleId, AllUnitedShiftVolunteer volunteer) {
        this.<Void>call(Request.Method.POST, modulePath(moduleId) + "allunited/shifts/volunteers/" + volunteer._id + "/release",
                Void.class).send();
    }

    /** The module's teams, without matches (AllUnitedTeam[]). */
    public void getAllUnitedTeams(String moduleId) {
        this.<AllUnitedTeam[]>call(Request.Method.GET, modulePath(moduleId) + "allunited/teams", AllUnitedTeam[].class).send();
    }

    /** A team's matches by begin date (AllUnitedTeamMatch[]). */
    public void getAllUnitedTeamMatches(String moduleId, String teamId) {
        this.<AllUnitedTeam.AllUnitedTeamMatch[]>call(Request.Method.GET, modulePath(moduleId) + "allunited/teams/" + teamId + "/matches",
                AllUnitedTeam.AllUnitedTeamMatch[].class).send();
    }

    // ---- Groups -------------------------------------------------------------------------------

    /** The answer of getGroupsModule: the member's groups and the groups that invited the member. */
    public static final class GroupsModuleResponse {
        public List<AppendedGroup> groups;
        public List<AppendedGroup> myInvites;
    }

    /** The member's groups and group invitations, for a groups module (GroupsModuleResponse). */
    public void getGroupsModule(String moduleId) {
        this.<GroupsModuleResponse>call(Request.Method.GET, communityPath() + "modules/" + moduleId + "/groups",
                GroupsModuleResponse.class).send();
    }

    /** A page of the moments of the member's groups (Moment[]), newest first. */
    public void getGroupsModuleMoments(String moduleId, int limit, int offset) {
        this.<Moment[]>call(Request.Method.GET, communityPath() + "modules/" + moduleId + "/group_moments?limit=" + limit
                + "&offset=" + offset, Moment[].class).send();
    }

    /** A group with its members and invited or requesting non-members (GroupResponse). */
    public void getGroup(String groupId) {
        this.<GroupResponse>call(Request.Method.GET, communityPath() + "groups/" + groupId, GroupResponse.class).send();
    }

    /** A page of a group's moments (Moment[]), newest first. */
    public void getGroupMoments(String groupId, int limit, int offset) {
        this.<Moment[]>call(Request.Method.GET, communityPath() + "groups/" + groupId + "/moments?limit=" + limit
                + "&offset=" + offset, Moment[].class).send();
    }

    /** Creates a group with the member as its admin; answers its id (ObjectId). */
    public void postGroup(GroupPostInput group) {
        this.<ObjectId>call(Request.Method.POST, communityPath() + "groups", ObjectId.class).json(group).send();
    }

    /** Takes the membership out of the group; for one's own membership, leaves it (Void). */
    public void deleteGroupMembership(String groupId, String membershipId) {
        this.<Void>call(Request.Method.DELETE, communityPath() + "groups/" + groupId + "/memberships/" + membershipId,
                Void.class).send();
    }

    /** The group's invited and requesting non-members (GroupNonMembersResponse[]). */
    public void getGroupNonMembers(String groupId) {
        this.<GroupNonMembersResponse[]>call(Request.Method.GET, communityPath() + "groups/" + groupId + "/non_members",
                GroupNonMembersResponse[].class).send();
    }

    /** Invites the memberships to the group (Void). */
    public void postGroupInvites(String groupId, List<String> membershipIds) {
        JsonObject body = new JsonObject();
        body.add("membershipIds", GSON.toJsonTree(membershipIds));
        this.<Void>call(Request.Method.POST, communityPath() + "groups/" + groupId + "/invites", Void.class).json(body).send();
    }

    /** Uploads a group's image (GroupColorFragment): uploadPhoto without an album. */
    public void uploadPhoto(byte[] bytes, String type, String extension) {
        uploadPhoto(bytes, type, extension, null);
    }

    // ---- Members ------------------------------------------------------------------------------

    /** The current community's members (List<MembersResponse>), by name. */
    public void getMembers() {
        this.<List<MembersResponse>>call(Request.Method.GET, communityPath() + "members",
                new TypeToken<List<MembersResponse>>() { }.getType()).send();
    }

    /** Members whose name contains the text (List<MembersResponse>). */
    public void searchMembers(String text) {
        this.<List<MembersResponse>>call(Request.Method.GET, communityPath() + "members?search=" + Uri.encode(text != null ? text : ""),
                new TypeToken<List<MembersResponse>>() { }.getType()).send();
    }

    /** The groups of a members module's groups tab (MembersModuleGroupResponse[]). */
    public void getGroups(String moduleId) {
        getMemberGroups(moduleId, "groups");
    }

    /** The districts of a members module (MembersModuleGroupResponse[]). */
    public void getDistricts(String moduleId) {
        getMemberGroups(moduleId, "districts");
    }

    /** The circles of a members module (MembersModuleGroupResponse[]). */
    public void getCircles(String moduleId) {
        getMemberGroups(moduleId, "circles");
    }

    private void getMemberGroups(String moduleId, String category) {
        this.<MembersModuleGroupResponse[]>call(Request.Method.GET,
                communityPath() + "modules/" + moduleId + "/member_groups/" + category, MembersModuleGroupResponse[].class).send();
    }

    /** A member's profile (CommunityMembershipResponse) as the member's privacy settings allow. */
    public void getCommunityMembership(String membershipId) {
        this.<CommunityMembershipResponse>call(Request.Method.GET, communityPath() + "memberships/" + membershipId,
                CommunityMembershipResponse.class).send();
    }

    /** Saves profile fields; answers the new profile (CommunityMembershipResponse). */
    public void patchCommunityMembership(String membershipId, CommunityMembershipPatchInput input) {
        this.<CommunityMembershipResponse>call(Request.Method.PATCH, communityPath() + "memberships/" + membershipId,
                CommunityMembershipResponse.class)
                .json(input)
                .send();
    }

    /** The KNLTB player of a tennis union number (KnltbPlayer). */
    public void getKnltbPlayer(String tennisBondsnummer) {
        this.<KnltbPlayer>call(Request.Method.GET, communityPath() + "knltb/players/" + Uri.encode(tennisBondsnummer),
                KnltbPlayer.class).send();
    }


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
        public PrimaryGroupsWidgetResponse primaryGroups;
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
