package nl.alvinor.socie.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The in-memory data: named collections of JSON objects keyed by their "_id", in insertion order.
 * Objects use the app's JSON keys (the model field names). Requests run one at a time (the server
 * holds this store's lock), so handlers may read and change it freely.
 */
public class Store {
    public final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Map<String, JsonObject>> collections = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(0x5f0000000000L);

    /** Adds every top-level array of the file to the collection of that name. */
    public void load(Path file) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                for (JsonElement item : entry.getValue().getAsJsonArray()) {
                    insert(entry.getKey(), item.getAsJsonObject());
                }
            }
        }
    }

    public Map<String, JsonObject> collection(String name) {
        return collections.computeIfAbsent(name, n -> new LinkedHashMap<>());
    }

    /** The object, or null. Ids match case-insensitively, as the app compares them. */
    public JsonObject find(String collection, String id) {
        if (id == null) {
            return null;
        }
        JsonObject exact = collection(collection).get(id);
        if (exact != null) {
            return exact;
        }
        for (Map.Entry<String, JsonObject> entry : collection(collection).entrySet()) {
            if (entry.getKey().equalsIgnoreCase(id)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** The object, or a 404. */
    public JsonObject get(String collection, String id) {
        JsonObject object = find(collection, id);
        if (object == null) {
            throw HttpError.notFound(collection + "/" + id);
        }
        return object;
    }

    /** Objects whose string field equals the value (case-insensitive). */
    public List<JsonObject> where(String collection, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject object : collection(collection).values()) {
            String actual = str(object, field);
            if (actual != null && actual.equalsIgnoreCase(value)) {
                found.add(object);
            }
        }
        return found;
    }

    /** Stores the object, giving it a new "_id" when it has none. */
    public JsonObject insert(String collection, JsonObject object) {
        if (str(object, "_id") == null) {
            object.addProperty("_id", newId());
        }
        collection(collection).put(str(object, "_id"), object);
        return object;
    }

    /** Removes and returns the object, or a 404. */
    public JsonObject remove(String collection, String id) {
        JsonObject object = get(collection, id);
        collection(collection).remove(str(object, "_id"));
        return object;
    }

    /** A fresh 24-hex id, like the real server's. */
    public String newId() {
        return String.format(Locale.ROOT, "%024x", ids.incrementAndGet());
    }

    public JsonArray toArray(Iterable<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(object);
        }
        return array;
    }

    /** A string member, or null when missing or JSON null. */
    public static String str(JsonObject object, String field) {
        JsonElement element = object == null ? null : object.get(field);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** The date format of every date the server sends (ISO 8601, UTC). */
    public static String now() {
        return formatDate(new Date());
    }

    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
