/*
 * Stand-in for the web services the app calls over HTTP, for use on this machine only:
 *  - the app's own web server (login.php, registeruser.php, outlet.php, menu.php, coupon.php,
 *    order.php, myorders.php, cancelorder.php, changepassword.php, forgotpassword.php,
 *    feedback.php, logout.php, notification.php, and the images under /images/);
 *  - the SMS/OTP gateway (sms_api): the text message is written to the "lazizserver" log
 *    instead of being sent, as "SMS to <phone>: Your OTP is <code>"; the forgot-password mail
 *    is logged the same way, as "Mail to <email>: Your password is <password>";
 *  - the maps web service (maps/api/geocode/json from a small place list, and
 *    maps/api/distancematrix/json with the straight-line distance between two points).
 * It listens on loopback only. Users, orders and feedback live in memory; outlets, menus,
 * coupons, notifications and places are read from the data directory.
 * Run: java stubs/server/lazizserver/LazizServer.java [port (8089)] [dataDir (stubs/server/data)]
 */
package lazizserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LazizServer {

    private static final Logger LOG = Logger.getLogger("lazizserver");

    private final HttpServer http;
    private final Path dataDir;
    private final Map<String, Object> outlets;
    private final Map<String, Object> menus;
    private final List<Object> coupons;
    private final List<Object> notifications;
    private final List<Object> places;

    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final List<String[]> feedback = new ArrayList<>();
    private final Random random = new Random();
    private int nextUserId = 1;
    private int nextOrderNo = 1001;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dir);
    }

    /** Reads the data files and starts answering on 127.0.0.1:port. */
    public static LazizServer start(int port, Path dataDir) throws IOException {
        LazizServer server = new LazizServer(port, dataDir);
        server.http.start();
        LOG.info("Listening on http://localhost:" + port + "/ with data from " + dataDir.toAbsolutePath());
        return server;
    }

    public void stop() {
        http.stop(0);
        LOG.info("Stopped");
    }

    private LazizServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        outlets = map(read("outlets.json"));
        menus = map(read("menus.json"));
        coupons = list(read("coupons.json"));
        notifications = list(read("notifications.json"));
        places = list(map(read("places.json")).get("places"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    private Object read(String name) throws IOException {
        return new JsonReader(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8)).value();
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        LOG.info(ex.getRequestMethod() + " " + path);
        try {
            if (path.startsWith("/images/")) {
                serveImage(ex, path.substring("/images/".length()));
                return;
            }
            Map<String, String> p = params(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + http.getAddress().getPort()) + "/";
            Object answer;
            switch (path) {
                case "/login.php": answer = login(p); break;
                case "/registeruser.php": answer = register(p); break;
                case "/sms_api": answer = sms(p); break;
                case "/outlet.php": answer = outlets; break;
                case "/menu.php": answer = menu(p, base); break;
                case "/coupon.php": answer = coupon(p); break;
                case "/order.php": answer = order(p); break;
                case "/myorders.php": answer = myOrders(p); break;
                case "/cancelorder.php": answer = cancelOrder(p); break;
                case "/changepassword.php": answer = changePassword(p); break;
                case "/forgotpassword.php": answer = forgotPassword(p); break;
                case "/feedback.php": answer = feedback(p); break;
                case "/logout.php": answer = logout(p); break;
                case "/notification.php": answer = notification(base); break;
                case "/maps/api/geocode/json": answer = geocode(p); break;
                case "/maps/api/distancematrix/json": answer = distance(p); break;
                default:
                    send(ex, 404, result("Failure", "Unknown path " + path));
                    return;
            }
            send(ex, 200, answer);
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "Bad request to " + path, e);
            send(ex, 400, result("Failure", "Bad request: " + e.getMessage()));
        } finally {
            ex.close();
        }
    }

    /** An object from key, value, key, value... in that order. */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) {
            m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        }
        return m;
    }

    private static Map<String, Object> result(String status, String message) {
        return obj("status", status, "message", message);
    }

    private static Map<String, Object> success(String message) {
        return result("Success", message);
    }

    private static Map<String, Object> failure(String message) {
        return result("Failure", message);
    }

    // ---------------------------------------------------------------- users

    private Map<String, Object> login(Map<String, String> p) {
        Map<String, String> user = userByEmail(p.get("email"));
        if (user == null || !user.get("cpassword").equals(p.get("password"))) {
            return failure("Invalid email or password");
        }
        user.put("device_token", p.getOrDefault("device_token", ""));
        user.put("device_type", p.getOrDefault("device_type", ""));
        LOG.info("Login of user " + user.get("id") + " with device token " + user.get("device_token"));
        Map<String, Object> r = success("Login successful");
        r.put("data", userData(user));
        return r;
    }

    private Map<String, Object> register(Map<String, String> p) {
        if (userByEmail(p.get("email")) != null) {
            return failure("This email is already registered");
        }
        Map<String, String> user = new LinkedHashMap<>();
        for (String key : new String[]{"email", "fullname", "phone", "address", "latitude", "longitude",
                "device_token", "device_type"}) {
            user.put(key, p.getOrDefault(key, "").trim());
        }
        user.put("id", String.valueOf(nextUserId++));
        user.put("cpassword", p.getOrDefault("password", ""));
        user.put("profileimage", "");
        users.put(user.get("id"), user);
        LOG.info("Registered user " + user.get("id") + " <" + user.get("email") + ">");
        Map<String, Object> r = success("Registration successful");
        r.put("data", userData(user));
        return r;
    }

    private Map<String, String> userByEmail(String email) {
        for (Map<String, String> user : users.values()) {
            if (email != null && user.get("email").equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> userData(Map<String, String> user) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : new String[]{"id", "email", "cpassword", "fullname", "phone", "profileimage",
                "address", "latitude", "longitude"}) {
            data.put(key, user.get(key));
        }
        return data;
    }

    private Map<String, Object> sms(Map<String, String> p) {
        String phone = p.getOrDefault("phoneno", "");
        String code = String.format("%04d", random.nextInt(10000));
        LOG.info("SMS to " + phone + ": Your OTP is " + code);
        Map<String, Object> r = success("OTP sent to " + phone);
        r.put("token", code);
        return r;
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        Map<String, String> user = users.get(p.get("userid"));
        if (user == null) {
            return failure("Unknown user");
        }
        if (!user.get("cpassword").equals(p.get("oldpassword"))) {
            return failure("Old password is incorrect");
        }
        user.put("cpassword", p.getOrDefault("newpassword", ""));
        return success("Password changed successfully");
    }

    private Map<String, Object> forgotPassword(Map<String, String> p) {
        Map<String, String> user = userByEmail(p.get("email"));
        if (user == null) {
            return failure("This email is not registered");
        }
        LOG.info("Mail to " + user.get("email") + ": Your password is " + user.get("cpassword"));
        return success("Password sent to your email");
    }

    private Map<String, Object> feedback(Map<String, String> p) {
        String message = p.getOrDefault("message", "").trim();
        if (message.isEmpty()) {
            return failure("Please write your feedback");
        }
        feedback.add(new String[]{p.getOrDefault("userid", ""), message});
        LOG.info("Feedback from user " + p.getOrDefault("userid", "") + ": " + message);
        return success("Thank you for your feedback");
    }

    /** Always succeeds, so a user the server no longer knows (after a restart) can still sign out. */
    private Map<String, Object> logout(Map<String, String> p) {
        Map<String, String> user = users.get(p.get("userid"));
        if (user != null) {
            user.put("device_token", "");
        }
        return success("Logged out successfully");
    }

    // ---------------------------------------------------------------- menu, coupons, orders

    private Map<String, Object> menu(Map<String, String> p, String base) {
        Object categories = menus.get(p.getOrDefault("outlet_id", ""));
        if (categories == null) {
            return failure("No menu found for this outlet");
        }
        List<Object> data = new ArrayList<>();
        for (Object c : list(categories)) {
            Map<String, Object> category = new LinkedHashMap<>(map(c));
            category.put("bannerimage", imageUrl(base, str(category, "bannerimage")));
            List<Object> products = new ArrayList<>();
            for (Object pr : list(category.get("products"))) {
                Map<String, Object> product = new LinkedHashMap<>(map(pr));
                product.put("thumbimage", imageUrl(base, str(product, "thumbimage")));
                products.add(product);
            }
            category.put("products", products);
            data.add(category);
        }
        Map<String, Object> r = success("Success");
        r.put("data", data);
        return r;
    }

    private static String imageUrl(String base, String name) {
        return name.isEmpty() ? "" : base + "images/" + name;
    }

    private Map<String, Object> findProduct(String id) {
        for (Object categories : menus.values()) {
            if (!(categories instanceof List)) {
                continue;
            }
            for (Object c : list(categories)) {
                for (Object pr : list(map(c).get("products"))) {
                    if (str(map(pr), "id").equals(id)) {
                        return map(pr);
                    }
                }
            }
        }
        return null;
    }

    private Map<String, Object> coupon(Map<String, String> p) {
        Map<String, Object> coupon = null;
        for (Object c : coupons) {
            if (str(map(c), "couponno").equalsIgnoreCase(p.getOrDefault("couponno", "").trim())) {
                coupon = map(c);
                break;
            }
        }
        if (coupon == null) {
            return failure("Invalid Coupon Code");
        }
        double total = Double.parseDouble(p.getOrDefault("totalamount", "0"));
        double min = Double.parseDouble(str(coupon, "minamount"));
        if (total < min) {
            return failure("This coupon needs a minimum order of Rs." + number(min));
        }
        double value = Double.parseDouble(str(coupon, "discountvalue"));
        double discount = str(coupon, "discounttype").equals("Amount") ? value : total * value / 100;
        Map<String, Object> r = success("Coupon applied");
        r.put("totalamount", number(total - discount));
        r.put("discount", number(discount));
        r.put("discounttype", str(coupon, "discounttype"));
        r.put("discountvalue", str(coupon, "discountvalue"));
        r.put("minamount", str(coupon, "minamount"));
        return r;
    }

    /** Whole numbers without a fraction, others with two decimals. */
    private static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.US, "%.2f", d);
    }

    /** Zero or empty taxes are kept as "", which the order list shows as no tax row. */
    private static String taxAmount(String s) {
        return s == null || s.trim().isEmpty() || Double.parseDouble(s) == 0 ? "" : s.trim();
    }

    private Map<String, Object> order(Map<String, String> p) {
        String productdata = p.getOrDefault("productdata", "").trim();
        if (productdata.isEmpty()) {
            return failure("Your cart is empty");
        }
        List<Object> items = new ArrayList<>();
        for (String pair : productdata.split(",")) {
            String[] idQty = pair.trim().split("-");
            Map<String, Object> product = idQty.length == 2 ? findProduct(idQty[0]) : null;
            if (product == null) {
                return failure("Unknown product " + pair);
            }
            items.add(obj("productname", str(product, "productname"), "price", str(product, "productprice"),
                    "quantity", String.valueOf(Integer.parseInt(idQty[1]))));
        }
        String shipping = p.getOrDefault("shippingamount", "0");
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderno", String.valueOf(nextOrderNo++));
        order.put("orderdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        order.put("orderamount", p.getOrDefault("totalorderamount", ""));
        order.put("status", "505");
        order.put("total_vat", taxAmount(p.get("total_vat")));
        order.put("total_stax", taxAmount(p.get("total_stax")));
        order.put("shippingamount", taxAmount(shipping).isEmpty() ? "free" : shipping);
        order.put("product", items);
        for (String key : new String[]{"userid", "couponno", "outlet_id", "shippingfirstname", "shippingphone",
                "shippingaddress", "shippingemail", "vehicleno", "codname", "codphone", "codaddress"}) {
            order.put(key, p.getOrDefault(key, ""));
        }
        orders.add(order);
        LOG.info("Order " + order.get("orderno") + " placed by user " + order.get("userid") + ": " + productdata
                + (p.getOrDefault("vehicleno", "").isEmpty() ? "" : " to car " + order.get("vehicleno") + " of "
                + order.get("codname") + ", " + order.get("codphone") + ", " + order.get("codaddress")));
        Map<String, Object> r = success("Your order has been placed");
        r.put("orderno", order.get("orderno"));
        return r;
    }

    private Map<String, Object> myOrders(Map<String, String> p) {
        List<Object> data = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Map<String, Object> order = orders.get(i);
            if (order.get("userid").equals(p.getOrDefault("userid", ""))) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : new String[]{"orderno", "orderdate", "orderamount", "status", "total_vat",
                        "total_stax", "shippingamount", "product"}) {
                    row.put(key, order.get(key));
                }
                data.add(row);
            }
        }
        Map<String, Object> r = success(data.isEmpty() ? "No orders found" : "Success");
        r.put("data", data);
        return r;
    }

    private Map<String, Object> cancelOrder(Map<String, String> p) {
        for (Map<String, Object> order : orders) {
            if (order.get("orderno").equals(p.get("orderno")) && order.get("userid").equals(p.get("userid"))) {
                if (!order.get("status").equals("505")) {
                    return failure("Only a pending order can be cancelled");
                }
                order.put("status", "303");
                order.put("reason", p.getOrDefault("reason", ""));
                LOG.info("Order " + order.get("orderno") + " cancelled: " + order.get("reason"));
                return success("Your order has been cancelled");
            }
        }
        return failure("Order not found");
    }

    private Map<String, Object> notification(String base) {
        List<Object> list = new ArrayList<>();
        for (Object n : notifications) {
            Map<String, Object> item = new LinkedHashMap<>(map(n));
            item.put("image", imageUrl(base, str(item, "image")));
            list.add(item);
        }
        Map<String, Object> r = success("Success");
        r.put("data", obj("notification", list));
        return r;
    }

    // ---------------------------------------------------------------- maps

    private Map<String, Object> geocode(Map<String, String> p) {
        String address = p.getOrDefault("address", "").trim().toLowerCase(Locale.ROOT);
        List<Object> results = new ArrayList<>();
        for (Object o : places) {
            Map<String, Object> place = map(o);
            String name = str(place, "name").toLowerCase(Locale.ROOT);
            if (!address.isEmpty() && (address.contains(name) || name.contains(address))) {
                results.add(obj("formatted_address", place.get("name"),
                        "geometry", obj("location", obj("lat", place.get("lat"), "lng", place.get("lng")))));
                break;
            }
        }
        return obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    /**
     * Unlike the Google Distance Matrix service, which accepts addresses and several origins and
     * destinations separated by '|', this stub reads exactly one "lat,lng" pair from each
     * parameter. A place name or a missing coordinate throws, and handle answers that with HTTP
     * 400 rather than with an error status inside the JSON.
     */
    private Map<String, Object> distance(Map<String, String> p) {
        String[] from = p.getOrDefault("origins", "").split(",");
        String[] to = p.getOrDefault("destinations", "").split(",");
        double lat1 = Math.toRadians(Double.parseDouble(from[0].trim()));
        double lat2 = Math.toRadians(Double.parseDouble(to[0].trim()));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(to[1].trim()) - Double.parseDouble(from[1].trim()));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double km = 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
        // Like the maps service, the text gives metres under one kilometre: "730 m", "4.2 km".
        String text = km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km);
        Map<String, Object> distance = obj("text", text, "value", Math.round(km * 1000));
        // The single element carries only distance and status, while the real service also gives a
        // duration for each element and lists origin_addresses and destination_addresses beside
        // rows.
        return obj("rows", List.of(obj("elements", List.of(obj("distance", distance, "status", "OK")))), "status", "OK");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serveImage(HttpExchange ex, String name) throws IOException {
        Path file = dataDir.resolve("images").resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
            send(ex, 404, failure("No such image " + name));
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int code, Object answer) throws IOException {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, answer);
        byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query string plus a form-urlencoded or multipart/form-data body, later values winning. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim(), p);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Each part: headers naming the field, a blank line, the value, CRLF before the next boundary. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (split < 0 || nameAt < 0 || nameAt > split) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- JSON

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        } else if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                writeJson(sb, e.getKey().toString());
                sb.append(':');
                writeJson(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object item : (List<?>) v) {
                sb.append(sep);
                writeJson(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            sb.append(((Double) v).longValue());
        } else {
            sb.append(v); // other numbers, booleans, null
        }
    }

    /** Reads the data files: objects, arrays, strings, numbers (as Double), true, false, null. */
    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            skipSpace();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                char close = c == '{' ? '}' : ']';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                skipSpace();
                boolean more = s.charAt(i) != close;
                if (!more) {
                    i++;
                }
                while (more) {
                    if (c == '{') {
                        skipSpace();
                        String key = string();
                        skipSpace();
                        expect(':');
                        m.put(key, value());
                    } else {
                        l.add(value());
                    }
                    skipSpace();
                    char next = s.charAt(i++);
                    if (next != ',' && next != close) {
                        throw new IllegalArgumentException("Bad JSON at " + i);
                    }
                    more = next == ',';
                }
                return c == '{' ? m : l;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            return Double.valueOf(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            char c;
            while ((c = s.charAt(i++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(c);
                    }
                } else {
                    b.append(c);
                }
            }
            return b.toString();
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("Expected " + c + " at " + i);
            }
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
