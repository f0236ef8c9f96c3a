package nl.alvinor.socie.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * What the app loads at start.
 * - GET communities/{community_id}: the community.
 * - GET communities/{community_id}/modules: its enabled modules by orderNumber (members only).
 * - GET communities/{community_id}/customization: its customization.
 * - GET communities/{community_id}/me/memberships: {memberships, familyMemberships,
 *   userMembershipExternalReference} of the signed-in user there.
 * - GET me/memberships_available: per community of the user, a UserMemberships.
 */
public class CommunityRoutes implements RouteModule {

    @Override
    public void register(Router router, Store store) {
        router.get("communities/{community_id}", request -> {
            request.user();
            return request.community();
        });

        router.get("communities/{community_id}/modules", request -> {
            String communityId = Store.str(request.community(), "_id");
            request.membership(communityId);
            List<JsonObject> modules = new ArrayList<>();
            for (JsonObject module : store.where("modules", "community_id", communityId)) {
                if (!module.has("isEnabled") || module.get("isEnabled").getAsBoolean()) {
                    modules.add(module);
                }
            }
            modules.sort(Comparator.comparingInt(m -> m.has("orderNumber") ? m.get("orderNumber").getAsInt() : 0));
            return store.toArray(modules);
        });

        router.get("communities/{community_id}/customization", request -> {
            request.user();
            String communityId = Store.str(request.community(), "_id");
            for (JsonObject customization : store.where("customizations", "community_id", communityId)) {
                return customization;
            }
            throw HttpError.notFound("customization");
        });

        router.get("communities/{community_id}/me/memberships", request -> {
            String communityId = Store.str(request.community(), "_id");
            List<JsonObject> own = request.memberships(communityId);
            JsonObject answer = new JsonObject();
            answer.add("memberships", store.toArray(own));
            JsonArray family = new JsonArray();
            JsonElement externalReference = null;
            for (JsonObject membership : own) {
                String familyId = Store.str(membership, "family_id");
                for (JsonObject other : familyId == null ? new ArrayList<JsonObject>() : store.where("memberships", "family_id", familyId)) {
                    if (!own.contains(other) && Store.str(other, "community_id").equalsIgnoreCase(communityId)) {
                        family.add(other.get("appendedMembership"));
                    }
                }
                if (externalReference == null && membership.has("externalReference")) {
                    externalReference = membership.get("externalReference");
                }
            }
            answer.add("familyMemberships", family);
            answer.add("userMembershipExternalReference", externalReference);
            return answer;
        });

        router.get("me/memberships_available", request -> {
            String userId = request.userId();
            JsonArray answer = new JsonArray();
            for (JsonObject community : store.collection("communities").values()) {
                String communityId = Store.str(community, "_id");
                JsonArray memberships = new JsonArray();
                for (JsonObject membership : store.where("memberships", "community_id", communityId)) {
                    if (userId.equals(Store.str(membership, "user_id"))) {
                        JsonObject available = new JsonObject();
                        available.add("appendedMembership", membership.get("appendedMembership"));
                        available.addProperty("isGuest", Request.hasRole(membership, "guest"));
                        available.addProperty("emailAddress", Store.str(request.user(), "email"));
                        memberships.add(available);
                    }
                }
                if (memberships.size() == 0) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("memberships", memberships);
                JsonObject summary = new JsonObject();
                summary.addProperty("_id", communityId);
                summary.add("name", community.get("name"));
                summary.add("isGuestAllowed", community.get("isGuestAllowed"));
                item.add("community", summary);
                for (JsonObject customization : store.where("customizations", "community_id", communityId)) {
                    JsonObject looks = new JsonObject();
                    looks.add("images", customization.get("images"));
                    looks.add("colors", customization.get("colors"));
                    item.add("customization", looks);
                }
                answer.add(item);
            }
            return answer;
        });
    }
}
