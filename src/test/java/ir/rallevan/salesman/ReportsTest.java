/*
 * Robolectric tests check the reports screen and its quick report against a SalesServer seeded
 * from a copy of seed.json. The copy's order dates are rewritten relative to the current day, so
 * the today and yesterday filters see a known set of orders. Setup logs the salesman in, zeroes
 * the cached counters, opens MainActivity and waits until the home screen has fetched the day's
 * figures. Each test then opens ReportsActivity from the home button and reads its header texts
 * and its quick report rows. One test checks the header and the screens it links to. The other
 * first writes three products into the local database, then drives the sort and sold spinners and
 * the day buttons.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.login;
import static ir.rallevan.salesman.TestSupport.nextStarted;
import static ir.rallevan.salesman.TestSupport.settings;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import ir.rallevan.salesman.models.Category;
import ir.rallevan.salesman.models.Product;
import ir.rallevan.salesman.mtools.MyDate;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    SalesServer server;
    MainActivity main;

    /**
     * Calls CalenderServiceTest.shiftDays with the offset and reads MyDate's current Shamsi date
     * string. The finally block resets the default TimeZone to CalenderServiceTest.ZONE even if
     * the read throws, so the shift does not leak into later code.
     */
    private static String shamsi(int days) {
        CalenderServiceTest.shiftDays(days);
        try {
            return MyDate.getCurrentShamsidate();
        } finally {
            TimeZone.setDefault(CalenderServiceTest.ZONE);
        }
    }

    /** The seed with its order days moved to today (orders 1003, 1004, 1006), yesterday (1002) and two days ago (1001). */
    @Before
    public void salesmansHomeWithTodaysOrders() throws Exception {
        // A plain text replace moves every occurrence of each of the three seed dates. The three
        // targets are different, so one replacement cannot undo another.
        String seed = new String(getClass().getResourceAsStream("/seed.json").readAllBytes(), StandardCharsets.UTF_8)
                .replace("1405/09/25", shamsi(0)).replace("1405/09/24", shamsi(-1)).replace("1405/09/18", shamsi(-2));
        // The TemporaryFolder rule deletes this file after the test.
        File file = dir.newFile("seed.json");
        Files.write(file.toPath(), seed.getBytes(StandardCharsets.UTF_8));
        server = SalesServer.start(0, file.getPath());
        android.content.Intent home = login(server, "salesman", "1234");
        // Zeroing the cached counters means the wait below can only pass once the home screen has
        // fetched fresh figures, not because of values left by an earlier run.
        for (String tag : new String[]{"order_sum", "order_count", "visit_count"})
            settings().SetSetting(tag, "0");
        settings().SetSetting("vis_img", "");
        main = TestSupport.open(MainActivity.class, home);
        // Three orders are dated today after the rewrite, so "3" marks the end of the home
        // screen's fetch.
        waitFor(() -> settings().GetSetting("order_count").equals("3"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Taps the button, then opens the activity from the intent the tap started, which connects
     * screens without the real activity stack.
     */
    private <T extends Activity> T openFrom(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        return TestSupport.open(type, nextStarted(from));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The product names of the quick report rows as the adapter shows them. */
    private static List<String> rows(Activity reports) {
        RecyclerView recycler = reports.findViewById(R.id.recycler_quick_report);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.txt_name)).getText().toString());
        }
        // Every call to rows also checks that the count label matches the number of rows.
        assertEquals(String.valueOf(names.size()), text(reports, R.id.lbl_q_count));
        return names;
    }

    private static void select(Activity reports, int spinner, int position) {
        ((Spinner) reports.findViewById(spinner)).setSelection(position);
        // Idling lets the spinner's selection listener run before the rows are read.
        shadowOf(reports.getMainLooper()).idle();
    }

    /**
     * Product names exactly as the seed spells them, because rows are compared as text.
     */
    static final String MILK = "شیر کم چرب 1 لیتری", CHIPS = "چیپس نمکی بزرگ", ORANGE = "آبمیوه پرتقال 1 لیتری",
            APPLE = "آبمیوه سیب 1 لیتری", BISCUIT = "بیسکویت کرمدار", COLA = "نوشابه کولا 1.5 لیتری",
            YOGURT = "ماست همزده 900 گرمی", CHEESE = "پنیر سفید 400 گرمی";

    @Test
    public void theHomeFetchesTheQuickReportThatTheReportsScreenShows() {
        ReportsActivity reports = openFrom(main, R.id.btn_reports, ReportsActivity.class);
        assertEquals("علی رضایی", text(reports, R.id.txt_v_name));
        // startsWith is used because these labels have a suffix after the number.
        assertTrue(text(reports, R.id.txt_v_count).startsWith("3"));
        assertTrue(text(reports, R.id.txt_o_count).startsWith("3"));
        // 1003: 1,488,000 + 9% tax; 1004: 1,428,000 + tax; 1006: 960,000 + tax
        assertTrue(text(reports, R.id.txt_o_price).startsWith(Numbers.PriceProgress(4224840, ",", 3)));
        // The five products sold today, in the default sort.
        assertEquals(Arrays.asList(MILK, CHIPS, ORANGE, APPLE, BISCUIT), rows(reports));

        // These two links are only checked for the activity class they start. Neither screen is
        // opened.
        assertEquals(LastOrders.class.getName(), opens(reports, R.id.btn_last_orders));
        assertEquals(OrdersReport.class.getName(), opens(reports, R.id.btn_orders_report));
        VisitorLastVisits visits = openFrom(reports, R.id.btn_last_visits, VisitorLastVisits.class);
        // The visits load asynchronously, and "3 " marks today's three visits.
        waitFor(() -> text(visits, R.id.txt_info).startsWith("3 "));
        assertEquals(3, ((RecyclerView) visits.findViewById(R.id.recycler)).getAdapter().getItemCount());
        visits.findViewById(R.id.btn_yesterday).performClick();
        // The yesterday button refreshes the info line without a wait, to a single visit.
        assertTrue(text(visits, R.id.txt_info).startsWith("1 "));
    }

    /**
     * Returns the class name of the activity a tap starts, without opening it.
     */
    private static String opens(Activity from, int button) {
        from.findViewById(button).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theQuickReportFiltersByDayAndSoldAndSortsByPriceOrCount() {
        // products on the phone: one sold today (orange), two not sold (cola, cheese)
        SalesmanDB db = new SalesmanDB(RuntimeEnvironment.getApplication());
        // Category 1 is stored first so the products below, all with cat1 set to 1, belong to a
        // saved category.
        Category category = new Category();
        category.setId(1);
        db.updateCategory(category);
        // Each row holds id, name, price and stock. Orange is sold today, while cola and cheese
        // are not.
        Object[][] products = {{1, ORANGE, 65000, 120}, {3, COLA, 38000, 204}, {6, CHEESE, 98000, 0}};
        for (Object[] p : products) {
            Product product = new Product();
            product.setId((int) p[0]);
            product.setName((String) p[1]);
            product.setPrice((int) p[2]);
            product.setStack((int) p[3]);
            product.setCat1(1);
            db.updateProduct(product);
        }
        ReportsActivity reports = openFrom(main, R.id.btn_reports, ReportsActivity.class);
        // Sort position 1 reorders the same five products sold today.
        select(reports, R.id.spin_sort, 1);
        assertEquals(Arrays.asList(BISCUIT, APPLE, ORANGE, CHIPS, MILK), rows(reports));
        select(reports, R.id.spin_sort, 2);
        // Positions 2 and 3 are checked only on a slice: the first three rows here, the last three
        // next.
        assertEquals(Arrays.asList(BISCUIT, CHIPS, MILK), rows(reports).subList(0, 3));
        select(reports, R.id.spin_sort, 3);
        assertEquals(Arrays.asList(MILK, CHIPS, BISCUIT), rows(reports).subList(2, 5));

        reports.findViewById(R.id.btn_yesterday).performClick();
        // The day switch keeps the previous sort, so the sort is set back to position 0 before
        // checking.
        select(reports, R.id.spin_sort, 0);
        // yesterday's 1002 (cola, yogurt), not 1001 (orange, milk) of two days ago
        assertEquals(Arrays.asList(COLA, YOGURT), rows(reports));
        // Sold position 1 lists local products not sold that day. Cola was sold yesterday and is
        // left out, while orange was not.
        select(reports, R.id.spin_sold, 1);
        assertEquals(Arrays.asList(CHEESE, ORANGE), rows(reports));

        reports.findViewById(R.id.btn_today).performClick();
        // The sold filter stays in force when the day changes. Today orange is sold, so cola and
        // cheese remain.
        assertEquals(Arrays.asList(CHEESE, COLA), rows(reports));
        select(reports, R.id.spin_sort, 2);
        // Sort position 2 puts the two unsold rows in the opposite order.
        assertEquals(Arrays.asList(COLA, CHEESE), rows(reports));
    }
}
