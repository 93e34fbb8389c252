package stubs.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubs.server.StubServer.ZONE;

/**
 * The replacement server's data: the seed read from data.json (snake_case keys) and what the
 * calls change, kept in memory, with the rules and JSON shapes that several routes share.
 */
class Store {

    /** On-demand trips are booked and cancelled up to this hour of the day before the trip. */
    static final int LIMIT_HOUR = 20;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter SAE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Municipality {
        int id;
        String name;
        String province;
    }

    static class Stop {
        int id;
        String name;
        int municipality;
        double lat;
        double lon;
        boolean featured;
        boolean onDemand;
        JsonObject address;
    }

    static class Operator {
        int id;
        String name;
        String type;
        String address;
        String phone;
        String email;
        String web;
    }

    static class Contract {
        String code;
        String xgCode;
        String name;
        boolean consolidated;
        int operator;
    }

    static class Line {
        int id;
        String code;
        String name;
        int operator;
        String contract;
        String color;
        List<Direction> directions;
    }

    static class Direction {
        int id;
        String name;
        List<Integer> stops;
        List<Integer> minutes;
        int firstJourney;
        List<String> times;
        String days = "1234567";
        boolean onDemand;
        int school;
        int capacity;
        String week;
        String anual;
        transient Line line;
        transient int prefix;
    }

    /** One expedition: a departure of a line direction, running on the direction's week days. */
    static class Journey {
        int id;
        Direction dir;
        LocalTime start;

        LocalTime time(int i) {
            return start.plusMinutes(dir.minutes.get(i));
        }

        ZonedDateTime at(LocalDate day, int i) {
            return day.atTime(time(i)).atZone(ZONE);
        }

        int index(int stopId) {
            return dir.stops.indexOf(stopId);
        }

        boolean runs(LocalDate day) {
            return dir.days.indexOf('0' + day.getDayOfWeek().getValue()) >= 0;
        }

        int sae(int i) {
            return saeId(dir.prefix, dir.stops.get(i));
        }
    }

    static class Warning {
        long warningId;
        List<Integer> lines;
        int start;
        Integer end;
        boolean important;
        String messageGl;
        String messageEs;
        transient ZonedDateTime startDate;
        transient ZonedDateTime endDate;
    }

    static class DepartureException {
        long id;
        int expedition;
        int start;
        int end;
        String deleted;
        String observations;
    }

    static class User {
        String email;
        String password;
        String name;
        String lastName;
        String identityNumber;
        Integer identityType;
        String phoneNumber;
        boolean rxpd;
        String tokenPush;
    }

    static class Card {
        String number;
        String alias;
        int type;
        String owner;
        float pending;
    }

    static class Movement {
        String card;
        int daysAgo;
        int type;
        float value;
        int travels;
        transient long date;
    }

    static class BookingSeed {
        long group;
        String email;
        int expedition;
        int origin;
        int destination;
        int day;
        int seats;
        boolean evaluated;
        boolean cancelled;
    }

    static class Booking {
        String id;
        long group;
        Long parent;
        User user;
        Journey journey;
        int origin;
        int destination;
        ZonedDateTime date;
        int seat;
        boolean adapted;
        int status = 1;
        ZonedDateTime cancelDate;
        boolean evaluated;
        JsonObject citizen;
    }

    List<Municipality> municipalities;
    List<Stop> stops;
    List<Operator> operators;
    List<Contract> contracts;
    List<Line> lines;
    List<Warning> warnings;
    List<DepartureException> departureExceptions;
    List<JsonObject> messages;
    List<JsonObject> appVersions;
    Map<String, String> rxpd;
    List<User> users;
    List<Card> cards;
    List<Movement> movements;
    List<BookingSeed> bookings;

    final transient Map<Integer, Stop> stopById = new LinkedHashMap<>();
    final transient Map<Integer, Journey> journeys = new LinkedHashMap<>();
    final transient Map<String, User> sessions = new HashMap<>();
    final transient Set<String> apiTokens = new HashSet<>();
    final transient List<Booking> bookingList = new ArrayList<>();
    final transient List<JsonObject> suggestions = new ArrayList<>();
    transient long nextGroup = 1;

    static Store load() {
        Gson seed = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/stubs/server/data.json"), StandardCharsets.UTF_8)) {
            Store store = seed.fromJson(in, Store.class);
            store.init();
            return store;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Indexes the seed and turns its day offsets into dates, counted from today. */
    private void init() {
        LocalDate today = today();
        for (Stop s : stops) {
            s.address.addProperty("municipality", municipality(s.municipality).name);
            s.address.addProperty("province", municipality(s.municipality).province);
            stopById.put(s.id, s);
        }
        for (Line l : lines) {
            for (Direction d : l.directions) {
                d.line = l;
                d.prefix = l.directions.indexOf(d) == 0 ? 100 : 200;
                for (int i = 0; i < d.times.size(); i++) {
                    Journey j = new Journey();
                    j.id = d.firstJourney + i;
                    j.dir = d;
                    j.start = LocalTime.parse(d.times.get(i));
                    journeys.put(j.id, j);
                }
            }
        }
        for (Warning w : warnings) {
            w.startDate = today.plusDays(w.start).atStartOfDay(ZONE);
            w.endDate = w.end == null ? null : today.plusDays(w.end).atTime(23, 59, 59).atZone(ZONE);
        }
        for (Movement m : movements) {
            m.date = today.minusDays(m.daysAgo).atTime(10, 0).atZone(ZONE).toInstant().toEpochMilli();
        }
        for (BookingSeed b : bookings) {
            Journey j = journeys.get(b.expedition);
            LocalDate day = today.plusDays(b.day);
            for (int seat = 1; seat <= b.seats; seat++) {
                Booking booking = newBooking(user(b.email), j, b.origin, b.destination, day, b.group + "_" + seat, b.group, null);
                booking.evaluated = b.evaluated;
                if (b.cancelled) {
                    booking.status = 2;
                    booking.cancelDate = now();
                }
            }
            nextGroup = Math.max(nextGroup, b.group + 1);
        }
    }

    /** A booking record for one seat; its id ends with "_" and the seat number. */
    Booking newBooking(User user, Journey j, int origin, int destination, LocalDate day, String id, long group, Long parent) {
        Booking b = new Booking();
        b.id = id;
        b.group = group;
        b.parent = parent;
        b.user = user;
        b.journey = j;
        b.origin = origin;
        b.destination = destination;
        b.date = j.at(day, j.index(origin));
        b.seat = Integer.parseInt(id.substring(id.lastIndexOf('_') + 1));
        b.citizen = obj("identity_number", user.identityNumber, "name", user.name, "last_name", user.lastName,
                "email", user.email, "phone_number", user.phoneNumber, "identity_type", user.identityType);
        bookingList.add(b);
        return b;
    }

    Municipality municipality(int id) {
        for (Municipality m : municipalities) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    Operator operator(int id) {
        for (Operator o : operators) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    Line line(int id) {
        for (Line l : lines) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    User user(String email) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    Stop stop(Integer id) {
        Stop s = id == null ? null : stopById.get(id);
        if (s == null) {
            throw new StubServer.ApiError(404, "404", "Unknown stop " + id);
        }
        return s;
    }

    Journey journey(Integer id) {
        Journey j = id == null ? null : journeys.get(id);
        if (j == null) {
            throw new StubServer.ApiError(404, "404", "Unknown expedition " + id);
        }
        return j;
    }

    /** An SAE stop id is the direction prefix (100 or 200) followed by the stop id. */
    static int saeId(int prefix, int stopId) {
        return Integer.parseInt(prefix + String.valueOf(stopId));
    }

    Stop saeStop(String saeId) {
        if (saeId == null || !saeId.matches("[12]00\\d{1,6}")) {
            throw new StubServer.ApiError(404, "404", "Unknown stop " + saeId);
        }
        return stop(Integer.valueOf(saeId.substring(3)));
    }

    static int couple(int saeId) {
        String s = String.valueOf(saeId);
        return Integer.parseInt((s.startsWith("100") ? "200" : "100") + s.substring(3));
    }

    static ZonedDateTime now() {
        return ZonedDateTime.now(ZONE);
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    static String iso(ZonedDateTime t) {
        return t == null ? null : t.format(StubServer.ISO);
    }

    /** The instant up to which a trip on that day can be booked or cancelled. */
    static ZonedDateTime deadline(LocalDate day) {
        return day.minusDays(1).atTime(LIMIT_HOUR, 0).atZone(ZONE);
    }

    /** Case- and accent-insensitive form for text search. */
    static String norm(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static boolean matches(String text, String query) {
        return norm(text).contains(norm(query));
    }

    /** Haversine distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance along a journey's stops from index from to index to, in metres. */
    double routeDistance(Journey j, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            Stop a = stopById.get(j.dir.stops.get(i));
            Stop b = stopById.get(j.dir.stops.get(i + 1));
            sum += distance(a.lat, a.lon, b.lat, b.lon);
        }
        return sum;
    }

    /**
     * Reads a request date: epoch ms, the app's yyyy-MM-dd'T'HH:mm:ssZ, ISO with or without offset,
     * yyyy-MM-dd, dd/MM/yyyy or Gson's default format. Null when absent.
     */
    static ZonedDateTime parseDate(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            if (s.matches("-?\\d{9,}")) {
                return java.time.Instant.ofEpochMilli(Long.parseLong(s)).atZone(ZONE);
            }
            if (s.matches("\\d{4}-\\d\\d-\\d\\d")) {
                return LocalDate.parse(s).atStartOfDay(ZONE);
            }
            if (s.matches("\\d\\d/\\d\\d/\\d{4}")) {
                return LocalDate.parse(s, DAY).atStartOfDay(ZONE);
            }
            if (s.matches(".*[+-]\\d{4}")) {
                return OffsetDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")).atZoneSameInstant(ZONE);
            }
            if (s.matches(".*(Z|[+-]\\d\\d:\\d\\d)")) {
                return OffsetDateTime.parse(s).atZoneSameInstant(ZONE);
            }
            if (s.matches("\\d{4}-.*")) {
                return java.time.LocalDateTime.parse(s.replace(' ', 'T')).atZone(ZONE);
            }
            SimpleDateFormat gsonDefault = new SimpleDateFormat("MMM d yyyy h:mm:ss a", Locale.US);
            gsonDefault.setTimeZone(java.util.TimeZone.getTimeZone(ZONE));
            return gsonDefault.parse(s.replace(",", "").replace('\u202f', ' ')).toInstant().atZone(ZONE);
        } catch (Exception e) {
            throw new StubServer.ApiError(400, "400", "Bad date " + s);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Integer num(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null || s.isEmpty() ? null : Integer.valueOf(s);
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(400, "400", "Bad number " + key);
        }
    }

    /** A JSON object from key/value pairs; null values are written as null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    boolean onDemand(Journey j, int i) {
        return j.dir.onDemand && stopById.get(j.dir.stops.get(i)).onDemand;
    }

    /** The active warnings on that day, those of the given line only when it is not null. */
    List<JsonObject> warnings(Line line, LocalDate day, boolean importantOnly) {
        List<JsonObject> list = new ArrayList<>();
        ZonedDateTime at = day.equals(today()) ? now() : day.atTime(12, 0).atZone(ZONE);
        for (Warning w : warnings) {
            if (w.startDate.isAfter(at) || (w.endDate != null && w.endDate.isBefore(at))
                    || (line != null && !w.lines.contains(line.id)) || (importantOnly && !w.important)) {
                continue;
            }
            JsonArray lines = new JsonArray();
            for (int id : w.lines) {
                lines.add(obj("id", id, "line_name", line(id).name));
            }
            list.add(obj("warning_id", w.warningId, "line", lines, "start_date", iso(w.startDate), "end_date", iso(w.endDate),
                    "message_gl", w.messageGl, "message_es", w.messageEs, "important", w.important));
        }
        return list;
    }

    String expeditionName(Journey j) {
        List<Integer> s = j.dir.stops;
        return j.dir.line.code + " " + j.start.format(HM) + " " + stopById.get(s.get(0)).name + " - " + stopById.get(s.get(s.size() - 1)).name;
    }

    /** A stop of a service: id and bus_stop_id are both the stop id of the services API. */
    JsonObject busStop(Journey j, int i) {
        Stop s = stopById.get(j.dir.stops.get(i));
        return obj("id", s.id, "busstop", s.name, "time", j.time(i).format(HM), "on_demand", onDemand(j, i) ? 2 : 1,
                "school_integration", j.dir.school, "ordinal", i + 1, "bus_stop_id", s.id);
    }

    /** An expedition between its stops o and d, as the services API gives it. */
    JsonObject service(Journey j, int o, int d, LocalDate day) {
        Line l = j.dir.line;
        return obj("id", j.id, "line_id", l.id, "line_name", l.name, "expedition_name", expeditionName(j),
                "contract_code", l.contract, "operator", operator(l.operator).name, "operator_id", l.operator,
                "week_frequency", j.dir.week, "anual_frequency", j.dir.anual, "on_demand", j.dir.onDemand ? 2 : 1,
                "school_integration", j.dir.school, "warnings", warnings(l, day, false),
                "origin", busStop(j, o), "destination", busStop(j, d));
    }

    /** A stop as the SAE calls give it, under one of its two SAE ids. */
    JsonObject saegalStop(Stop s, int saeId, ZonedDateTime departure) {
        return obj("id", saeId, "name", s.name, "address", s.address, "location", obj("latitude", s.lat, "longitude", s.lon),
                "departure_time", iso(departure), "latitude", String.valueOf(s.lat), "longitude", String.valueOf(s.lon));
    }
}
