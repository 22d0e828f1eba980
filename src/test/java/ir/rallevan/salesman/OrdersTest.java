/*
 * Robolectric tests drive the two order list screens against a SalesServer that is started before
 * each test and stopped after it. Each test reaches its screen through OrderScreens.fromReports,
 * waits for the list to load, and reads the order numbers back from the bound rows with ids. The
 * expected lists are compared in order, so they check both which orders are shown and how they are
 * sorted. The last-orders test covers search by name, date and digits, the tap that opens one
 * order, and the list for a single customer. The report tests choose a range with the date
 * dialogs, press OK, and check the rows, the count-and-total line and the empty-range toast.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.OrderScreens.fromReports;
import static ir.rallevan.salesman.OrderScreens.row;
import static ir.rallevan.salesman.OrderScreens.text;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ir.rallevan.salesman.mtools.Numbers;
import salesserver.SalesServer;

/** The order lists: the last orders and the report by date. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * A new server for each test, so the state of one test does not carry into the next.
     */
    SalesServer server;

    @Before
    public void startServer() {
        server = SalesServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns the order number of every row in adapter position order. Non-digit characters are
     * stripped from the txt_order_id text before parsing.
     */
    private static List<Integer> ids(RecyclerView rv) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            ids.add(Integer.parseInt(Numbers.ChangeToEnglish(text(row(rv, i), R.id.txt_order_id).replaceAll("\\D", ""))));
        return ids;
    }

    @Test
    public void lastOrdersListsLatestFirstSearchesAndOpensTheTappedOrder() {
        LastOrders last = fromReports(server, R.id.btn_last_orders, LastOrders.class);
        RecyclerView rv = last.findViewById(R.id.recycler);
        // The list loads asynchronously. Reading rows before the adapter is set would throw on
        // getAdapter().
        waitFor(() -> rv.getAdapter() != null);
        // The expected order is not sorted by id: 1007 falls between 1002 and 1001.
        assertEquals(List.of(1006, 1004, 1003, 1002, 1007, 1001, 1005), ids(rv));

        // Opening the search menu item is what puts edt_search into the view tree.
        shadowOf(last).clickMenuItem(R.id.mnu_search);
        EditText search = last.findViewById(R.id.edt_search);
        search.setText("نيلوفر"); // Arabic yeh finds the Persian spelling
        // Each setText is followed by an immediate assert, so the filter must act synchronously on
        // every text change.
        assertEquals(List.of(1002), ids(rv));
        search.setText("1405/09/25");
        assertEquals(List.of(1006, 1004, 1003), ids(rv));
        // Persian digits in the query match the order number 1007.
        search.setText("۱۰۰۷");
        assertEquals(List.of(1007), ids(rv));
        // After the last filter, row 0 is order 1007, and its tap must start OrderSingleActivity
        // carrying that id.
        row(rv, 0).performClick();
        Intent page = shadowOf(last).getNextStartedActivity();
        assertEquals(OrderSingleActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1007, page.getIntExtra("id", 0));
        // Closing the search clears the filter and brings back all seven rows.
        last.findViewById(R.id.search_close_btn).performClick();
        assertEquals(7, rv.getAdapter().getItemCount());

        // from a customer's page: only that customer's orders
        LastOrders one = TestSupport.open(LastOrders.class, new Intent().putExtra("id", 101).putExtra("name", "فروشگاه آفتاب"));
        // Opened with a customer id (101) and name, the screen shows only that customer's two
        // orders and adds " - " plus the name to its title.
        RecyclerView rv1 = one.findViewById(R.id.recycler);
        waitFor(() -> rv1.getAdapter() != null);
        assertEquals(List.of(1001, 1005), ids(rv1));
        assertEquals(one.getString(R.string.orders_by_last) + " - فروشگاه آفتاب", one.getSupportActionBar().getTitle());
    }

    /** Opens the date picker of a date button and picks y/m/d in it. */
    private static void pick(OrdersReport report, int button, int y, int m, int d) {
        report.findViewById(button).performClick();
        // The date button shows an AlertDialog, and the shadow returns the most recent one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        // The pickers are taken as year, month and day in the order they appear in the view tree.
        collect(dialog.getWindow().getDecorView(), pickers);
        pickers.get(0).setValue(y);
        pickers.get(1).setValue(m);
        pickers.get(2).setValue(d);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the OK button posted, so the button label is
        // updated before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first walk that collects each NumberPicker in layout order. It does not descend into
     * a picker's own children.
     */
    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker)
            out.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static void load(OrdersReport report) {
        // Toasts are cleared first, so a toast from an earlier load is not mistaken for this one.
        ShadowToast.reset();
        report.findViewById(R.id.btnOk).performClick();
        // Pressing OK starts a refresh, and rows and totals are read only after the refresh
        // indicator stops.
        waitFor(() -> !report.refreshLayout.isRefreshing());
    }

    @Test
    public void ordersReportListsTheOrdersOfThePickedRangeWithCountAndTotal() {
        OrdersReport report = fromReports(server, R.id.btn_orders_report, OrdersReport.class);
        pick(report, R.id.btn_from, 1405, 9, 20);
        pick(report, R.id.btn_to, 1405, 9, 25);
        // The label is the from string, a space, then the date with a zero-padded month.
        assertEquals(report.getString(R.string.from) + " 1405/09/20", text(report.getWindow().getDecorView(), R.id.btn_from));
        load(report);
        RecyclerView rv = report.findViewById(R.id.recycler);
        // 1001 and 1005 fall outside the range and are left out. The other five keep the
        // latest-first order.
        assertEquals(List.of(1006, 1004, 1003, 1002, 1007), ids(rv));
        // net totals: 750,000 + 1,488,000 + 1,428,000 + 960,000 + 312,000
        assertEquals("5 " + report.getString(R.string.order) + "\n" + Numbers.PriceProgress(4938000, ",", 3) + " تومان",
                text(report.getWindow().getDecorView(), R.id.txt_info));
        // Row 3 is order 1002, so its tap must carry that id to the started activity.
        row(rv, 3).performClick();
        assertEquals(1002, shadowOf(report).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void dateRangeBoundsAreInclusiveAndAnEmptyRangeSaysSo() {
        OrdersReport report = fromReports(server, R.id.btn_orders_report, OrdersReport.class);
        RecyclerView rv = report.findViewById(R.id.recycler);
        // Setting from and to to the same day still returns 1002, which shows both bounds are
        // inclusive.
        pick(report, R.id.btn_from, 1405, 9, 24);
        pick(report, R.id.btn_to, 1405, 9, 24);
        load(report);
        assertEquals(List.of(1002), ids(rv));
        // Now from lies after to, so nothing matches and the adapter is left set but empty.
        pick(report, R.id.btn_from, 1405, 9, 25);
        load(report);
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals("در این بازه سفارشی یافت نشد.", ShadowToast.getTextOfLatestToast());
        // Even with no rows, the info line is rewritten to zero orders and a zero total.
        assertEquals("0 " + report.getString(R.string.order) + "\n" + Numbers.PriceProgress(0, ",", 3) + " تومان",
                text(report.getWindow().getDecorView(), R.id.txt_info));
    }
}
