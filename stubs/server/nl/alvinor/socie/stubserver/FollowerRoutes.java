package nl.alvinor.socie.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Follows: a member asks for notifications about one item of a module.
 * - POST communities/{community_id}/followers {module_id, type, <idKey>: <idValue>}: stores the
 *   follower for the acting membership (membership_id, created) and answers its {_id}.
 */
public class FollowerRoutes implements RouteModule {

    @Override
    public void register(Router router, Store store) {
        router.post("communities/{community_id}/followers", request -> {
            String communityId = Store.str(request.community(), "_id");
            JsonObject membership = request.membership(communityId);
            JsonObject body = request.json();
            request.required("type");

            JsonObject follower = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                follower.add(entry.getKey(), entry.getValue());
            }
            follower.remove("_id");
            follower.addProperty("community_id", communityId);
            follower.addProperty("membership_id", Store.str(membership, "_id"));
            follower.addProperty("created", Store.now());
            store.insert("followers", follower);

            JsonObject answer = new JsonObject();
            answer.addProperty("_id", Store.str(follower, "_id"));
            return answer;
        });
    }
}
