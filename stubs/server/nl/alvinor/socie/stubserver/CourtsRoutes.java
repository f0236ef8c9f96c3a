package nl.alvinor.socie.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * AllUnited tennis courts of a club (seed-courts.json). The seed gives days and reservations as
 * a dayOffset from today with local times; at start they become dates in the server's time zone.
 * Free slots are computed from the courts, the day's opening hours and the reservations: each
 * court's day is a closed slot from midnight to opening, then free and reserved blocks up to
 * closing; a free block holds slot keys of reservationMinutes from its start (today only those
 * not yet begun). md5slotkey is the md5 of court id, begin and end.
 * - GET communities/{c}/allunited/courts/days: TennisDay[] {beginDate}, closed days included.
 * - GET .../courts/overview?accommodationDate=yyyy-MM-dd[&module_id=]: TennisCourts of the day.
 * - GET .../courts/slots?accommodationDate&externalReferences=A,B&guestAmount=N[&module_id=]: the
 *   same for a reservation of these players; with more than maxPlayers players and guests, or an
 *   unknown reference, it has a reservationMessage and no slot keys. Today it also lists
 *   soonAvailableSlotKeys (free keys beginning within soonAvailableMinutes).
 * - GET .../courts/reservations[?module_type=]: the user's coming reservations (TennisCourtReservation[]).
 * - POST .../courts/reservations {accommodationDate, md5slotkey, players: [{externalReference, guests}]}:
 *   reserves a free key (409 when taken, 400 for bad players); the user must be one of the players.
 * - GET .../courts/status: AppAllUnitedCourtStatus; PATCH {status, isOpenedManually}: admins only.
 * - GET .../courts/players: the club's members with an external reference (AppendedMembership[]),
 *   the user first.
 */
public class CourtsRoutes implements RouteModule {
    private static final String BASE = "communities/{community_id}/allunited/courts/";

    @Override
    public void register(Router router, Store store) {
        LocalDate today = LocalDate.now(zone());
        for (JsonObject day : store.collection("tennisDays").values()) {
            if (day.has("dayOffset")) {
                day.addProperty("date", today.plusDays(day.get("dayOffset").getAsInt()).toString());
            }
        }
        for (JsonObject reservation : store.collection("tennisReservations").values()) {
            if (reservation.has("dayOffset")) {
                LocalDate date = today.plusDays(reservation.get("dayOffset").getAsInt());
                reservation.addProperty("beginDate", format(at(date, Store.str(reservation, "beginTime"))));
                reservation.addProperty("endDate", format(at(date, Store.str(reservation, "endTime"))));
            }
        }

        router.get(BASE + "days", request -> {
            String communityId = club(request);
            List<JsonObject> days = store.where("tennisDays", "community_id", communityId);
            days.sort(Comparator.comparing(day -> Store.str(day, "date")));
            JsonArray answer = new JsonArray();
            for (JsonObject day : days) {
                JsonObject tennisDay = new JsonObject();
                tennisDay.addProperty("beginDate", format(LocalDate.parse(Store.str(day, "date")).atStartOfDay(zone())));
                answer.add(tennisDay);
            }
            return answer;
        });

        router.get(BASE + "overview", request -> {
            String communityId = club(request);
            checkModule(request, communityId);
            return courts(store, communityId, date(request), null, 0, false);
        });

        router.get(BASE + "slots", request -> {
            String communityId = club(request);
            checkModule(request, communityId);
            List<String> references = new ArrayList<>();
            String joined = request.query("externalReferences");
            for (String reference : joined == null ? new String[0] : joined.split(",")) {
                if (!reference.trim().isEmpty()) {
                    references.add(reference.trim());
                }
            }
            int guests = parseInt(request.query("guestAmount"));
            return courts(store, communityId, date(request), references, guests, true);
        });

        router.get(BASE + "reservations", request -> {
            String communityId = club(request);
            String reference = Store.str(request.membership(communityId), "externalReference");
            List<JsonObject> own = new ArrayList<>();
            String now = Store.now();
            for (JsonObject reservation : store.where("tennisReservations", "community_id", communityId)) {
                if (reference != null && hasPlayer(reservation, reference) && Store.str(reservation, "endDate").compareTo(now) > 0) {
                    own.add(reservation);
                }
            }
            own.sort(Comparator.comparing(reservation -> Store.str(reservation, "beginDate")));
            JsonArray answer = new JsonArray();
            for (JsonObject reservation : own) {
                answer.add(reservationOut(store, communityId, reservation));
            }
            return answer;
        });

        router.post(BASE + "reservations", request -> {
            String communityId = club(request);
            JsonObject me = request.membership(communityId);
            JsonObject body = request.json();
            String md5slotkey = request.required("md5slotkey");
            LocalDate date = parseDate(request.required("accommodationDate"));
            List<String> references = new ArrayList<>();
            int guests = 0;
            JsonArray players = body.has("players") && body.get("players").isJsonArray() ? body.getAsJsonArray("players") : new JsonArray();
            for (JsonElement element : players) {
                JsonObject player = element.getAsJsonObject();
                String reference = Store.str(player, "externalReference");
                if (reference == null || findMember(store, communityId, reference) == null) {
                    throw HttpError.badRequest("Unknown player " + reference);
                }
                references.add(reference);
                guests += player.has("guests") ? player.get("guests").getAsInt() : 0;
            }
            if (!references.contains(Store.str(me, "externalReference"))) {
                throw HttpError.badRequest("You must be one of the players");
            }
            String problem = playersProblem(store, communityId, references, guests);
            if (problem != null) {
                throw HttpError.badRequest(problem);
            }
            JsonObject key = findFreeKey(store, communityId, date, md5slotkey);
            if (key == null) {
                throw new HttpError(409, "This time slot is no longer available");
            }
            JsonObject reservation = new JsonObject();
            reservation.addProperty("community_id", communityId);
            reservation.addProperty("court_id", Store.str(key, "court_id"));
            reservation.addProperty("beginDate", Store.str(key, "beginDate"));
            reservation.addProperty("endDate", Store.str(key, "endDate"));
            JsonArray stored = new JsonArray();
            for (JsonElement element : players) {
                JsonObject player = new JsonObject();
                player.addProperty("externalReference", Store.str(element.getAsJsonObject(), "externalReference"));
                player.addProperty("guestAmount", element.getAsJsonObject().has("guests") ? element.getAsJsonObject().get("guests").getAsInt() : 0);
                stored.add(player);
            }
            reservation.add("players", stored);
            store.insert("tennisReservations", reservation);
            return null;
        });

        router.get(BASE + "status", request -> {
            String communityId = club(request);
            request.membership(communityId);
            return status(store, communityId);
        });

        router.patch(BASE + "status", request -> {
            String communityId = club(request);
            if (!Request.hasRole(request.membership(communityId), "admin")) {
                throw HttpError.forbidden("Only admins can change the court status");
            }
            JsonObject body = request.json();
            String value = Store.str(body, "status");
            if (value == null || !(value.equals("OPEN") || value.equals("CLOSED") || value.equals("OTHER"))) {
                throw HttpError.badRequest("status must be OPEN, CLOSED or OTHER");
            }
            JsonObject status = status(store, communityId);
            status.addProperty("currentVisibleStatus", value);
            status.addProperty("isOpenedManually", body.has("isOpenedManually") && body.get("isOpenedManually").getAsBoolean());
            return null;
        });

        router.get(BASE + "players", request -> {
            String communityId = club(request);
            String myId = Store.str(request.membership(communityId), "_id");
            JsonArray answer = new JsonArray();
            List<JsonObject> members = store.where("memberships", "community_id", communityId);
            members.sort(Comparator.comparing((JsonObject m) -> !myId.equals(Store.str(m, "_id"))));
            for (JsonObject member : members) {
                if (Store.str(member, "externalReference") != null && member.has("appendedMembership")) {
                    answer.add(member.get("appendedMembership"));
                }
            }
            return answer;
        });
    }

    /** The day's courts as TennisCourts; references null means the overview (no player checks). */
    private JsonObject courts(Store store, String communityId, LocalDate date, List<String> references, int guests, boolean withSoon) {
        JsonObject answer = new JsonObject();
        JsonObject day = day(store, communityId, date);
        JsonArray locations = new JsonArray();
        answer.add("locations", locations);
        if (day == null || (day.has("closed") && day.get("closed").getAsBoolean())) {
            return answer;
        }
        ZonedDateTime open = at(date, Store.str(day, "openTime"));
        ZonedDateTime close = at(date, Store.str(day, "closeTime"));
        answer.addProperty("beginDate", format(open));
        answer.addProperty("endDate", format(close));

        String problem = references == null ? null : playersProblem(store, communityId, references, guests);
        if (problem != null) {
            answer.addProperty("reservationMessage", problem);
        }
        JsonArray soon = new JsonArray();
        ZonedDateTime now = ZonedDateTime.now(zone());
        int soonMinutes = setting(store, communityId, "soonAvailableMinutes", 120);
        for (JsonObject court : store.where("tennisCourts", "community_id", communityId)) {
            JsonObject location = new JsonObject();
            location.add("name", court.get("name"));
            location.add("groupCode", court.get("groupCode"));
            location.add("groupName", court.get("groupName"));
            location.add("imageUrl", court.get("imageUrl"));
            JsonArray slots = new JsonArray();
            for (JsonObject slot : slots(store, communityId, court, date, open, close)) {
                if (problem != null) {
                    slot.add("slotKeys", new JsonArray());
                }
                if (withSoon && problem == null) {
                    for (JsonElement key : slot.getAsJsonArray("slotKeys")) {
                        ZonedDateTime begin = ZonedDateTime.parse(Store.str(key.getAsJsonObject(), "beginDate")).withZoneSameInstant(zone());
                        if (!begin.isBefore(now) && begin.isBefore(now.plusMinutes(soonMinutes))) {
                            soon.add(key);
                        }
                    }
                }
                slots.add(slot);
            }
            location.add("slots", slots);
            locations.add(location);
        }
        if (withSoon && soon.size() > 0) {
            answer.add("soonAvailableSlotKeys", soon);
        }
        return answer;
    }

    /** A court's slots of the day: closed until opening, then free and reserved blocks up to closing. */
    private List<JsonObject> slots(Store store, String communityId, JsonObject court, LocalDate date,
                                   ZonedDateTime open, ZonedDateTime close) {
        List<ZonedDateTime[]> reserved = new ArrayList<>();
        for (JsonObject reservation : store.where("tennisReservations", "court_id", Store.str(court, "_id"))) {
            ZonedDateTime begin = parse(Store.str(reservation, "beginDate"));
            ZonedDateTime end = parse(Store.str(reservation, "endDate"));
            if (end.isAfter(open) && begin.isBefore(close)) {
                reserved.add(new ZonedDateTime[]{begin.isBefore(open) ? open : begin, end.isAfter(close) ? close : end});
            }
        }
        reserved.sort(Comparator.comparing(block -> block[0]));
        List<JsonObject> slots = new ArrayList<>();
        ZonedDateTime midnight = date.atStartOfDay(zone());
        if (open.isAfter(midnight)) {
            slots.add(slot(midnight, open, "closed"));
        }
        int minutes = setting(store, communityId, "reservationMinutes", 60);
        ZonedDateTime now = ZonedDateTime.now(zone());
        ZonedDateTime cursor = open;
        reserved.add(new ZonedDateTime[]{close, close});
        for (ZonedDateTime[] block : reserved) {
            if (block[0].isAfter(cursor)) {
                JsonObject free = slot(cursor, block[0], "free");
                JsonArray keys = free.getAsJsonArray("slotKeys");
                for (ZonedDateTime begin = cursor; !begin.plusMinutes(minutes).isAfter(block[0]); begin = begin.plusMinutes(minutes)) {
                    if (!begin.isBefore(now)) {
                        keys.add(key(court, begin, begin.plusMinutes(minutes)));
                    }
                }
                slots.add(free);
            }
            if (block[1].isAfter(block[0])) {
                slots.add(slot(block[0], block[1], "reserved"));
            }
            if (block[1].isAfter(cursor)) {
                cursor = block[1];
            }
        }
        return slots;
    }

    private static JsonObject slot(ZonedDateTime begin, ZonedDateTime end, String type) {
        JsonObject slot = new JsonObject();
        slot.addProperty("beginDate", format(begin));
        slot.addProperty("endDate", format(end));
        slot.addProperty("type", type);
        slot.add("slotKeys", new JsonArray());
        return slot;
    }

    private static JsonObject key(JsonObject court, ZonedDateTime begin, ZonedDateTime end) {
        JsonObject key = new JsonObject();
        key.addProperty("md5slotkey", md5(Store.str(court, "_id") + "|" + format(begin) + "|" + format(end)));
        key.add("groupName", court.get("groupName"));
        key.add("courtName", court.get("name"));
        key.addProperty("beginDate", format(begin));
        key.addProperty("endDate", format(end));
        return key;
    }

    /** The free key of the day with this md5slotkey (with its court_id), or null. */
    private JsonObject findFreeKey(Store store, String communityId, LocalDate date, String md5slotkey) {
        JsonObject day = day(store, communityId, date);
        if (day == null || (day.has("closed") && day.get("closed").getAsBoolean())) {
            return null;
        }
        ZonedDateTime open = at(date, Store.str(day, "openTime"));
        ZonedDateTime close = at(date, Store.str(day, "closeTime"));
        for (JsonObject court : store.where("tennisCourts", "community_id", communityId)) {
            for (JsonObject slot : slots(store, communityId, court, date, open, close)) {
                for (JsonElement element : slot.getAsJsonArray("slotKeys")) {
                    JsonObject key = element.getAsJsonObject();
                    if (md5slotkey.equalsIgnoreCase(Store.str(key, "md5slotkey"))) {
                        key.addProperty("court_id", Store.str(court, "_id"));
                        return key;
                    }
                }
            }
        }
        return null;
    }

    /** Why these players can't reserve, or null. */
    private String playersProblem(Store store, String communityId, List<String> references, int guests) {
        if (references.isEmpty()) {
            return "Choose at least one player";
        }
        for (String reference : references) {
            if (findMember(store, communityId, reference) == null) {
                return "Unknown player " + reference;
            }
        }
        int maxPlayers = setting(store, communityId, "maxPlayers", 4);
        if (references.size() + guests > maxPlayers) {
            return "A court takes at most " + maxPlayers + " players, guests included";
        }
        return null;
    }

    private JsonObject reservationOut(Store store, String communityId, JsonObject reservation) {
        JsonObject out = new JsonObject();
        out.add("_id", reservation.get("_id"));
        JsonObject court = store.find("tennisCourts", Store.str(reservation, "court_id"));
        out.add("courtName", court != null ? court.get("name") : null);
        out.add("beginDate", reservation.get("beginDate"));
        out.add("endDate", reservation.get("endDate"));
        JsonArray players = new JsonArray();
        for (JsonElement element : reservation.getAsJsonArray("players")) {
            JsonObject stored = element.getAsJsonObject();
            JsonObject player = new JsonObject();
            String reference = Store.str(stored, "externalReference");
            player.addProperty("externalReference", reference);
            player.addProperty("guestAmount", stored.has("guestAmount") ? stored.get("guestAmount").getAsInt() : 0);
            JsonObject member = findMember(store, communityId, reference);
            if (member != null && member.has("appendedMembership")) {
                JsonObject appended = member.getAsJsonObject("appendedMembership");
                player.add("appendedMembership", appended);
                String fullName = Store.str(appended, "fullName");
                int space = fullName == null ? -1 : fullName.indexOf(' ');
                player.addProperty("firstName", space < 0 ? fullName : fullName.substring(0, space));
                player.addProperty("lastName", space < 0 ? null : fullName.substring(space + 1));
            }
            players.add(player);
        }
        out.add("players", players);
        return out;
    }

    private static boolean hasPlayer(JsonObject reservation, String reference) {
        for (JsonElement player : reservation.getAsJsonArray("players")) {
            if (reference.equalsIgnoreCase(Store.str(player.getAsJsonObject(), "externalReference"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject findMember(Store store, String communityId, String reference) {
        for (JsonObject member : store.where("memberships", "externalReference", reference)) {
            if (communityId.equalsIgnoreCase(Store.str(member, "community_id"))) {
                return member;
            }
        }
        return null;
    }

    private static JsonObject day(Store store, String communityId, LocalDate date) {
        for (JsonObject day : store.where("tennisDays", "community_id", communityId)) {
            if (date.toString().equals(Store.str(day, "date"))) {
                return day;
            }
        }
        return null;
    }

    private static JsonObject status(Store store, String communityId) {
        for (JsonObject status : store.where("courtStatuses", "community_id", communityId)) {
            return status;
        }
        JsonObject status = new JsonObject();
        status.addProperty("community_id", communityId);
        status.addProperty("currentVisibleStatus", "OPEN");
        status.addProperty("isOpenedManually", false);
        return store.insert("courtStatuses", status);
    }

    private static int setting(Store store, String communityId, String name, int fallback) {
        for (JsonObject settings : store.where("tennisSettings", "community_id", communityId)) {
            if (settings.has(name)) {
                return settings.get(name).getAsInt();
            }
        }
        return fallback;
    }

    /** The path's community when it is an AllUnited club the user belongs to; 404 otherwise. */
    private static String club(Request request) {
        JsonObject community = request.community();
        String communityId = Store.str(community, "_id");
        request.membership(communityId);
        if (!"ALLUNITED".equalsIgnoreCase(Store.str(community, "appType"))) {
            throw HttpError.notFound("AllUnited courts of " + communityId);
        }
        return communityId;
    }

    private static void checkModule(Request request, String communityId) {
        String moduleId = request.query("module_id");
        if (moduleId != null) {
            JsonObject module = request.store.get("modules", moduleId);
            if (!communityId.equalsIgnoreCase(Store.str(module, "community_id"))) {
                throw HttpError.notFound("modules/" + moduleId);
            }
        }
    }

    private static LocalDate date(Request request) {
        String value = request.query("accommodationDate");
        if (value == null) {
            throw HttpError.badRequest("accommodationDate is required");
        }
        return parseDate(value);
    }

    private static LocalDate parseDate(String value) {
        try {
            return LocalDate.parse(value);
        } catch (DateTimeParseException e) {
            throw HttpError.badRequest("Bad date " + value);
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Math.max(0, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            throw HttpError.badRequest("Bad number " + value);
        }
    }

    /** The club's time zone: the server's own. */
    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    private static ZonedDateTime at(LocalDate date, String time) {
        return date.atTime(LocalTime.parse(time)).atZone(zone());
    }

    private static ZonedDateTime parse(String date) {
        return ZonedDateTime.parse(date).withZoneSameInstant(zone());
    }

    private static String format(ZonedDateTime dateTime) {
        return Store.formatDate(Date.from(dateTime.toInstant()));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
