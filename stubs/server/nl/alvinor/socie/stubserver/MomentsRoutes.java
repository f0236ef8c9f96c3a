package nl.alvinor.socie.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

/**
 * Moments, comments, reactions, follows and uploads (seed-moments.json). Every route needs a
 * membership in the community; "me" is that membership. Comments, likes and follows name what
 * they are on by one id field (moment_id, comment_id, document_id, photo_id, news_id, album_id,
 * congratulatedMembership_id, birthdayMembership_id or module_id), in the body or the query.
 * - GET  communities/{c}/modules/{m}/moments?limit&offset[&search]: Moment[], newest first.
 * - GET  .../moments/{id}: Moment. POST .../moments (MomentPostInput): {_id}.
 * - PATCH .../moments/{id} (author): Moment. DELETE .../moments/{id} (author or admin).
 * - GET  .../modules/{m}/comments?{field}=id: Comment[], oldest first. GET .../comments/{id}.
 * - POST .../modules/{m}/comments (CommentPostInput): {_id}. PATCH .../comments/{id} (author).
 * - DELETE communities/{c}/comments/{id} (author or admin).
 * - GET .../modules/{m}/likes?{field}=id: Like[]. POST .../likes {field, emoji}: {_id} (one per
 *   member, emoji and object). DELETE communities/{c}/likes/{id} (own).
 * - GET communities/{c}/followers?{field}=id[&type]: me's Follower[]. POST communities/{c}/followers
 *   {module_id, type, field}: {_id} (one per member, type and object). DELETE .../followers/{id}.
 * - POST communities/{c}/images?type&extension[&album_id], POST .../files?type&extension[&title]:
 *   the body stored, {_id}. GET .../files/{id}: its details. GET .../amazon_files/{id} and
 *   .../images/{id}/{size}: its bytes.
 * A module {m} is one of the community's or one of its groups'. Moments and comments are sent
 * with appendedMembership, appendedGroup, mentionedMemberships
 * and, for moments, commentCount and likeCount, all read from the store.
 */
public class MomentsRoutes implements RouteModule {
    static final String[] ID_FIELDS = {"moment_id", "comment_id", "document_id", "photo_id", "news_id", "album_id",
            "congratulatedMembership_id", "birthdayMembership_id", "module_id"};

    @Override
    public void register(Router router, Store store) {
        registerMoments(router, store);
        registerComments(router, store);
        registerLikes(router, store);
        registerFollowers(router, store);
        registerUploads(router, store);
    }

    private void registerMoments(Router router, Store store) {
        router.get("communities/{community_id}/modules/{module_id}/moments", request -> {
            JsonObject me = me(request);
            String moduleId = module(request);
            String search = request.query("search");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject moment : store.where("moments", "module_id", moduleId)) {
                String body = Store.str(moment, "body");
                if (search == null || (body != null && body.toLowerCase().contains(search.toLowerCase()))) {
                    found.add(moment);
                }
            }
            found.sort(Comparator.comparing((JsonObject moment) -> Store.str(moment, "created")).reversed());
            int offset = intQuery(request, "offset", 0);
            int limit = intQuery(request, "limit", 10);
            JsonArray page = new JsonArray();
            for (int i = offset; i < found.size() && i < offset + limit; i++) {
                page.add(moment(store, found.get(i)));
            }
            return page;
        });

        router.get("communities/{community_id}/modules/{module_id}/moments/{moment_id}", request -> {
            me(request);
            return moment(store, momentOf(request, store));
        });

        router.post("communities/{community_id}/modules/{module_id}/moments", request -> {
            JsonObject me = me(request);
            JsonObject input = request.json();
            JsonObject moment = new JsonObject();
            moment.addProperty("community_id", Store.str(request.community(), "_id"));
            moment.addProperty("module_id", module(request));
            moment.addProperty("membership_id", Store.str(me, "_id"));
            moment.addProperty("created", Store.now());
            copyMessage(input, moment);
            moment.add("files", input.has("files") ? input.get("files") : new JsonArray());
            if (isBlank(moment)) {
                throw HttpError.badRequest("A post needs text, photos or files");
            }
            return id(store.insert("moments", moment));
        });

        router.patch("communities/{community_id}/modules/{module_id}/moments/{moment_id}", request -> {
            JsonObject me = me(request);
            JsonObject moment = momentOf(request, store);
            requireAuthor(moment, me, false);
            JsonObject input = request.json();
            copyMessage(input, moment);
            if (input.has("files")) {
                moment.add("files", input.get("files"));
            }
            moment.addProperty("modified", Store.now());
            return moment(store, moment);
        });

        router.delete("communities/{community_id}/modules/{module_id}/moments/{moment_id}", request -> {
            JsonObject me = me(request);
            JsonObject moment = momentOf(request, store);
            requireAuthor(moment, me, true);
            String momentId = Store.str(moment, "_id");
            store.remove("moments", momentId);
            for (String collection : new String[]{"comments", "likes", "followers"}) {
                for (JsonObject item : store.where(collection, "moment_id", momentId)) {
                    store.remove(collection, Store.str(item, "_id"));
                }
            }
            return null;
        });
    }

    private void registerComments(Router router, Store store) {
        router.get("communities/{community_id}/modules/{module_id}/comments", request -> {
            me(request);
            String[] on = idOf(request, null);
            List<JsonObject> found = store.where("comments", on[0], on[1]);
            found.sort(Comparator.comparing((JsonObject comment) -> Store.str(comment, "created")));
            JsonArray answer = new JsonArray();
            for (JsonObject comment : found) {
                answer.add(message(store, comment));
            }
            return answer;
        });

        router.get("communities/{community_id}/modules/{module_id}/comments/{comment_id}", request -> {
            me(request);
            return message(store, store.get("comments", request.param("comment_id")));
        });

        router.post("communities/{community_id}/modules/{module_id}/comments", request -> {
            JsonObject me = me(request);
            JsonObject input = request.json();
            String[] on = idOf(request, input);
            JsonObject comment = new JsonObject();
            comment.addProperty("community_id", Store.str(request.community(), "_id"));
            comment.addProperty("module_id", request.param("module_id"));
            comment.addProperty("membership_id", Store.str(me, "_id"));
            comment.addProperty(on[0], on[1]);
            comment.addProperty("created", Store.now());
            copyMessage(input, comment);
            if (isBlank(comment)) {
                throw HttpError.badRequest("A comment needs text or photos");
            }
            return id(store.insert("comments", comment));
        });

        router.patch("communities/{community_id}/modules/{module_id}/comments/{comment_id}", request -> {
            JsonObject me = me(request);
            JsonObject comment = store.get("comments", request.param("comment_id"));
            requireAuthor(comment, me, false);
            JsonObject input = request.json();
            input.remove("group_id");
            copyMessage(input, comment);
            comment.addProperty("modified", Store.now());
            return message(store, comment);
        });

        router.delete("communities/{community_id}/comments/{comment_id}", request -> {
            JsonObject me = me(request);
            JsonObject comment = store.get("comments", request.param("comment_id"));
            requireAuthor(comment, me, true);
            store.remove("comments", Store.str(comment, "_id"));
            for (JsonObject like : store.where("likes", "comment_id", Store.str(comment, "_id"))) {
                store.remove("likes", Store.str(like, "_id"));
            }
            return null;
        });
    }

    private void registerLikes(Router router, Store store) {
        router.get("communities/{community_id}/modules/{module_id}/likes", request -> {
            me(request);
            String[] on = idOf(request, null);
            JsonArray answer = new JsonArray();
            for (JsonObject like : store.where("likes", on[0], on[1])) {
                JsonObject item = new JsonObject();
                item.add("_id", like.get("_id"));
                item.add("membership_id", like.get("membership_id"));
                item.add("emoji", like.get("emoji"));
                answer.add(item);
            }
            return answer;
        });

        router.post("communities/{community_id}/modules/{module_id}/likes", request -> {
            JsonObject me = me(request);
            JsonObject input = request.json();
            String[] on = idOf(request, input);
            String emoji = request.required("emoji");
            for (JsonObject like : store.where("likes", on[0], on[1])) {
                if (Store.str(me, "_id").equals(Store.str(like, "membership_id")) && emoji.equals(Store.str(like, "emoji"))) {
                    return id(like);
                }
            }
            JsonObject like = new JsonObject();
            like.addProperty("module_id", request.param("module_id"));
            like.addProperty("membership_id", Store.str(me, "_id"));
            like.addProperty(on[0], on[1]);
            like.addProperty("emoji", emoji);
            like.addProperty("created", Store.now());
            return id(store.insert("likes", like));
        });

        router.delete("communities/{community_id}/likes/{like_id}", request -> {
            JsonObject me = me(request);
            JsonObject like = store.get("likes", request.param("like_id"));
            if (!Store.str(me, "_id").equals(Store.str(like, "membership_id"))) {
                throw HttpError.forbidden("Not your reaction");
            }
            store.remove("likes", Store.str(like, "_id"));
            return null;
        });
    }

    private void registerFollowers(Router router, Store store) {
        router.get("communities/{community_id}/followers", request -> {
            JsonObject me = me(request);
            String[] on = idOf(request, null);
            String type = request.query("type");
            JsonArray answer = new JsonArray();
            for (JsonObject follower : store.where("followers", on[0], on[1])) {
                if (Store.str(me, "_id").equals(Store.str(follower, "membership_id"))
                        && (type == null || type.equalsIgnoreCase(Store.str(follower, "type")))) {
                    answer.add(follower);
                }
            }
            return answer;
        });

        router.post("communities/{community_id}/followers", request -> {
            JsonObject me = me(request);
            JsonObject input = request.json();
            String[] on = idOf(request, input);
            String type = request.required("type");
            for (JsonObject follower : store.where("followers", on[0], on[1])) {
                if (Store.str(me, "_id").equals(Store.str(follower, "membership_id")) && type.equalsIgnoreCase(Store.str(follower, "type"))) {
                    return id(follower);
                }
            }
            JsonObject follower = new JsonObject();
            follower.addProperty("community_id", Store.str(request.community(), "_id"));
            follower.addProperty("module_id", Store.str(input, "module_id"));
            follower.addProperty("membership_id", Store.str(me, "_id"));
            follower.addProperty("type", type);
            follower.addProperty(on[0], on[1]);
            follower.addProperty("created", Store.now());
            return id(store.insert("followers", follower));
        });

        router.delete("communities/{community_id}/followers/{follower_id}", request -> {
            JsonObject me = me(request);
            JsonObject follower = store.get("followers", request.param("follower_id"));
            if (!Store.str(me, "_id").equals(Store.str(follower, "membership_id"))) {
                throw HttpError.forbidden("Not your follow");
            }
            store.remove("followers", Store.str(follower, "_id"));
            return null;
        });
    }

    private void registerUploads(Router router, Store store) {
        router.post("communities/{community_id}/images", request -> upload(request, store, "IMAGE"));
        router.post("communities/{community_id}/files", request -> upload(request, store, "FILE"));

        router.get("communities/{community_id}/files/{file_id}", request -> {
            me(request);
            JsonObject details = store.get("uploads", request.param("file_id")).deepCopy();
            details.remove("data");
            return details;
        });

        router.get("communities/{community_id}/amazon_files/{file_id}", request -> {
            me(request);
            return bytes(store.get("uploads", request.param("file_id")));
        });

        // Images load without a token (as the image library asks for them).
        router.get("communities/{community_id}/images/{image_id}/{size}", request -> bytes(store.get("uploads", request.param("image_id"))));
    }

    private static Object upload(Request request, Store store, String kind) {
        me(request);
        byte[] body = request.bytes();
        if (body.length == 0) {
            throw HttpError.badRequest("No file content");
        }
        JsonObject upload = new JsonObject();
        upload.addProperty("kind", kind);
        upload.addProperty("category", request.query("type"));
        String extension = request.query("extension");
        upload.addProperty("extension", extension);
        upload.addProperty("title", request.query("title"));
        upload.addProperty("fileType", extension == null ? null : URLConnection.guessContentTypeFromName("file." + extension.toLowerCase()));
        upload.addProperty("album_id", request.query("album_id"));
        upload.addProperty("data", Base64.getEncoder().encodeToString(body));
        return id(store.insert("uploads", upload));
    }

    private static Reply bytes(JsonObject upload) {
        String fileType = Store.str(upload, "fileType");
        return Reply.bytes(fileType != null ? fileType : "application/octet-stream", Base64.getDecoder().decode(Store.str(upload, "data")));
    }

    /** The signed-in member's membership in the path's community (401/403/404 otherwise). */
    private static JsonObject me(Request request) {
        return request.membership(Store.str(request.community(), "_id"));
    }

    /** The path's module id; a 404 when it is no module of the community or of one of its groups. */
    private static String module(Request request) {
        String communityId = Store.str(request.community(), "_id");
        JsonObject module = request.store.find("modules", request.param("module_id"));
        if (module != null && communityId.equalsIgnoreCase(Store.str(module, "community_id"))) {
            return Store.str(module, "_id");
        }
        for (JsonObject group : request.store.where("groups", "community_id", communityId)) {
            JsonObject groupModule = GroupsRoutes.entry(GroupsRoutes.appendedGroup(group), "modules", request.param("module_id"));
            if (groupModule != null) {
                return Store.str(groupModule, "_id");
            }
        }
        throw HttpError.notFound("modules/" + request.param("module_id"));
    }

    private static JsonObject momentOf(Request request, Store store) {
        JsonObject moment = store.get("moments", request.param("moment_id"));
        if (!Store.str(moment, "module_id").equalsIgnoreCase(request.param("module_id"))) {
            throw HttpError.notFound("moments/" + request.param("moment_id"));
        }
        return moment;
    }

    /** {field, id} of what a comment, like or follow is on: from the body when given, else the query. */
    private static String[] idOf(Request request, JsonObject body) {
        for (String field : ID_FIELDS) {
            String value = body != null ? Store.str(body, field) : request.query(field);
            if (value != null && !value.isEmpty()) {
                return new String[]{field, value};
            }
        }
        throw HttpError.badRequest("An id field (" + String.join(", ", ID_FIELDS) + ") is required");
    }

    private static void requireAuthor(JsonObject item, JsonObject me, boolean adminToo) {
        boolean author = Store.str(me, "_id").equalsIgnoreCase(Store.str(item, "membership_id"));
        if (!author && !(adminToo && Request.hasRole(me, "admin"))) {
            throw HttpError.forbidden("Only the author may change this");
        }
    }

    /** body, images, group_id and mentionedMembershipIds of a moment or comment input. */
    private static void copyMessage(JsonObject input, JsonObject target) {
        if (input.has("body")) {
            target.add("body", input.get("body"));
        }
        target.add("images", input.has("images") && !input.get("images").isJsonNull() ? input.get("images") : new JsonArray());
        if (input.has("group_id")) {
            target.add("group_id", input.get("group_id"));
        }
        target.add("mentionedMembershipIds", input.has("mentionedMembershipIds") && !input.get("mentionedMembershipIds").isJsonNull()
                ? input.get("mentionedMembershipIds") : new JsonArray());
    }

    private static boolean isBlank(JsonObject message) {
        String body = Store.str(message, "body");
        boolean noFiles = !message.has("files") || message.getAsJsonArray("files").size() == 0;
        return (body == null || body.trim().isEmpty()) && message.getAsJsonArray("images").size() == 0 && noFiles;
    }

    /** A moment as the app reads it. */
    private static JsonObject moment(Store store, JsonObject moment) {
        JsonObject answer = message(store, moment);
        String momentId = Store.str(moment, "_id");
        answer.addProperty("commentCount", store.where("comments", "moment_id", momentId).size());
        answer.addProperty("likeCount", store.where("likes", "moment_id", momentId).size());
        if (answer.has("files") && answer.get("files").isJsonArray()) {
            for (JsonElement file : answer.getAsJsonArray("files")) {
                JsonObject upload = store.find("uploads", Store.str(file.getAsJsonObject(), "_id"));
                for (String field : new String[]{"fileType", "title", "extension"}) {
                    if (upload != null && Store.str(file.getAsJsonObject(), field) == null) {
                        file.getAsJsonObject().add(field, upload.get(field));
                    }
                }
            }
        }
        return answer;
    }

    /** A moment or comment with its author, group and mentioned members appended. */
    private static JsonObject message(Store store, JsonObject message) {
        JsonObject answer = message.deepCopy();
        answer.remove("mentionedMembershipIds");
        JsonObject author = store.find("memberships", Store.str(message, "membership_id"));
        if (author != null) {
            answer.add("appendedMembership", author.get("appendedMembership"));
        }
        JsonObject group = store.find("groups", Store.str(message, "group_id"));
        if (group != null) {
            answer.add("appendedGroup", group.has("appendedGroup") ? group.get("appendedGroup") : group);
        }
        JsonArray mentioned = new JsonArray();
        if (message.has("mentionedMembershipIds")) {
            for (JsonElement id : message.getAsJsonArray("mentionedMembershipIds")) {
                String membershipId = id.isJsonObject() ? Store.str(id.getAsJsonObject(), "_id") : id.getAsString();
                JsonObject membership = store.find("memberships", membershipId);
                if (membership != null) {
                    mentioned.add(membership.get("appendedMembership"));
                }
            }
        }
        answer.add("mentionedMemberships", mentioned);
        return answer;
    }

    private static JsonObject id(JsonObject object) {
        JsonObject answer = new JsonObject();
        answer.add("_id", object.get("_id"));
        return answer;
    }

    private static int intQuery(Request request, String name, int fallback) {
        String value = request.query(name);
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw HttpError.badRequest(name + " must be a number");
        }
    }
}
