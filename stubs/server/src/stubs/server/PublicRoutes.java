package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Page;
import stubs.server.StubServer.Request;
import stubs.server.Store.Direction;
import stubs.server.Store.Journey;
import stubs.server.Store.Line;
import stubs.server.Store.Municipality;
import stubs.server.Store.Stop;

import static stubs.server.Store.matches;
import static stubs.server.Store.num;
import static stubs.server.Store.obj;
import static stubs.server.Store.str;

/** The replacement server's calls without a session: meta, reference data, stops, lines (API token), services. */
final class PublicRoutes {

    /** The stop schedule covers the passes from now to this many hours later. */
    static final int SCHEDULE_HOURS = 12;
    /** Least time between the arrival of a transfer's first leg and the departure of its second. */
    static final int CHANGE_MINUTES = 5;

    private PublicRoutes() {
    }

    static void register(StubServer server, Store store) {
        server.route("POST", "/rest/login", r -> {
            if (!StubServer.API_KEY.equals(str(r.json(), "api_key"))) {
                throw new ApiError(401, "401", "Invalid API key");
            }
            String token = UUID.randomUUID().toString();
            store.apiTokens.add(token);
            r.responseHeaders.put("authorization", token);
            return null;
        });
        server.route("GET", "/rest/version/check", r -> {
            int current = r.intParam("current_version", 0);
            int platform = r.intParam("platform", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject v : store.appVersions) {
                if (num(v, "platform") == platform && num(v, "version") > current) {
                    list.add(v);
                }
            }
            return list;
        });
        server.route("GET", "/rest/rxpd/get", r -> store.rxpd.getOrDefault(r.param("language"), store.rxpd.get("gl")));
        server.route("GET", "/rest/municipalities/siri", r -> {
            List<JsonObject> list = new ArrayList<>();
            store.municipalities.stream().sorted(Comparator.comparing(m -> Store.norm(m.name)))
                    .forEach(m -> list.add(obj("id", m.id, "text", m.name)));
            return list;
        });
        referenceRoutes(server, store);
        stopRoutes(server, store);
        lineRoutes(server, store);
        serviceRoutes(server, store);
    }

    private static void referenceRoutes(StubServer server, Store store) {
        server.route("GET", "/rest/operators/get-all", r -> {
            List<JsonObject> list = new ArrayList<>();
            store.operators.forEach(o -> list.add(obj("id", String.valueOf(o.id), "name", o.name)));
            return list;
        });
        server.route("GET", "/rest/operators/autocomplete", r -> {
            List<JsonObject> list = new ArrayList<>();
            store.operators.stream().filter(o -> matches(o.name, r.param("text") == null ? "" : r.param("text")))
                    .forEach(o -> list.add(obj("id", o.id, "text", o.name, "type", o.type)));
            return list;
        });
        StubServer.Handler contracts = r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Contract c : store.contracts) {
                Store.Operator o = store.operator(c.operator);
                list.add(obj("code", c.code, "xg_code", c.xgCode, "name", c.name, "consolidated", c.consolidated,
                        "operator", obj("text", o.name, "address", o.address, "phone", o.phone, "email", o.email, "web", o.web)));
            }
            return list;
        };
        server.route("GET", "/rest/operators/contracts", r -> {
            if (StubServer.oldApi()) {
                throw new ApiError(404, "404", "Not in the old API");
            }
            return contracts.handle(r);
        });
        server.route("GET", "/rest/contracts.json", contracts);
        server.route("GET", "/rest/warning/public/get-important", r -> store.warnings(null, Store.today(), true));
        server.route("GET", "/rest/departure-exception/list", r -> {
            JsonArray content = new JsonArray();
            LocalDate today = Store.today();
            for (Store.DepartureException e : store.departureExceptions) {
                if ((r.param("deleted") == null || r.param("deleted").equals(e.deleted)) && e.end >= 0) {
                    Journey j = store.journeys.get(e.expedition);
                    content.add(obj("id", e.id, "init_date", Store.iso(today.plusDays(e.start).atStartOfDay(StubServer.ZONE)),
                            "end_date", Store.iso(today.plusDays(e.end).atTime(23, 59, 59).atZone(StubServer.ZONE)),
                            "observations", e.observations, "deleted", e.deleted,
                            "expedition", obj("expedition_id", j.id, "expedition_name", store.expeditionName(j))));
                }
            }
            return obj("content", content);
        });
        server.route("GET", "/rest/messages/active", r -> {
            apiToken(store, r);
            JsonObject last = null;
            for (JsonObject m : store.messages) {
                if ("S".equalsIgnoreCase(str(m, "active")) && (last == null || m.get("id").getAsLong() > last.get("id").getAsLong())) {
                    last = m;
                }
            }
            return last;
        });
    }

    private static void stopRoutes(StubServer server, Store store) {
        server.route("GET", "/rest/busstops/autocomplete", r -> {
            r.oldNames();
            String text = r.param("text");
            if (text == null) {
                throw new ApiError(400, "400", "text is required");
            }
            int limit = r.intParam("num_results", 200);
            List<JsonObject> groups = new ArrayList<>();
            List<JsonObject> featured = new ArrayList<>();
            List<JsonObject> inMunicipality = new ArrayList<>();
            List<JsonObject> others = new ArrayList<>();
            store.municipalities.stream().filter(m -> matches(m.name, text)).sorted(Comparator.comparing(m -> Store.norm(m.name)))
                    .forEach(m -> groups.add(obj("id", m.id, "text", m.name, "type", "municipality", "group_type", 1)));
            store.stops.stream().sorted(Comparator.comparing(s -> Store.norm(s.name))).forEach(s -> {
                boolean byName = matches(s.name, text);
                if (byName && s.featured) {
                    featured.add(obj("id", s.id, "text", s.name, "type", "busstop", "group_type", 2));
                } else if (matches(store.municipality(s.municipality).name, text)) {
                    inMunicipality.add(obj("id", s.id, "text", s.name, "type", "busstop", "group_type", 3));
                } else if (byName) {
                    others.add(obj("id", s.id, "text", s.name, "type", "busstop", "group_type", 4));
                }
            });
            groups.addAll(featured);
            groups.addAll(inMunicipality);
            groups.addAll(others);
            return groups.subList(0, Math.min(Math.max(limit, 0), groups.size()));
        });
        server.route("GET", "/rest/busstops/find-by-address", r -> {
            String text = r.param("text");
            if (text == null || text.trim().length() < 3) {
                throw new ApiError(400, "400", "At least 3 characters");
            }
            List<JsonObject> list = new ArrayList<>();
            for (Stop s : store.stops) {
                JsonObject a = s.address;
                if (matches(str(a, "road_type") + " " + str(a, "address") + " " + str(a, "municipality"), text)
                        || matches(str(a, "address") + " " + str(a, "municipality"), text)) {
                    list.add(a);
                }
            }
            return list;
        });
        server.route("POST", "/rest/busstops/address-location", r -> {
            JsonObject q = r.json();
            for (Stop s : store.stops) {
                JsonObject a = s.address;
                if (same(a, q, "road_type") && same(a, q, "address") && same(a, q, "municipality")
                        && (num(q, "portal_number") == null || num(q, "portal_number").equals(num(a, "portal_number")))) {
                    return obj("latitude", s.lat, "longitude", s.lon);
                }
            }
            throw new ApiError(404, "404", "Unknown address");
        });
        server.route("POST", "/rest/busstops/address-by-location-or-city", r -> {
            JsonObject c = r.json();
            List<Stop> found = new ArrayList<>();
            JsonObject location = c.has("location") && c.get("location").isJsonObject() ? c.getAsJsonObject("location") : null;
            if (str(c, "stop_id") != null) {
                found.add(store.saeStop(str(c, "stop_id")));
            } else if (str(c, "name") != null) {
                store.stops.stream().filter(s -> matches(s.name, str(c, "name"))).forEach(found::add);
            } else if (num(c, "city_id") != null) {
                if (store.municipality(num(c, "city_id")) == null) {
                    throw new ApiError(404, "404", "Unknown municipality");
                }
                store.stops.stream().filter(s -> s.municipality == num(c, "city_id")).forEach(found::add);
            } else if (location != null) {
                double lat = location.get("latitude").getAsDouble();
                double lon = location.get("longitude").getAsDouble();
                double radius = str(c, "location_radius") == null ? 1000 : c.get("location_radius").getAsDouble();
                store.stops.stream().filter(s -> Store.distance(lat, lon, s.lat, s.lon) <= radius)
                        .sorted(Comparator.comparingDouble(s -> Store.distance(lat, lon, s.lat, s.lon))).forEach(found::add);
            } else {
                throw new ApiError(400, "400", "No criterion");
            }
            List<JsonObject> list = new ArrayList<>();
            for (Stop s : found) {
                list.add(store.saegalStop(s, Store.saeId(100, s.id), null));
                list.add(store.saegalStop(s, Store.saeId(200, s.id), null));
            }
            return list;
        });
        server.route("GET", "/rest/busstops/sae/stop", r -> {
            apiToken(store, r);
            return store.saegalStop(store.saeStop(r.param("stop_id")), Integer.parseInt(r.param("stop_id")), null);
        });
        server.route("GET", "/rest/busstops/sae/stop/schedule", r -> {
            apiToken(store, r);
            store.saeStop(r.param("stop_id"));
            return schedule(store, Integer.parseInt(r.param("stop_id")));
        });
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return Store.norm(str(a, key)).equals(Store.norm(str(b, key)));
    }

    /** Passes at one SAE stop from now on: real time (expected, distance) for journeys under way. */
    private static List<JsonObject> schedule(Store store, int saeId) {
        ZonedDateTime now = Store.now();
        List<Object[]> passes = new ArrayList<>();
        for (LocalDate day = Store.today().minusDays(1); !day.isAfter(Store.today().plusDays(1)); day = day.plusDays(1)) {
            for (Journey j : store.journeys.values()) {
                int i = j.index(Integer.parseInt(String.valueOf(saeId).substring(3)));
                if (i < 0 || j.sae(i) != saeId || !j.runs(day)) {
                    continue;
                }
                ZonedDateTime aimed = j.at(day, i);
                int delay = delay(j);
                boolean underWay = !j.at(day, 0).isAfter(now);
                ZonedDateTime expected = aimed.plusMinutes(delay);
                if ((underWay ? expected : aimed).isBefore(now) || aimed.isAfter(now.plusHours(SCHEDULE_HOURS))) {
                    continue;
                }
                passes.add(new Object[]{j, i, aimed, underWay ? expected : null, day});
            }
        }
        passes.sort(Comparator.comparing(p -> (ZonedDateTime) p[2]));
        List<JsonObject> list = new ArrayList<>();
        for (Object[] p : passes) {
            Journey j = (Journey) p[0];
            int i = (Integer) p[1];
            ZonedDateTime expected = (ZonedDateTime) p[3];
            String distance = null;
            if (expected != null) {
                int at = 0;
                while (at < i && !j.at((LocalDate) p[4], at + 1).plusMinutes(delay(j)).isAfter(now)) {
                    at++;
                }
                distance = String.valueOf(Math.round(store.routeDistance(j, at, i)));
            }
            int last = j.dir.stops.size() - 1;
            String aimed = ((ZonedDateTime) p[2]).format(Store.SAE_TIME);
            String exp = expected == null ? null : expected.format(Store.SAE_TIME);
            list.add(obj("stop_id", saeId, "coupleId", Store.couple(saeId), "journey_id", j.id, "line_id", j.dir.line.id,
                    "line_name", j.dir.line.name, "direction_id", j.dir.id, "direction_name", j.dir.name,
                    "stop_origin_id", j.sae(0), "stop_origin_name", store.stopById.get(j.dir.stops.get(0)).name, "stop_origin_short_name", null,
                    "stop_destination_id", j.sae(last), "stop_destination_name", store.stopById.get(j.dir.stops.get(last)).name,
                    "stop_destination_short_name", null, "aimed_arrival_time", aimed, "aimed_departure_time", aimed,
                    "expected_arrival_time", exp, "expected_departure_time", exp, "distance_from_stop", distance));
        }
        return list;
    }

    /** The deterministic delay of a journey under way, in minutes. */
    private static int delay(Journey j) {
        return 1 + j.id % 4;
    }

    private static void lineRoutes(StubServer server, Store store) {
        server.route("POST", "/rest/lines/sae/search-line", r -> {
            apiToken(store, r);
            Integer city = num(r.json(), "city_id");
            Integer operator = num(r.json(), "operator_id");
            Integer lineId = num(r.json(), "line_id");
            if (city != null && store.municipality(city) == null) {
                throw new ApiError(404, "404", "Unknown municipality");
            }
            List<JsonObject> list = new ArrayList<>();
            for (Line l : store.lines) {
                boolean inCity = city == null || l.directions.stream().anyMatch(d -> d.stops.stream().anyMatch(s -> store.stopById.get(s).municipality == city));
                if (inCity && (operator == null || l.operator == operator) && (lineId == null || l.id == lineId)) {
                    list.add(line(store, l, null));
                }
            }
            return list;
        });
        server.route("GET", "/rest/lines/sae/get", r -> {
            apiToken(store, r);
            Line l = line(store, r.intParam("line_id"));
            List<JsonObject> list = new ArrayList<>();
            list.add(line(store, l, direction(l, r.intParam("direction_id"))));
            return list;
        });
        server.route("POST", "/rest/lines/sae/search-journey", r -> {
            apiToken(store, r);
            Line l = line(store, num(r.json(), "line_id"));
            ZonedDateTime date = Store.parseDate(str(r.json(), "date"));
            return journeys(store, l, direction(l, num(r.json(), "direction_id")), num(r.json(), "journey_id"),
                    date == null ? Store.today() : date.toLocalDate(), date == null ? LocalTime.MIN : date.toLocalTime());
        });
        server.route("GET", "/rest/lines/sae/get-journey", r -> {
            apiToken(store, r);
            Line l = line(store, r.intParam("line_id"));
            Journey j = store.journey(r.intParam("journey_id"));
            Direction d = direction(l, r.intParam("direction_id"));
            if (j.dir.line != l || (d != null && j.dir != d)) {
                throw new ApiError(404, "404", "Unknown journey");
            }
            return journeys(store, l, j.dir, j.id, Store.today(), LocalTime.MIN);
        });
    }

    /** Checks the raw API token of the SAE calls. */
    static void apiToken(Store store, Request r) {
        if (!store.apiTokens.contains(r.header("authorization"))) {
            throw new ApiError(401, "401", "Invalid API token");
        }
    }

    private static Line line(Store store, Integer id) {
        Line l = id == null ? null : store.line(id);
        if (l == null) {
            throw new ApiError(404, "404", "Unknown line " + id);
        }
        return l;
    }

    private static Direction direction(Line l, Integer id) {
        if (id == null) {
            return null;
        }
        return l.directions.stream().filter(d -> d.id == id).findFirst().orElseThrow(() -> new ApiError(404, "404", "Unknown direction " + id));
    }

    /** A line with all its directions or only one, and the shape of that one (or of the first). */
    private static JsonObject line(Store store, Line l, Direction only) {
        JsonArray directions = new JsonArray();
        l.directions.stream().filter(d -> only == null || d == only).forEach(d -> directions.add(obj("id", d.id, "name", d.name)));
        JsonArray route = new JsonArray();
        for (int id : (only != null ? only : l.directions.get(0)).stops) {
            route.add(obj("latitude", store.stopById.get(id).lat, "longitude", store.stopById.get(id).lon));
        }
        return obj("id", l.id, "code", l.code, "name", l.name, "operator", obj("id", l.operator, "name", store.operator(l.operator).name),
                "color", l.color, "directions", directions, "route_definition", route);
    }

    /** The line's journeys running on day from the given time, sorted and grouped by direction. */
    private static List<JsonObject> journeys(Store store, Line l, Direction only, Integer journeyId, LocalDate day, LocalTime from) {
        JsonArray timetable = new JsonArray();
        for (Direction d : l.directions) {
            JsonArray list = new JsonArray();
            store.journeys.values().stream()
                    .filter(j -> j.dir == d && (only == null || d == only) && j.runs(day) && !j.start.isBefore(from) && (journeyId == null || j.id == journeyId))
                    .sorted(Comparator.comparing(j -> j.start)).forEach(j -> {
                        JsonArray stops = new JsonArray();
                        for (int i = 0; i < d.stops.size(); i++) {
                            stops.add(store.saegalStop(store.stopById.get(d.stops.get(i)), j.sae(i), j.at(day, i)));
                        }
                        list.add(obj("id", j.id, "departure_stop_id", j.sae(0), "departure_stop_name", store.stopById.get(d.stops.get(0)).name,
                                "departure_time", Store.iso(j.at(day, 0)), "stops", stops));
                    });
            if (list.size() > 0) {
                timetable.add(obj("direction", obj("id", d.id, "name", d.name), "journeys", list));
            }
        }
        List<JsonObject> result = new ArrayList<>();
        result.add(obj("operator_name", store.operator(l.operator).name, "line_id", l.id, "timetable", timetable));
        return result;
    }

    /** The stop ids an origin or destination of the search stands for: one stop or a municipality's. */
    private static Set<Integer> place(Store store, Integer id, String type) {
        Set<Integer> set = new TreeSet<>();
        if ("municipality".equals(type)) {
            Municipality m = id == null ? null : store.municipality(id);
            if (m == null) {
                throw new ApiError(404, "404", "Unknown municipality " + id);
            }
            store.stops.stream().filter(s -> s.municipality == m.id).forEach(s -> set.add(s.id));
        } else {
            set.add(store.stop(id).id);
        }
        return set;
    }

    private static <T> List<T> page(List<T> list, int number, int size) {
        if (size <= 0) {
            return list;
        }
        int from = Math.max(number - 1, 0) * size;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(from + size, list.size()));
    }

    private static void serviceRoutes(StubServer server, Store store) {
        server.route("GET", "/rest/service/search", r -> {
            r.oldNames();
            Set<Integer> from = place(store, r.intParam("origin_id"), r.param("origin_type"));
            Set<Integer> to = place(store, r.intParam("destination_id"), r.param("destination_type"));
            ZonedDateTime date = Store.parseDate(r.param("date"));
            ZonedDateTime departure = Store.parseDate(r.param("departure_time"));
            LocalDate day = date == null ? Store.today() : date.toLocalDate();
            LocalTime after = departure == null ? LocalTime.MIN : departure.toLocalTime();
            Integer type = r.intParam("type_service");
            Integer operator = r.intParam("operator_id");
            Integer expedition = r.intParam("expedition_id");
            List<int[]> found = new ArrayList<>();
            for (Journey j : store.journeys.values()) {
                int o = firstOf(j, from, 0);
                int d = o < 0 ? -1 : firstOf(j, to, o + 1);
                if (d < 0 || !j.runs(day) || j.time(o).isBefore(after) || (type != null && (type == 2) != j.dir.onDemand)
                        || (operator != null && operator != j.dir.line.operator)
                        || (expedition != null && expedition != j.id)) {
                    continue;
                }
                found.add(new int[]{j.id, o, d});
            }
            found.sort(Comparator.comparing((int[] f) -> store.journeys.get(f[0]).time(f[1])).thenComparingInt(f -> f[0]));
            List<JsonObject> results = new ArrayList<>();
            for (int[] f : page(found, r.intParam("page_number", 1), r.intParam("page_size", 10))) {
                results.add(store.service(store.journeys.get(f[0]), f[1], f[2], day));
            }
            return new Page(results, found.size());
        });
        server.route("GET", "/rest/service/detail", r -> {
            Journey j = store.journey(r.intParam("id"));
            Line l = j.dir.line;
            JsonArray stops = new JsonArray();
            JsonArray locations = new JsonArray();
            for (int i = 0; i < j.dir.stops.size(); i++) {
                Stop s = store.stopById.get(j.dir.stops.get(i));
                JsonObject b = store.busStop(j, i);
                b.addProperty("latitude", String.valueOf(s.lat));
                b.addProperty("longitude", String.valueOf(s.lon));
                stops.add(b);
                locations.add(obj("latitude", String.valueOf(s.lat), "longitude", String.valueOf(s.lon)));
            }
            return obj("line_name", l.name, "contract_code", l.contract, "week_frequency", j.dir.week, "anual_frequency", j.dir.anual,
                    "operator", store.operator(l.operator).name, "warnings", store.warnings(l, Store.today(), false), "busstops", stops,
                    "polyline", obj("line_color", Integer.parseInt(l.color.substring(1), 16), "locations", locations));
        });
        server.route("GET", "/rest/transfer/trip", r -> {
            int origin = store.stop(r.intParam("origin_id")).id;
            int destination = store.stop(r.intParam("destination_id")).id;
            ZonedDateTime date = Store.parseDate(r.param("date"));
            ZonedDateTime departure = Store.parseDate(r.param("departure_time"));
            LocalDate day = date == null ? Store.today() : date.toLocalDate();
            LocalTime after = departure == null ? LocalTime.MIN : departure.toLocalTime();
            List<Object[]> trips = new ArrayList<>();
            for (Journey first : store.journeys.values()) {
                int o = first.index(origin);
                if (o < 0 || !first.runs(day) || first.time(o).isBefore(after)) {
                    continue;
                }
                int d = first.index(destination);
                if (d > o) {
                    trips.add(new Object[]{first, o, d, null, 0, 0});
                    continue;
                }
                Object[] best = null;
                for (int x = o + 1; x < first.dir.stops.size(); x++) {
                    LocalTime arrival = first.time(x).plusMinutes(CHANGE_MINUTES);
                    for (Journey second : store.journeys.values()) {
                        int xi = second.index(first.dir.stops.get(x));
                        int di = second.index(destination);
                        if (second.dir.line != first.dir.line && xi >= 0 && di > xi && second.runs(day) && !second.time(xi).isBefore(arrival)
                                && (best == null || second.time(di).isBefore(((Journey) best[3]).time((Integer) best[5])))) {
                            best = new Object[]{first, o, x, second, xi, di};
                        }
                    }
                }
                if (best != null) {
                    trips.add(best);
                }
            }
            trips.sort(Comparator.comparing((Object[] t) -> ((Journey) t[0]).time((Integer) t[1])).thenComparing(t -> arrival(t)));
            List<JsonObject> results = new ArrayList<>();
            for (Object[] t : page(trips, r.intParam("page_number", 1), r.intParam("page_size", 0))) {
                Journey first = (Journey) t[0];
                Journey second = (Journey) t[3];
                results.add(obj("origin_expedition", leg(store, first, (Integer) t[1], (Integer) t[2], day),
                        "destination_expedition", second == null ? null : leg(store, second, (Integer) t[4], (Integer) t[5], day),
                        "travel_time", ChronoUnit.MINUTES.between(first.time((Integer) t[1]), arrival(t))));
            }
            return new Page(results, trips.size());
        });
    }

    private static LocalTime arrival(Object[] trip) {
        return trip[3] == null ? ((Journey) trip[0]).time((Integer) trip[2]) : ((Journey) trip[3]).time((Integer) trip[5]);
    }

    private static int firstOf(Journey j, Set<Integer> stops, int from) {
        for (int i = from; i < j.dir.stops.size(); i++) {
            if (stops.contains(j.dir.stops.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** One leg of a transfer trip, its flags as booleans. */
    private static JsonObject leg(Store store, Journey j, int o, int d, LocalDate day) {
        Line l = j.dir.line;
        return obj("id", j.id, "line_id", l.id, "line_name", l.name, "operator", store.operator(l.operator).name, "operator_id", l.operator,
                "week_frequency", j.dir.week, "anual_frequency", j.dir.anual, "on_demand", j.dir.onDemand, "school_integration", j.dir.school == 1,
                "contract_code", l.contract, "warnings", store.warnings(l, day, false),
                "origin_stop", legStop(store, j, o), "destination_stop", legStop(store, j, d));
    }

    private static JsonObject legStop(Store store, Journey j, int i) {
        Stop s = store.stopById.get(j.dir.stops.get(i));
        return obj("id", s.id, "bus_stop", s.name, "time", j.time(i).format(Store.HM), "on_demand", store.onDemand(j, i), "bus_stop_id", s.id);
    }
}
