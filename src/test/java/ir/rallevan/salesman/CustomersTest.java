/*
 * Tests the routes screen, the customer list with its search and debtor filter, and the
 * new-customer form. It also supplies the navigation helpers that CustomerSingleTest imports. The
 * customers helper logs in, opens the routes, taps one route and waits for its list; the page
 * helper then taps a customer row and opens the page it started. Rows of a RecyclerView exist only
 * after measure and layout, so the row helper lays the list out before asking for a holder. The
 * pull helper runs the SwipeRefreshLayout's private listener through reflection, the way a swipe
 * would, and each test gets its own SalesServer.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.login;
import static ir.rallevan.salesman.TestSupport.open;
import static ir.rallevan.salesman.TestSupport.settings;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ir.rallevan.salesman.models.Rout;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.SalesmanDB;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    SalesServer server;

    @Before
    public void startServer() {
        server = SalesServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The list laid out, and its row at position. */
    static View row(RecyclerView list, int position) {
        // Measures and lays the list out at 1080 by 6000 pixels so that holders exist; the tall
        // height keeps the short lists in these tests fully laid out. For a position that is not
        // laid out, findViewHolderForAdapterPosition returns null, and reading itemView then
        // throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(View list) {
        // Counts the adapter's items rather than the laid-out children, so it reflects the
        // filtered list without a layout. It throws when no adapter is set.
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Pulls the list down as the user does: the layout's refresh listener runs. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is the private field that holds the OnRefreshListener. getDeclaredField throws
        // NoSuchFieldException if the library's class has no field of that name.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    static void loaded(CustomersActivity c) {
        // A load is done once the refresh indicator stops, and waitFor blocks until then.
        waitFor(() -> !c.refreshLayout.isRefreshing());
    }

    /** Login, home, routes, the route at position: its customer list, loaded. */
    static CustomersActivity customers(SalesServer server, int position) {
        // Logs in as salesman with password 1234 and opens the screen that the login intent names.
        MainActivity main = open(MainActivity.class, login(server, "salesman", "1234"));
        main.findViewById(R.id.btn_routs).performClick();
        RoutsActivity routs = open(RoutsActivity.class, shadowOf(main).getNextStartedActivity());
        // The route row tap starts CustomersActivity for that route. The loaded wait means the
        // list returned is ready for row counts.
        row(routs.findViewById(R.id.recycler), position).performClick();
        CustomersActivity c = open(CustomersActivity.class, shadowOf(routs).getNextStartedActivity());
        loaded(c);
        return c;
    }

    /** The customer page of the row at position, opened by tapping it. */
    static CustomerSingle page(CustomersActivity c, int position) {
        // The tap stores the customer in Constants.temp_customer and starts CustomerSingle, as the
        // first test checks.
        row(c.findViewById(R.id.recycler), position).performClick();
        return open(CustomerSingle.class, shadowOf(c).getNextStartedActivity());
    }

    /**
     * Collects the name part of each row. The info text is split on runs of two or more whitespace
     * characters, and only the part before the first gap is kept.
     */
    private static List<String> names(CustomersActivity c) {
        RecyclerView list = c.findViewById(R.id.recycler);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rows(list); i++)
            l.add(text(row(list, i), R.id.txt_info).split("\\s{2,}")[0]);
        return l;
    }

    @Test
    public void routesOpenTheirCustomersAndARowOpensItsPage() {
        // The route at position 1 carries id 2 in its intent and lists three customers.
        CustomersActivity c = customers(server, 1);
        assertEquals(2, c.getIntent().getIntExtra("id", 0));
        assertEquals("مشتریان - مسیر غرب - صادقیه", c.getSupportActionBar().getTitle().toString());
        assertEquals(3, rows(c.findViewById(R.id.recycler)));
        View row = row(c.findViewById(R.id.recycler), 1);
        assertTrue(text(row, R.id.txt_info).contains("فروشگاه زنجیره‌ای پارس"));
        assertTrue(text(row, R.id.txt_info).contains("09121110005 - 02144230005"));
        assertEquals("آخرین ویزیت: 1405/09/25", text(row, R.id.txt_sub_info));
        row.performClick();
        assertEquals(CustomerSingle.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertEquals(202, Constants.temp_customer.getId());

        // a single route opens its customers at once
        SalesmanDB db = new SalesmanDB(RuntimeEnvironment.getApplication());
        // Cuts the local route table down to its first route: emptyRout clears the table and
        // updateRout writes that one route back.
        Rout only = db.GetRoutList().get(0);
        db.emptyRout();
        db.updateRout(only);
        // With only one route stored, the routes screen starts that route's customers at once and
        // finishes itself.
        RoutsActivity routs = open(RoutsActivity.class, new Intent());
        Intent next = shadowOf(routs).getNextStartedActivity();
        assertEquals(CustomersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(only.getId(), next.getIntExtra("id", 0));
        assertTrue(routs.isFinishing());
    }

    @Test
    public void searchFoldsDigitsAndYehKafAndDebtorsOnlyNarrowsTheList() throws Exception {
        CustomersActivity c = customers(server, 0);
        // The menu is built on a RoboMenu, and items are chosen through onOptionsItemSelected,
        // which runs the activity's handlers without a real toolbar.
        RoboMenu menu = new RoboMenu(c);
        c.onCreateOptionsMenu(menu);
        c.onOptionsItemSelected(menu.findItem(R.id.mnu_search));
        assertEquals(View.VISIBLE, c.findViewById(R.id.lay_search).getVisibility());
        // Each setText filters at once, so the next line can count rows right away. The query is
        // matched against the name, mobile, phone, address and code, with digits and the Arabic
        // letter forms folded.
        EditText search = c.findViewById(R.id.edt_search);
        search.setText("۰۰۰۲");       // Persian digits: the mobile 09121110002
        assertEquals(List.of("نام مشتری: سوپرمارکت نیلوفر"), names(c));
        search.setText("نيلوفر");      // Arabic yeh
        assertEquals(1, rows(c.findViewById(R.id.recycler)));
        search.setText("سوپرماركت");   // Arabic kaf
        assertEquals(1, rows(c.findViewById(R.id.recycler)));
        search.setText("زعفرانیه");    // address
        assertEquals(List.of("نام مشتری: هایپر ستاره"), names(c));
        search.setText("02122710001"); // phone
        assertEquals(List.of("نام مشتری: فروشگاه آفتاب"), names(c));
        search.setText("C10");         // code
        assertEquals(3, rows(c.findViewById(R.id.recycler)));
        // C10 is shared by the codes of all three customers in the route, so every row stays. A
        // blank query below also keeps all rows instead of matching none.
        search.setText("  ");
        assertEquals(3, rows(c.findViewById(R.id.recycler)));

        // The debtors filter keeps the two customers who owe and changes the title's prefix.
        c.onOptionsItemSelected(menu.findItem(R.id.mnu_only_bed));
        assertEquals(List.of("نام مشتری: سوپرمارکت نیلوفر", "نام مشتری: هایپر ستاره"), names(c));
        assertEquals("بدهکاران - مسیر شمال - تجریش", c.getSupportActionBar().getTitle().toString());
        search.setText("آفتاب");       // searches the debtors only
        assertEquals(0, rows(c.findViewById(R.id.recycler)));
        // Closing search hides the bar and drops the query, leaving only the debtors filter with
        // its two rows.
        c.findViewById(R.id.search_close_btn).performClick();
        assertEquals(View.GONE, c.findViewById(R.id.lay_search).getVisibility());
        assertEquals(2, rows(c.findViewById(R.id.recycler)));
        pull(c.findViewById(R.id.refresh));   // a refresh keeps the debtors only
        loaded(c);
        assertEquals(2, rows(c.findViewById(R.id.recycler)));
        // Choosing the item again turns the filter off, and all three rows return.
        c.onOptionsItemSelected(menu.findItem(R.id.mnu_only_bed));
        assertEquals(3, rows(c.findViewById(R.id.recycler)));
    }

    @Test
    public void newCustomerIsSentAndShownAfterARefresh() throws Exception {
        CustomersActivity c = customers(server, 0);
        RoboMenu menu = new RoboMenu(c);
        c.onCreateOptionsMenu(menu);
        // Item 0 is the add item. It is visible while the can_add_cus setting allows it, and the
        // end of the test sets that setting to false and rebuilds the menu to see it hidden.
        assertTrue(menu.getItem(0).isVisible());
        c.onOptionsItemSelected(menu.findItem(R.id.mnu_add));
        Intent started = shadowOf(c).getNextStartedActivity();
        // The new customer is tied to the current route, which is passed as the int extra rout.
        assertEquals(1, started.getIntExtra("rout", 0));
        NewCustomerActivity form = open(NewCustomerActivity.class, started);
        ((EditText) form.findViewById(R.id.txt_cus_name)).setText("کافه باران");
        ((EditText) form.findViewById(R.id.txt_mobile)).setText("۰۹۳۵۱۲۳۴۵۶۷");
        ((EditText) form.findViewById(R.id.txt_cus_address)).setText("تهران، نیاوران، پلاک ۵");
        // The Persian digits in the mobile and address are stored as Latin digits, as the row
        // checks after the refresh show.
        form.findViewById(R.id.btnOk).performClick();
        // Sending is asynchronous, and the toast carrying the code the server issued marks the
        // reply. Idling the main looper for 600 ms then lets the form's delayed finish run.
        waitFor(() -> "مشتری «کافه باران» با کد C204 ثبت شد.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(form.isFinishing());

        // The list does not update on its own; only a pull fetches it again, and the new customer
        // then comes fourth.
        pull(c.findViewById(R.id.refresh));
        loaded(c);
        RecyclerView list = c.findViewById(R.id.recycler);
        assertEquals(4, rows(list));
        assertTrue(text(row(list, 3), R.id.txt_info).contains("09351234567"));
        assertTrue(text(row(list, 3), R.id.txt_info).contains("پلاک 5"));

        settings().SetSetting("can_add_cus", "false");
        menu = new RoboMenu(c);
        c.onCreateOptionsMenu(menu);
        assertFalse(menu.getItem(0).isVisible());
    }

    /**
     * Fills in the three fields, taps OK and runs the pending main-thread work. It then expects
     * the given validation message with the refresh indicator off.
     */
    private static void check(NewCustomerActivity form, String name, String mobile, String address, int message) {
        ((EditText) form.findViewById(R.id.txt_cus_name)).setText(name);
        ((EditText) form.findViewById(R.id.txt_mobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.txt_cus_address)).setText(address);
        form.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(form.refreshLayout.isRefreshing());
    }

    @Test
    public void newCustomerChecksNameMobileAndAddressBeforeSending() {
        // The login stores the session the form needs. The form is then opened directly with rout
        // 1.
        login(server, "salesman", "1234");
        NewCustomerActivity form = open(NewCustomerActivity.class, new Intent().putExtra("rout", 1));
        String address = "تهران، نیاوران، پلاک 5";
        // Each call below breaks one field. A name of single letters and spaces is refused. A
        // mobile is refused for having 10 digits, for a first digit other than 0, or for a letter.
        // An address of a few short words is refused.
        check(form, " a b ", "09351234567", address, R.string.check_name);
        check(form, "کافه", "0935123456", address, R.string.check_mobile);
        check(form, "کافه", "19351234567", address, R.string.check_mobile);
        check(form, "کافه", "0935123456x", address, R.string.check_mobile);
        check(form, "کافه", "09351234567", " تهران نیا ", R.string.check_address);
        // a refusal of the server is shown and keeps the form open
        ((EditText) form.findViewById(R.id.txt_mobile)).setText("09121110001");
        ((EditText) form.findViewById(R.id.txt_cus_address)).setText(address);
        // The mobile of an existing customer passes the local checks, but the server refuses it.
        // Its message is toasted and the form stays open with nothing started.
        form.findViewById(R.id.btnOk).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("مشتری دیگری با این موبایل"));
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
