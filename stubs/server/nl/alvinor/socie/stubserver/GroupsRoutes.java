package nl.alvinor.socie.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Groups (seed-groups.json; the "groups" collection is shared with other areas' seeds). Every
 * route needs a membership in the community ("me").
 * - GET communities/{c}/modules/{m}/groups: {groups, myInvites}, the AppendedGroups me is a member
 *   of (not archived) and those that invited me.
 * - GET communities/{c}/modules/{m}/group_moments?limit&offset: Moment[] of me's groups.
 * - GET communities/{c}/groups/{g}: GroupResponse {_id, appendedGroup, groupMemberships, nonMembers}.
 * - GET communities/{c}/groups/{g}/moments?limit&offset: the group's Moment[].
 * - POST communities/{c}/groups {name, type, color, image_id}: a group with me as its admin and a
 *   MOMENTS module; {_id}.
 * - DELETE communities/{c}/groups/{g}/memberships/{membership_id}: leave (own) or remove (group
 *   admin); a group without members is ARCHIVED.
 * - GET communities/{c}/groups/{g}/non_members: GroupNonMembersResponse[] {_id, status}.
 * - POST communities/{c}/groups/{g}/invites {membershipIds}: a group member invites members of
 *   the community; each becomes INVITED.
 * Moments are newest first, with appendedMembership, postedInAppendedGroup, commentCount and
 * likeCount. Seed: groups {_id, community_id, type, appendedGroup {_id, name, avatarLetters,
 * color, modules [{_id, name, type}]}, groupMemberships [{_id: membership id, isAdmin}],
 * nonMembers [{_id, status}]}; a group's moments carry its MOMENTS module's id as module_id.
 */
public class GroupsRoutes implements RouteModule {

    @Override
    public void register(Router router, Store store) {
        router.get("communities/{community_id}/modules/{module_id}/groups", request -> {
            String me = me(request);
            JsonArray groups = new JsonArray();
            JsonArray myInvites = new JsonArray();
            for (JsonObject group : groupsOf(request, store)) {
                if (isArchived(group)) {
                    continue;
                }
                if (entry(group, "groupMemberships", me) != null) {
                    groups.add(appendedGroup(group));
                }
                JsonObject invite = entry(group, "nonMembers", me);
                if (invite != null && "INVITED".equals(Store.str(invite, "status"))) {
                    myInvites.add(appendedGroup(group));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("groups", groups);
            answer.add("myInvites", myInvites);
            return answer;
        });

        router.get("communities/{community_id}/modules/{module_id}/group_moments", request -> {
            String me = me(request);
            List<JsonObject> groups = new ArrayList<>();
            for (JsonObject group : groupsOf(request, store)) {
                if (!isArchived(group) && entry(group, "groupMemberships", me) != null) {
                    groups.add(group);
                }
            }
            return moments(request, store, groups);
        });

        router.get("communities/{community_id}/groups/{group_id}", request -> {
            me(request);
            JsonObject group = group(request, store);
            JsonObject answer = new JsonObject();
            answer.add("_id", group.get("_id"));
            answer.add("appendedGroup", appendedGroup(group));
            answer.add("groupMemberships", array(group, "groupMemberships"));
            answer.add("nonMembers", array(group, "nonMembers"));
            return answer;
        });

        router.get("communities/{community_id}/groups/{group_id}/moments", request -> {
            me(request);
            List<JsonObject> groups = new ArrayList<>();
            groups.add(group(request, store));
            return moments(request, store, groups);
        });

        router.post("communities/{community_id}/groups", request -> {
            String me = me(request);
            String name = request.required("name").trim();
            String id = store.newId();
            JsonObject module = new JsonObject();
            module.addProperty("_id", store.newId());
            module.addProperty("name", "Moments");
            module.addProperty("type", "MOMENTS");
            JsonArray modules = new JsonArray();
            modules.add(module);

            JsonObject appended = new JsonObject();
            appended.addProperty("_id", id);
            appended.addProperty("name", name);
            appended.addProperty("avatarLetters", avatarLetters(name));
            appended.add("color", request.json().get("color"));
            appended.add("image_id", request.json().get("image_id"));
            appended.addProperty("state", "ACTIVE");
            appended.add("modules", modules);

            JsonObject admin = new JsonObject();
            admin.addProperty("_id", me);
            admin.addProperty("isAdmin", true);
            JsonArray memberships = new JsonArray();
            memberships.add(admin);

            JsonObject group = new JsonObject();
            group.addProperty("_id", id);
            group.addProperty("community_id", Store.str(request.community(), "_id"));
            String type = Store.str(request.json(), "type");
            group.addProperty("type", type != null ? type : "OTHER");
            group.add("appendedGroup", appended);
            group.add("groupMemberships", memberships);
            group.add("nonMembers", new JsonArray());
            store.insert("groups", group);

            JsonObject answer = new JsonObject();
            answer.addProperty("_id", id);
            return answer;
        });

        router.delete("communities/{community_id}/groups/{group_id}/memberships/{membership_id}", request -> {
            String me = me(request);
            JsonObject group = group(request, store);
            String membershipId = request.param("membership_id");
            JsonObject target = entry(group, "groupMemberships", membershipId);
            if (target == null) {
                throw HttpError.notFound("groups/" + request.param("group_id") + "/memberships/" + membershipId);
            }
            JsonObject own = entry(group, "groupMemberships", me);
            if (!membershipId.equalsIgnoreCase(me) && !(own != null && isAdmin(own))) {
                throw HttpError.forbidden("Only a group admin can remove another member");
            }
            group.getAsJsonArray("groupMemberships").remove(target);
            if (group.getAsJsonArray("groupMemberships").size() == 0) {
                appendedGroup(group).addProperty("state", "ARCHIVED");
            }
            return null;
        });

        router.get("communities/{community_id}/groups/{group_id}/non_members", request -> {
            me(request);
            return array(group(request, store), "nonMembers");
        });

        router.post("communities/{community_id}/groups/{group_id}/invites", request -> {
            String me = me(request);
            JsonObject group = group(request, store);
            if (entry(group, "groupMemberships", me) == null) {
                throw HttpError.forbidden("Only group members can invite");
            }
            JsonElement ids = request.json().get("membershipIds");
            if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
                throw HttpError.badRequest("membershipIds is required");
            }
            String communityId = Store.str(request.community(), "_id");
            for (JsonElement element : ids.getAsJsonArray()) {
                JsonObject membership = store.get("memberships", element.getAsString());
                if (!communityId.equalsIgnoreCase(Store.str(membership, "community_id"))) {
                    throw HttpError.notFound("memberships/" + element.getAsString());
                }
                String membershipId = Store.str(membership, "_id");
                if (entry(group, "groupMemberships", membershipId) != null) {
                    continue;
                }
                JsonObject invite = entry(group, "nonMembers", membershipId);
                if (invite == null) {
                    invite = new JsonObject();
                    invite.addProperty("_id", membershipId);
                    if (!group.has("nonMembers") || !group.get("nonMembers").isJsonArray()) {
                        group.add("nonMembers", new JsonArray());
                    }
                    group.getAsJsonArray("nonMembers").add(invite);
                }
                invite.addProperty("status", "INVITED");
            }
            return null;
        });
    }

    /** me's membership id in the path's community (401/403/404 otherwise). */
    private static String me(Request request) {
        return Store.str(request.membership(Store.str(request.community(), "_id")), "_id");
    }

    private static List<JsonObject> groupsOf(Request request, Store store) {
        return store.where("groups", "community_id", Store.str(request.community(), "_id"));
    }

    /** The path's group of the path's community, or a 404. */
    private static JsonObject group(Request request, Store store) {
        JsonObject group = store.get("groups", request.param("group_id"));
        if (!Store.str(request.community(), "_id").equalsIgnoreCase(Store.str(group, "community_id"))) {
            throw HttpError.notFound("groups/" + request.param("group_id"));
        }
        return group;
    }

    /** The group's appendedGroup, made when the seed has none. */
    static JsonObject appendedGroup(JsonObject group) {
        if (!group.has("appendedGroup") || !group.get("appendedGroup").isJsonObject()) {
            JsonObject appended = new JsonObject();
            appended.add("_id", group.get("_id"));
            group.add("appendedGroup", appended);
        }
        return group.getAsJsonObject("appendedGroup");
    }

    static boolean isArchived(JsonObject group) {
        return "ARCHIVED".equals(Store.str(appendedGroup(group), "state"));
    }

    private static boolean isAdmin(JsonObject entry) {
        return entry.has("isAdmin") && entry.get("isAdmin").getAsBoolean();
    }

    /** The group's array of that name (empty when missing). */
    private static JsonArray array(JsonObject group, String name) {
        return group.has(name) && group.get(name).isJsonArray() ? group.getAsJsonArray(name) : new JsonArray();
    }

    /** The entry of the array whose _id is the membership id, or null. */
    static JsonObject entry(JsonObject group, String name, String membershipId) {
        for (JsonElement element : array(group, name)) {
            if (membershipId.equalsIgnoreCase(Store.str(element.getAsJsonObject(), "_id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A page (limit, offset) of the moments of the groups' MOMENTS modules, newest first. */
    private static JsonArray moments(Request request, Store store, List<JsonObject> groups) {
        List<JsonObject[]> found = new ArrayList<>();
        for (JsonObject group : groups) {
            for (JsonElement module : array(appendedGroup(group), "modules")) {
                String moduleId = Store.str(module.getAsJsonObject(), "_id");
                for (JsonObject moment : store.where("moments", "module_id", moduleId)) {
                    found.add(new JsonObject[]{moment, group});
                }
            }
        }
        found.sort(Comparator.comparing((JsonObject[] pair) -> String.valueOf(Store.str(pair[0], "created"))).reversed());
        int offset = number(request.query("offset"), 0);
        int limit = number(request.query("limit"), 10);
        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            JsonObject moment = found.get(i)[0].deepCopy();
            String momentId = Store.str(moment, "_id");
            JsonObject author = store.find("memberships", Store.str(moment, "membership_id"));
            moment.add("appendedMembership", author != null ? author.get("appendedMembership") : null);
            moment.add("postedInAppendedGroup", appendedGroup(found.get(i)[1]));
            moment.addProperty("commentCount", store.where("comments", "moment_id", momentId).size());
            moment.addProperty("likeCount", store.where("likes", "moment_id", momentId).size());
            page.add(moment);
        }
        return page;
    }

    private static int number(String value, int fallback) {
        try {
            return value != null ? Integer.parseInt(value) : fallback;
        } catch (NumberFormatException e) {
            throw HttpError.badRequest("Not a number: " + value);
        }
    }

    /** The first letters of the first two words, e.g. "Sailing team" gives "ST". */
    private static String avatarLetters(String name) {
        StringBuilder letters = new StringBuilder();
        for (String word : name.split("\\s+")) {
            if (!word.isEmpty() && letters.length() < 2) {
                letters.append(word.charAt(0));
            }
        }
        return letters.toString().toUpperCase(Locale.ROOT);
    }
}
