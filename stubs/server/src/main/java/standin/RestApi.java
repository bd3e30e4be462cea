// Stand-in for the app's chat backend (REST part), which can't be had here: answers the app's
// form-encoded POSTs with JSON computed from data.json and from what earlier requests did.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class RestApi implements HttpHandler {

    private static final DateTimeFormatter REQUEST_DATE =
            DateTimeFormatter.ofPattern("MM/dd/uuuu").withResolverStyle(ResolverStyle.STRICT);

    private record Reply(int code, boolean status, List<String> message, List<?> data) {}

    private final ObjectMapper json = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final Data data;

    // What earlier requests did; requests arrive on several threads.
    private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
    private final List<String> passwordResets = Collections.synchronizedList(new ArrayList<>());
    private final Map<LocalDate, Set<String>> bookedSlots = new HashMap<>(); // guarded by itself
    private final List<Map<String, String>> trainingRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> shares = Collections.synchronizedList(new ArrayList<>());

    RestApi(Data data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String where = host(exchange) + exchange.getRequestURI().getPath();
        try {
            Reply reply;
            try {
                reply = route(exchange, where);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, false, List.of("Stand-in error: " + e), List.of());
            }
            System.out.println(exchange.getRequestMethod() + " " + where + " -> " + reply.code() + " "
                    + reply.status() + " " + reply.message());
            send(exchange, reply);
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange, String where) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            return notFound(exchange, where);
        }
        Map<String, String> form = readForm(exchange);
        switch (where) {
            case "api.example/api/v5/employee/login":
                return login(form);
            case "api.example/api/v5/forgot_password_employee":
                return forgotPassword(form);
            case "chat-api.example/api/v5/get/employee":
            case "chat-backend.example/api/v5/get/employee":
                return employees(exchange.getRequestHeaders().getFirst("appAuthToken"), form);
            case "superadmin.portal.example/SPS-super-admin/api/getAvailableSlotNew":
                return availableSlots(form);
            case "superadmin.portal.example/SPS-super-admin/api/sendTrainingRequestNew":
                return bookTraining(form);
            case "share.example/api/share_chat_app":
                return shareChatApp(exchange.getRequestHeaders().getFirst("APPAUTHTOKEN"), form);
            default:
                return notFound(exchange, where);
        }
    }

    private Reply login(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        String password = form.getOrDefault("password", "");
        String token = newToken();
        List<Map<String, String>> entries = new ArrayList<>();
        for (Data.Business business : data.businesses()) {
            for (Data.Employee e : business.employees()) {
                if (e.email().equalsIgnoreCase(email) && e.password().equals(password)) {
                    Map<String, String> entry = new LinkedHashMap<>();
                    entry.put("appAuthToken", token);
                    entry.put("merchantId", business.merchantId());
                    entry.put("employeeId", e.id());
                    entry.put("firstName", e.firstName());
                    entry.put("lastName", e.lastName());
                    entry.put("email", e.email());
                    entry.put("businessName", business.name());
                    entry.put("name", business.owner());
                    entries.add(entry);
                }
            }
        }
        if (entries.isEmpty()) {
            return fail("Invalid email or password");
        }
        issuedTokens.add(token);
        return new Reply(200, true, List.of(), entries);
    }

    /** A fresh random token; it counts as issued only once a login succeeds with it. */
    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private Reply forgotPassword(Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        if (!data.knowsEmail(email)) {
            return fail("Email not found");
        }
        passwordResets.add(email);
        return ok("Password reset link sent to " + email);
    }

    private Reply employees(String token, Map<String, String> form) {
        if (token == null || !issuedTokens.contains(token)) {
            return fail("Invalid token");
        }
        Data.Business business = data.business(form.getOrDefault("merchant_id", ""));
        if (business == null || business.employees().isEmpty()) {
            return fail("Employee not found");
        }
        String search = form.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        List<Map<String, String>> list = new ArrayList<>();
        for (Data.Employee e : business.employees()) {
            if (e.firstName().toLowerCase(Locale.ROOT).startsWith(search)
                    || e.lastName().toLowerCase(Locale.ROOT).startsWith(search)) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("employee_id", e.id());
                item.put("first_name", e.firstName());
                item.put("last_name", e.lastName());
                item.put("email", e.email());
                item.put("is_active", e.isActive());
                list.add(item);
            }
        }
        return new Reply(200, true, List.of(), list);
    }

    private Reply availableSlots(Map<String, String> form) {
        LocalDate date = parseDate(form.getOrDefault("request_date", ""));
        if (date == null) {
            return fail("Invalid request_date");
        }
        List<String> free = new ArrayList<>(data.slots());
        synchronized (bookedSlots) {
            free.removeAll(bookedSlots.getOrDefault(date, Set.of()));
        }
        return new Reply(200, true, List.of(), free);
    }

    private Reply bookTraining(Map<String, String> form) {
        String dateText = form.getOrDefault("request_date", "");
        String time = form.getOrDefault("request_time", "");
        LocalDate date = parseDate(dateText);
        if (date == null) {
            return fail("Invalid request_date");
        }
        // the booking names an employee of the business, as the login gave them
        Data.Business business = data.business(form.getOrDefault("merchant_id", ""));
        if (business == null || !business.name().equals(form.get("business_name")) || business.employees().stream().noneMatch(
                e -> e.email().equals(form.get("email")) && (e.firstName() + " " + e.lastName()).equals(form.get("name")))) {
            return fail("Unknown employee of this business");
        }
        synchronized (bookedSlots) {
            Set<String> booked = bookedSlots.computeIfAbsent(date, d -> new HashSet<>());
            if (!data.slots().contains(time) || !booked.add(time)) {
                return fail("This slot is not available");
            }
        }
        trainingRequests.add(Map.copyOf(form));
        return ok("Training booked on " + dateText + " at " + time);
    }

    private Reply shareChatApp(String token, Map<String, String> form) {
        if (!data.shareToken().equals(token)) {
            return fail("Unauthorized");
        }
        String name = form.getOrDefault("name", "");
        String email = form.getOrDefault("email", "");
        String phone = form.getOrDefault("phone", "");
        if (email.isEmpty() && phone.isEmpty()) {
            return fail("Email or phone is required");
        }
        String to = email.isEmpty() ? phone : phone.isEmpty() ? email : email + " and " + phone;
        shares.add(Map.copyOf(form));
        return ok("Chat app shared " + (name.isEmpty() ? "" : "with " + name + " ") + "at " + to);
    }

    private static Reply notFound(HttpExchange exchange, String where) {
        return new Reply(404, false, List.of("Not found: " + exchange.getRequestMethod() + " " + where), List.of());
    }

    private static Reply ok(String message) {
        return new Reply(200, true, List.of(message), List.of());
    }

    private static Reply fail(String message) {
        return new Reply(200, false, List.of(message), List.of());
    }

    /** A date in strict MM/dd/yyyy, or null. */
    private static LocalDate parseDate(String text) {
        try {
            return LocalDate.parse(text, REQUEST_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The Host header without its port, lower case: the real backends are separate hosts. */
    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.indexOf(':');
        return (colon < 0 ? host : host.substring(0, colon)).toLowerCase(Locale.ROOT);
    }

    /** The URL-decoded form body, values as sent; the first of repeated names wins. */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
            form.putIfAbsent(name, value);
        }
        return form;
    }

    private void send(HttpExchange exchange, Reply reply) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", reply.status());
        body.put("message", reply.message());
        body.put("data", reply.data());
        byte[] bytes = json.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.code(), bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
