package nl.alvinor.socie.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * AllUnited volunteer shifts and teams (seed-shifts.json). Seed dates are a dayOffset from today
 * with local times (beginTime, endTime; matches: time); at start they become dates.
 * A shift has places and keeps its volunteers {_id, externalReference, isReleased}; countOpen is
 * places minus volunteers (a released volunteer keeps the place until someone takes it over).
 * Under communities/{c}/modules/{m}/allunited/ (404 unless the module has the type there):
 * - GET shifts?from=ISO&to=ISO: the shifts beginning in [from, to), by begin, with countOpen and
 *   each volunteer's appendedMembership.
 * - POST shifts/{shift_id}/volunteers: adds the user (409 when closed, full or already in).
 * - POST shifts/volunteers/{volunteer_id}/release: marks the user's own place released (403 for
 *   another's).
 * - POST shifts/{shift_id}/volunteers/{volunteer_id}/take_over: a released place becomes the
 *   user's (their own: taken back); 409 when it is not released or the user already has a place.
 * - GET teams: the module's teams {_id, name} by name; GET teams/{team_id}/matches: by begin.
 */
public class ShiftsRoutes implements RouteModule {
    private static final String BASE = "communities/{community_id}/modules/{module_id}/allunited/";

    @Override
    public void register(Router router, Store store) {
        LocalDate today = LocalDate.now();
        for (JsonObject shift : store.collection("shifts").values()) {
            LocalDate date = today.plusDays(shift.get("dayOffset").getAsInt());
            shift.addProperty("beginDate", at(date, Store.str(shift, "beginTime")));
            shift.addProperty("endDate", at(date, Store.str(shift, "endTime")));
        }
        for (JsonObject match : store.collection("teamMatches").values()) {
            match.addProperty("beginDate", at(today.plusDays(match.get("dayOffset").getAsInt()), Store.str(match, "time")));
        }

        router.get(BASE + "shifts", request -> {
            String communityId = module(request, "ALLUNITED_SHIFTS");
            Instant from = OffsetDateTime.parse(request.query("from")).toInstant();
            Instant to = OffsetDateTime.parse(request.query("to")).toInstant();
            List<JsonObject> shifts = store.where("shifts", "module_id", request.param("module_id"));
            shifts.removeIf(shift -> begin(shift).isBefore(from) || !begin(shift).isBefore(to));
            shifts.sort(Comparator.comparing(ShiftsRoutes::begin));
            JsonArray answer = new JsonArray();
            for (JsonObject shift : shifts) {
                JsonObject out = shift.deepCopy();
                out.addProperty("countOpen", countOpen(shift));
                for (JsonElement volunteer : out.getAsJsonArray("volunteers")) {
                    JsonObject member = member(store, communityId, Store.str(volunteer.getAsJsonObject(), "externalReference"));
                    volunteer.getAsJsonObject().add("appendedMembership", member == null ? null : member.get("appendedMembership"));
                }
                answer.add(out);
            }
            return answer;
        });

        router.post(BASE + "shifts/{shift_id}/volunteers", request -> {
            String reference = reference(request, module(request, "ALLUNITED_SHIFTS"));
            JsonObject shift = shift(store, request);
            if (!shift.get("isRegistrationOpen").getAsBoolean()) {
                throw new HttpError(409, "Registration for this shift is closed");
            }
            if (volunteer(shift, reference) != null || countOpen(shift) <= 0) {
                throw new HttpError(409, "You cannot register for this shift");
            }
            JsonObject volunteer = new JsonObject();
            volunteer.addProperty("_id", store.newId());
            volunteer.addProperty("externalReference", reference);
            volunteer.addProperty("isReleased", false);
            shift.getAsJsonArray("volunteers").add(volunteer);
            return null;
        });

        router.post(BASE + "shifts/volunteers/{volunteer_id}/release", request -> {
            String reference = reference(request, module(request, "ALLUNITED_SHIFTS"));
            for (JsonObject shift : store.where("shifts", "module_id", request.param("module_id"))) {
                for (JsonElement element : shift.getAsJsonArray("volunteers")) {
                    JsonObject volunteer = element.getAsJsonObject();
                    if (request.param("volunteer_id").equals(Store.str(volunteer, "_id"))) {
                        if (!reference.equalsIgnoreCase(Store.str(volunteer, "externalReference"))) {
                            throw HttpError.forbidden("Not your shift");
                        }
                        volunteer.addProperty("isReleased", true);
                        return null;
                    }
                }
            }
            throw HttpError.notFound("volunteers/" + request.param("volunteer_id"));
        });

        router.post(BASE + "shifts/{shift_id}/volunteers/{volunteer_id}/take_over", request -> {
            String reference = reference(request, module(request, "ALLUNITED_SHIFTS"));
            JsonObject shift = shift(store, request);
            JsonObject released = null;
            for (JsonElement element : shift.getAsJsonArray("volunteers")) {
                if (request.param("volunteer_id").equals(Store.str(element.getAsJsonObject(), "_id"))) {
                    released = element.getAsJsonObject();
                }
            }
            if (released == null) {
                throw HttpError.notFound("volunteers/" + request.param("volunteer_id"));
            }
            JsonObject mine = volunteer(shift, reference);
            if (!released.get("isReleased").getAsBoolean() || (mine != null && mine != released)) {
                throw new HttpError(409, "You cannot take over this shift");
            }
            released.addProperty("externalReference", reference);
            released.addProperty("isReleased", false);
            return null;
        });

        router.get(BASE + "teams", request -> {
            module(request, "ALLUNITED_TEAMS");
            List<JsonObject> teams = store.where("teams", "module_id", request.param("module_id"));
            teams.sort(Comparator.comparing(team -> Store.str(team, "name")));
            return store.toArray(teams);
        });

        router.get(BASE + "teams/{team_id}/matches", request -> {
            module(request, "ALLUNITED_TEAMS");
            JsonObject team = store.get("teams", request.param("team_id"));
            if (!request.param("module_id").equalsIgnoreCase(Store.str(team, "module_id"))) {
                throw HttpError.notFound("teams/" + request.param("team_id"));
            }
            List<JsonObject> matches = store.where("teamMatches", "team_id", Store.str(team, "_id"));
            matches.sort(Comparator.comparing(ShiftsRoutes::begin));
            return store.toArray(matches);
        });
    }

    /** The community id, after checking the user's membership and the module's type. */
    private static String module(Request request, String type) {
        String communityId = Store.str(request.community(), "_id");
        request.membership(communityId);
        JsonObject module = request.store.get("modules", request.param("module_id"));
        if (!communityId.equalsIgnoreCase(Store.str(module, "community_id")) || !type.equalsIgnoreCase(Store.str(module, "type"))) {
            throw HttpError.notFound("modules/" + request.param("module_id"));
        }
        return communityId;
    }

    private static String reference(Request request, String communityId) {
        String reference = Store.str(request.membership(communityId), "externalReference");
        if (reference == null) {
            throw HttpError.forbidden("No club membership number");
        }
        return reference;
    }

    private static JsonObject shift(Store store, Request request) {
        JsonObject shift = store.get("shifts", request.param("shift_id"));
        if (!request.param("module_id").equalsIgnoreCase(Store.str(shift, "module_id"))) {
            throw HttpError.notFound("shifts/" + request.param("shift_id"));
        }
        return shift;
    }

    private static JsonObject volunteer(JsonObject shift, String reference) {
        for (JsonElement element : shift.getAsJsonArray("volunteers")) {
            if (reference.equalsIgnoreCase(Store.str(element.getAsJsonObject(), "externalReference"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject member(Store store, String communityId, String reference) {
        for (JsonObject membership : store.where("memberships", "community_id", communityId)) {
            if (reference != null && reference.equalsIgnoreCase(Store.str(membership, "externalReference"))) {
                return membership;
            }
        }
        return null;
    }

    private static int countOpen(JsonObject shift) {
        return shift.get("places").getAsInt() - shift.getAsJsonArray("volunteers").size();
    }

    private static Instant begin(JsonObject object) {
        return Instant.parse(Store.str(object, "beginDate"));
    }

    private static String at(LocalDate date, String time) {
        return Store.formatDate(Date.from(date.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant()));
    }
}
