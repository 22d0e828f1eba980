/*
 * Tests the driver's order page, opened either from the driver's list through the map and a
 * marker, or directly by order id, against a SalesServer started for each test. loaded waits for
 * the swipe-refresh indicator to stop, which is how each step knows the order was fetched or
 * reloaded. Payment, edit and cancel go through screens started for a result. answer replays what
 * PaymentActivity or ConfirmationActivity itself returns, and onServer reads the order back from
 * the server to check the effect. Teardown also clears the static Constants.mLocation.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.MapActivityTest.onServer;
import static ir.rallevan.salesman.TestSupport.login;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.Constants;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class OrderSingleDriverTest {

    SalesServer server;
    /**
     * Set by loaded; text, refreshing and answer all read the current page from it, so opening
     * another order replaces it.
     */
    OrderSingleDriverActivity page;

    @Before
    public void startServer() {
        server = SalesServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
        // The location is static and would otherwise carry over into the next test.
        Constants.mLocation = null;
    }

    /** The list, the map, the pin of order 1004 and "see", as the driver goes. */
    private void openFromTheMap() {
        // Opens the driver's list with the given latitude and longitude as the current position.
        DriverOrdersActivity list = DriverOrdersTest.openList(server, 35.7082, 51.3561);
        shadowOf(list).clickMenuItem(R.id.mnu_see_on_map);
        MapActivity map = TestSupport.open(MapActivity.class, shadowOf(list).getNextStartedActivity());
        GoogleMap google = MapActivityTest.mapOf(map);
        google.performMarkerClick(google.getMarkers().get(0));
        map.findViewById(R.id.btnSee).performClick();
        loaded(TestSupport.open(OrderSingleDriverActivity.class, shadowOf(map).getNextStartedActivity()));
    }

    private void loaded(OrderSingleDriverActivity activity) {
        page = activity;
        // The page's fields and menus are only read after the refresh indicator stops, so a test
        // never sees a half-loaded order.
        waitFor(() -> !refreshing());
    }

    private boolean refreshing() {
        return ((SwipeRefreshLayout) page.findViewById(R.id.refresh)).isRefreshing();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Answers the screen the page started for a result with what that screen itself returns. */
    private void answer(Activity asked, int button) {
        // This consumes the queued intent, so callers only peek at it before opening the asked
        // screen from it.
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        asked.findViewById(button).performClick();
        // The asked screen's own result code and intent are handed to the page as though it had
        // returned them.
        shadowOf(page).receiveResult(started, shadowOf(asked).getResultCode(), shadowOf(asked).getResultIntent());
    }

    @Test
    public void showsTheOrderAndThePaymentPickedInPaymentActivityIsSaved() throws IOException {
        openFromTheMap();
        assertEquals(page.getString(R.string.cus_name) + ": فروشگاه زنجیره‌ای پارس", text(R.id.txt_cus_name));
        assertEquals(page.getString(R.string.date) + ": 1405/09/25", text(R.id.txt_date));
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertTrue(text(R.id.txt_desc).startsWith("در مسیر تحویل"));
        Menu menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        // The first menu item is hidden for the driver, while pay, edit and cancel show.
        assertFalse(menu.getItem(0).isVisible());
        assertTrue(menu.findItem(R.id.mnu_pay).isVisible() && menu.findItem(R.id.mnu_edit).isVisible() && menu.findItem(R.id.mnu_cancel).isVisible());
        // toolbar_one is hidden on the driver's page.
        assertEquals(View.GONE, page.findViewById(R.id.toolbar_one).getVisibility());

        Visit order = onServer(1004);
        // The remainder PaymentActivity should receive: total, minus discount, plus extra, minus
        // what was already paid.
        double remain = order.getTotal() - order.getOff() + order.getExtra() - order.getPayed();
        shadowOf(page).clickMenuItem(R.id.mnu_pay);
        Intent pay = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(remain, pay.getDoubleExtra("amount", 0), 0);
        // The amount may be changed, and both cash and cheque are offered.
        assertTrue(pay.getBooleanExtra("can_change", false) && pay.getBooleanExtra("cash", false) && pay.getBooleanExtra("cheque", false));
        PaymentActivity payment = TestSupport.open(PaymentActivity.class, pay);
        ((RadioButton) payment.findViewById(R.id.radio_cash)).setChecked(true);
        ((EditText) payment.findViewById(R.id.txt_desc)).setText("پول نقد");
        // Cash is picked with a note; OK makes PaymentActivity set its own result, which goes back
        // to the page.
        answer(payment, R.id.btnOK);
        // Waits for the payment toast and then for the reload it starts.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("پرداخت "));
        waitFor(() -> !refreshing());
        // Paying the whole remainder leaves the server's paid amount at total minus discount plus
        // extra.
        assertEquals(order.getTotal() - order.getOff() + order.getExtra(), onServer(1004).getPayed(), 0.001);
        // toolbar_two also starts payment, but an order already fully paid answers with
        // payed_before instead.
        page.findViewById(R.id.toolbar_two).performClick();
        assertEquals(page.getString(R.string.payed_before), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedPaymentIsOfferedAgainWithTheSameValues() throws IOException {
        openFromTheMap();
        page.findViewById(R.id.toolbar_two).performClick();
        Intent pay = shadowOf(page).getNextStartedActivityForResult().intent;
        // A payment of type 2 that is 1000 more than the remainder is refused by the page.
        shadowOf(page).receiveResult(pay, Activity.RESULT_OK,
                new Intent().putExtra("type", 2).putExtra("amount", pay.getDoubleExtra("amount", 0) + 1000));
        // The loop runs twice: each OK offers the same values again, they are refused again, and
        // the confirmation comes back each time.
        for (int i = 0; i < 2; i++) {
            waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null && shadowOf(page)
                    .peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(ConfirmationActivity.class.getName()));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("مبلغ پرداخت بیشتر از مانده سفارش"));
            Intent again = shadowOf(page).peekNextStartedActivityForResult().intent;
            // no_cancel 1 leaves the confirmation only an OK button, labelled again.
            assertEquals(1, again.getIntExtra("no_cancel", 0));
            assertEquals(page.getString(R.string.again), again.getStringExtra("ok_text"));
            answer(TestSupport.open(ConfirmationActivity.class, again), R.id.btnOK);
        }
        // None of the refused tries changed the server's paid amount, which stays at 500000.
        assertEquals(500000, onServer(1004).getPayed(), 0);
    }

    @Test
    public void paymentOnlyInTourOrDeliveredAndNotAnotherDriversOrder() {
        login(server, "driver", "1234");
        // Opened by id alone, without going through the list or the map.
        Intent page1007 = new Intent(RuntimeEnvironment.getApplication(), OrderSingleDriverActivity.class).putExtra("id", 1007);
        loaded(TestSupport.open(OrderSingleDriverActivity.class, page1007));
        page.findViewById(R.id.toolbar_two).performClick();
        // Order 1007 cannot be paid from this page and gives you_cant_pay_order.
        assertEquals(page.getString(R.string.you_cant_pay_order), ShadowToast.getTextOfLatestToast());
        loaded(TestSupport.open(OrderSingleDriverActivity.class, new Intent(page1007).putExtra("id", 1001)));
        page.findViewById(R.id.toolbar_two).performClick();
        // Order 1001 is already paid and gives payed_before.
        assertEquals(page.getString(R.string.payed_before), ShadowToast.getTextOfLatestToast());

        loaded(TestSupport.open(OrderSingleDriverActivity.class, new Intent(page1007).putExtra("id", 1002)));
        // Order 1002 is not found for the driver, so the page shows a toast and closes.
        assertEquals("سفارش یافت نشد.", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void cancelAfterConfirmationShareEditPrintAndPdf() throws IOException {
        openFromTheMap();
        shadowOf(page).clickMenuItem(R.id.mnu_share_order_brief);
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The brief text's third line repeats the page's description line.
        assertEquals("پخش رالوان\nفروشگاه زنجیره‌ای پارس " + page.getString(R.string.daear) + ":\n" + text(R.id.txt_desc),
                share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(page).clickMenuItem(R.id.mnu_fish_print_order);
        Intent print = shadowOf(page).getNextStartedActivity();
        assertEquals(PrintOrderByHtmlToBitmap.class.getName(), print.getComponent().getClassName());
        // The receipt menu starts PrintOrderByHtmlToBitmap with the order id as the id extra.
        assertEquals(1004, print.getIntExtra("id", 0));
        page.findViewById(R.id.toolbar_three).performClick();
        // toolbar_three starts it with auto_print present and false, so it waits for the user.
        assertFalse(shadowOf(page).getNextStartedActivity().getBooleanExtra("auto_print", true));

        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("external");
        // An external storage folder and the all-files permission are in place before the invoice
        // PDF is written.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(page).clickMenuItem(R.id.mnu_print_invoice);
        // The invoice name holds the order id 1004 and the order's date without slashes.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "amatis-visitor-invoice/invoice_1004_14050925.pdf").exists());

        shadowOf(page).clickMenuItem(R.id.mnu_edit);
        Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(OrderSingleForEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1004, edit.getIntExtra("id", 0));
        // An OK edit result with no data makes the page reload, which the refresh indicator shows
        // at once.
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(refreshing());
        waitFor(() -> !refreshing());

        shadowOf(page).clickMenuItem(R.id.mnu_cancel);
        Intent ask = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals(page.getString(R.string.confirm_cancel_order), ask.getStringExtra("ques"));
        // Cancel on the confirmation leaves the order as it is and starts no reload.
        answer(TestSupport.open(ConfirmationActivity.class, ask), R.id.btnCancel);
        assertFalse(refreshing());
        shadowOf(page).clickMenuItem(R.id.mnu_cancel);
        // OK cancels the order: a toast names its number and the description turns to the
        // cancelled state.
        answer(TestSupport.open(ConfirmationActivity.class, shadowOf(page).peekNextStartedActivityForResult().intent), R.id.btnOK);
        waitFor(() -> "سفارش شماره 1004 لغو شد.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(R.id.txt_desc).startsWith("لغو شده"));
        // The server now holds state 4 for order 1004.
        assertEquals(4, onServer(1004).getState());
    }
}
