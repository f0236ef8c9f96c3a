package nl.alvinor.socie.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Media albums, their photos and the pages' feeds (seed-media.json, which also holds the media
 * page, the photos and a PDF file as uploads). Under
 * communities/{community_id}/modules/{module_id}/pages/{page_id}/:
 * - GET albums: the page's albums, newest publishDate first, each with photoCount and
 *   canAddPhotos (moderators; "SOCIE" albums only); POST albums {title, summary} (moderators)
 *   creates a "SOCIE" album and answers it.
 * - GET/PATCH/DELETE albums/{album_id}: one album; PATCH takes title and summary (moderators) or
 *   image_id (who can add photos); DELETE (moderators) also drops its photos.
 * - GET albums/{album_id}/photos?sortBy=NEW|OLD: its photos {_id, commentCount} by upload time.
 * - GET feeds: the page's external feeds; GET feeds/{feed_id}/albums/{albumId}/items: the items of
 *   an album kept there.
 * Photos are uploads (MomentsRoutes: POST communities/{community_id}/images?type&extension
 * &album_id, and the bytes at .../images/{image_id}/{size}) whose album_id is the album.
 */
public class MediaRoutes implements RouteModule {
    private static final String PAGE = "communities/{community_id}/modules/{module_id}/pages/{page_id}/";

    @Override
    public void register(Router router, Store store) {
        router.get(PAGE + "albums", request -> {
            JsonObject membership = membership(request);
            List<JsonObject> albums = new ArrayList<>();
            for (JsonObject album : store.where("media_albums", "page_id", request.param("page_id"))) {
                albums.add(decorate(store, album, membership));
            }
            albums.sort(Comparator.comparing((JsonObject album) -> String.valueOf(Store.str(album, "publishDate"))).reversed());
            return store.toArray(albums);
        });

        router.post(PAGE + "albums", request -> {
            JsonObject membership = membership(request);
            requireModerator(membership);
            JsonObject album = new JsonObject();
            album.addProperty("module_id", request.param("module_id"));
            album.addProperty("page_id", request.param("page_id"));
            album.addProperty("type", "SOCIE");
            album.addProperty("title", request.required("title"));
            album.addProperty("summary", Store.str(request.json(), "summary"));
            album.addProperty("sortBy", "NEW");
            album.addProperty("publishDate", Store.now());
            album.addProperty("created", Store.now());
            store.insert("media_albums", album);
            return decorate(store, album, membership);
        });

        router.get(PAGE + "albums/{album_id}", request ->
                decorate(store, album(request), membership(request)));

        router.patch(PAGE + "albums/{album_id}", request -> {
            JsonObject membership = membership(request);
            JsonObject album = album(request);
            JsonObject body = request.json();
            if (body.has("title") || body.has("summary")) {
                requireModerator(membership);
                if (body.has("title")) {
                    album.addProperty("title", request.required("title"));
                }
                if (body.has("summary")) {
                    album.addProperty("summary", Store.str(body, "summary"));
                }
            }
            if (body.has("image_id")) {
                if (!canAddPhotos(album, membership)) {
                    throw HttpError.forbidden("Not allowed to change this album");
                }
                store.get("uploads", Store.str(body, "image_id"));
                album.addProperty("image_id", Store.str(body, "image_id"));
            }
            album.addProperty("modified", Store.now());
            return decorate(store, album, membership);
        });

        router.delete(PAGE + "albums/{album_id}", request -> {
            requireModerator(membership(request));
            JsonObject album = album(request);
            for (JsonObject photo : photos(store, Store.str(album, "_id"))) {
                store.remove("uploads", Store.str(photo, "_id"));
            }
            store.remove("media_albums", Store.str(album, "_id"));
            return null;
        });

        router.get(PAGE + "albums/{album_id}/photos", request -> {
            membership(request);
            JsonObject album = album(request);
            List<JsonObject> photos = new ArrayList<>();
            List<JsonObject> uploads = photos(store, Store.str(album, "_id"));
            // Uploads without a date (from the upload route) are the newest; ids grow with time.
            Comparator<JsonObject> byAge = Comparator.comparing(upload -> {
                String created = Store.str(upload, "created");
                return (created != null ? created : "~") + Store.str(upload, "_id");
            });
            uploads.sort("NEW".equalsIgnoreCase(request.query("sortBy")) ? byAge.reversed() : byAge);
            for (JsonObject upload : uploads) {
                JsonObject photo = new JsonObject();
                photo.addProperty("_id", Store.str(upload, "_id"));
                photo.addProperty("commentCount", store.where("comments", "photo_id", Store.str(upload, "_id")).size());
                photos.add(photo);
            }
            return store.toArray(photos);
        });

        router.get(PAGE + "feeds", request -> {
            membership(request);
            return store.toArray(store.where("feeds", "page_id", request.param("page_id")));
        });

        router.get(PAGE + "feeds/{feed_id}/albums/{album_id}/items", request -> {
            membership(request);
            store.get("feeds", request.param("feed_id"));
            return store.toArray(store.where("media_items", "albumId", request.param("album_id")));
        });
    }

    private static JsonObject membership(Request request) {
        return request.membership(Store.str(request.community(), "_id"));
    }

    private static JsonObject album(Request request) {
        JsonObject album = request.store.get("media_albums", request.param("album_id"));
        if (!String.valueOf(Store.str(album, "page_id")).equalsIgnoreCase(request.param("page_id"))) {
            throw HttpError.notFound("media_albums/" + request.param("album_id"));
        }
        return album;
    }

    private static boolean isModerator(JsonObject membership) {
        return Request.hasRole(membership, "admin") || Request.hasRole(membership, "moderator");
    }

    private static void requireModerator(JsonObject membership) {
        if (!isModerator(membership)) {
            throw HttpError.forbidden("Only moderators can change albums");
        }
    }

    private static boolean canAddPhotos(JsonObject album, JsonObject membership) {
        return "SOCIE".equalsIgnoreCase(Store.str(album, "type")) && isModerator(membership);
    }

    /** The album's photos: uploaded images with its album_id. */
    private static List<JsonObject> photos(Store store, String albumId) {
        List<JsonObject> photos = new ArrayList<>();
        for (JsonObject upload : store.where("uploads", "album_id", albumId)) {
            if (!"FILE".equalsIgnoreCase(Store.str(upload, "kind"))) {
                photos.add(upload);
            }
        }
        return photos;
    }

    /** A copy of the album with the acting membership's canAddPhotos and its photo count. */
    private static JsonObject decorate(Store store, JsonObject album, JsonObject membership) {
        JsonObject answer = album.deepCopy();
        answer.addProperty("canAddPhotos", canAddPhotos(album, membership));
        if ("SOCIE".equalsIgnoreCase(Store.str(album, "type"))) {
            answer.addProperty("photoCount", photos(store, Store.str(album, "_id")).size());
        }
        return answer;
    }
}
