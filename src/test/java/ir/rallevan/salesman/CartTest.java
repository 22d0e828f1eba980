/*
 * Exercises the cart under Robolectric: adding products from the visit screen, the quantity, step,
 * limit and price checks of AddToCartActivity, and the cart list with its bonus rows. Each test
 * starts a SalesServer, logs in, starts a visit on the first customer and reads results back
 * through SalesmanDB. addToCart opens the row screen for a product id and idles 200 ms so the
 * delayed price fill has run. save types a quantity, presses OK and reports whether the screen
 * finished, which is how a saved row shows.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.login;
import static ir.rallevan.salesman.TestSupport.open;
import static ir.rallevan.salesman.TestSupport.settings;
import static ir.rallevan.salesman.Visits.codes;
import static ir.rallevan.salesman.Visits.customerPage;
import static ir.rallevan.salesman.Visits.row;
import static ir.rallevan.salesman.Visits.startVisit;
import static ir.rallevan.salesman.Visits.started;
import static ir.rallevan.salesman.Visits.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ir.rallevan.salesman.models.Ashantion;
import ir.rallevan.salesman.models.Cart;
import ir.rallevan.salesman.models.Product;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import me.toptas.fancyshowcase.FancyShowCaseView;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    SalesServer server;
    VisitActivity visit;
    SalesmanDB db;

    @Before
    public void start() {
        server = SalesServer.start(0);
        login(server, "salesman", "1234");
        visit = startVisit(customerPage(0));
        // Opened on the visit's context. Tests read cart rows through it and change products
        // through it before opening screens.
        db = new SalesmanDB(visit);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The cart row screen of a product, as the product list opens it. */
    private AddToCartActivity addToCart(int id) {
        AddToCartActivity a = open(AddToCartActivity.class, new Intent().putExtra("id", id));
        // the price field is filled by a delayed post
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return a;
    }

    /** Types the quantity and presses OK; true when the row was saved. */
    private static boolean save(AddToCartActivity a, String some) {
        ((EditText) a.findViewById(R.id.txt_some)).setText(some);
        a.findViewById(R.id.btnOK).performClick();
        // A refused row leaves the screen open with a toast, so isFinishing is false.
        return a.isFinishing();
    }

    private static int fancies(VisitActivity a) {
        int n = 0;
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // Only direct children of the decor view are counted; a hint nested deeper would not be
        // seen.
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof FancyShowCaseView)
                n++;
        return n;
    }

    @Test
    public void addsAProductFromTheListAndShowsTheCartHintOnce() {
        // A second VisitActivity is built from the same intent so the test can drive its pause and
        // resume through the controller.
        ActivityController<VisitActivity> va = Robolectric.buildActivity(VisitActivity.class, visit.getIntent()).setup();
        // The row is found by product code, so the test does not depend on the list's order.
        row(va.get(), R.id.recycler, codes(va.get()).indexOf("P005")).performClick();
        Intent add = started(va.get());
        assertEquals(5, add.getIntExtra("id", 0));
        assertTrue(save(addToCart(5), "3"));
        Cart c = db.GetCartById(5);
        assertEquals(3, c.getSome(), 0);
        // The price and the discount come from product 5's catalogue data, not from the typed
        // quantity.
        assertEquals(55000, c.getPrice(), 0);
        // the product's own discount
        assertEquals(3000, c.getOff(), 0);

        // After pause and resume, the action bar's cart size reads 1 for the one saved row.
        va.pause().resume();
        assertEquals("1", text(va.get().getWindow().getDecorView(), R.id.action_bar_cart_size));
        assertEquals(1, fancies(va.get()));
        // A second resume must not add another hint; the count stays at 1.
        va.pause().resume();
        assertEquals(1, fancies(va.get()));
    }

    @Test
    public void cartRowChecks() {
        AddToCartActivity a = addToCart(3);
        // a step of 6: 10 becomes 12, not saved yet
        assertFalse(save(a, "10"));
        assertEquals("12", text(a.getWindow().getDecorView(), R.id.txt_some));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("مضربی از 6"));

        a = addToCart(1);
        // Product 1 refuses 121 and names 120 in its toast.
        assertFalse(save(a, "121"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("120"));
        // boxes of 12 and units
        ((EditText) a.findViewById(R.id.txt_box)).setText("2");
        ((EditText) a.findViewById(R.id.txt_adad)).setText("3");
        // 2 boxes of 12 plus 3 units gives 27, which is written back into the quantity field as
        // the fields change.
        assertEquals("27", text(a.getWindow().getDecorView(), R.id.txt_some));
        // Pressed directly rather than through save, because save would overwrite the computed
        // quantity.
        a.findViewById(R.id.btnOK).performClick();
        assertEquals(27, db.GetCartById(1).getSome(), 0);

        // Product 4 refuses 50 and names 48 in its toast.
        assertFalse(save(addToCart(4), "50"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("48"));

        Product p = db.GetProductById(8);
        p.setMin(5);
        // Raising product 8's minimum to 5: the product stays listed in the catalogue, while a
        // quantity of 2 is refused.
        db.updateProduct(p);
        // still in the catalogue
        assertTrue(codes(open(AreaListActivity.class, new Intent())).contains("P008"));
        assertFalse(save(addToCart(8), "2"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("حداقل"));

        settings().SetSetting("can_manfi", "true");
        settings().SetSetting("can_change_price", "true");
        // With both settings on, the price field is edited: a price of 0 is refused with a toast,
        // and the grouped text 61,500 is accepted and stored as 61500.
        a = addToCart(2);
        ((EditText) a.findViewById(R.id.txt_fi)).setText("0");
        assertFalse(save(a, "100"));
        assertEquals("قیمت را بررسی کنید", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.txt_fi)).setText("61,500");
        assertTrue(save(a, "100"));
        assertEquals(61500, db.GetCartById(2).getPrice(), 0);

        // editing a row to 0 removes it and its bonus row
        Cart bonus = db.GetCartById(2);
        bonus.setPrice(0);
        // Writing a copy of row 2 with price 0 through updateCartAshantion gives product 2 a bonus
        // row, so the zero edit below can be seen removing both.
        db.updateCartAshantion(bonus);
        a = addToCart(2);
        // Reopening a product already in the cart shows its saved quantity.
        assertEquals("100", text(a.getWindow().getDecorView(), R.id.txt_some));
        // A quantity of 0 finishes the screen like a save but deletes the row.
        assertTrue(save(a, "0"));
        assertFalse(db.isInCart(2));
        assertFalse(db.isInCartAshantion(2));

        // with no consumer price the stock line shows once, also after the screen resumes
        settings().SetSetting("show_stack", "true");
        p = db.GetProductById(3);
        p.setConsumer(0);
        db.updateProduct(p);
        ActivityController<AddToCartActivity> resumed = Robolectric.buildActivity(AddToCartActivity.class,
                new Intent().putExtra("id", 3)).setup().pause().resume().postResume();
        assertEquals(resumed.get().getString(R.string.stack) + " " + Numbers.GetBy2(p.getStack()),
                text(resumed.get().getWindow().getDecorView(), R.id.lbl_info));
    }

    @Test
    public void cartListsTheRowsEditsThemAndKeepsBonusRows() {
        for (float buy : new float[]{12.9f, 12.5f}) {   // fractional tiers, stored out of order
            Ashantion tier = new Ashantion();
            tier.setP_id(7);
            tier.setBuy(buy);
            tier.setProduct01(7);
            tier.setBonus01(1);
            // Each tier gives one unit of product 7 itself as the bonus.
            db.updateAshntion(tier);
        }
        // 24 of P007 and 2 of P005; whether these saves succeed is not checked here.
        save(addToCart(7), "24");
        save(addToCart(5), "2");
        visit.findViewById(R.id.action_bar_off).performClick();
        Intent open = started(visit);
        CartActivity cart = open(CartActivity.class, open);
        assertEquals(2, Visits.count(cart, R.id.recycler));
        // ordered by name: ماست (P005) before چیپس (P007)
        String five = text(row(cart, R.id.recycler, 0), R.id.txt_info);
        // Price 55,000 minus discount 3,000 gives a unit of 52,000; times 2 it gives the 104,000
        // row total.
        assertTrue(five, five.contains("P005") && five.contains("55,000") && five.contains("3,000")
                && five.contains("52,000") && five.contains("تعداد: 2"));
        assertTrue(text(row(cart, R.id.recycler, 0), R.id.txt_row_total).contains("104,000"));
        assertEquals(View.GONE, row(cart, R.id.recycler, 0).findViewById(R.id.btn_ashantion).getVisibility());
        // 944,000 is the whole cart: 104,000 for P005 plus 840,000 for the 24 of P007.
        assertTrue(text(cart.getWindow().getDecorView(), R.id.txt_total).contains("944,000"));

        // Tapping a row reopens its product's row screen, here with id 5.
        row(cart, R.id.recycler, 0).performClick();
        assertEquals(5, started(cart).getIntExtra("id", 0));

        View seven = row(cart, R.id.recycler, 1);
        assertTrue(text(seven, R.id.txt_info).contains("اشانتیون با خرید 24: 2 چیپس نمکی بزرگ و 3 بیسکویت کرمدار"));
        // The tier for 24 was not added by this test. The regex checks that the tiers are listed
        // in ascending buy order, 12.5, 12.9, 24, although 12.9 was stored first.
        assertTrue(text(seven, R.id.txt_info).matches("(?s).*خرید 12.5: .*خرید 12.9: .*خرید 24: .*"));
        // The tiered row's bonus button opens AddToAshantionActivity.
        seven.findViewById(R.id.btn_ashantion).performClick();
        Intent bonus = started(cart);
        assertEquals(AddToAshantionActivity.class.getName(), bonus.getComponent().getClassName());
        AddToAshantionActivity a = open(AddToAshantionActivity.class, bonus);
        ((EditText) a.findViewById(R.id.txt_adad)).setText("2");
        a.findViewById(R.id.btnOK).performClick();
        // The bonus row is kept apart from the paid row, with quantity 2, price 0 and the bonus
        // label as its description.
        Cart kept = db.GetCartAshantionById(7);
        assertEquals(2, kept.getSome(), 0);
        assertEquals(0, kept.getPrice(), 0);
        assertEquals(visit.getString(R.string.ashantion), kept.getDesc());
    }
}
