package nl.alvinor.socie.stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Media pages, albums, photos, images and files (seed-media.json). Under
 * communities/{community_id}/modules/{module_id}/pages/{page_id}/:
 * - GET albums: the page's albums, newest publishDate first, each with photoCount and
 *   canAddPhotos (moderators; "SOCIE" albums only); POST albums {title, summary} (moderators)
 *   creates a "SOCIE" album and answers it.
 * - GET/PATCH/DELETE albums/{album_id}: one album; PATCH takes title and summary (moderators) or
 *   image_id (who can add photos); DELETE (moderators) also drops its photos.
 * - GET albums/{album_id}/photos?sortBy=NEW|OLD: its photos {_id, commentCount} by upload time.
 * - GET feeds: the page's external feeds; GET feeds/{feed_id}/albums/{albumId}/items: the items of
 *   an album kept there.
 * - GET communities/{community_id}/modules/{module_id}/pages: the module's pages.
 * Images and files:
 * - POST communities/{community_id}/images {type, extension, album_id, data (base64)}: stores the
 *   image, and with type "albums" adds it to the album (who can add photos); answers {_id}.
 * - GET communities/{community_id}/images/{image_id}/{size}: the image's bytes; an image stored
 *   without data (seeded) is a small generated PNG in its color.
 * - GET communities/{community_id}/amazon_files/{file_id}: a file's bytes (seeded as text).
 */
public class MediaRoutes implements RouteModule {
    private static final String PAGE = "communities/{community_id}/modules/{module_id}/pages/{page_id}/";
    private static final int IMAGE_SIZE = 64;

    @Override
    public void register(Router router, Store store) {
        router.get("communities/{community_id}/modules/{module_id}/pages", request -> {
            request.membership(Store.str(request.community(), "_id"));
            return store.toArray(store.where("pages", "module_id", request.param("module_id")));
        });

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
                store.get("images", Store.str(body, "image_id"));
                album.addProperty("image_id", Store.str(body, "image_id"));
            }
            album.addProperty("modified", Store.now());
            return decorate(store, album, membership);
        });

        router.delete(PAGE + "albums/{album_id}", request -> {
            requireModerator(membership(request));
            JsonObject album = album(request);
            for (JsonObject photo : store.where("album_photos", "album_id", Store.str(album, "_id"))) {
                store.remove("album_photos", Store.str(photo, "_id"));
            }
            store.remove("media_albums", Store.str(album, "_id"));
            return null;
        });

        router.get(PAGE + "albums/{album_id}/photos", request -> {
            membership(request);
            JsonObject album = album(request);
            List<JsonObject> photos = new ArrayList<>();
            for (JsonObject photo : store.where("album_photos", "album_id", Store.str(album, "_id"))) {
                JsonObject answer = new JsonObject();
                answer.addProperty("_id", Store.str(photo, "_id"));
                answer.addProperty("commentCount", store.where("comments", "photo_id", Store.str(photo, "_id")).size());
                answer.addProperty("created", Store.str(photo, "created"));
                photos.add(answer);
            }
            Comparator<JsonObject> byCreated = Comparator.comparing(photo -> String.valueOf(Store.str(photo, "created")));
            photos.sort("NEW".equalsIgnoreCase(request.query("sortBy")) ? byCreated.reversed() : byCreated);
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

        router.post("communities/{community_id}/images", request -> {
            JsonObject membership = request.membership(Store.str(request.community(), "_id"));
            String data = request.required("data");
            JsonObject album = null;
            if ("albums".equalsIgnoreCase(Store.str(request.json(), "type"))) {
                album = store.get("media_albums", request.required("album_id"));
                if (!canAddPhotos(album, membership)) {
                    throw HttpError.forbidden("Not allowed to add photos to this album");
                }
            }
            JsonObject image = new JsonObject();
            image.addProperty("extension", Store.str(request.json(), "extension"));
            image.addProperty("data", data);
            image.addProperty("membership_id", Store.str(membership, "_id"));
            image.addProperty("created", Store.now());
            store.insert("images", image);
            if (album != null) {
                JsonObject photo = new JsonObject();
                photo.addProperty("_id", Store.str(image, "_id"));
                photo.addProperty("album_id", Store.str(album, "_id"));
                photo.addProperty("created", Store.now());
                store.insert("album_photos", photo);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("_id", Store.str(image, "_id"));
            return answer;
        });

        router.get("communities/{community_id}/images/{image_id}/{size}", request -> {
            request.user();
            request.community();
            JsonObject image = store.get("images", request.param("image_id"));
            String data = Store.str(image, "data");
            if (data != null) {
                String extension = String.valueOf(Store.str(image, "extension")).toLowerCase();
                return Reply.bytes("image/" + ("jpg".equals(extension) ? "jpeg" : extension), Base64.getDecoder().decode(data));
            }
            String color = Store.str(image, "color");
            return Reply.bytes("image/png", png(color != null ? Integer.parseInt(color.replace("#", ""), 16) : 0x607D8B));
        });

        router.get("communities/{community_id}/amazon_files/{file_id}", request -> {
            request.user();
            request.community();
            JsonObject file = store.get("files", request.param("file_id"));
            return Reply.bytes(Store.str(file, "fileType"), String.valueOf(Store.str(file, "text")).getBytes(StandardCharsets.ISO_8859_1));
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

    /** A copy of the album with the acting membership's canAddPhotos and its photo count. */
    private static JsonObject decorate(Store store, JsonObject album, JsonObject membership) {
        JsonObject answer = album.deepCopy();
        answer.addProperty("canAddPhotos", canAddPhotos(album, membership));
        if ("SOCIE".equalsIgnoreCase(Store.str(album, "type"))) {
            answer.addProperty("photoCount", store.where("album_photos", "album_id", Store.str(album, "_id")).size());
        }
        return answer;
    }

    /** A square PNG of one color (8-bit RGB, no filter). */
    static byte[] png(int rgb) {
        byte[] raw = new byte[IMAGE_SIZE * (1 + IMAGE_SIZE * 3)];
        for (int y = 0; y < IMAGE_SIZE; y++) {
            int row = y * (1 + IMAGE_SIZE * 3);
            for (int x = 0; x < IMAGE_SIZE; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(IMAGE_SIZE).putInt(IMAGE_SIZE).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
