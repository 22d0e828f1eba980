/*
 * Stand-in for the company's sales server (the vis_*.php API the app talks to), which is not
 * available to this project. Test-side only.
 *
 * One handler per call of the app's WebService/APIInterface. Every answer carries "code"
 * (200 = done; 404 = not found, which closes some screens; 220 = SearchOrder's "already in your
 * tour"; 400/401/403/409 = refused) and a Persian "message".
 */
package salesserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import static salesserver.Store.b;
import static salesserver.Store.byId;
import static salesserver.Store.d;
import static salesserver.Store.i;
import static salesserver.Store.s;

final class Api {

    /** A call refused: its code and message become the answer. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Store st;

    Api(Store st) {
        this.st = st;
    }

    /** Runs the call named by its page; null when there is no such page. */
    JsonObject call(String page, Map<String, String> f) {
        try {
            switch (page) {
                case "vis_login.php": return login(f);
                case "vis_get_customers.php": return getCustomers(f);
                case "vis_insert_customer.php": return insertCustomer(f);
                case "vis_get_visit_history.php": return visitHistory(f);
                case "vis_get_cheques.php": return cheques(f);
                case "vis_get_factors.php": return factors(f);
                case "vis_get_products_for_customer.php": return productsForCustomer(f);
                case "vis_get_products.php": return products(f);
                case "vis_insert_tour_data.php": return insertTourData(f);
                case "vis_get_orders_by_last.php": return ordersByLast(f);
                case "vis_get_orders_by_date.php": return ordersByDate(f);
                case "vis_get_order.php": return getOrder(f);
                case "vis_cancel_order.php": return cancelOrder(f);
                case "vis_set_order_payment.php": return setOrderPayment(f);
                case "vis_get_order_for_edit.php": return orderForEdit(f);
                case "vis_edit_order.php": return sendEditedOrder(f);
                case "vis_get_driver_orders.php": return driverOrders(f);
                case "vis_search_order.php": return searchOrder(f);
                case "vis_edit_tour.php": return editTour(f);
                case "vis_get_order_driver.php": return orderDriver(f);
                case "vis_tahviling_order.php": return deliver(f);
                case "vis_bargashting_order.php": return giveBack(f);
                case "vis_add_track_location.php": return addTrackLocation(f);
                case "vis_send_order.php": return sendOrder(f);
                case "vis_get_quick_report.php": return quickReport(f);
                case "vis_get_last_visits.php": return lastVisits(f);
                default: return null;
            }
        } catch (Refused r) {
            return answer(r.code, r.getMessage());
        } catch (RuntimeException e) {
            // a field that does not parse (a number, the JSON of an order, ...)
            System.err.println("salesserver: " + page + ": " + e);
            return answer(400, "اطلاعات ارسالی نامعتبر است.");
        }
    }

    // ---- shared helpers ------------------------------------------------------------------------

    static JsonObject answer(int code, String message) {
        JsonObject a = new JsonObject();
        a.addProperty("code", code);
        a.addProperty("message", message);
        return a;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%,.0f", v);
    }

    /** A quantity: 12 or 1.5. */
    static String qty(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    private static int num(Map<String, String> f, String k) {
        String v = f.get(k);
        return v == null || v.isBlank() ? 0 : Integer.parseInt(v.trim());
    }

    /** The user of visitor_token + visitor_id. */
    private JsonObject session(Map<String, String> f) {
        Integer id = st.sessions.get(f.getOrDefault("visitor_token", ""));
        if (id == null || !String.valueOf(id).equals(f.getOrDefault("visitor_id", "").trim()))
            throw new Refused(401, "نشست شما معتبر نیست؛ لطفا دوباره وارد شوید.");
        return byId(st.users, id);
    }

    /** The user of visitor_id, for the calls that send no session. */
    private JsonObject visitor(Map<String, String> f) {
        JsonObject u = null;
        try {
            u = byId(st.users, num(f, "visitor_id"));
        } catch (NumberFormatException ignored) {
        }
        if (u == null)
            throw new Refused(401, "بازاریاب شناخته نشد؛ لطفا دوباره وارد شوید.");
        return u;
    }

    private JsonObject driver(Map<String, String> f) {
        JsonObject u = session(f);
        if (!b(u, "driver"))
            throw new Refused(403, "این بخش فقط برای راننده است.");
        return u;
    }

    private JsonObject customer(int id) {
        JsonObject c = byId(st.customers, id);
        if (c == null)
            throw new Refused(404, "مشتری یافت نشد.");
        return c;
    }

    private JsonObject customerByHid(String hId) {
        for (JsonObject c : st.customers)
            if (!hId.isBlank() && s(c, "h_id").equals(hId.trim()))
                return c;
        throw new Refused(404, "این مشتری در حسابداری تعریف نشده است.");
    }

    /** An order the user took or carries (in his tour now or before). */
    private JsonObject order(JsonObject user, int id) {
        JsonObject o = byId(st.orders, id);
        if (o == null || (i(o, "vis_id") != i(user, "id") && i(o, "driver_id") != i(user, "id")))
            throw new Refused(404, "سفارش یافت نشد.");
        return o;
    }

    private JsonObject inMyTour(Map<String, String> f) {
        JsonObject me = driver(f);
        JsonObject o = order(me, num(f, "order_id"));
        if (i(o, "state") != Store.IN_TOUR || i(o, "driver_id") != i(me, "id"))
            throw new Refused(403, "سفارش " + i(o, "id") + " در تور شما نیست.");
        return o;
    }

    private static String stateName(JsonObject o) {
        return Store.STATE_NAMES[i(o, "state")];
    }

    private static JsonObject list(String key, List<JsonObject> rows, String emptyMessage) {
        JsonObject a = answer(200, rows.isEmpty() ? emptyMessage : "");
        a.add(key, Store.array(rows));
        return a;
    }

    /** Latest first: by date, then start time, then id. */
    private static final Comparator<JsonObject> LATEST = Comparator
            .comparingInt((JsonObject h) -> Shamsi.key(s(h, "startDate")))
            .thenComparing(h -> s(h, "startTime"))
            .thenComparingInt(h -> i(h, "id")).reversed();

    private static List<JsonObject> sorted(List<JsonObject> l) {
        l.sort(LATEST);
        return l;
    }

    // ---- login ---------------------------------------------------------------------------------

    private JsonObject login(Map<String, String> f) {
        JsonObject user = null;
        for (JsonObject u : st.users)
            if (s(u, "username").equals(f.getOrDefault("username", "").trim()))
                user = u;
        if (user == null || !s(user, "password").equals(f.getOrDefault("password", "")))
            throw new Refused(403, "نام کاربری یا رمز عبور اشتباه است.");
        String token = UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(token, i(user, "id"));
        String lastLogin = s(user, "last_login");
        user.addProperty("last_login", Shamsi.today() + " ساعت " + Shamsi.time());

        Map<String, String> set = new LinkedHashMap<>();
        set.put("session", token);
        set.put("vis_id", String.valueOf(i(user, "id")));
        set.put("vis_name", s(user, "name"));
        set.put("vis_img", s(user, "img"));
        for (Map.Entry<String, JsonElement> e : st.company.getAsJsonObject("settings").entrySet())
            set.put(e.getKey(), e.getValue().getAsString());
        for (Map.Entry<String, JsonElement> e : user.getAsJsonObject("settings").entrySet())
            set.put(e.getKey(), e.getValue().getAsString());
        set.put("driver", String.valueOf(b(user, "driver")));
        set.put("last_login", lastLogin);
        set.put("account", String.valueOf(Math.round(st.account(user))));
        set.put("is_tracking", String.valueOf(b(user, "is_tracking")));
        set.put("is_tracking_date", s(user, "is_tracking_date"));
        for (JsonElement e : todayFigures(user))
            set.put(s(e.getAsJsonObject(), "tag"), s(e.getAsJsonObject(), "value"));

        JsonArray data = new JsonArray();
        for (Map.Entry<String, String> e : set.entrySet()) {
            JsonObject tv = new JsonObject();
            tv.addProperty("tag", e.getKey());
            tv.addProperty("value", e.getValue());
            data.add(tv);
        }
        JsonArray routs = new JsonArray();
        for (JsonElement r : user.getAsJsonArray("routs"))
            routs.add(byId(st.routs, r.getAsInt()));
        JsonObject a = answer(200, "خوش آمدید، " + s(user, "name"));
        a.add("data", data);
        a.add("data_rout", routs);
        return a;
    }

    // ---- customers -----------------------------------------------------------------------------

    private JsonObject getCustomers(Map<String, String> f) {
        JsonObject me = visitor(f);
        int rout = num(f, "rout_id");
        if (!st.hasRout(me, rout))
            throw new Refused(403, "این مسیر به شما داده نشده است.");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : st.customers)
            if (i(c, "rout") == rout)
                l.add(c);
        return list("data", l, "در این مسیر مشتری ثبت نشده است.");
    }

    private JsonObject insertCustomer(Map<String, String> f) {
        JsonObject me = session(f);
        int rout = num(f, "rout_id");
        if (!st.setting(me, "can_add_cus").equals("true"))
            throw new Refused(403, "شما اجازه ثبت مشتری جدید ندارید.");
        if (!st.hasRout(me, rout))
            throw new Refused(403, "این مسیر به شما داده نشده است.");
        JsonObject in = JsonParser.parseString(f.get("customer")).getAsJsonObject();
        String name = s(in, "name").trim(), mobile = s(in, "mobile").trim();
        if (name.isEmpty() || mobile.isEmpty())
            throw new Refused(400, "نام و موبایل مشتری لازم است.");
        for (JsonObject c : st.customers)
            if (s(c, "mobile").equals(mobile))
                throw new Refused(409, "مشتری دیگری با این موبایل ثبت شده است: " + s(c, "name"));
        int id = Store.nextId(st.customers, 101);
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("rout", rout);
        c.addProperty("name", name);
        c.addProperty("code", "C" + id);
        c.addProperty("mobile", mobile);
        c.addProperty("phone", s(in, "phone").trim());
        c.addProperty("address", s(in, "address").trim());
        c.addProperty("img", "");
        c.addProperty("last_visit", "");
        c.addProperty("last_order", "");
        c.addProperty("account", 0.0);
        c.addProperty("black_list", false);
        c.addProperty("lat", d(in, "lat"));
        c.addProperty("lng", d(in, "lng"));
        c.addProperty("h_id", "");
        c.addProperty("price_level", 0);
        st.customers.add(c);
        return answer(200, "مشتری «" + name + "» با کد C" + id + " ثبت شد.");
    }

    /** The customer's visits and orders (of every visitor), latest first. */
    private JsonObject visitHistory(Map<String, String> f) {
        session(f);
        JsonObject c = customer(num(f, "customer_id"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : st.visits)
            if (i(t, "cus_id") == i(c, "id"))
                l.add(st.visitView(t));
        for (JsonObject o : st.orders)
            if (i(o, "cus_id") == i(c, "id"))
                l.add(historyRow(o));
        return list("data", sorted(l), "سابقه‌ای برای این مشتری ثبت نشده است.");
    }

    private JsonObject historyRow(JsonObject o) {
        JsonObject h = st.header(o);
        h.addProperty("cm", "<b>سفارش شماره " + i(o, "id") + "</b> - " + stateName(o) + "<br>"
                + s(o, "startDate") + " " + s(o, "startTime") + "<br>مبلغ: " + money(Store.net(o)) + " "
                + st.setting(null, "unit") + "<br>" + s(h, "vis_name"));
        return h;
    }

    private JsonObject cheques(Map<String, String> f) {
        session(f);
        String hId = s(customerByHid(f.getOrDefault("h_id", "")), "h_id");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : st.cheques)
            if (s(q, "h_id").equals(hId)) {
                JsonObject v = new JsonObject();
                v.addProperty("id", 0);
                v.addProperty("startDate", s(q, "dou_date"));
                v.addProperty("cm", "<b>چک شماره " + s(q, "check_number") + "</b> - " + s(q, "status")
                        + "<br>مبلغ: " + money(d(q, "amount")) + " " + st.setting(null, "unit")
                        + "<br>بانک " + s(q, "bank") + " - سررسید: " + s(q, "dou_date")
                        + "<br>" + s(q, "description"));
                v.addProperty("code", s(q, "status").equals("برگشتی") ? "#ffebee"
                        : s(q, "status").equals("پاس شده") ? "#e8f5e9" : "#fff3e0");
                l.add(v);
            }
        return list("data", sorted(l), "چکی برای این مشتری ثبت نشده است.");
    }

    private JsonObject factors(Map<String, String> f) {
        session(f);
        String hId = s(customerByHid(f.getOrDefault("h_id", "")), "h_id");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : st.factors)
            if (s(q, "h_id").equals(hId)) {
                double rest = d(q, "total") - d(q, "payed");
                JsonObject v = new JsonObject();
                v.addProperty("id", 0);
                v.addProperty("startDate", s(q, "date"));
                v.addProperty("cm", "<b>فاکتور شماره " + s(q, "number") + "</b> - " + s(q, "date")
                        + "<br>مبلغ: " + money(d(q, "total")) + " - مانده: " + money(rest) + " "
                        + st.setting(null, "unit") + "<br>" + s(q, "desc"));
                v.addProperty("code", rest > 0 ? "#fff3e0" : "#e8f5e9");
                l.add(v);
            }
        return list("data", sorted(l), "فاکتوری برای این مشتری ثبت نشده است.");
    }

    // ---- products ------------------------------------------------------------------------------

    private JsonObject productAnswer(int defPrice) {
        JsonObject a = answer(200, "");
        a.add("data", Store.array(st.products));
        a.add("categories", Store.array(st.categories));
        a.addProperty("def_price", defPrice);
        return a;
    }

    private JsonObject productsForCustomer(Map<String, String> f) {
        visitor(f);
        return productAnswer(i(customer(num(f, "customer_id")), "price_level"));
    }

    private JsonObject products(Map<String, String> f) {
        visitor(f);
        return productAnswer(0);
    }

    // ---- visits --------------------------------------------------------------------------------

    private JsonObject insertTourData(Map<String, String> f) {
        JsonObject me = visitor(f);
        JsonObject c = customer(num(f, "customer_id"));
        JsonObject t = new JsonObject();
        t.addProperty("id", Store.nextId(st.visits, 1));
        t.addProperty("vis_id", i(me, "id"));
        t.addProperty("cus_id", i(c, "id"));
        t.addProperty("date", Shamsi.today());
        t.addProperty("start_time", f.getOrDefault("start_time", ""));
        t.addProperty("end_time", f.getOrDefault("end_time", ""));
        t.addProperty("lat", Double.parseDouble(f.getOrDefault("lat", "0")));
        t.addProperty("lng", Double.parseDouble(f.getOrDefault("lng", "0")));
        t.addProperty("desc", f.getOrDefault("desc", ""));
        st.visits.add(t);
        c.addProperty("last_visit", Shamsi.today());
        return answer(200, "بازدید از «" + s(c, "name") + "» ثبت شد.");
    }

    /** This visitor's visits and orders of one day. */
    private List<JsonObject> dayVisits(JsonObject me, String day) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : st.visits)
            if (i(t, "vis_id") == i(me, "id") && Shamsi.key(s(t, "date")) == Shamsi.key(day))
                l.add(st.visitView(t));
        for (JsonObject o : st.orders)
            if (i(o, "vis_id") == i(me, "id") && Shamsi.key(s(o, "startDate")) == Shamsi.key(day))
                l.add(historyRow(o));
        return sorted(l);
    }

    private JsonObject lastVisits(Map<String, String> f) {
        JsonObject me = session(f);
        JsonObject a = answer(200, "");
        a.add("data_today", Store.array(dayVisits(me, Shamsi.today())));
        a.add("data_yesterday", Store.array(dayVisits(me, Shamsi.yesterday())));
        return a;
    }

    // ---- orders --------------------------------------------------------------------------------

    /** Rows of the sent order, checked against products and stock, as stored rows. */
    private JsonArray rows(JsonObject me, JsonArray detail, JsonArray bonus, JsonObject old) {
        JsonArray rows = new JsonArray();
        Map<Integer, Double> want = new HashMap<>();
        List<JsonElement> all = new ArrayList<>();
        detail.forEach(all::add);
        if (bonus != null)
            bonus.forEach(all::add);
        for (JsonElement e : all) {
            JsonObject in = e.getAsJsonObject();
            double some = d(in, "some");
            if (some <= 0)
                continue;
            int pid = in.has("p_id") ? i(in, "p_id") : i(in, "id");
            JsonObject p = byId(st.products, pid);
            if (p == null)
                throw new Refused(404, "کالای " + pid + " یافت نشد.");
            if (d(in, "price") < 0 || d(in, "off") < 0)
                throw new Refused(400, "قیمت «" + s(p, "name") + "» نامعتبر است.");
            want.merge(pid, some, Double::sum);
            JsonObject r = new JsonObject();
            r.addProperty("id", rows.size() + 1);
            r.addProperty("p_id", pid);
            r.addProperty("name", s(p, "name"));
            r.addProperty("code", s(p, "code"));
            r.addProperty("img", s(p, "img"));
            r.addProperty("unit", s(p, "unit"));
            r.addProperty("price", d(in, "price"));
            r.addProperty("off", d(in, "off"));
            r.addProperty("some", some);
            r.addProperty("desc", s(in, "desc"));
            rows.add(r);
        }
        if (rows.isEmpty())
            throw new Refused(400, "سفارش خالی است.");
        if (!st.setting(me, "can_manfi").equals("true"))
            for (Map.Entry<Integer, Double> w : want.entrySet()) {
                JsonObject p = byId(st.products, w.getKey());
                double have = d(p, "stack");
                if (old != null)
                    for (JsonElement e : old.getAsJsonArray("detail"))
                        if (i(e.getAsJsonObject(), "p_id") == w.getKey())
                            have += d(e.getAsJsonObject(), "some");
                if (w.getValue() > have)
                    throw new Refused(409, "موجودی «" + s(p, "name") + "» کافی نیست (موجودی: "
                            + money(have) + ").");
            }
        return rows;
    }

    private JsonObject orderAnswer(JsonObject o, String message) {
        JsonObject a = answer(200, message);
        a.add("header", st.header(o));
        a.add("detail", Store.cartRows(o));
        return a;
    }

    private JsonObject sendOrder(Map<String, String> f) {
        JsonObject me = session(f);
        JsonObject in = JsonParser.parseString(f.get("order")).getAsJsonObject();
        JsonObject h = in.getAsJsonObject("header");
        String uuid = s(h, "UUID");
        for (JsonObject o : st.orders)
            if (!uuid.isEmpty() && s(o, "UUID").equals(uuid))
                return orderAnswer(o, "این سفارش قبلا با شماره " + i(o, "id") + " ثبت شده است.");
        JsonObject c = customer(i(h, "cus_id"));
        if (b(c, "black_list"))
            throw new Refused(403, "مشتری «" + s(c, "name") + "» در فهرست سیاه است و سفارش او پذیرفته نمی‌شود.");
        JsonArray rows = rows(me, in.getAsJsonArray("detail"),
                in.has("ashantion") ? in.getAsJsonArray("ashantion") : null, null);
        if (d(h, "off") < 0)
            throw new Refused(400, "تخفیف سفارش نامعتبر است.");
        String today = Shamsi.today(), now = Shamsi.time();
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.nextId(st.orders, 1001));
        o.addProperty("cus_id", i(c, "id"));
        o.addProperty("vis_id", i(me, "id"));
        o.addProperty("startDate", s(h, "startDate").isBlank() ? today : s(h, "startDate"));
        o.addProperty("startTime", s(h, "startTime").isBlank() ? now : s(h, "startTime"));
        o.addProperty("endDate", today);
        o.addProperty("endTime", now);
        o.addProperty("lat", d(h, "lat"));
        o.addProperty("lng", d(h, "lng"));
        o.addProperty("comment", s(h, "desc"));
        o.addProperty("UUID", uuid);
        o.addProperty("state", Store.REGISTERED);
        o.addProperty("payed", 0.0);
        o.addProperty("driver_id", 0);
        // the header's off is the order's discount, on top of the rows' own
        o.addProperty("order_off", d(h, "off"));
        o.add("detail", rows);
        st.recompute(o);
        st.orders.add(o);
        st.moveStock(o, -1);
        st.addToAccount(i(c, "id"), Store.net(o));
        c.addProperty("last_order", today);
        c.addProperty("last_visit", today);
        return orderAnswer(o, "سفارش شماره " + i(o, "id") + " ثبت شد.");
    }

    private List<JsonObject> myOrders(JsonObject me, int cusId, int from, int to) {
        if (cusId > 0)
            customer(cusId);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : st.orders) {
            int day = Shamsi.key(s(o, "startDate"));
            if (i(o, "vis_id") == i(me, "id") && (cusId == 0 || i(o, "cus_id") == cusId) && day >= from && day <= to)
                l.add(st.header(o));
        }
        return sorted(l);
    }

    private JsonObject ordersByLast(Map<String, String> f) {
        return list("data", myOrders(session(f), num(f, "customer_id"), 0, Integer.MAX_VALUE), "سفارشی یافت نشد.");
    }

    private JsonObject ordersByDate(Map<String, String> f) {
        JsonObject me = session(f);
        int from = Shamsi.key(f.getOrDefault("from", "")), to = Shamsi.key(f.getOrDefault("to", ""));
        if (from < 0 || to < 0)
            throw new Refused(400, "تاریخ نامعتبر است.");
        return list("data", myOrders(me, num(f, "customer_id"), from, to), "در این بازه سفارشی یافت نشد.");
    }

    private JsonObject getOrder(Map<String, String> f) {
        return orderAnswer(order(session(f), num(f, "order_id")), "");
    }

    /** The taker cancels a registered or ready order; the driver one in his tour. */
    private JsonObject cancelOrder(Map<String, String> f) {
        JsonObject me = session(f);
        JsonObject o = order(me, num(f, "order_id"));
        int state = i(o, "state");
        if (!(i(o, "vis_id") == i(me, "id") && (state == Store.REGISTERED || state == Store.READY))
                && !(state == Store.IN_TOUR && i(o, "driver_id") == i(me, "id")))
            throw new Refused(403, "سفارش در وضعیت «" + stateName(o) + "» است و لغو نمی‌شود.");
        o.addProperty("state", Store.CANCELLED);
        st.moveStock(o, 1);
        st.addToAccount(i(o, "cus_id"), -Store.net(o));
        return answer(200, "سفارش شماره " + i(o, "id") + " لغو شد.");
    }

    private JsonObject setOrderPayment(Map<String, String> f) {
        JsonObject me = session(f);
        double amount = Double.parseDouble(f.getOrDefault("amount", "0"));
        int orderId = num(f, "order_id");
        if (amount <= 0)
            throw new Refused(400, "مبلغ پرداخت نامعتبر است.");
        int cusId = num(f, "customer_id");
        if (orderId > 0) {
            JsonObject o = order(me, orderId);
            int state = i(o, "state");
            boolean byDriver = "D".equals(f.get("who"));
            if (state != Store.DELIVERED && state != (byDriver ? Store.IN_TOUR : Store.REGISTERED))
                throw new Refused(403, "پرداخت سفارش در وضعیت «" + stateName(o) + "» ممکن نیست.");
            double rest = Store.net(o) - d(o, "payed");
            if (amount > rest + 0.5)
                throw new Refused(400, "مبلغ پرداخت بیشتر از مانده سفارش (" + money(rest) + ") است.");
            o.addProperty("payed", d(o, "payed") + amount);
            cusId = i(o, "cus_id");
        }
        customer(cusId);
        st.addToAccount(cusId, -amount);
        JsonObject p = new JsonObject();
        p.addProperty("id", Store.nextId(st.payments, 1));
        p.addProperty("cus_id", cusId);
        p.addProperty("order_id", orderId);
        p.addProperty("vis_id", i(me, "id"));
        p.addProperty("amount", amount);
        p.addProperty("type", num(f, "type"));
        p.addProperty("refid", f.getOrDefault("refid", ""));
        p.addProperty("description", f.getOrDefault("description", ""));
        p.addProperty("who", f.getOrDefault("who", ""));
        p.addProperty("date", Shamsi.today());
        p.addProperty("time", Shamsi.time());
        st.payments.add(p);
        return answer(200, "پرداخت " + money(amount) + " " + st.setting(me, "unit") + " ثبت شد.");
    }

    /** The taker edits a registered order; the driver edits one in his tour. */
    private JsonObject editable(Map<String, String> f, int orderId) {
        JsonObject me = session(f);
        JsonObject o = order(me, orderId);
        int state = i(o, "state");
        if (!(state == Store.REGISTERED && i(o, "vis_id") == i(me, "id"))
                && !(state == Store.IN_TOUR && i(o, "driver_id") == i(me, "id")))
            throw new Refused(403, "سفارش در وضعیت «" + stateName(o) + "» است و ویرایش نمی‌شود.");
        return o;
    }

    private JsonObject orderForEdit(Map<String, String> f) {
        JsonObject o = editable(f, num(f, "order_id"));
        JsonObject a = answer(200, "");
        a.add("header", st.header(o));
        a.add("detail", Store.editRows(o));
        return a;
    }

    private JsonObject sendEditedOrder(Map<String, String> f) {
        JsonObject in = JsonParser.parseString(f.get("order")).getAsJsonObject();
        JsonObject o = editable(f, i(in.getAsJsonObject("header"), "id"));
        JsonArray rows = rows(session(f), in.getAsJsonArray("detail"), null, o);
        double before = Store.net(o);
        st.moveStock(o, 1);
        o.add("detail", rows);
        st.recompute(o);
        st.moveStock(o, -1);
        st.addToAccount(i(o, "cus_id"), Store.net(o) - before);
        return answer(200, "سفارش شماره " + i(o, "id") + " ویرایش شد.");
    }

    // ---- driver --------------------------------------------------------------------------------

    private JsonObject driverOrders(Map<String, String> f) {
        JsonObject me = driver(f);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : st.orders)
            if (i(o, "state") == Store.IN_TOUR && i(o, "driver_id") == i(me, "id")) {
                JsonObject h = st.header(o);
                JsonObject c = byId(st.customers, i(o, "cus_id"));
                JsonObject r = new JsonObject();
                r.addProperty("o_id", i(o, "id"));
                r.addProperty("cus_name", s(h, "cus_name"));
                r.addProperty("date", s(o, "startDate"));
                r.addProperty("mobile", s(h, "tell"));
                r.addProperty("address", s(h, "address"));
                r.addProperty("vis_name", s(h, "vis_name"));
                r.addProperty("o_lat", d(o, "lat"));
                r.addProperty("o_lng", d(o, "lng"));
                r.addProperty("c_lat", c == null ? 0 : d(c, "lat"));
                r.addProperty("c_lng", c == null ? 0 : d(c, "lng"));
                l.add(r);
            }
        return list("data", l, "سفارشی در تور شما نیست.");
    }

    private JsonObject searchOrder(Map<String, String> f) {
        JsonObject me = driver(f);
        JsonObject o = byId(st.orders, num(f, "order_id"));
        if (o == null)
            throw new Refused(404, "سفارشی با این شماره یافت نشد.");
        int state = i(o, "state");
        JsonObject a;
        if (state == Store.IN_TOUR && i(o, "driver_id") == i(me, "id"))
            a = answer(220, "این سفارش در تور شماست.");
        else if (state == Store.IN_TOUR)
            throw new Refused(409, "این سفارش در تور راننده دیگری است.");
        else if (state == Store.REGISTERED || state == Store.READY)
            a = answer(200, "این سفارش را می‌توانید به تور خود اضافه کنید.");
        else
            throw new Refused(403, "سفارش در وضعیت «" + stateName(o) + "» است و به تور اضافه نمی‌شود.");
        a.add("header", st.header(o));
        return a;
    }

    private JsonObject editTour(Map<String, String> f) {
        JsonObject me = driver(f);
        JsonObject o = byId(st.orders, num(f, "order_id"));
        if (o == null)
            throw new Refused(404, "سفارشی با این شماره یافت نشد.");
        int state = i(o, "state");
        switch (f.getOrDefault("action", "")) {
            case "add":
                if (state != Store.REGISTERED && state != Store.READY)
                    throw new Refused(403, "سفارش در وضعیت «" + stateName(o) + "» است و به تور اضافه نمی‌شود.");
                o.addProperty("state", Store.IN_TOUR);
                o.addProperty("driver_id", i(me, "id"));
                return answer(200, "سفارش شماره " + i(o, "id") + " به تور شما اضافه شد.");
            case "remove":
                if (state != Store.IN_TOUR || i(o, "driver_id") != i(me, "id"))
                    throw new Refused(403, "سفارش " + i(o, "id") + " در تور شما نیست.");
                o.addProperty("state", Store.READY);
                o.addProperty("driver_id", 0);
                return answer(200, "سفارش شماره " + i(o, "id") + " از تور شما حذف شد.");
            default:
                throw new Refused(400, "عملیات نامعتبر است.");
        }
    }

    private JsonObject orderDriver(Map<String, String> f) {
        JsonObject me = driver(f);
        JsonObject o = byId(st.orders, num(f, "order_id"));
        if (o == null || i(o, "driver_id") != i(me, "id"))
            throw new Refused(404, "سفارش یافت نشد.");
        return orderAnswer(o, "");
    }

    private JsonObject deliver(Map<String, String> f) {
        JsonObject o = inMyTour(f);
        o.addProperty("state", Store.DELIVERED);
        o.addProperty("delivered", Shamsi.today() + " " + Shamsi.time());
        return answer(200, "تحویل سفارش شماره " + i(o, "id") + " ثبت شد.");
    }

    private JsonObject giveBack(Map<String, String> f) {
        JsonObject o = inMyTour(f);
        o.addProperty("state", Store.RETURNED);
        o.addProperty("reason", f.getOrDefault("desc", "").trim());
        st.moveStock(o, 1);
        st.addToAccount(i(o, "cus_id"), -Store.net(o));
        return answer(200, "برگشت سفارش شماره " + i(o, "id") + " ثبت شد.");
    }

    // ---- attendance ----------------------------------------------------------------------------

    private JsonObject addTrackLocation(Map<String, String> f) {
        JsonObject me = session(f);
        String action = f.getOrDefault("action", "");
        boolean in = b(me, "is_tracking");
        if (!action.equals("ENTER") && !action.equals("EXIT"))
            throw new Refused(400, "عملیات نامعتبر است.");
        if (action.equals("ENTER") == in)
            throw new Refused(409, in ? "ورود شما قبلا ثبت شده است." : "ورودی برای شما ثبت نشده است.");
        for (JsonElement e : JsonParser.parseString(f.get("tracks")).getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("vis_id", i(me, "id"));
            t.addProperty("action", action);
            st.tracks.add(t);
        }
        me.addProperty("is_tracking", !in);
        if (!in)
            me.addProperty("is_tracking_date", Shamsi.today() + " ساعت " + Shamsi.time());
        return answer(200, in ? "خروج شما ثبت شد." : "ورود شما ثبت شد.");
    }

    // ---- reports -------------------------------------------------------------------------------

    private static boolean counts(JsonObject o) {
        return i(o, "state") != Store.CANCELLED && i(o, "state") != Store.RETURNED;
    }

    /** Today's order_sum, order_count and visit_count (visits without an order plus orders). */
    private JsonArray todayFigures(JsonObject me) {
        String today = Shamsi.today();
        double sum = 0;
        int orders = 0, visits = 0;
        for (JsonObject o : st.orders)
            if (i(o, "vis_id") == i(me, "id") && counts(o) && Shamsi.key(s(o, "startDate")) == Shamsi.key(today)) {
                sum += Store.net(o);
                orders++;
            }
        for (JsonObject t : st.visits)
            if (i(t, "vis_id") == i(me, "id") && Shamsi.key(s(t, "date")) == Shamsi.key(today))
                visits++;
        JsonArray a = new JsonArray();
        String[][] tv = {{"order_sum", String.valueOf(Math.round(sum))}, {"order_count", String.valueOf(orders)},
                {"visit_count", String.valueOf(visits + orders)}};
        for (String[] p : tv) {
            JsonObject o = new JsonObject();
            o.addProperty("tag", p[0]);
            o.addProperty("value", p[1]);
            a.add(o);
        }
        return a;
    }

    private JsonObject quickReport(Map<String, String> f) {
        JsonObject me = session(f);
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        Map<String, Set<Integer>> inOrders = new HashMap<>();
        // only today's and yesterday's rows
        String today = Shamsi.today(), yesterday = Shamsi.yesterday();
        for (JsonObject o : st.orders) {
            String day = s(o, "startDate");
            if (i(o, "vis_id") != i(me, "id") || !counts(o) || !day.equals(today) && !day.equals(yesterday))
                continue;
            for (JsonElement e : o.getAsJsonArray("detail")) {
                JsonObject r = e.getAsJsonObject();
                String key = s(o, "startDate") + "-" + i(r, "p_id");
                JsonObject q = rows.computeIfAbsent(key, k -> {
                    JsonObject n = new JsonObject();
                    n.addProperty("dbId", k);
                    n.addProperty("id", i(r, "p_id"));
                    n.addProperty("name", s(r, "name"));
                    n.addProperty("code", s(r, "code"));
                    n.addProperty("date", s(o, "startDate"));
                    n.addProperty("price", 0.0);
                    n.addProperty("count", 0.0);
                    return n;
                });
                q.addProperty("price", d(q, "price") + (d(r, "price") - d(r, "off")) * d(r, "some"));
                q.addProperty("count", d(q, "count") + d(r, "some"));
                inOrders.computeIfAbsent(key, k -> new TreeSet<>()).add(i(o, "id"));
            }
        }
        List<JsonObject> day = new ArrayList<>();
        for (JsonObject q : rows.values()) {
            q.addProperty("count", (int) Math.round(d(q, "count")));
            q.addProperty("count_repeat", inOrders.get(s(q, "dbId")).size());
            day.add(q);
        }
        day.sort(Comparator.comparingInt((JsonObject q) -> Shamsi.key(s(q, "date")))
                .thenComparingDouble(q -> d(q, "price")).reversed());
        JsonObject a = answer(200, "");
        a.add("data", todayFigures(me));
        a.add("data_day", Store.array(day));
        return a;
    }

    // ---- print page ----------------------------------------------------------------------------

    /** The HTML of one order for vis_get_order_print.php; a short error page when refused. */
    String printPage(Map<String, String> q) {
        try {
            JsonObject me = session(q);
            JsonObject o = order(me, num(q, "order_id"));
            JsonObject h = st.header(o);
            String unit = st.setting(me, "unit");
            StringBuilder sb = new StringBuilder();
            sb.append("<html dir=\"rtl\"><head><meta charset=\"utf-8\">")
              .append("<meta name=\"viewport\" content=\"width=device-width\">")
              .append("<style>body{font-family:sans-serif;font-size:14px;margin:8px}")
              .append("table{width:100%;border-collapse:collapse}td,th{border-bottom:1px solid #999;padding:3px}")
              .append("h2{text-align:center;margin:4px}</style></head><body>")
              .append("<h2>").append(esc(st.setting(me, "name"))).append("</h2>")
              .append("<div>سفارش شماره ").append(i(o, "id")).append(" - ").append(esc(s(h, "startDate")))
              .append(" ").append(esc(s(h, "startTime"))).append("</div>")
              .append("<div>وضعیت: ").append(esc(stateName(o))).append("</div>")
              .append("<div>مشتری: ").append(esc(s(h, "cus_name"))).append(" - ").append(esc(s(h, "tell"))).append("</div>")
              .append("<div>آدرس: ").append(esc(s(h, "address"))).append("</div>")
              .append("<div>بازاریاب: ").append(esc(s(h, "vis_name"))).append("</div>")
              .append("<table><tr><th>ردیف</th><th>کالا</th><th>تعداد</th><th>فی</th><th>جمع</th></tr>");
            int n = 0;
            for (JsonElement e : Store.cartRows(o)) {
                JsonObject r = e.getAsJsonObject();
                double fee = d(r, "price") - d(r, "off");
                sb.append("<tr><td>").append(++n).append("</td><td>").append(esc(s(r, "name")))
                  .append(s(r, "desc").isEmpty() ? "" : "<br><small>" + esc(s(r, "desc")) + "</small>")
                  .append("</td><td>").append(qty(d(r, "some"))).append(" ").append(esc(s(r, "unit")))
                  .append("</td><td>").append(money(fee)).append("</td><td>").append(money(fee * d(r, "some")))
                  .append("</td></tr>");
            }
            sb.append("</table>")
              .append("<div>جمع کل: ").append(money(d(o, "total"))).append(" ").append(esc(unit)).append("</div>")
              .append("<div>تخفیف: ").append(money(d(o, "off"))).append("</div>");
            if (d(o, "extra") > 0)
                sb.append("<div>").append(esc(s(o, "extra_tag"))).append(": ").append(money(d(o, "extra"))).append("</div>");
            sb.append("<div><b>قابل پرداخت: ").append(money(Store.net(o))).append(" ").append(esc(unit)).append("</b></div>")
              .append("<div>پرداخت شده: ").append(money(d(o, "payed"))).append("</div>")
              .append("<div>مانده: ").append(money(Store.net(o) - d(o, "payed"))).append("</div>");
            if (!s(o, "comment").isEmpty())
                sb.append("<div>توضیحات: ").append(esc(s(o, "comment"))).append("</div>");
            return sb.append("</body></html>").toString();
        } catch (Refused r) {
            return "<html dir=\"rtl\"><head><meta charset=\"utf-8\"></head><body><p>" + esc(r.getMessage())
                    + "</p></body></html>";
        } catch (RuntimeException e) {
            return "<html dir=\"rtl\"><head><meta charset=\"utf-8\"></head><body><p>اطلاعات ارسالی نامعتبر است.</p></body></html>";
        }
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
