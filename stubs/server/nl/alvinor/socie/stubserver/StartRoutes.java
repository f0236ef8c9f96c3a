package nl.alvinor.socie.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Start and sign-in screens.
 * - GET communities?name=text: communities whose name holds the text (all without text).
 * - POST communities/{community_id}/memberships/join: the user's membership there; a new guest
 *   membership where the community allows guests, else 403.
 * - POST communities/{community_id}/tickets: stores a ticket of the user's membership there:
 *   {type (REPORT, MEMBERSHIP_UNREGISTER, MEMBERSHIP_ACTIVATION, ...), message, membership_id,
 *   module_id, page_id, emailAddress, or the reported object's id (e.g. comment_id)}.
 * - GET communities/{community_id}/tickets: the user's tickets there (an admin's: all of them).
 */
public class StartRoutes implements RouteModule {

    private static final String[] TYPES_WITH_MESSAGE = {"REPORT", "MEMBERSHIP_UNREGISTER"};

    @Override
    public void register(Router router, Store store) {
        router.get("communities", request -> {
            request.user();
            String name = request.query("name");
            String wanted = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject community : store.collection("communities").values()) {
                String communityName = Store.str(community, "name");
                if (communityName != null && communityName.toLowerCase(Locale.ROOT).contains(wanted)) {
                    found.add(community);
                }
            }
            return store.toArray(found);
        });

        router.post("communities/{community_id}/memberships/join", request -> {
            JsonObject account = request.user();
            JsonObject community = request.community();
            String communityId = Store.str(community, "_id");
            List<JsonObject> own = request.memberships(communityId);
            if (!own.isEmpty()) {
                return own.get(0);
            }
            if (!community.has("isGuestAllowed") || !community.get("isGuestAllowed").getAsBoolean()) {
                throw HttpError.forbidden("This community does not accept new members through the app");
            }

            String id = store.newId();
            String fullName = Store.str(account, "name");
            JsonObject appended = new JsonObject();
            appended.addProperty("_id", id);
            appended.addProperty("fullName", fullName);
            appended.addProperty("avatarLetters", initials(fullName));
            appended.addProperty("isVisible", false);

            JsonObject membership = new JsonObject();
            membership.addProperty("_id", id);
            membership.addProperty("community_id", communityId);
            membership.addProperty("user_id", Store.str(account, "_id"));
            JsonArray roles = new JsonArray();
            roles.add("guest");
            membership.add("roles", roles);
            membership.add("appendedMembership", appended);
            membership.addProperty("created", Store.now());
            return store.insert("memberships", membership);
        });

        router.post("communities/{community_id}/tickets", request -> {
            String communityId = Store.str(request.community(), "_id");
            JsonObject own = request.membership(communityId);
            JsonObject ticket = request.json().deepCopy();
            String type = request.required("type");
            for (String withMessage : TYPES_WITH_MESSAGE) {
                if (withMessage.equalsIgnoreCase(type)) {
                    request.required("message");
                }
            }
            if ("MEMBERSHIP_ACTIVATION".equalsIgnoreCase(type)) {
                request.required("emailAddress");
            }
            String membershipId = Store.str(ticket, "membership_id");
            if (membershipId != null) {
                JsonObject membership = store.get("memberships", membershipId);
                if (!communityId.equalsIgnoreCase(Store.str(membership, "community_id"))) {
                    throw HttpError.notFound("memberships/" + membershipId);
                }
            }
            ticket.remove("_id");
            ticket.addProperty("community_id", communityId);
            ticket.addProperty("user_id", request.userId());
            ticket.addProperty("sender_membership_id", Store.str(own, "_id"));
            ticket.addProperty("created", Store.now());
            return store.insert("tickets", ticket);
        });

        router.get("communities/{community_id}/tickets", request -> {
            String communityId = Store.str(request.community(), "_id");
            boolean admin = Request.hasRole(request.membership(communityId), "admin");
            String userId = request.userId();
            List<JsonObject> tickets = new ArrayList<>();
            for (JsonObject ticket : store.where("tickets", "community_id", communityId)) {
                if (admin || userId.equals(Store.str(ticket, "user_id"))) {
                    tickets.add(ticket);
                }
            }
            return store.toArray(tickets);
        });
    }

    private static String initials(String fullName) {
        StringBuilder letters = new StringBuilder();
        if (fullName != null) {
            for (String part : fullName.trim().split("\\s+")) {
                if (!part.isEmpty() && letters.length() < 2) {
                    letters.append(Character.toUpperCase(part.charAt(0)));
                }
            }
        }
        return letters.toString();
    }
}
