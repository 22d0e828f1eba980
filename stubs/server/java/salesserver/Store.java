/*
 * Stand-in for the company's sales server (the vis_*.php API the app talks to), which is not
 * available to this project. Test-side only.
 *
 * The server's data, kept in memory: seeded from seed.json, then changed by the calls. Every
 * record is a Gson JsonObject whose keys are the app models' JSON keys where the app reads them.
 */
package salesserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {

    /*
     * Order states (Visit.getState()). The app lets the salesman pay in 0 or 5
     * (OrderSingleActivity) and the driver in 2 or 5 (OrderSingleDriverActivity); the rest is the
     * server's rule:
     *   0 registered       salesman may pay, edit and cancel; a driver may put it in his tour
     *   1 ready to send    (also after leaving a tour without delivery) may be cancelled or put
     *                      in a tour; no payment, no edit
     *   2 out for delivery in one driver's tour: that driver may pay, edit, deliver or return it
     *   3 returned         leaves the tour; stock and customer balance restored; final
     *   4 cancelled        stock and customer balance restored; final
     *   5 delivered        leaves the tour; both may collect what is still owed
     */
    static final int REGISTERED = 0, READY = 1, IN_TOUR = 2, RETURNED = 3, CANCELLED = 4, DELIVERED = 5;
    static final String[] STATE_NAMES = {"ثبت شده", "آماده ارسال", "در مسیر تحویل", "برگشتی", "لغو شده", "تحویل شده"};
    /** Row background per state (VisitsAdapter paints a row with Visit.getCode()). */
    static final String[] STATE_COLORS = {"#e3f2fd", "#f3e5f5", "#fff3e0", "#ffebee", "#eeeeee", "#e8f5e9"};

    final JsonObject company;
    final List<JsonObject> users, routs, customers, categories, products, orders, visits, cheques, factors,
            payments, tracks;
    /** session token to user id */
    final Map<String, Integer> sessions = new HashMap<>();
    final Path imageDir;

    Store(JsonObject seed, Path imageDir) {
        this.imageDir = imageDir;
        company = seed.getAsJsonObject("company");
        users = list(seed, "users");
        routs = list(seed, "routs");
        customers = list(seed, "customers");
        categories = list(seed, "categories");
        products = list(seed, "products");
        orders = list(seed, "orders");
        visits = list(seed, "visits");
        cheques = list(seed, "cheques");
        factors = list(seed, "factors");
        payments = list(seed, "payments");
        tracks = list(seed, "tracks");
        for (JsonObject o : orders)
            recompute(o);
    }

    /** seed.json from the class path, or the file at path; images next to it in images/. */
    static Store load(String path) throws IOException {
        if (path == null) {
            try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
                if (in == null)
                    throw new IOException("seed.json is not on the class path");
                return new Store(parse(new InputStreamReader(in, StandardCharsets.UTF_8)), null);
            }
        }
        Path file = Path.of(path);
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Store(parse(r), file.toAbsolutePath().getParent().resolve("images"));
        }
    }

    private static JsonObject parse(Reader r) {
        return JsonParser.parseReader(r).getAsJsonObject();
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (seed.has(key))
            for (JsonElement e : seed.getAsJsonArray(key))
                l.add(e.getAsJsonObject());
        return l;
    }

    /** A PNG under images/, from the seed's folder or the class path; null when there is none. */
    byte[] image(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_.-]+\\.png"))
            return null;
        if (imageDir != null) {
            Path p = imageDir.resolve(name);
            return Files.exists(p) ? Files.readAllBytes(p) : null;
        }
        try (InputStream in = Store.class.getResourceAsStream("/images/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    // ---- field helpers -------------------------------------------------------------------------

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonObject byId(List<JsonObject> l, int id) {
        for (JsonObject o : l)
            if (i(o, "id") == id)
                return o;
        return null;
    }

    static int nextId(List<JsonObject> l, int first) {
        int max = first - 1;
        for (JsonObject o : l)
            max = Math.max(max, i(o, "id"));
        return max + 1;
    }

    static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l)
            a.add(o);
        return a;
    }

    // ---- users ---------------------------------------------------------------------------------

    /** A user's setting: the user's own value, else the company's (user null: the company's). */
    String setting(JsonObject user, String key) {
        JsonObject own = user == null ? null : user.getAsJsonObject("settings");
        if (own != null && own.has(key))
            return s(own, key);
        return s(company.getAsJsonObject("settings"), key);
    }

    boolean hasRout(JsonObject user, int rout) {
        for (JsonElement e : user.getAsJsonArray("routs"))
            if (e.getAsInt() == rout)
                return true;
        return false;
    }

    /** The user's account: the seeded balance plus the cash and cheques the user has collected. */
    double account(JsonObject user) {
        double a = d(user, "account");
        for (JsonObject p : payments)
            if (i(p, "vis_id") == i(user, "id") && i(p, "type") != 0)
                a += d(p, "amount");
        return a;
    }

    // ---- orders --------------------------------------------------------------------------------

    /**
     * total = sum of price x some, off = sum of off x some plus the order's own discount
     * (order_off), extra = the company's tax on the net.
     */
    void recompute(JsonObject o) {
        double total = 0, off = d(o, "order_off");
        for (JsonElement e : o.getAsJsonArray("detail")) {
            JsonObject r = e.getAsJsonObject();
            total += d(r, "price") * d(r, "some");
            off += d(r, "off") * d(r, "some");
        }
        JsonObject tax = company.getAsJsonObject("tax");
        o.addProperty("total", total);
        o.addProperty("off", off);
        o.addProperty("extra", (double) Math.round((total - off) * d(tax, "percent") / 100));
        o.addProperty("extra_tag", s(tax, "name"));
    }

    static double net(JsonObject o) {
        return d(o, "total") - d(o, "off") + d(o, "extra");
    }

    /** Adds sign x each row's quantity to its product's stock. */
    void moveStock(JsonObject o, int sign) {
        for (JsonElement e : o.getAsJsonArray("detail")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject p = byId(products, i(r, "p_id"));
            if (p != null)
                p.addProperty("stack", d(p, "stack") + sign * d(r, "some"));
        }
    }

    void addToAccount(int cusId, double amount) {
        JsonObject c = byId(customers, cusId);
        if (c != null)
            c.addProperty("account", d(c, "account") + amount);
    }

    /** The order as the app's Visit (an order header). */
    JsonObject header(JsonObject o) {
        JsonObject h = new JsonObject();
        JsonObject c = byId(customers, i(o, "cus_id"));
        JsonObject v = byId(users, i(o, "vis_id"));
        int state = i(o, "state");
        String comment = s(o, "comment");
        String desc = STATE_NAMES[state];
        if (state == RETURNED && !s(o, "reason").isEmpty())
            desc += ": " + s(o, "reason");
        if (!comment.isEmpty())
            desc += " - " + comment;
        h.addProperty("id", i(o, "id"));
        h.addProperty("cus_id", i(o, "cus_id"));
        h.addProperty("cus_name", c == null ? "" : s(c, "name"));
        h.addProperty("cus_img", c == null ? "" : s(c, "img"));
        h.addProperty("address", c == null ? "" : s(c, "address"));
        h.addProperty("tell", c == null ? "" : s(c, "mobile"));
        h.addProperty("vis_id", i(o, "vis_id"));
        h.addProperty("vis_name", v == null ? "" : s(v, "name"));
        h.addProperty("startDate", s(o, "startDate"));
        h.addProperty("startTime", s(o, "startTime"));
        h.addProperty("endDate", s(o, "endDate"));
        h.addProperty("endTime", s(o, "endTime"));
        h.addProperty("lat", d(o, "lat"));
        h.addProperty("lng", d(o, "lng"));
        h.addProperty("total", d(o, "total"));
        h.addProperty("off", d(o, "off"));
        h.addProperty("extra", d(o, "extra"));
        h.addProperty("extra_tag", s(o, "extra_tag"));
        h.addProperty("payed", d(o, "payed"));
        h.addProperty("state", state);
        h.addProperty("desc", desc);
        h.addProperty("cm", comment);
        h.addProperty("code", STATE_COLORS[state]);
        h.addProperty("UUID", s(o, "UUID"));
        return h;
    }

    /** The order's rows as the app's Cart: "id" is the product id. */
    static JsonArray cartRows(JsonObject o) {
        JsonArray a = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("detail")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject c = new JsonObject();
            c.addProperty("id", i(r, "p_id"));
            for (String k : new String[]{"name", "code", "img", "desc", "unit"})
                c.addProperty(k, s(r, k));
            for (String k : new String[]{"price", "off", "some"})
                c.addProperty(k, d(r, k));
            a.add(c);
        }
        return a;
    }

    /** The order's rows as the app's EditOrderDetail: "id" is the row id, "p_id" the product. */
    static JsonArray editRows(JsonObject o) {
        JsonArray a = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("detail")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject c = new JsonObject();
            c.addProperty("id", i(r, "id"));
            c.addProperty("p_id", i(r, "p_id"));
            for (String k : new String[]{"name", "code", "img", "desc"})
                c.addProperty(k, s(r, k));
            for (String k : new String[]{"price", "off", "some"})
                c.addProperty(k, d(r, k));
            a.add(c);
        }
        return a;
    }

    /** A visit without an order as the app's Visit, for history and last-visit lists. */
    JsonObject visitView(JsonObject t) {
        JsonObject h = new JsonObject();
        JsonObject c = byId(customers, i(t, "cus_id"));
        JsonObject v = byId(users, i(t, "vis_id"));
        h.addProperty("id", 0);
        h.addProperty("cus_id", i(t, "cus_id"));
        h.addProperty("cus_name", c == null ? "" : s(c, "name"));
        h.addProperty("cus_img", c == null ? "" : s(c, "img"));
        h.addProperty("address", c == null ? "" : s(c, "address"));
        h.addProperty("tell", c == null ? "" : s(c, "mobile"));
        h.addProperty("vis_id", i(t, "vis_id"));
        h.addProperty("vis_name", v == null ? "" : s(v, "name"));
        h.addProperty("startDate", s(t, "date"));
        h.addProperty("endDate", s(t, "date"));
        h.addProperty("startTime", s(t, "start_time"));
        h.addProperty("endTime", s(t, "end_time"));
        h.addProperty("lat", d(t, "lat"));
        h.addProperty("lng", d(t, "lng"));
        h.addProperty("total", 0.0);
        h.addProperty("off", 0.0);
        h.addProperty("desc", s(t, "desc"));
        h.addProperty("cm", "<b>بازدید بدون سفارش</b><br>" + s(t, "date") + " از " + s(t, "start_time")
                + " تا " + s(t, "end_time") + "<br>" + (v == null ? "" : s(v, "name")) + "<br>" + s(t, "desc"));
        h.addProperty("code", "#fffde7");
        return h;
    }
}
