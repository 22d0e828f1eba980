/*
 * Drives the app's visit flow under Robolectric against an in-process sales server. Each test logs
 * in first, reaches a visit screen through a customer page or the home screen, and checks what the
 * visit lists, stores and sends. Screens never start one another here: the tests catch each intent
 * the app starts, open the named activity themselves and pass results back with answer and reply.
 * Settings and SalesmanDB are read and written directly, both to set up cases (ordering mode, big
 * categories, an old start time) and to check the stored visit. Server answers arrive on the main
 * looper, so checks that depend on them wait through waitFor or started.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.login;
import static ir.rallevan.salesman.TestSupport.open;
import static ir.rallevan.salesman.TestSupport.settings;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static ir.rallevan.salesman.Visits.answer;
import static ir.rallevan.salesman.Visits.codes;
import static ir.rallevan.salesman.Visits.count;
import static ir.rallevan.salesman.Visits.customerPage;
import static ir.rallevan.salesman.Visits.reply;
import static ir.rallevan.salesman.Visits.row;
import static ir.rallevan.salesman.Visits.startVisit;
import static ir.rallevan.salesman.Visits.started;
import static ir.rallevan.salesman.Visits.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.jsibbold.zoomage.ZoomageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.models.Cart;
import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.SalesmanDB;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class VisitTest {

    /**
     * Each test gets its own server, started in start() and stopped in stop(). The login in
     * start() goes through the launcher with this server's URL, so every test begins signed in to
     * it.
     */
    SalesServer server;

    @Before
    public void start() {
        server = SalesServer.start(0);
        login(server, "salesman", "1234");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sorts in place (a null comparator means natural String order) and returns the same list, so
     * checks that ignore order can compare against a sorted literal. codes() builds a new list on
     * each call, so sorting it leaves the screen untouched.
     */
    private static List<String> sorted(List<String> l) {
        l.sort(null);
        return l;
    }

    @Test
    public void startsAVisitOnTheCustomersProductsAndContinuesAnOpenOne() {
        CustomerSingle page = customerPage(1);
        VisitActivity visit = startVisit(page);
        SalesmanDB db = new SalesmanDB(visit);
        // Position 1 in route 1's list is expected to open customer 102, and the stored visit
        // carries that id.
        assertEquals(102, db.GetVisit().getCus_id());
        // the customer's price level: price2
        assertEquals("1", settings().GetSetting("default_price"));
        // codes() gives the row index of P001, and that row's info must show 63,000, its price at
        // the customer's level. text() turns Persian digits into ASCII, so the literal can use
        // ASCII digits.
        assertTrue(text(row(visit, R.id.recycler, codes(visit).indexOf("P001")), R.id.txt_info).contains("63,000"));
        // out of stock: hidden
        assertEquals(Arrays.asList("P001", "P002", "P003", "P004", "P005", "P007", "P008"), sorted(codes(visit)));
        // Opening the visit must not start any other screen right away.
        assertNull(shadowOf(visit).getNextStartedActivity());

        // Writes one cart line (2 of product 1) straight into the open visit, so the next
        // "register order" finds an unfinished visit.
        Cart c = new Cart();
        c.setId(1);
        c.setName("x");
        c.setPrice(63000);
        c.setSome(2);
        db.updateCart(c);
        String startTime = db.GetVisit().getStartTime();
        // A second "register order" asks a question first; OK on it starts the visit with the
        // continue extra set to true.
        page.findViewById(R.id.btn_register_order).performClick();
        reply(page, started(page), R.id.btnOK);
        Intent again = started(page);
        assertTrue(again.getBooleanExtra("continue", false));
        // Reopening with that intent keeps the cart line and the original start time, which shows
        // the visit was continued rather than restarted.
        open(VisitActivity.class, again);
        assertEquals(1, db.GetCartList().size());
        assertEquals(startTime, db.GetVisit().getStartTime());
    }

    @Test
    public void orderingModeVisitsTheDefaultCustomerOnAllProducts() {
        // Ordering mode with a default customer: the home visit button sends cus_id 0, and the
        // visit takes customer 201 from these settings.
        settings().SetSetting("ordering", "true");
        settings().SetSetting("default_customer", "true");
        settings().SetSetting("default_customer_id", "201");
        settings().SetSetting("default_customer_name", "بقالی امید");
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.btn_visit).performClick();
        Intent i = started(main);
        assertEquals(0, i.getIntExtra("cus_id", 0));
        VisitActivity visit = open(VisitActivity.class, i);
        SalesmanDB db = new SalesmanDB(visit);
        assertEquals(201, db.GetVisit().getCus_id());
        // Seven products, the same count as the first test's in-stock list and one fewer than the
        // home product list in the zoom test.
        assertEquals(7, codes(visit).size());
        // in ordering mode even a long visit is dropped, with no comment
        Visit v = db.GetVisit();
        // A start time of 00:00:00 is how these tests make a visit long. The ending test shows
        // that a long visit normally asks for a comment; here one confirmation is enough.
        v.setStartTime("00:00:00");
        db.updateVisit(v);
        visit.findViewById(R.id.btn_menu_exite).performClick();
        reply(visit, started(visit), R.id.btnOK);
        assertTrue(visit.isFinishing());
        assertNull(shadowOf(visit).getNextStartedActivity());
        // The visit finishes without opening a screen, and the stored visit falls back to cus_id
        // 0.
        assertEquals(0, db.GetVisit().getCus_id());
    }

    /** The visits of customer 101 the server holds. */
    private List<Visit> history(VisitActivity a) throws Exception {
        // Calls the server synchronously through the app's Retrofit client with execute(), using
        // the session and vis_id kept in settings, and returns customer 101's visits from the
        // body.
        return APIClient.GetClient(a).create(APIInterface.class).GetVisitHistory("", settings().GetSetting("session"),
                settings().GetSetting("vis_id"), 101).execute().body().getData();
    }

    @Test
    public void endingDropsAShortVisitAndSendsALongOneWithItsComment() throws Exception {
        CustomerSingle page = customerPage(0);
        VisitActivity visit = startVisit(page);
        SalesmanDB db = new SalesmanDB(visit);
        // Counts the visits already on the server, so the end of the test can check that exactly
        // one more was added.
        int before = history(visit).size();
        visit.findViewById(R.id.btn_menu_exite).performClick();
        ConfirmationActivity ask = reply(visit, started(visit), R.id.btnOK);
        // A fresh visit is short: one confirmation carrying the short-visit question ends it, and
        // no comment screen follows.
        assertEquals(visit.getString(R.string.end_visit_ques_low), text(ask.getWindow().getDecorView(), R.id.lbl_ques));
        assertTrue(visit.isFinishing());
        assertNull(shadowOf(visit).getNextStartedActivity());

        String api = settings().GetSetting("api");
        // Runs twice with a long visit. Both times the send fails and a retry question appears;
        // Cancel drops the visit and OK sends it again, so only one of the two reaches the server.
        for (int button : new int[]{R.id.btnCancel, R.id.btnOK}) {
            visit = startVisit(page);
            Visit v = db.GetVisit();
            v.setStartTime("00:00:00");
            db.updateVisit(v);
            visit.findViewById(R.id.btn_menu_exite).performClick();
            reply(visit, started(visit), R.id.btnOK);
            // Before a long visit is sent, TakeValueActivity asks for a reason.
            Intent comment = started(visit);
            TakeValueActivity value = open(TakeValueActivity.class, comment);
            ((EditText) value.findViewById(R.id.txt_value)).setText("بسته بود");
            value.findViewById(R.id.btnOK).performClick();
            // After the reason is typed, the API address is pointed at local port 1 so the send
            // fails, as the do_again question then confirms. The real address is put back before
            // the retry is answered.
            settings().SetSetting("api", "http://127.0.0.1:1/");
            answer(value, visit, comment);
            // not sent: resend or drop
            Intent again = started(visit);
            assertEquals(visit.getString(R.string.do_again), again.getStringExtra("ques"));
            settings().SetSetting("api", api);
            reply(visit, again, button);
            // The lambda needs an effectively final variable, and visit is reassigned on each
            // pass.
            VisitActivity v2 = visit;
            waitFor(v2::isFinishing);
        }
        List<Visit> sent = history(visit);
        assertEquals(before + 1, sent.size());
        // The sent description is the app's fixed no-order sentence followed by the typed reason.
        assertTrue(sent.stream().anyMatch(t -> t.getDesc().equals("سفارشی دریافت نشد. بسته بود")));
    }

    @Test
    public void aVisitFromTheHomePicksItsCustomerAndSendsTheOrder() {
        // a visit from a customer page, ended: it leaves that customer's products and can_change_customer_on_visit false
        VisitActivity first = startVisit(customerPage(1));
        first.findViewById(R.id.btn_menu_exite).performClick();
        reply(first, started(first), R.id.btnOK);
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.btn_visit).performClick();
        // Kept as a controller so the visit can be paused and resumed later, as happens when the
        // user returns from the customer picker.
        ActivityController<VisitActivity> visit = Robolectric.buildActivity(VisitActivity.class, started(main)).setup();
        assertEquals(visit.get().getString(R.string.cus_not_selected), text(visit.get().getWindow().getDecorView(), R.id.lbl_cus_name));
        assertTrue(visit.get().findViewById(R.id.spinner_menu_fi).isEnabled());
        visit.get().findViewById(R.id.btn_menu_select_customer).performClick();
        // The customer is picked through two screens: the route list, then that route's customers.
        // Choosing a customer finishes the customer list.
        SelectRoutActivity routs = open(SelectRoutActivity.class, started(visit.get()));
        row(routs, R.id.recycler, 0).performClick();
        SelectCustomerActivity customers = open(SelectCustomerActivity.class, started(routs));
        waitFor(() -> count(customers, R.id.recycler) > 0);
        row(customers, R.id.recycler, 0).performClick();
        assertTrue(customers.isFinishing());
        // The visit shows the chosen customer only after it resumes, so the pause and resume come
        // before the checks on the id and name.
        visit.pause().resume();
        assertEquals(101, new SalesmanDB(visit.get()).GetVisit().getCus_id());
        assertEquals("فروشگاه آفتاب", text(visit.get().getWindow().getDecorView(), R.id.lbl_cus_name));

        row(visit.get(), R.id.recycler, 0).performClick();
        AddToCartActivity add = open(AddToCartActivity.class, started(visit.get()));
        // Advances the clock by 200 ms so the add-to-cart screen's delayed posts run before the
        // quantity is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((EditText) add.findViewById(R.id.txt_some)).setText("2");
        add.findViewById(R.id.btnOK).performClick();
        // This button opens the cart, as the intent caught next shows.
        visit.get().findViewById(R.id.action_bar_off).performClick();
        Intent toCart = started(visit.get());
        CartActivity cart = open(CartActivity.class, toCart);
        cart.findViewById(R.id.btnOK).performClick();
        Intent toConfirm = started(cart);
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, toConfirm);
        confirm.findViewById(R.id.btnOK).performClick();
        waitFor(confirm::isFinishing);
        // Results are handed back innermost first, confirm to cart and then cart to visit. Only
        // after the cart's result does the visit open the saved order.
        answer(confirm, cart, toConfirm);
        answer(cart, visit.get(), toCart);
        assertEquals(OrderSingleActivity.class.getName(), started(visit.get()).getComponent().getClassName());
    }

    @Test
    public void filtersByCategoryStripGridAndPicker() {
        settings().SetSetting("big_categories", "true");
        VisitActivity visit = startVisit(customerPage(0));
        // big categories: the welcome image stays until a category is picked
        assertEquals(View.VISIBLE, visit.findViewById(R.id.lay_welcome).getVisibility());
        assertEquals(4, count(visit, R.id.recyclerCategories));
        // The first category narrows the list to P001 through P003.
        row(visit, R.id.recyclerCategories, 0).performClick();
        assertEquals(Arrays.asList("P001", "P002", "P003"), sorted(codes(visit)));
        visit.findViewById(R.id.img_welcome).performClick();
        assertEquals(View.GONE, visit.findViewById(R.id.lay_welcome).getVisibility());
        // a category with its own product list
        visit.onBackPressed();
        // Back clears the chosen category, so the next strip tap filters from the full list.
        row(visit, R.id.recyclerCategories, 3).performClick();
        assertEquals(Arrays.asList("P001", "P005", "P007"), sorted(codes(visit)));

        visit.findViewById(R.id.btn_menu_select_category).performClick();
        Intent pick = started(visit);
        ActivitySelectCategory picker = open(ActivitySelectCategory.class, pick);
        ((Spinner) picker.findViewById(R.id.spinner_cat1)).setSelection(0);
        // The looper is idled between the two selections so the second spinner's items follow the
        // first choice.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) picker.findViewById(R.id.spinner_cat2)).setSelection(2);
        picker.findViewById(R.id.btnOK).performClick();
        answer(picker, visit, pick);
        // The chosen pair shows as "parent > child" and leaves P003 alone on the list.
        assertEquals("نوشیدنی > نوشابه", text(visit.getWindow().getDecorView(), R.id.txt_category));
        assertEquals(Arrays.asList("P003"), codes(visit));

        // With can_manfi set, category 1 also lists P006, the one code missing from every earlier
        // list.
        settings().SetSetting("can_manfi", "true");
        visit.onBackPressed();
        row(visit, R.id.recyclerCategories, 1).performClick();
        assertEquals(Arrays.asList("P004", "P005", "P006"), sorted(codes(visit)));

        // with no categories on the phone, OK closes the picker as cancel does
        new SalesmanDB(RuntimeEnvironment.getApplication()).emptyCategory();
        visit.findViewById(R.id.btn_menu_select_category).performClick();
        picker = open(ActivitySelectCategory.class, started(visit));
        picker.findViewById(R.id.btnOK).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void searchesSortsPricesAndMirrors() {
        VisitActivity visit = startVisit(customerPage(0));
        EditText search = visit.findViewById(R.id.action_bar_search);
        search.setText("آبميوه");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("P001", "P002"), sorted(codes(visit)));
        // A lower-case p with Persian digits still finds P003.
        search.setText("p۰۰۳");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("P003"), codes(visit));
        // names starting with the text first, then names holding it
        search.setText("ب");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("P008", codes(visit).get(0));
        assertEquals(Arrays.asList("P001", "P002", "P003", "P004", "P007", "P008"), sorted(codes(visit)));

        search.setText("");
        ((RadioButton) visit.findViewById(R.id.radio_by_code)).setChecked(true);
        assertEquals(Arrays.asList("P001", "P002", "P003", "P004", "P005", "P007", "P008"), codes(visit));

        ((Spinner) visit.findViewById(R.id.spinner_menu_fi)).setSelection(2);
        assertTrue(text(row(visit, R.id.recycler, 0), R.id.txt_info).contains("61,000"));
        ((Spinner) visit.findViewById(R.id.spinner_menu_fi)).setSelection(0);
        assertTrue(text(row(visit, R.id.recycler, 0), R.id.txt_info).contains("65,000"));
        // Mirroring flips each row's image horizontally (scaleX -1). Slide view is saved as
        // visit_view SLIDE and makes the list scroll sideways.
        visit.findViewById(R.id.btn_menu_rotate_images).performClick();
        assertEquals(-1f, row(visit, R.id.recycler, 0).findViewById(R.id.img).getScaleX(), 0);
        visit.findViewById(R.id.btn_menu_slide_view).performClick();
        assertEquals("SLIDE", settings().GetSetting("visit_view"));
        assertTrue(((RecyclerView) visit.findViewById(R.id.recycler)).getLayoutManager().canScrollHorizontally());
    }

    @Test
    public void zoomsAProductImageAndListsAllProducts() {
        VisitActivity visit = startVisit(customerPage(0));
        row(visit, R.id.recycler, 0).findViewById(R.id.img).performClick();
        Intent zoom = started(visit);
        // The image extra is a full URL on this server, under /images/, with a one-digit file
        // name.
        assertTrue(zoom.getStringExtra("image").matches("http://127.0.0.1:\\d+/images/p\\d\\.png"));
        ZoomImageActivity zoomed = open(ZoomImageActivity.class, zoom);
        ZoomageView img = zoomed.findViewById(R.id.img_zoom);
        // Images load asynchronously, so the test waits for a drawable before checking which one
        // it is.
        waitFor(() -> img.getDrawable() != null);
        // the product's picture, not the placeholder of a failed load
        assertNotEquals(R.mipmap.noimage, shadowOf(img.getDrawable()).getCreatedFromResId());

        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.btn_products).performClick();
        // The home product list shows all eight products, one more than the visit's seven.
        assertEquals(8, codes(open(AreaListActivity.class, started(main))).size());
    }

    @Test
    public void questionAndValueScreensFollowTheirExtras() {
        // no_cancel hides Cancel and ok_text renames OK. Back then leaves RESULT_CANCELED.
        ConfirmationActivity ask = open(ConfirmationActivity.class, new Intent()
                .putExtra("title", "t").putExtra("ques", "q").putExtra("no_cancel", 1).putExtra("ok_text", "دوباره"));
        assertEquals(View.GONE, ask.findViewById(R.id.btnCancel).getVisibility());
        assertEquals("دوباره", text(ask.getWindow().getDecorView(), R.id.btnOK));
        ask.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ask).getResultCode());

        TakeValueActivity value = open(TakeValueActivity.class, new Intent()
                .putExtra("title", "t").putExtra("request", "r").putExtra("min", 3).putExtra("num", true));
        EditText field = value.findViewById(R.id.txt_value);
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        field.setText(" 12 ");
        value.findViewById(R.id.btnOK).performClick();
        assertFalse(value.isFinishing());
        field.setText("125");
        value.findViewById(R.id.btnOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(value).getResultCode());
        assertEquals("125", shadowOf(value).getResultIntent().getStringExtra("value"));
    }
}
