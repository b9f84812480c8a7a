// Stand-in for the store's WooCommerce REST server (wp-json/wc/v3): a small working copy on
// 127.0.0.1 that keeps customers and orders in memory. It serves only the calls the app makes:
// GET user/validateToken, POST customers/{id}, POST orders, GET orders?customer=&page=.
// The caller is identified by "Authorization: Bearer idtoken:<phone>".
package store;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes every request through handle, which reads the phone from the bearer token and creates a
 * customer on that phone's first token validation. Customer and order calls are dispatched only
 * for phones that already have a customer. Customers and orders stay in these maps until the
 * server stops.
 */
public class StoreServer {
    private static final String TOKEN_PREFIX = "idtoken:";
    private static final int PAGE_SIZE = 10;
    private static final Pattern CUSTOMER_PATH = Pattern.compile(".*/customers/(\\d+)$");

    private final Gson gson = new Gson();
    private final HttpServer server;
    // Requests are handled one at a time on the server's own thread, so plain maps suffice.
    private final Map<Integer, JsonObject> customers = new LinkedHashMap<>();
    private final Map<Integer, List<JsonObject>> orders = new HashMap<>();
    // The signed-in phone each customer was made for; editing the billing phone doesn't change it.
    private final Map<String, JsonObject> customersByPhone = new HashMap<>();
    private int nextCustomerId = 1;
    private int nextOrderId = 1;

    private StoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StoreServer start(int port) throws IOException {
        StoreServer s = new StoreServer(port);
        s.server.start();
        return s;
    }

    /** For example "http://127.0.0.1:8089/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String phone = phoneOf(ex.getRequestHeaders().getFirst("Authorization"));
            if (path.endsWith("/user/validateToken") && method.equals("GET")) {
                if (phone == null) {
                    error(ex, 401, "woocommerce_rest_authentication_error", "Invalid token.");
                    return;
                }
                JsonObject customer = customerByPhone(phone);
                if (customer == null) {
                    customer = newCustomer(phone);
                }
                JsonObject answer = new JsonObject();
                answer.add("Data", customer);
                send(ex, 200, answer);
                return;
            }
            Matcher m = CUSTOMER_PATH.matcher(path);
            boolean isCustomer = m.matches() && method.equals("POST");
            boolean isOrders = path.endsWith("/orders") && (method.equals("POST") || method.equals("GET"));
            if (!isCustomer && !isOrders) {
                error(ex, 404, "rest_no_route", "No route was found matching the URL and request method.");
                return;
            }
            if (phone == null || customerByPhone(phone) == null) {
                error(ex, 401, "woocommerce_rest_cannot_view", "Sorry, you cannot list resources.");
                return;
            }
            if (isCustomer) {
                updateCustomer(ex, Integer.parseInt(m.group(1)));
            } else if (method.equals("POST")) {
                placeOrder(ex);
            } else {
                listOrders(ex);
            }
        } finally {
            ex.close();
        }
    }

    private void updateCustomer(HttpExchange ex, int id) throws IOException {
        JsonObject customer = customers.get(id);
        if (customer == null) {
            error(ex, 404, "woocommerce_rest_invalid_id", "Invalid ID.");
            return;
        }
        JsonObject body = readBody(ex);
        // Only the names, billing and shipping are applied here; WooCommerce also updates other
        // writable fields such as email.
        for (String field : new String[]{"first_name", "last_name"}) {
            if (body.has(field)) {
                customer.add(field, body.get(field));
            }
        }
        for (String part : new String[]{"billing", "shipping"}) {
            if (body.has(part) && body.get(part).isJsonObject()) {
                JsonObject target = customer.getAsJsonObject(part);
                for (Map.Entry<String, JsonElement> e : body.getAsJsonObject(part).entrySet()) {
                    target.add(e.getKey(), e.getValue());
                }
            }
        }
        send(ex, 200, customer);
    }

    private void placeOrder(HttpExchange ex) throws IOException {
        JsonObject body = readBody(ex);
        JsonElement customerId = body.get("customer_id");
        // A missing customer_id is refused here, whereas WooCommerce accepts it and creates a
        // guest order.
        if (customerId == null || !customers.containsKey(customerId.getAsInt())) {
            error(ex, 404, "woocommerce_rest_invalid_id", "Invalid customer ID.");
            return;
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", nextOrderId++);
        order.addProperty("customer_id", customerId.getAsInt());
        order.addProperty("status", "pending");
        order.addProperty("date_created",
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        // Any other body fields, such as line_items, are dropped and no totals are computed,
        // unlike WooCommerce, which stores the items and works out the totals.
        for (String field : new String[]{"payment_method", "payment_method_title", "customer_note",
                "billing", "shipping", "meta_data"}) {
            if (body.has(field)) {
                order.add(field, body.get(field));
            }
        }
        if (!order.has("customer_note")) {
            order.addProperty("customer_note", "");
        }
        orders.computeIfAbsent(customerId.getAsInt(), k -> new ArrayList<>()).add(order);
        send(ex, 201, order);
    }

    private void listOrders(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        Integer customerId = toInt(query.get("customer"));
        if (customerId == null || !customers.containsKey(customerId)) {
            error(ex, 404, "woocommerce_rest_invalid_id", "Invalid customer ID.");
            return;
        }
        Integer page = toInt(query.get("page"));
        int from = ((page == null || page < 1) ? 0 : page - 1) * PAGE_SIZE;
        List<JsonObject> list = orders.get(customerId);
        JsonArray answer = new JsonArray();
        // Stored oldest first; the newest comes first in the answer.
        for (int i = from; list != null && i < from + PAGE_SIZE && i < list.size(); i++) {
            answer.add(list.get(list.size() - 1 - i));
        }
        send(ex, 200, answer);
    }

    private JsonObject newCustomer(String phone) {
        JsonObject shipping = new JsonObject();
        for (String field : new String[]{"first_name", "last_name", "address_1", "address_2"}) {
            shipping.addProperty(field, "");
        }
        JsonObject billing = shipping.deepCopy();
        billing.addProperty("phone", phone);
        JsonObject customer = new JsonObject();
        int id = nextCustomerId++;
        customer.addProperty("id", id);
        customer.addProperty("first_name", "");
        customer.addProperty("last_name", "");
        customer.add("billing", billing);
        customer.add("shipping", shipping);
        customers.put(id, customer);
        customersByPhone.put(phone, customer);
        return customer;
    }

    private JsonObject customerByPhone(String phone) {
        return customersByPhone.get(phone);
    }

    private static String phoneOf(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer " + TOKEN_PREFIX)) {
            return null;
        }
        String phone = authorization.substring(("Bearer " + TOKEN_PREFIX).length()).trim();
        return phone.isEmpty() ? null : phone;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        JsonObject body = gson.fromJson(new String(out.toByteArray(), StandardCharsets.UTF_8), JsonObject.class);
        return body == null ? new JsonObject() : body;
    }

    private void error(HttpExchange ex, int status, String code, String message) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        err.add("data", data);
        send(ex, status, err);
    }

    private void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
