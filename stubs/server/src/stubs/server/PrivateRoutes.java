/*
 * Registers this server's JSON routes on StubServer, and all of them read and change the shared
 * Store directly. Login and register open a random UUID session token in store.sessions, and
 * session() turns the Bearer header back into its User or throws a 401 with code "056". Both
 * booking routes go through book(), which checks stop order, the running day, an on-demand stop,
 * the deadline and free seats, then takes the lowest free seat numbers. Scheduling repeats book()
 * over the chosen days and collects each day's ApiError rather than stopping. The card routes keep
 * to cards whose owner matches the user's email, ignoring case.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Page;
import stubs.server.StubServer.Raw;
import stubs.server.StubServer.Request;
import stubs.server.Store.Booking;
import stubs.server.Store.Card;
import stubs.server.Store.Journey;
import stubs.server.Store.Movement;
import stubs.server.Store.Stop;
import stubs.server.Store.User;

import static stubs.server.Store.iso;
import static stubs.server.Store.num;
import static stubs.server.Store.obj;
import static stubs.server.Store.str;

/** The replacement server's calls of a signed-in user (Bearer session token): account, fares, bookings, cards. */
final class PrivateRoutes {

    private PrivateRoutes() {
    }

    static void register(StubServer server, Store store) {
        userRoutes(server, store);
        bookingRoutes(server, store);
        cardRoutes(server, store);
        server.route("GET", "/rest/rate/search", r -> {
            session(store, r);
            Journey j = store.journey(r.intParam("expedition_id"));
            int o = j.index(r.intParam("origin_id", -1));
            int d = j.index(r.intParam("destination_id", -1));
            if (o < 0 || d <= o) {
                throw new ApiError(400, "400", "The origin must come before the destination");
            }
            ZonedDateTime day = Store.parseDate(r.param("date"));
            if (day != null && !j.runs(day.toLocalDate())) {
                throw new ApiError(404, "404", "The expedition doesn't run that day");
            }
            float cash = round05(Math.max(1.0, 0.8 + store.routeDistance(j, o, d) / 10000));
            return obj("effective", cash, "credit_card", round05(cash * 0.55), "token", token(r));
        });
    }

    private static float round05(double value) {
        return Math.round(value * 20) / 20f;
    }

    /** The user of the Bearer session token; a missing or unknown one is a 056. */
    static User session(Store store, Request r) {
        String header = r.header("authorization");
        User user = header != null && header.startsWith("Bearer ") ? store.sessions.get(header.substring(7)) : null;
        if (user == null) {
            throw new ApiError(401, "056", "Session expired");
        }
        return user;
    }

    /** The caller's own session token, echoed in every private result (old ones stay valid). */
    private static JsonObject token(Request r) {
        return obj("token", r.header("authorization").substring(7));
    }

    private static String open(Store store, User user) {
        String token = UUID.randomUUID().toString();
        store.sessions.put(token, user);
        return token;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject userData(User u, Request r) {
        return obj("token", token(r), "name", u.name, "last_name", u.lastName, "email", u.email,
                "identity_number", u.identityNumber, "identity_type", u.identityType, "phone_number", u.phoneNumber,
                "token_push", u.tokenPush);
    }

    private static void userRoutes(StubServer server, Store store) {
        server.route("POST", "/rest/user/login", r -> {
            JsonObject b = r.json();
            User u = store.user(str(b, "email"));
            if (u == null || !u.password.equals(str(b, "password"))) {
                throw new ApiError(400, "049", "Invalid user or password");
            }
            if (!u.rxpd) {
                if (!Integer.valueOf(1).equals(num(b, "check_data_protection"))) {
                    throw new ApiError(400, "054", "Data protection not accepted");
                }
                u.rxpd = true;
            }
            if (str(b, "token_push") != null) {
                u.tokenPush = str(b, "token_push");
            }
            return obj("token", obj("token", open(store, u)));
        });
        server.route("POST", "/rest/user/register", r -> {
            JsonObject b = r.json();
            User u = new User();
            u.email = str(b, "email");
            u.password = str(b, "password");
            u.name = str(b, "name");
            u.lastName = str(b, "last_name");
            u.identityNumber = str(b, "identity_number");
            u.identityType = num(b, "identity_type");
            u.phoneNumber = str(b, "phone_number");
            u.tokenPush = str(b, "token_push");
            if (blank(u.email) || blank(u.password) || blank(u.name) || blank(u.identityNumber)) {
                throw new ApiError(400, "400", "Missing fields");
            }
            if (store.user(u.email) != null) {
                throw new ApiError(409, "409", "Email already registered");
            }
            for (User other : store.users) {
                if (other.identityNumber.equalsIgnoreCase(u.identityNumber) && !Objects.equals(other.phoneNumber, u.phoneNumber)) {
                    throw new ApiError(409, "066", "Already registered with another phone");
                }
            }
            if (!Integer.valueOf(1).equals(num(b, "check_data_protection"))) {
                throw new ApiError(400, "054", "Data protection not accepted");
            }
            u.rxpd = true;
            store.users.add(u);
            return obj("token", obj("token", open(store, u)));
        });
        server.route("GET", "/rest/user/password", r -> {
            if (store.user(r.param("email")) == null) {
                throw new ApiError(404, "404", "Unknown email");
            }
            return "Password reminder sent to " + r.param("email");
        });
        server.route("GET", "/rest/user/private/profile", r -> userData(session(store, r), r));
        server.route("PUT", "/rest/user/private/update", r -> {
            User u = session(store, r);
            JsonObject b = r.json();
            if (!blank(str(b, "new_password"))) {
                if (!u.password.equals(str(b, "password"))) {
                    throw new ApiError(400, "059", "Invalid password");
                }
                u.password = str(b, "new_password");
            }
            u.name = blank(str(b, "name")) ? u.name : str(b, "name");
            u.lastName = blank(str(b, "last_name")) ? u.lastName : str(b, "last_name");
            u.identityNumber = blank(str(b, "identity_number")) ? u.identityNumber : str(b, "identity_number");
            u.identityType = num(b, "identity_type") == null ? u.identityType : num(b, "identity_type");
            u.phoneNumber = blank(str(b, "phone_number")) ? u.phoneNumber : str(b, "phone_number");
            return userData(u, r);
        });
        server.route("POST", "/rest/user/private/push", r -> {
            session(store, r).tokenPush = str(r.json(), "token_push");
            return obj("token", token(r));
        });
    }

    private static Booking owned(Store store, User u, String id) {
        for (Booking b : store.bookingList) {
            if (b.id.equals(id) && b.user == u) {
                return b;
            }
        }
        throw new ApiError(404, "404", "Unknown booking " + id);
    }

    /** Books seats on an on-demand expedition for one day, checking the cut-off and the free seats. */
    private static List<Booking> book(Store store, User u, Journey j, int origin, int destination, LocalDate day, int seats,
                                      boolean adapted, JsonObject citizen, Long group, Long parent) {
        int o = j.index(origin);
        int d = j.index(destination);
        if (o < 0 || d <= o) {
            throw new ApiError(400, "400", "The origin must come before the destination");
        }
        if (!j.runs(day)) {
            throw new ApiError(400, "400", "The expedition doesn't run on " + day);
        }
        if (!store.onDemand(j, o) && !store.onDemand(j, d)) {
            throw new ApiError(400, "400", "Neither stop is on demand");
        }
        ZonedDateTime now = Store.now();
        if (!now.isBefore(Store.deadline(day))) {
            LocalDate next = Store.today();
            while (!(j.runs(next) && now.isBefore(Store.deadline(next)))) {
                next = next.plusDays(1);
            }
            throw new ApiError(400, "020", "After the limit hour of the day before the trip", obj("next_weekday", next.toString()));
        }
        Set<Integer> taken = new TreeSet<>();
        for (Booking b : store.bookingList) {
            if (b.journey == j && b.status == 1 && b.date.toLocalDate().equals(day)) {
                taken.add(b.seat);
            }
        }
        if (seats < 1 || seats > j.dir.capacity - taken.size()) {
            throw new ApiError(400, "015", "Seats not available");
        }
        if (group != null && store.bookingList.stream().anyMatch(b -> b.group == group && b.user != u)) {
            throw new ApiError(400, "400", "Unknown booking group " + group);
        }
        long number = store.nextGroup++;
        long g = group != null ? group : number;
        List<Booking> made = new ArrayList<>();
        for (int seat = 1; made.size() < seats; seat++) {
            if (!taken.contains(seat)) {
                Booking b = store.newBooking(u, j, origin, destination, day, number + "_" + seat, g, parent);
                b.adapted = adapted;
                b.citizen = citizen != null ? citizen : b.citizen;
                made.add(b);
            }
        }
        return made;
    }

    private static JsonArray ids(List<Booking> bookings) {
        JsonArray ids = new JsonArray();
        bookings.forEach(b -> ids.add(b.id));
        return ids;
    }

    private static JsonObject booking(Store store, Booking b, JsonObject token, boolean withLinked) {
        Journey j = b.journey;
        Store.Operator op = store.operator(j.dir.line.operator);
        JsonArray linked = null;
        if (withLinked) {
            linked = new JsonArray();
            long root = b.parent != null ? b.parent : b.group;
            for (Booking o : store.bookingList) {
                if (o != b && (o.group == root || o.group == b.group || Objects.equals(o.parent, root))) {
                    linked.add(booking(store, o, token, false));
                }
            }
        }
        return obj("booking_id", b.id, "operator", obj("id", op.id, "text", op.name, "type", op.type),
                "service", store.service(j, j.index(b.origin), j.index(b.destination), b.date.toLocalDate()),
                "origin_busstop", stopRef(store, b.origin), "destination_busstop", stopRef(store, b.destination),
                "date", iso(b.date), "citizen", b.citizen, "status", b.status, "cancelation_date", iso(b.cancelDate),
                "user_name", b.user.name + " " + b.user.lastName, "linked_bookings", linked, "token", token,
                "service_evaluated", b.evaluated);
    }

    private static JsonObject stopRef(Store store, int id) {
        Stop s = store.stopById.get(id);
        return obj("id", s.id, "text", s.name, "type", "busstop", "group_type", null);
    }

    private static LocalDate day(String text, LocalDate otherwise) {
        ZonedDateTime date = Store.parseDate(text);
        return date == null ? otherwise : date.toLocalDate();
    }

    private static void bookingRoutes(StubServer server, Store store) {
        server.route("POST", "/rest/booking/userprivate/new", r -> {
            User u = session(store, r);
            JsonObject b = r.json();
            Journey j = store.journey(num(b, "expedition_id"));
            ZonedDateTime date = Store.parseDate(str(b, "date"));
            if (date == null || num(b, "origin_id") == null || num(b, "destination_id") == null) {
                throw new ApiError(400, "400", "date, origin_id and destination_id are required");
            }
            Long group = str(b, "booking_group_id") != null ? b.get("booking_group_id").getAsLong() : null;
            JsonObject citizen = b.has("citizen") && b.get("citizen").isJsonObject() ? b.getAsJsonObject("citizen") : null;
            List<Booking> made = book(store, u, j, num(b, "origin_id"), num(b, "destination_id"), date.toLocalDate(),
                    num(b, "seat_number") == null ? 1 : num(b, "seat_number"), b.has("adapted") && b.get("adapted").getAsBoolean(), citizen, group, null);
            return obj("booking_id", ids(made), "token", token(r), "mail_sent", true, "booking_group_id", made.get(0).group);
        });
        server.route("POST", "/rest/booking/userprivate/scheduling", r -> {
            User u = session(store, r);
            JsonObject b = r.json();
            Booking original = owned(store, u, str(b, "booking_id"));
            LocalDate from = day(str(b, "date_from"), null);
            LocalDate to = day(str(b, "date_to"), null);
            Integer daily = num(b, "daily");
            JsonObject weekly = b.has("weekly") && b.get("weekly").isJsonObject() ? b.getAsJsonObject("weekly") : null;
            if (from == null || to == null || to.isBefore(from) || from.plusYears(1).isBefore(to)
                    || (daily == null && weekly == null) || (daily != null && daily < 1)) {
                throw new ApiError(400, "400", "Bad dates or frequency");
            }
            int each = weekly == null || num(weekly, "each") == null ? 1 : Math.max(1, num(weekly, "each"));
            List<Integer> days = new ArrayList<>();
            if (weekly != null && weekly.has("days")) {
                weekly.getAsJsonArray("days").forEach(e -> days.add(e.getAsInt()));
            }
            Journey j = original.journey;
            long seats = store.bookingList.stream().filter(o -> o.group == original.group && o.journey == j && o.status == 1
                    && o.date.toLocalDate().equals(original.date.toLocalDate())).count();
            JsonArray done = new JsonArray();
            JsonArray errors = new JsonArray();
            LocalDate firstMonday = from.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                boolean take = daily != null ? ChronoUnit.DAYS.between(from, d) % daily == 0
                        : days.contains(d.getDayOfWeek().getValue()) && ChronoUnit.WEEKS.between(firstMonday, d) % each == 0;
                if (!take) {
                    continue;
                }
                String at = iso(j.at(d, j.index(original.origin)));
                try {
                    final LocalDate day = d;
                    if (store.bookingList.stream().anyMatch(o -> o.user == u && o.journey == j && o.status == 1 && o.date.toLocalDate().equals(day))) {
                        throw new ApiError(409, "409", "Already booked on " + day);
                    }
                    List<Booking> made = book(store, u, j, original.origin, original.destination, d, (int) Math.max(1, seats),
                            original.adapted, original.citizen, null, original.parent != null ? original.parent : original.group);
                    done.add(obj("booking_id", ids(made), "booking_date", at));
                } catch (ApiError e) {
                    errors.add(obj("error", e.getMessage(), "error_code", e.code, "date", at));
                }
            }
            return obj("bookings", done, "errors", errors, "token", token(r), "mail_sent", done.size() > 0);
        });
        server.route("PUT", "/rest/booking/userprivate/cancel", r -> {
            User u = session(store, r);
            JsonObject b = r.json();
            Booking booking = owned(store, u, str(b, "booking_id"));
            if (booking.status == 2) {
                throw new ApiError(409, "409", "Already cancelled");
            }
            if (!String.valueOf(str(b, "document")).equalsIgnoreCase(str(booking.citizen, "identity_number"))
                    || !Objects.equals(num(b, "document_type"), num(booking.citizen, "identity_type"))) {
                throw new ApiError(400, "400", "The document doesn't match the booking");
            }
            if (!Store.now().isBefore(Store.deadline(booking.date.toLocalDate()))) {
                throw new ApiError(400, "020", "After the limit hour of the day before the trip");
            }
            booking.status = 2;
            booking.cancelDate = Store.now();
            return obj("booking_id", booking.id, "token", token(r), "mail_sent", true);
        });
        server.route("GET", "/rest/booking/userprivate/get", r ->
                booking(store, owned(store, session(store, r), r.param("booking_id")), token(r), true));
        server.route("GET", "/rest/booking/userprivate/get-by-user", r -> {
            User u = session(store, r);
            LocalDate init = day(r.param("init_date"), Store.today());
            LocalDate end = day(r.param("end_date"), Store.today().plusMonths(1));
            List<Booking> list = store.bookingList.stream()
                    .filter(b -> b.user == u && !b.date.toLocalDate().isBefore(init) && !b.date.toLocalDate().isAfter(end))
                    .sorted(Comparator.comparing((Booking b) -> b.date).thenComparing(b -> b.id)).collect(Collectors.toList());
            int size = r.intParam("page_size", 10);
            int from = size <= 0 ? 0 : Math.max(r.intParam("page_number", 1) - 1, 0) * size;
            List<JsonObject> results = new ArrayList<>();
            for (int i = from; i < list.size() && (size <= 0 || i < from + size); i++) {
                results.add(booking(store, list.get(i), token(r), false));
            }
            return new Page(results, list.size());
        });
        server.route("GET", "/rest/booking/userprivate/unrated", r -> {
            User u = session(store, r);
            ZonedDateTime now = Store.now();
            long count = store.bookingList.stream().filter(b -> b.user == u && b.status == 1 && !b.evaluated && b.date.isBefore(now)).count();
            return obj("token", token(r), "unrated_bookings_number", count);
        });
        server.route("POST", "/rest/poll/private/post", r -> {
            User u = session(store, r);
            JsonObject b = r.json();
            Booking booking = owned(store, u, str(b, "booking_id"));
            for (String score : new String[]{"general_score", "puntuality_score", "accessibility_score", "vehicle_status_score", "comfort_score"}) {
                Integer value = num(b, score);
                if (value == null || value < 1 || value > 5) {
                    throw new ApiError(400, "400", score + " must be 1 to 5");
                }
            }
            if (booking.status != 1 || booking.date.toLocalDate().isAfter(Store.today())) {
                throw new ApiError(400, "400", "Only past active bookings are rated");
            }
            if (booking.evaluated) {
                throw new ApiError(409, "409", "Already rated");
            }
            store.bookingList.stream().filter(o -> o.group == booking.group && o.journey == booking.journey && o.date.equals(booking.date))
                    .forEach(o -> o.evaluated = true);
            return obj("token", token(r));
        });
        StubServer.Handler passbook = r -> {
            String[] parts = r.path.split("/");
            if (parts.length != 7) {
                throw new ApiError(404, "404", "Not found");
            }
            Booking booking = store.bookingList.stream().filter(o -> o.id.equals(parts[4])).findFirst()
                    .orElseThrow(() -> new ApiError(404, "404", "Unknown booking"));
            String document;
            try {
                document = new String(new java.math.BigInteger("01" + parts[6], 16).toByteArray(), StandardCharsets.ISO_8859_1).substring(1);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "400", "Bad document");
            }
            if (!document.equalsIgnoreCase(str(booking.citizen, "identity_number")) || !parts[5].equals(str(booking.citizen, "identity_type"))) {
                throw new ApiError(400, "400", "The document doesn't match the booking");
            }
            r.responseHeaders.put("Content-Disposition", "attachment; filename=" + booking.id + ".pkpass");
            return new Raw("application/vnd.apple.pkpass", pass(store, booking));
        };
        server.route("GET", "/gl/booking/download/*", passbook);
        server.route("GET", "/es/booking/download/*", passbook);
    }

    /** A minimal pass: a zip holding pass.json with the booking's trip and its id as QR code, the same bytes on every download. */
    private static byte[] pass(Store store, Booking b) throws IOException {
        JsonObject pass = obj("formatVersion", 1, "serialNumber", b.id, "description", store.expeditionName(b.journey),
                "organizationName", store.operator(b.journey.dir.line.operator).name, "relevantDate", iso(b.date),
                "barcode", obj("message", b.id, "format", "PKBarcodeFormatQR", "messageEncoding", "iso-8859-1"),
                "boardingPass", obj("transitType", "PKTransitTypeBus", "primaryFields", new JsonElement[]{
                        obj("key", "origin", "value", store.stopById.get(b.origin).name),
                        obj("key", "destination", "value", store.stopById.get(b.destination).name)}));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("pass.json");
            entry.setTime(b.date.toInstant().toEpochMilli());
            zip.putNextEntry(entry);
            zip.write(pass.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static List<Card> cards(Store store, User u) {
        return store.cards.stream().filter(c -> c.owner.equalsIgnoreCase(u.email)).collect(Collectors.toList());
    }

    private static Card card(Store store, User u, String number) {
        return cards(store, u).stream().filter(c -> c.number.equals(number)).findFirst()
                .orElseThrow(() -> new ApiError(404, "404", "Unknown card " + number));
    }

    private static float round2(double value) {
        return Math.round(value * 100) / 100f;
    }

    /** Adds to o the month-by-month cashed and expired sums of the cards' movements and their totals. */
    private static JsonObject withMonths(Store store, JsonObject o, List<Card> cards, Integer months) {
        int count = months == null ? 5 : Math.max(1, Math.min(months, 24));
        YearMonth first = YearMonth.now(StubServer.ZONE).minusMonths(count - 1);
        JsonArray data = new JsonArray();
        double cashed = 0;
        double expired = 0;
        for (int i = 0; i < count; i++) {
            YearMonth month = first.plusMonths(i);
            double[] sums = new double[3];
            for (Movement m : movementsOf(store, cards)) {
                if (YearMonth.from(java.time.Instant.ofEpochMilli(m.date).atZone(StubServer.ZONE)).equals(month) && m.type <= 2) {
                    sums[m.type] += m.value;
                }
            }
            cashed += sums[1];
            expired += sums[2];
            data.add(obj("month", month.getMonthValue(), "cashed", round2(sums[1]), "expired", round2(sums[2])));
        }
        o.add("summary_datas", data);
        o.addProperty("total_cashed", round2(cashed));
        o.addProperty("total_expired", round2(expired));
        return o;
    }

    /** The movements of those cards, newest first. */
    private static List<Movement> movementsOf(Store store, List<Card> cards) {
        Set<String> numbers = cards.stream().map(c -> c.number).collect(Collectors.toSet());
        return store.movements.stream().filter(m -> numbers.contains(m.card))
                .sorted(Comparator.comparingLong((Movement m) -> m.date).reversed()).collect(Collectors.toList());
    }

    private static int travels(Store store, Card c) {
        return store.movements.stream().filter(m -> m.card.equals(c.number)).mapToInt(m -> m.travels).sum();
    }

    static boolean luhn(String number) {
        if (number == null || !number.matches("\\d{8,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static void cardRoutes(StubServer server, Store store) {
        server.route("POST", "/rest/cards/summary", r -> {
            List<Card> cards = cards(store, session(store, r));
            if (cards.isEmpty()) {
                throw new ApiError(404, "087", "The user has no cards");
            }
            JsonArray list = new JsonArray();
            double pending = 0;
            for (Card c : cards) {
                list.add(obj("type", c.type, "number", c.number, "alias", c.alias, "travels", travels(store, c), "pending", c.pending));
                pending += c.pending;
            }
            return withMonths(store, obj("token", token(r), "cards", list, "total_pending", round2(pending)), cards, num(r.json(), "months"));
        });
        server.route("POST", "/rest/cards/get", r -> {
            Card c = card(store, session(store, r), str(r.json(), "number"));
            return withMonths(store, obj("token", token(r), "type", c.type, "number", c.number, "alias", c.alias, "travels", travels(store, c),
                    "pending", c.pending, "total_pending", c.pending), List.of(c), num(r.json(), "months"));
        });
        server.route("POST", "/rest/cards/movements", r -> {
            User u = session(store, r);
            String number = str(r.json(), "number");
            List<Movement> all = movementsOf(store, number == null ? cards(store, u) : List.of(card(store, u, number)));
            int limit = num(r.json(), "limit") == null ? 20 : num(r.json(), "limit");
            int from = (num(r.json(), "page") == null ? 0 : num(r.json(), "page")) * limit;
            JsonArray list = new JsonArray();
            for (int i = Math.max(from, 0); i < all.size() && i < from + limit; i++) {
                Movement m = all.get(i);
                list.add(obj("type_movement", m.type, "card_number", m.card, "card_alias", card(store, u, m.card).alias,
                        "date", m.date, "value", m.value, "travels", m.travels));
            }
            return obj("token", token(r), "data_movements", list);
        });
        server.route("POST", "/rest/cards/register", r -> {
            User u = session(store, r);
            String number = str(r.json(), "number");
            if (!luhn(number)) {
                throw new ApiError(400, "400", "Invalid card number");
            }
            if (store.cards.stream().anyMatch(c -> c.number.equals(number))) {
                throw new ApiError(409, "409", "Card already registered");
            }
            Card c = new Card();
            c.number = number;
            c.alias = str(r.json(), "alias");
            c.type = num(r.json(), "type") == null ? 0 : num(r.json(), "type");
            c.owner = u.email;
            store.cards.add(c);
            return obj("token", token(r));
        });
        server.route("POST", "/rest/cards/update", r -> {
            Card c = card(store, session(store, r), str(r.json(), "number"));
            if (blank(str(r.json(), "alias"))) {
                throw new ApiError(400, "400", "alias is required");
            }
            c.alias = str(r.json(), "alias");
            return obj("token", token(r));
        });
        server.route("POST", "/rest/cards/unregister", r -> {
            store.cards.remove(card(store, session(store, r), str(r.json(), "number")));
            return obj("token", token(r));
        });
        server.route("POST", "/rest/cards/suggestion", r -> {
            User u = session(store, r);
            if (blank(str(r.json(), "message"))) {
                throw new ApiError(400, "400", "message is required");
            }
            JsonObject suggestion = r.json().deepCopy();
            suggestion.addProperty("email", u.email);
            suggestion.addProperty("date", iso(Store.now()));
            store.suggestions.add(suggestion);
            return obj("token", token(r));
        });
    }
}
