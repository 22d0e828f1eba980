/*
 * Drives the customer page through Robolectric against a SalesServer started before each test and
 * stopped after it. Most tests reach the page through the CustomersTest helpers, which log in,
 * open a route's customer list and tap a row. The page reads its customer from the shared
 * Constants.temp_customer, as the balance test shows by setting that field and building the page
 * with no intent. Each button is tapped and the intent it started is read from the activity's
 * shadow. Follow-on screens are opened from those intents with TestSupport.open, and the last test
 * checks the new balance both on a fresh page and in the server's refreshed list.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.CustomersTest.customers;
import static ir.rallevan.salesman.CustomersTest.loaded;
import static ir.rallevan.salesman.CustomersTest.page;
import static ir.rallevan.salesman.CustomersTest.pull;
import static ir.rallevan.salesman.CustomersTest.row;
import static ir.rallevan.salesman.CustomersTest.rows;
import static ir.rallevan.salesman.TestSupport.open;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ir.rallevan.salesman.models.Customer;
import ir.rallevan.salesman.models.OrderDriver;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.MyDate;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerSingleTest {

    /**
     * Replaced by a new instance before every test and stopped after it.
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
     * Text of the view with the given id. The cast throws ClassCastException when that view is not
     * a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Taps the button and returns the intent it started, or null when the tap started nothing.
     * getNextStartedActivity removes the intent from the shadow's queue, so each tap must be read
     * exactly once, or later reads get the wrong intent.
     */
    private static Intent click(Activity a, int button) {
        a.findViewById(button).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void pageShowsTheCardAndItsButtonsOpenTheirScreens() {
        // Row 1 of the first route is the customer whose id the later intents carry as 102.
        CustomerSingle page = page(customers(server, 0), 1);
        assertEquals("سوپرمارکت نیلوفر", text(page, R.id.txt_cus_name));
        assertEquals("تلفن: 09121110002", text(page, R.id.txt_cus_tell));
        assertEquals("آخرین سفارش: 1405/09/24", text(page, R.id.txt_cus_last_order));
        assertEquals("وضعیت حساب: ۲,۳۵۰,۰۰۰ تومان بدهکار", text(page, R.id.txt_cus_account));
        assertEquals(View.VISIBLE, page.findViewById(R.id.lay_holoo_report).getVisibility());
        assertTrue(page.findViewById(R.id.btn_register_order).isEnabled());

        // The three history buttons start the same screen and differ only in the int extra type: 0
        // for visits, 1 for cheques, 2 for factors.
        Intent i = click(page, R.id.btn_last_visits);
        assertEquals(CustomerLastVisits.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra("type", 0));
        assertEquals(1, click(page, R.id.btn_last_cheques).getIntExtra("type", 0));
        assertEquals(2, click(page, R.id.btn_last_factors).getIntExtra("type", 0));
        i = click(page, R.id.btn_last_orders);
        assertEquals(LastOrders.class.getName(), i.getComponent().getClassName());
        assertEquals(102, i.getIntExtra("id", 0));
        assertEquals("سوپرمارکت نیلوفر", i.getStringExtra("name"));
        i = click(page, R.id.btn_orders_report);
        assertEquals(OrdersReport.class.getName(), i.getComponent().getClassName());
        assertEquals(102, i.getIntExtra("id", 0));
        assertEquals(AddPeymentActivity.class.getName(), click(page, R.id.btn_add_payment).getComponent().getClassName());
        assertEquals(MapActivity.class.getName(), click(page, R.id.btn_see_on_map).getComponent().getClassName());
        // Seeing the customer on the map leaves exactly one pin in the shared temp_order_driver
        // list. Its id is the customer id negated, so 102 becomes -102, and it carries the
        // customer's coordinates and name.
        assertEquals(1, Constants.temp_order_driver.size());
        OrderDriver pin = Constants.temp_order_driver.get(0);
        assertEquals(-102, pin.getO_id());
        assertEquals(35.812, pin.getO_lat(), 1e-9);
        assertEquals(51.426, pin.getO_lng(), 1e-9);
        assertEquals("سوپرمارکت نیلوفر", pin.getCus_name());
    }

    @Test
    public void blacklistedCustomerCannotStartAnOrder() {
        // Row 2 is a blocked customer, so the order button is disabled and the toolbar_one block
        // is shown. Tapping the block toasts the blocked message.
        CustomerSingle page = page(customers(server, 0), 2);
        assertFalse(page.findViewById(R.id.btn_register_order).isEnabled());
        View block = page.findViewById(R.id.toolbar_one);
        assertEquals(View.VISIBLE, block.getVisibility());
        block.performClick();
        assertEquals("این مشتری مسدود است", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void balanceIsBedOrBesAndTodayIsNamedAndResumingKeepsOneToolbar() {
        // The customer is built by hand and stored in Constants.temp_customer before the page is
        // built. A negative account of -1500000 shows in the creditor form without the currency
        // word, unlike the positive debt in the first test.
        Customer cus = new Customer();
        cus.setId(7);
        cus.setAccount(-1500000);
        // Today's Shamsi date is shown as the word for today instead of the date itself.
        cus.setLast_visit(MyDate.getCurrentShamsidate());
        cus.setLast_order("1405/01/02");
        Constants.temp_customer = cus;
        ActivityController<CustomerSingle> c = Robolectric.buildActivity(CustomerSingle.class).setup();
        CustomerSingle page = c.get();
        // Runs of whitespace are collapsed, so the comparison ignores how many spaces separate the
        // parts of the balance line.
        assertEquals("وضعیت حساب: ۱,۵۰۰,۰۰۰ بستانکار", text(page, R.id.txt_cus_account).replaceAll("\\s+", " "));
        assertEquals("آخرین ویزیت: امروز", text(page, R.id.txt_cus_last_visit));
        assertEquals("آخرین سفارش: 1405/01/02", text(page, R.id.txt_cus_last_order));
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        // The child count is recorded so that, after the resume below, the toolbar can be shown to
        // have gained no extra views.
        int views = toolbar.getChildCount();

        // A zero balance shows as the settled text after pause and resume. This shows the account
        // line is rebuilt from the same customer object in a later lifecycle step, not only when
        // the page is created.
        cus.setAccount(0);
        c.pause().resume().postResume();
        assertEquals("وضعیت حساب: تسویه", text(page, R.id.txt_cus_account));
        assertEquals(views, toolbar.getChildCount());
    }

    @Test
    public void historyChequesAndFactorsListTheCustomersRows() {
        CustomerSingle page = page(customers(server, 0), 1);
        CustomerLastVisits history = open(CustomerLastVisits.class, click(page, R.id.btn_last_visits));
        // The history loads asynchronously, and the refresh indicator stopping marks the rows as
        // present.
        waitFor(() -> !history.refreshLayout.isRefreshing());
        assertEquals("سوابق ویزیت", history.getSupportActionBar().getTitle().toString());
        RecyclerView list = history.findViewById(R.id.recycler);
        assertEquals(2, rows(list));
        // A visit row that carries an order opens that order. The second row is a visit without an
        // order, so tapping it starts nothing and the queue stays empty.
        row(list, 0).findViewById(R.id.txt).performClick();   // order 1002
        Intent order = shadowOf(history).getNextStartedActivity();
        assertEquals(OrderSingleActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1002, order.getIntExtra("id", 0));
        row(list, 1).findViewById(R.id.txt).performClick();   // a visit without an order
        assertNull(shadowOf(history).getNextStartedActivity());

        CustomerLastVisits cheques = open(CustomerLastVisits.class, click(page, R.id.btn_last_cheques));
        waitFor(() -> !cheques.refreshLayout.isRefreshing());
        assertEquals("آخرین چک‌ها", cheques.getSupportActionBar().getTitle().toString());
        list = cheques.findViewById(R.id.recycler);
        assertEquals(1, rows(list));
        assertTrue(((TextView) row(list, 0).findViewById(R.id.txt)).getText().toString().contains("738201"));

        CustomerLastVisits factors = open(CustomerLastVisits.class, click(page, R.id.btn_last_factors));
        waitFor(() -> !factors.refreshLayout.isRefreshing());
        list = factors.findViewById(R.id.recycler);
        assertEquals(1, rows(list));
        assertTrue(((TextView) row(list, 0).findViewById(R.id.txt)).getText().toString().contains("فاکتور شماره F-3301"));
    }

    @Test
    public void chequesOfACustomerUnknownToAccountingCloseTheScreen() {
        // Customer 2 of the second route has no accounting id, so the cheques screen toasts the
        // message below and finishes itself.
        CustomerSingle page = page(customers(server, 1), 2);   // لبنیاتی سحر, no h_id
        CustomerLastVisits cheques = open(CustomerLastVisits.class, click(page, R.id.btn_last_cheques));
        waitFor(cheques::isFinishing);
        assertEquals("این مشتری در حسابداری تعریف نشده است.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addPaymentRecordsItForTheCustomerAndChangesTheBalance() throws Exception {
        // The list is kept so that its refresh can be checked at the end.
        CustomersActivity list = customers(server, 0);
        CustomerSingle page = page(list, 1);
        AddPeymentActivity add = open(AddPeymentActivity.class, click(page, R.id.btn_add_payment));
        assertEquals("وضعیت حساب: ۲,۳۵۰,۰۰۰ تومان بدهکار", text(add, R.id.txt_cus_account));
        ((EditText) add.findViewById(R.id.edt_amount)).setText("۳۵۰۰۰۰");
        // The Persian digits typed as the amount are read as 350000. They are passed as the double
        // extra amount to PaymentActivity, which is started for a result.
        add.findViewById(R.id.btnOK).performClick();
        Intent ask = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(350000, ask.getDoubleExtra("amount", 0), 0);

        // The payment screen is opened from the same intent and filled in as a cash payment with a
        // description. Its result is then handed back to the add screen with receiveResult,
        // because Robolectric does not pass results between activities on its own.
        PaymentActivity pay = open(PaymentActivity.class, ask);
        ((RadioButton) pay.findViewById(R.id.radio_cash)).setChecked(true);
        ((TextView) pay.findViewById(R.id.txt_desc)).setText("علی الحساب");
        pay.findViewById(R.id.btnOK).performClick();
        shadowOf(add).receiveResult(ask, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        waitFor(add::isFinishing);
        assertEquals("پرداخت 350,000 تومان ثبت شد.", ShadowToast.getTextOfLatestToast());

        // the page shows the new balance, and so does the server's list
        CustomerSingle again = Robolectric.buildActivity(CustomerSingle.class).setup().get();
        // A page built with no intent shows 2,350,000 - 350,000 = 2,000,000 still owed, read from
        // the shared customer object.
        assertEquals("وضعیت حساب: ۲,۰۰۰,۰۰۰ تومان بدهکار", text(again, R.id.txt_cus_account));
        // Pulling the list fetches it again from the server. Row 1 then holds 2,000,000, which
        // shows the payment reached the server.
        pull(list.findViewById(R.id.refresh));
        loaded(list);
        assertEquals(2000000, list.list.get(1).getAccount(), 0);
    }
}
