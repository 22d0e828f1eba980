/*
 * Places an order from a customer visit. Setup fills the local SalesmanDB cart, and the visit's
 * cart icon leads to CartActivity and then ConfirmOrderActivity. Results are passed back down that
 * chain by hand with Visits.answer, using the intents kept in toCart and toConfirm. One test sends
 * the order with a fixed discount and a note, then reads it back through the app's own API client.
 * Another checks what GetPercentActivity keeps across a reopen and a pause. The last forces a
 * refusal and then an unreachable server, so the order is kept offline and later sent from the
 * kept-orders list.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.login;
import static ir.rallevan.salesman.TestSupport.open;
import static ir.rallevan.salesman.TestSupport.settings;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static ir.rallevan.salesman.Visits.answer;
import static ir.rallevan.salesman.Visits.count;
import static ir.rallevan.salesman.Visits.customerPage;
import static ir.rallevan.salesman.Visits.row;
import static ir.rallevan.salesman.Visits.startVisit;
import static ir.rallevan.salesman.Visits.started;
import static ir.rallevan.salesman.Visits.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.models.Cart;
import ir.rallevan.salesman.models.OrderResponse;
import ir.rallevan.salesman.models.Product;
import ir.rallevan.salesman.mtools.SalesmanDB;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    SalesServer server;
    VisitActivity visit;
    SalesmanDB db;
    /**
     * The intents that started the cart and the confirm screen, kept so each screen's result can
     * be delivered back against them.
     */
    Intent toCart, toConfirm;
    CartActivity cart;

    @Before
    public void start() {
        server = SalesServer.start(0);
        login(server, "salesman", "1234");
        visit = startVisit(customerPage(0));
        // Opened on the visit's context; it holds the cart and the kept orders the screens read.
        db = new SalesmanDB(visit);
        // The cart totals 754,000: 10 at 65000 is 650000 and 2 at 55000 is 110000, giving 760000
        // gross, less 2 times 3000 off.
        db.updateCart(row(1, 65000, 0, 10));
        db.updateCart(row(5, 55000, 3000, 2));
        // Two bonus units of product 7, at no price, kept in the separate bonus table.
        db.updateCartAshantion(row(7, 0, 0, 2));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A cart row named P plus its id, with an empty description.
     */
    private static Cart row(int id, double price, double off, float some) {
        Cart c = new Cart();
        c.setId(id);
        c.setName("P" + id);
        c.setPrice(price);
        c.setOff(off);
        c.setSome(some);
        c.setDesc("");
        return c;
    }

    /** The visit's cart icon, then the cart's button. */
    private ConfirmOrderActivity confirm() {
        visit.findViewById(R.id.action_bar_off).performClick();
        cart = open(CartActivity.class, toCart = started(visit));
        cart.findViewById(R.id.btnOK).performClick();
        // Both started intents are stored on the way, so later results can be delivered against
        // them.
        return open(ConfirmOrderActivity.class, toConfirm = started(cart));
    }

    private static Intent send(ConfirmOrderActivity c) {
        // Sending finishes asynchronously, so the helper waits for the screen to finish, then
        // checks for an OK result and returns its data.
        c.findViewById(R.id.btnOK).performClick();
        waitFor(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        return shadowOf(c).getResultIntent();
    }

    private APIInterface api() {
        return APIClient.GetClient(visit).create(APIInterface.class);
    }

    private OrderResponse order(int id) throws Exception {
        // Asks the server for the order by id with the stored session and visitor id, bypassing
        // the screens.
        return api().GetOrder(settings().GetSetting("session"), settings().GetSetting("vis_id"), id).execute().body();
    }

    @Test
    public void sendsTheOrderWithItsBonusDiscountAndNoteThenOpensIt() throws Exception {
        // With auto_pay_after_order on, the order page opened after sending carries auto_pay true.
        settings().SetSetting("auto_pay_after_order", "true");
        ConfirmOrderActivity c = confirm();
        assertTrue(text(c.getWindow().getDecorView(), R.id.txt_cus_name).contains("فروشگاه آفتاب"));
        // Three rows: the two priced cart rows plus the bonus row.
        assertEquals(3, count(c, R.id.recycler));
        assertTrue(text(c.getWindow().getDecorView(), R.id.txt_total).contains("754,000"));

        c.findViewById(R.id.btn_off).performClick();
        Intent off = started(c);
        // The discount screen gets the net total, 754000, as its price.
        assertEquals(754000, off.getDoubleExtra("price", 0), 0);
        GetPercentActivity percent = open(GetPercentActivity.class, off);
        // btnCons switches to a fixed amount, here 54000.
        percent.findViewById(R.id.btnCons).performClick();
        ((EditText) percent.findViewById(R.id.txt_cons)).setText("54000");
        percent.findViewById(R.id.btn_ok).performClick();
        answer(percent, c, off);
        // 754,000 minus the 54,000 discount gives 700,000.
        assertTrue(text(c.getWindow().getDecorView(), R.id.txt_total).contains("700,000"));
        ((EditText) c.findViewById(R.id.txt_note)).setText("تحویل صبح");

        Intent sent = send(c);
        assertFalse(sent.getBooleanExtra("offline", true));
        int id = sent.getIntExtra("id", 0);
        // Each screen's result goes back down the chain; the visit then opens the new order's
        // page.
        answer(c, cart, toConfirm);
        answer(cart, visit, toCart);
        Intent page = started(visit);
        assertEquals(OrderSingleActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(id, page.getIntExtra("id", 0));
        assertTrue(page.getBooleanExtra("auto_pay", false));
        // Sending empties both the cart and the bonus tables.
        assertTrue(db.GetCartList().isEmpty() && db.GetCartAhantionList().isEmpty());

        OrderResponse o = order(id);
        assertEquals(3, o.getDetail().size());
        // The server keeps the gross 760000 and one summed discount: 6000 from row 5 plus 54000
        // from the form is 60000.
        assertEquals(760000, o.getHeader().getTotal(), 0);
        assertEquals(60000, o.getHeader().getOff(), 0);
        assertTrue(o.getHeader().getDesc().contains("تحویل صبح"));
        List<Product> products = api().GetProducts(settings().GetSetting("vis_id"), "").execute().body().getData();
        // Stock of the first and seventh products GetProducts lists, read back after the order.
        assertEquals(110, products.get(0).getStack(), 0);
        assertEquals(148, products.get(6).getStack(), 0);
    }

    @Test
    public void aDiscountOpenedAgainShowsItsAmountAndOkKeepsIt() {
        ConfirmOrderActivity c = confirm();
        c.findViewById(R.id.btn_off).performClick();
        Intent off = started(c);
        GetPercentActivity percent = open(GetPercentActivity.class, off);
        ((EditText) percent.findViewById(R.id.txt_per)).setText("7.16");
        percent.findViewById(R.id.btn_ok).performClick();
        // The discount this 7.16 percent produced the first time, compared at the end.
        double first = shadowOf(percent).getResultIntent().getDoubleExtra("off", 0);
        answer(percent, c, off);

        c.findViewById(R.id.btn_off).performClick();
        off = started(c);
        ActivityController<GetPercentActivity> again = Robolectric.buildActivity(GetPercentActivity.class, off).setup();
        percent = again.get();
        // The field shows the percent rounded to one decimal. The amount still comes from 7.16:
        // 754000 times 7.16 over 100 is 53986.4, shown as 53,986.
        assertEquals("7.2", text(percent.getWindow().getDecorView(), R.id.txt_per));
        assertEquals("53,986", text(percent.getWindow().getDecorView(), R.id.lbl_per));   // 7.16% of 754,000
        // the user's mode and input outlive a pause
        percent.findViewById(R.id.btnCons).performClick();
        ((EditText) percent.findViewById(R.id.txt_cons)).setText("1000");
        again.pause().resume().postResume();
        // After the pause the fixed-amount layout is still shown with the typed 1000.
        assertEquals(View.VISIBLE, percent.findViewById(R.id.layCons).getVisibility());
        assertEquals("1000", text(percent.getWindow().getDecorView(), R.id.txt_cons));
        percent.findViewById(R.id.btnPer).performClick();
        percent.findViewById(R.id.btn_ok).performClick();
        // Going back to percent and pressing OK returns the first discount. 7.2 percent would give
        // 54288 rather than 53986.4, so the rounded text is not what gets used.
        assertEquals(first, shadowOf(percent).getResultIntent().getDoubleExtra("off", 0), 0);
    }

    @Test
    public void keepsTheOrderWhenSendingFailsAndSendsItFromTheKeptList() throws Exception {
        ConfirmOrderActivity c = confirm();
        // a refusal is shown; the order stays on the screen and is not kept
        String session = settings().GetSetting("session");
        // An invalid session token makes the server refuse the order instead of failing to
        // connect.
        settings().SetSetting("session", "x");
        c.findViewById(R.id.btnOK).performClick();
        waitFor(() -> c.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("نشست"));
        assertFalse(c.isFinishing());
        // The refusal toast mentions the session, the screen stays open, and nothing is kept in
        // the local orders table.
        assertTrue(db.GetOrdersList().isEmpty());

        settings().SetSetting("session", session);
        String api = settings().GetSetting("api");
        // An address where nothing answers, so the send fails at the connection and the order is
        // kept offline.
        settings().SetSetting("api", "http://127.0.0.1:1/");
        assertTrue(send(c).getBooleanExtra("offline", false));
        assertEquals(1, db.GetOrdersList().size());
        int kept = db.GetOrdersList().get(0).getId();
        // The kept order holds all three rows, and the cart is emptied as after a real send.
        assertEquals(3, db.GetOrderDetailList(kept).size());
        assertTrue(db.GetCartList().isEmpty());
        answer(c, cart, toConfirm);
        answer(cart, visit, toCart);
        // The visit reports order_saved_offline and closes without opening an order page.
        assertEquals(visit.getString(R.string.order_saved_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(visit.isFinishing());
        assertNull(shadowOf(visit).getNextStartedActivity());

        settings().SetSetting("api", api);
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.btn_offline_orders).performClick();
        // Built with a controller so the list can be paused and resumed at the end to reload it.
        ActivityController<LastOrders> listed = Robolectric.buildActivity(LastOrders.class, started(main)).setup();
        LastOrders keptList = listed.get();
        Visits.row(keptList, R.id.recycler, 0).performClick();
        Intent again = started(keptList);
        // The kept order opens the confirm screen with just_sending, which resends the stored
        // rows.
        assertTrue(again.getBooleanExtra("just_sending", false));
        ConfirmOrderActivity resend = open(ConfirmOrderActivity.class, again);
        assertEquals(3, count(resend, R.id.recycler));
        Intent sent = send(resend);
        // A successful resend removes the order from the kept table.
        assertTrue(db.GetOrdersList().isEmpty());
        assertEquals(3, order(sent.getIntExtra("id", 0)).getDetail().size());
        listed.pause().resume().postResume();
        // After resuming, the reloaded kept list is empty.
        assertEquals(0, count(keptList, R.id.recycler));
    }
}
