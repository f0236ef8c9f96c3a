package nl.alvinor.socie.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Account, privacy, menu and notification routes. The "me" routes act with the membership of the
 * membership_id query parameter, else the user's first in the community.
 * - PUT me/password {oldPassword, newPassword}: 401 when the old one is wrong, 400 when the new one
 *   is shorter than 8 characters.
 * - POST me/delete {password}: removes the account and its memberships; 401 on a wrong password.
 * - DELETE me/devices/{token}: forgets a push device of the user.
 * - DELETE communities/{community_id}/memberships/{membership_id}: removes an own membership.
 * - PATCH communities/{community_id}/memberships/{membership_id}/preferences {isPushEnabled}.
 * - GET/PATCH communities/{community_id}/memberships/{membership_id}/privacy: the own membership's
 *   editable privacy (CommunityEditableMembershipPrivacy), or that of a family member the user may
 *   edit (MembersRoutes.canEdit); scipio_privacy is the same for CHURCH
 *   communities only. The visibility level also sets appendedMembership.isVisible.
 * - GET communities/{community_id}/me/groups: {adminGroups, circles, districts, teams, others}, each
 *   group once: those me administers in adminGroups, the rest by type.
 * - GET communities/{community_id}/me/events: upcoming events the membership is registered for.
 * - GET communities/{community_id}/me/notifications: the membership's notifications, newest first.
 * - GET communities/{community_id}/me/knltb_membership_card: {html} of the membership's card.
 * Seed (seed-account.json): notifications {membership_id, sendHoursAgo, ...}, events {community_id,
 * title, beginInHours, durationHours, registrations [membership id]}, knltbCards {_id: membership
 * id, knltbNumber, validUntil}. Groups are the groups area's {community_id, type, appendedGroup,
 * groupMemberships [{_id: membership id, isAdmin}]}.
 */
public class AccountRoutes implements RouteModule {
    private static final String[] PRIVACY_FIELDS = {"photo", "about", "birthDate", "gender", "emailAddress",
            "phoneNumber", "mobileNumber", "streetName", "houseNumber", "addition", "postalCode", "city", "country"};
    private static final String[] LEVELS = {"VISIBLE", "MY_GROUPS", "SPECIFIED_GROUPS", "HIDDEN"};
    private static final long HOUR_MILLIS = 3600_000L;

    @Override
    public void register(Router router, Store store) {
        router.put("me/password", request -> {
            JsonObject account = request.user();
            if (!request.required("oldPassword").equals(Store.str(account, "password"))) {
                throw new HttpError(401, "ERROR_WRONG_PASSWORD", "The current password is not correct");
            }
            String newPassword = request.required("newPassword");
            if (newPassword.length() < 8) {
                throw HttpError.badRequest("The new password is too short");
            }
            account.addProperty("password", newPassword);
            return null;
        });

        router.post("me/delete", request -> {
            JsonObject account = request.user();
            if (!request.required("password").equals(Store.str(account, "password"))) {
                throw new HttpError(401, "ERROR_WRONG_PASSWORD", "The password is not correct");
            }
            String userId = Store.str(account, "_id");
            for (JsonObject membership : store.where("memberships", "user_id", userId)) {
                store.remove("memberships", Store.str(membership, "_id"));
            }
            store.remove("accounts", userId);
            return null;
        });

        router.delete("me/devices/{token}", request -> {
            JsonObject account = request.user();
            if (account.has("devices")) {
                JsonArray devices = account.getAsJsonArray("devices");
                for (int i = devices.size() - 1; i >= 0; i--) {
                    if (devices.get(i).getAsString().equals(request.param("token"))) {
                        devices.remove(i);
                    }
                }
            }
            return null;
        });

        router.delete("communities/{community_id}/memberships/{membership_id}", request -> {
            store.remove("memberships", Store.str(ownMembership(request, false), "_id"));
            return null;
        });

        router.patch("communities/{community_id}/memberships/{membership_id}/preferences", request -> {
            JsonObject membership = ownMembership(request, false);
            JsonObject body = request.json();
            if (!body.has("isPushEnabled") || !body.get("isPushEnabled").isJsonPrimitive()) {
                throw HttpError.badRequest("isPushEnabled is required");
            }
            if (!membership.has("preferences") || !membership.get("preferences").isJsonObject()) {
                membership.add("preferences", new JsonObject());
            }
            membership.getAsJsonObject("preferences").addProperty("isPushEnabled", body.get("isPushEnabled").getAsBoolean());
            return membership;
        });

        for (String name : new String[]{"privacy", "scipio_privacy"}) {
            boolean scipio = name.startsWith("scipio");
            router.get("communities/{community_id}/memberships/{membership_id}/" + name, request -> {
                checkScipio(request, scipio);
                return editablePrivacy(ownMembership(request, true));
            });
            router.patch("communities/{community_id}/memberships/{membership_id}/" + name, request -> {
                checkScipio(request, scipio);
                patchPrivacy(ownMembership(request, true), request.json());
                return null;
            });
        }

        router.get("communities/{community_id}/me/groups", request -> {
            String communityId = Store.str(request.community(), "_id");
            String membershipId = Store.str(request.membership(communityId), "_id");
            JsonObject answer = new JsonObject();
            for (String category : new String[]{"adminGroups", "circles", "districts", "teams", "others"}) {
                answer.add(category, new JsonArray());
            }
            for (JsonObject group : store.where("groups", "community_id", communityId)) {
                JsonObject groupMembership = groupMembership(group, membershipId);
                if (groupMembership == null) {
                    continue;
                }
                JsonElement appendedGroup = group.get("appendedGroup");
                String type = String.valueOf(Store.str(group, "type"));
                String category = groupMembership.has("isAdmin") && groupMembership.get("isAdmin").getAsBoolean() ? "adminGroups"
                        : "CIRCLE".equals(type) ? "circles" : "DISTRICT".equals(type) ? "districts"
                        : "TEAM".equals(type) ? "teams" : "others";
                answer.getAsJsonArray(category).add(appendedGroup);
            }
            return answer;
        });

        router.get("communities/{community_id}/me/events", request -> {
            String communityId = Store.str(request.community(), "_id");
            String membershipId = Store.str(request.membership(communityId), "_id");
            long now = System.currentTimeMillis();
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject event : store.where("events", "community_id", communityId)) {
                if (!contains(event.getAsJsonArray("registrations"), membershipId)) {
                    continue;
                }
                long begin = now + (long) (event.get("beginInHours").getAsDouble() * HOUR_MILLIS);
                long end = begin + (long) (event.get("durationHours").getAsDouble() * HOUR_MILLIS);
                if (end < now) {
                    continue;
                }
                JsonObject answer = new JsonObject();
                answer.add("_id", event.get("_id"));
                answer.add("title", event.get("title"));
                answer.addProperty("beginDate", Store.formatDate(new Date(begin)));
                answer.addProperty("endDate", Store.formatDate(new Date(end)));
                events.add(answer);
            }
            events.sort(Comparator.comparing(e -> Store.str(e, "beginDate")));
            return store.toArray(events);
        });

        router.get("communities/{community_id}/me/notifications", request -> {
            String communityId = Store.str(request.community(), "_id");
            String membershipId = Store.str(request.membership(communityId), "_id");
            long now = System.currentTimeMillis();
            List<JsonObject> notifications = new ArrayList<>();
            for (JsonObject notification : store.where("notifications", "membership_id", membershipId)) {
                JsonObject answer = notification.deepCopy();
                answer.remove("membership_id");
                answer.remove("sendHoursAgo");
                long sent = now - (long) (notification.get("sendHoursAgo").getAsDouble() * HOUR_MILLIS);
                answer.addProperty("sendDate", Store.formatDate(new Date(sent)));
                notifications.add(answer);
            }
            notifications.sort(Comparator.comparing((JsonObject n) -> Store.str(n, "sendDate")).reversed());
            return store.toArray(notifications);
        });

        router.get("communities/{community_id}/me/knltb_membership_card", request -> {
            String communityId = Store.str(request.community(), "_id");
            JsonObject membership = request.membership(communityId);
            JsonObject card = store.get("knltbCards", Store.str(membership, "_id"));
            String name = Store.str(membership.getAsJsonObject("appendedMembership"), "fullName");
            JsonObject answer = new JsonObject();
            answer.addProperty("html", "<html><body><h2>KNLTB</h2><p>" + escape(name) + "</p><p>"
                    + escape(Store.str(card, "knltbNumber")) + "</p><p>" + escape(Store.str(card, "validUntil"))
                    + "</p></body></html>");
            return answer;
        });
    }

    /**
     * The path's membership, when it is one of the signed-in user's or, with family, one the user may
     * edit as the members module's rule says (a CHURCH superior's family member); else 403.
     */
    private static JsonObject ownMembership(Request request, boolean family) {
        JsonObject membership = request.store.get("memberships", request.param("membership_id"));
        String communityId = Store.str(request.community(), "_id");
        if (!communityId.equalsIgnoreCase(Store.str(membership, "community_id"))
                || !request.userId().equals(Store.str(membership, "user_id"))
                && !(family && MembersRoutes.canEdit(request.store, request, request.membership(communityId), membership))) {
            throw HttpError.forbidden("Not your membership");
        }
        return membership;
    }

    private static void checkScipio(Request request, boolean scipio) {
        if (scipio && !"CHURCH".equalsIgnoreCase(Store.str(request.community(), "appType"))) {
            throw HttpError.badRequest("Only church communities have these settings");
        }
    }

    /** The stored privacy, with VISIBLE for fields never set and the level from isVisible. */
    private static JsonObject editablePrivacy(JsonObject membership) {
        JsonObject privacy = membership.has("privacy") ? membership.getAsJsonObject("privacy").deepCopy() : new JsonObject();
        if (!privacy.has("visibilityLevel")) {
            boolean visible = membership.getAsJsonObject("appendedMembership").get("isVisible").getAsBoolean();
            privacy.addProperty("visibilityLevel", visible ? "VISIBLE" : "HIDDEN");
        }
        for (String field : PRIVACY_FIELDS) {
            if (!privacy.has(field)) {
                privacy.addProperty(field, "VISIBLE");
            }
        }
        JsonObject profile = new JsonObject();
        profile.add("person", membership.get("person"));
        profile.add("address", membership.get("address"));
        profile.add("extraFields", membership.get("profileExtraFields"));
        privacy.add("membership", profile);
        return privacy;
    }

    private static void patchPrivacy(JsonObject membership, JsonObject body) {
        JsonObject privacy = membership.has("privacy") ? membership.getAsJsonObject("privacy") : new JsonObject();
        String level = Store.str(body, "visibilityLevel");
        if (level != null) {
            if (!contains(LEVELS, level)) {
                throw HttpError.badRequest("Unknown visibilityLevel " + level);
            }
            privacy.addProperty("visibilityLevel", level);
            membership.getAsJsonObject("appendedMembership").addProperty("isVisible", !"HIDDEN".equals(level));
        }
        for (String field : PRIVACY_FIELDS) {
            String value = Store.str(body, field);
            if (value != null) {
                if (!"VISIBLE".equals(value) && !"HIDDEN".equals(value)) {
                    throw HttpError.badRequest("Unknown value " + value + " of " + field);
                }
                privacy.addProperty(field, value);
            }
        }
        for (String field : new String[]{"visibilityGroupIds", "scipioFirstNameFormat", "extraFields"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                privacy.add(field, body.get(field));
            }
        }
        membership.add("privacy", privacy);
    }

    private static JsonObject groupMembership(JsonObject group, String membershipId) {
        if (group.has("groupMemberships")) {
            for (JsonElement element : group.getAsJsonArray("groupMemberships")) {
                if (membershipId.equalsIgnoreCase(Store.str(element.getAsJsonObject(), "_id"))) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        if (array != null) {
            for (JsonElement element : array) {
                if (element.getAsString().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(String[] array, String value) {
        for (String element : array) {
            if (element.equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
