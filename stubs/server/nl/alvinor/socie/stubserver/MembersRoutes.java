package nl.alvinor.socie.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Members module routes. Every read applies the member's privacy settings for the asking
 * membership (the signed-in user's in that community):
 * - privacy.visibilityLevel VISIBLE: everyone; MY_GROUPS: members of a group the member is in;
 *   SPECIFIED_GROUPS: members of privacy.visibilityGroupIds; HIDDEN: nobody. Without a level,
 *   appendedMembership.isVisible decides. One's own profile is always visible.
 * - a field of privacy (photo, about, birthDate, gender, emailAddress, phoneNumber, mobileNumber,
 *   streetName, houseNumber, addition, postalCode, city, country) set to HIDDEN leaves it out.
 * Routes:
 * - GET communities/{community_id}/members[?search=text]: MembersResponse[] by name; a member
 *   hidden to the asker comes with isVisible false and no photo, or not at all when the members
 *   module has hideHiddenProfiles.
 * - GET communities/{community_id}/modules/{module_id}/member_groups/{category}: the community's
 *   groups (category groups: any type but DISTRICT and CIRCLE), districts or circles, as
 *   MembersModuleGroupResponse[] by name; 404 unless the module is a MEMBERS module there.
 * - GET communities/{community_id}/memberships/{membership_id}: CommunityMembershipResponse; 403
 *   when the profile is hidden to the asker.
 * - PATCH communities/{community_id}/memberships/{membership_id} (CommunityMembershipPatchInput):
 *   saves the fields the community's app type lets members edit (400 for others; "" clears one;
 *   CHURCH without isMembershipEditable: about and contact data; AllUnited: contact data and
 *   address; else all) and answers the new profile. Allowed for one's own membership (AllUnited: only when the
 *   members module has isMembershipEditable) and, in CHURCH communities, for a family member
 *   when the members module has isMembershipEditableBySuperior and the asker's extraFields grant
 *   scipioPePrivilege; else 403.
 * - GET communities/{community_id}/knltb/players/{number}: the KnltbPlayer of that number.
 * Seed (seed-members.json): memberships with person, address, privacy, subtitle and
 * allUnitedLeagues; groups {community_id, type, appendedGroup, groupMemberships [{_id}]};
 * knltbPlayers {_id: number, ...}; memberSeedMerges {collection, target, fields}: fields added at
 * start to the stored object target where it lacks them (objects merge key by key).
 */
public class MembersRoutes implements RouteModule {
    private static final String[] PERSON_FIELDS = {"about", "birthDate", "gender", "emailAddress", "phoneNumber", "mobileNumber"};
    private static final String[] ADDRESS_FIELDS = {"streetName", "houseNumber", "addition", "postalCode", "city", "country"};
    private static final String[] SOCIE_FIELDS = {"about", "birthDate", "gender", "emailAddress", "phoneNumber", "mobileNumber",
            "streetName", "houseNumber", "addition", "postalCode", "city"};
    private static final String[] CHURCH_FIELDS = {"about", "emailAddress", "phoneNumber", "mobileNumber"};
    private static final String[] ALLUNITED_FIELDS = {"emailAddress", "phoneNumber", "mobileNumber", "streetName", "houseNumber",
            "addition", "postalCode", "city"};

    @Override
    public void register(Router router, Store store) {
        applySeedMerges(store);

        router.get("communities/{community_id}/members", request -> {
            String communityId = Store.str(request.community(), "_id");
            JsonObject asker = request.membership(communityId);
            JsonObject module = membersModule(store, communityId);
            boolean hideHidden = module != null && module.has("preferences")
                    && isTrue(module.getAsJsonObject("preferences"), "hideHiddenProfiles");
            String search = request.query("search");
            List<JsonObject> members = new ArrayList<>();
            for (JsonObject membership : store.where("memberships", "community_id", communityId)) {
                JsonObject appended = membership.getAsJsonObject("appendedMembership");
                if (appended == null) {
                    continue;
                }
                if (search != null && !contains(Store.str(appended, "fullName"), search.trim())) {
                    continue;
                }
                boolean visible = isVisibleTo(store, membership, asker);
                if (!visible && hideHidden) {
                    continue;
                }
                JsonObject member = new JsonObject();
                member.add("_id", membership.get("_id"));
                member.add("appendedMembership", appendedFor(membership, visible));
                member.add("subtitle", membership.get("subtitle"));
                members.add(member);
            }
            members.sort(Comparator.comparing(m -> nameOf(m).toLowerCase(Locale.ROOT)));
            return store.toArray(members);
        });

        router.get("communities/{community_id}/modules/{module_id}/member_groups/{category}", request -> {
            String communityId = Store.str(request.community(), "_id");
            request.membership(communityId);
            JsonObject module = store.get("modules", request.param("module_id"));
            if (!communityId.equalsIgnoreCase(Store.str(module, "community_id"))
                    || !"MEMBERS".equalsIgnoreCase(Store.str(module, "type"))) {
                throw HttpError.notFound("members module " + request.param("module_id"));
            }
            String category = request.param("category");
            if (!category.equals("groups") && !category.equals("districts") && !category.equals("circles")) {
                throw HttpError.notFound("category " + category);
            }
            List<JsonObject> groups = new ArrayList<>();
            for (JsonObject group : store.where("groups", "community_id", communityId)) {
                String type = String.valueOf(Store.str(group, "type")).toUpperCase(Locale.ROOT);
                boolean matches = category.equals("districts") ? type.equals("DISTRICT")
                        : category.equals("circles") ? type.equals("CIRCLE")
                        : !type.equals("DISTRICT") && !type.equals("CIRCLE");
                if (matches && group.has("appendedGroup") && !"ARCHIVED".equals(Store.str(group.getAsJsonObject("appendedGroup"), "state"))) {
                    JsonObject item = new JsonObject();
                    item.add("_id", group.get("_id"));
                    item.add("appendedGroup", group.get("appendedGroup"));
                    groups.add(item);
                }
            }
            groups.sort(Comparator.comparing(g -> String.valueOf(Store.str(g.getAsJsonObject("appendedGroup"), "name")).toLowerCase(Locale.ROOT)));
            return store.toArray(groups);
        });

        router.get("communities/{community_id}/memberships/{membership_id}", request -> {
            String communityId = Store.str(request.community(), "_id");
            JsonObject asker = request.membership(communityId);
            JsonObject membership = memberOf(store, communityId, request.param("membership_id"));
            if (!isVisibleTo(store, membership, asker) && !canEdit(store, request, asker, membership)) {
                throw HttpError.forbidden("This profile is hidden");
            }
            return profileFor(store, membership, asker);
        });

        router.patch("communities/{community_id}/memberships/{membership_id}", request -> {
            JsonObject community = request.community();
            String communityId = Store.str(community, "_id");
            JsonObject asker = request.membership(communityId);
            JsonObject membership = memberOf(store, communityId, request.param("membership_id"));
            if (!canEdit(store, request, asker, membership)) {
                throw HttpError.forbidden("You cannot edit this profile");
            }
            String appType = String.valueOf(Store.str(community, "appType")).toUpperCase(Locale.ROOT);
            JsonObject module = membersModule(store, communityId);
            boolean editable = module != null && module.has("preferences") && isTrue(module.getAsJsonObject("preferences"), "isMembershipEditable");
            String[] allowed = appType.startsWith("ALLUNITED") ? ALLUNITED_FIELDS
                    : appType.equals("CHURCH") && !editable ? CHURCH_FIELDS : SOCIE_FIELDS;
            JsonObject body = request.json();
            for (String field : body.keySet()) {
                if (body.get(field).isJsonNull()) {
                    continue;
                }
                if (!containsField(allowed, field)) {
                    throw HttpError.badRequest(field + " cannot be edited in this community");
                }
            }
            String birthDate = Store.str(body, "birthDate");
            if (birthDate != null && !birthDate.trim().isEmpty() && !birthDate.trim().matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw HttpError.badRequest("Enter the date of birth as yyyy-mm-dd");
            }
            JsonObject person = child(membership, "person");
            JsonObject address = child(membership, "address");
            for (String field : body.keySet()) {
                JsonElement value = body.get(field);
                if (value.isJsonNull()) {
                    continue;
                }
                JsonObject target = containsField(ADDRESS_FIELDS, field) ? address : person;
                if (value.getAsString().trim().isEmpty()) {
                    target.remove(field);
                } else {
                    target.addProperty(field, value.getAsString().trim());
                }
            }
            address.remove("fullAddress");
            return profileFor(store, membership, asker);
        });

        router.get("communities/{community_id}/knltb/players/{number}", request -> {
            request.membership(Store.str(request.community(), "_id"));
            return store.get("knltbPlayers", request.param("number"));
        });
    }

    /** The membership of that community, or a 404. */
    private static JsonObject memberOf(Store store, String communityId, String membershipId) {
        JsonObject membership = store.get("memberships", membershipId);
        if (!communityId.equalsIgnoreCase(Store.str(membership, "community_id"))) {
            throw HttpError.notFound("memberships/" + membershipId);
        }
        return membership;
    }

    private static JsonObject membersModule(Store store, String communityId) {
        for (JsonObject module : store.where("modules", "community_id", communityId)) {
            if ("MEMBERS".equalsIgnoreCase(Store.str(module, "type"))) {
                return module;
            }
        }
        return null;
    }

    static boolean isVisibleTo(Store store, JsonObject membership, JsonObject asker) {
        String id = Store.str(membership, "_id");
        if (asker != null && id.equalsIgnoreCase(Store.str(asker, "_id"))) {
            return true;
        }
        JsonObject privacy = membership.has("privacy") ? membership.getAsJsonObject("privacy") : new JsonObject();
        String level = Store.str(privacy, "visibilityLevel");
        if (level == null) {
            JsonObject appended = membership.getAsJsonObject("appendedMembership");
            level = appended != null && isTrue(appended, "isVisible") ? "VISIBLE" : "HIDDEN";
        }
        String askerId = Store.str(asker, "_id");
        switch (level) {
            case "VISIBLE":
                return true;
            case "MY_GROUPS":
                for (JsonObject group : store.collection("groups").values()) {
                    if (inGroup(group, id) && inGroup(group, askerId)) {
                        return true;
                    }
                }
                return false;
            case "SPECIFIED_GROUPS":
                if (privacy.has("visibilityGroupIds")) {
                    for (JsonElement groupId : privacy.getAsJsonArray("visibilityGroupIds")) {
                        if (inGroup(store.find("groups", groupId.getAsString()), askerId)) {
                            return true;
                        }
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /** Own membership (AllUnited: with isMembershipEditable), or a CHURCH superior's family member. */
    static boolean canEdit(Store store, Request request, JsonObject asker, JsonObject membership) {
        JsonObject community = request.community();
        String appType = String.valueOf(Store.str(community, "appType")).toUpperCase(Locale.ROOT);
        JsonObject module = membersModule(store, Store.str(community, "_id"));
        JsonObject preferences = module != null && module.has("preferences") ? module.getAsJsonObject("preferences") : new JsonObject();
        if (Store.str(membership, "_id").equalsIgnoreCase(Store.str(asker, "_id"))) {
            return !appType.startsWith("ALLUNITED") || isTrue(preferences, "isMembershipEditable");
        }
        String family = Store.str(asker, "family_id");
        return appType.equals("CHURCH") && family != null && family.equalsIgnoreCase(Store.str(membership, "family_id"))
                && isTrue(preferences, "isMembershipEditableBySuperior")
                && asker.has("extraFields") && isTrue(asker.getAsJsonObject("extraFields"), "scipioPePrivilege");
    }

    private static boolean inGroup(JsonObject group, String membershipId) {
        if (group == null || membershipId == null || !group.has("groupMemberships")) {
            return false;
        }
        for (JsonElement element : group.getAsJsonArray("groupMemberships")) {
            if (membershipId.equalsIgnoreCase(Store.str(element.getAsJsonObject(), "_id"))) {
                return true;
            }
        }
        return false;
    }

    /** appendedMembership as the asker may see it. */
    private static JsonObject appendedFor(JsonObject membership, boolean visible) {
        JsonObject appended = membership.getAsJsonObject("appendedMembership").deepCopy();
        appended.addProperty("isVisible", visible);
        if (!visible || isHidden(membership, "photo")) {
            appended.remove("photo");
            appended.remove("image_id");
        }
        return appended;
    }

    /** The CommunityMembershipResponse for the asker: hidden fields left out, except for one's own. */
    private static JsonObject profileFor(Store store, JsonObject membership, JsonObject asker) {
        boolean own = Store.str(membership, "_id").equalsIgnoreCase(Store.str(asker, "_id"));
        JsonObject profile = new JsonObject();
        profile.add("_id", membership.get("_id"));
        profile.add("appendedMembership", own ? membership.get("appendedMembership") : appendedFor(membership, true));
        profile.add("subtitle", membership.get("subtitle"));

        JsonObject person = new JsonObject();
        JsonObject storedPerson = membership.has("person") ? membership.getAsJsonObject("person") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : storedPerson.entrySet()) {
            String key = entry.getKey();
            String privacyKey = key.equals("image_id") ? "photo" : key;
            if (own || !isHidden(membership, privacyKey)) {
                person.add(key, entry.getValue());
            }
        }
        profile.add("person", person);

        if (membership.has("address")) {
            JsonObject address = new JsonObject();
            StringBuilder full = new StringBuilder();
            for (String field : ADDRESS_FIELDS) {
                String value = Store.str(membership.getAsJsonObject("address"), field);
                if (value != null && (own || !isHidden(membership, field))) {
                    address.addProperty(field, value);
                    if (!field.equals("country")) {
                        full.append(field.equals("postalCode") && full.length() > 0 ? ", " : full.length() > 0 ? " " : "").append(value);
                    }
                }
            }
            if (full.length() > 0) {
                address.addProperty("fullAddress", full.toString());
            }
            profile.add("address", address);
        }
        profile.add("allUnitedLeagues", membership.get("allUnitedLeagues"));
        return profile;
    }

    private static boolean isHidden(JsonObject membership, String privacyField) {
        return membership.has("privacy") && "HIDDEN".equals(Store.str(membership.getAsJsonObject("privacy"), privacyField));
    }

    private static JsonObject child(JsonObject object, String name) {
        if (!object.has(name) || !object.get(name).isJsonObject()) {
            object.add(name, new JsonObject());
        }
        return object.getAsJsonObject(name);
    }

    private static boolean isTrue(JsonObject object, String field) {
        JsonElement element = object.get(field);
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static boolean containsField(String[] fields, String field) {
        for (String candidate : fields) {
            if (candidate.equals(field)) {
                return true;
            }
        }
        return false;
    }

    private static String nameOf(JsonObject member) {
        return String.valueOf(Store.str(member.getAsJsonObject("appendedMembership"), "fullName"));
    }

    /** Adds the seed's memberSeedMerges to the objects they name, then forgets them. */
    private static void applySeedMerges(Store store) {
        for (JsonObject merge : store.collection("memberSeedMerges").values()) {
            JsonObject target = store.find(Store.str(merge, "collection"), Store.str(merge, "target"));
            if (target != null) {
                addMissing(target, merge.getAsJsonObject("fields"));
            }
        }
        store.collection("memberSeedMerges").clear();
    }

    private static void addMissing(JsonObject target, JsonObject fields) {
        for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
            JsonElement existing = target.get(entry.getKey());
            if (existing == null || existing.isJsonNull()) {
                target.add(entry.getKey(), entry.getValue().deepCopy());
            } else if (existing.isJsonObject() && entry.getValue().isJsonObject()) {
                addMissing(existing.getAsJsonObject(), entry.getValue().getAsJsonObject());
            }
        }
    }
}
