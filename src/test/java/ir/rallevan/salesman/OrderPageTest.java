/*
 * Robolectric tests of OrderSingleActivity and the screens it opens: PaymentActivity, the
 * confirmation screen and the card terminal. Each test starts a SalesServer and opens orders
 * through the OrderScreens helpers. Child screens are mostly not run to a real result: answer
 * hands the page a result for the intent it started. Amounts and states are then checked on the
 * page's reloaded header. Settings changed in a test, such as pos or only_transaction, are set
 * after the screen that reads them is opened or before it starts.
 */
package ir.rallevan.salesman;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static ir.rallevan.salesman.OrderScreens.answer;
import static ir.rallevan.salesman.OrderScreens.fromReports;
import static ir.rallevan.salesman.OrderScreens.orderPage;
import static ir.rallevan.salesman.OrderScreens.row;
import static ir.rallevan.salesman.OrderScreens.text;
import static ir.rallevan.salesman.TestSupport.open;
import static ir.rallevan.salesman.TestSupport.settings;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.adtrace.sdk.AdTrace;
import ir.rallevan.salesman.mtools.Numbers;
import salesserver.SalesServer;

/** The order page: showing an order, paying it (by hand or through the card terminal), cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class OrderPageTest {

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
     * Returns the intent of the next activity started for a result and consumes it from the
     * shadow's list. OrderEditTest uses it as well.
     */
    static Intent startedForResult(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void showsTheOrderWithCustomerDateRowsAndDescription() {
        OrderSingleActivity page = orderPage(server, 1002);
        View v = page.getWindow().getDecorView();
        assertEquals(page.getString(R.string.date) + ": 1405/09/24", text(v, R.id.txt_date));
        assertEquals(page.getString(R.string.cus_name) + ": سوپرمارکت نیلوفر", text(v, R.id.txt_cus_name));
        assertEquals(page.getString(R.string.tell) + ": 09121110002", text(v, R.id.txt_cus_tell));
        assertEquals(page.getString(R.string.address) + ": تهران، دربند، کوچه گلستان، پلاک 3", text(v, R.id.txt_cus_address));
        assertEquals("ثبت شده - تحویل صبح", text(v, R.id.txt_desc));
        RecyclerView rv = page.findViewById(R.id.recycler);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("ماست همزده 900 گرمی", text(row(rv, 1), R.id.txt_name));
        assertEquals(Numbers.PriceProgress(51000, ",", 3) + " × " + Numbers.GetBy2(6) + " = " + Numbers.PriceProgress(306000, ",", 3),
                text(row(rv, 1), R.id.txt_price));
        // both order screens address the menu by position
        Menu menu = new PopupMenu(page, v).getMenu();
        // The page's options are inflated into a new PopupMenu's menu so that item order can be
        // checked: pay at position 1 and cancel at position 6.
        page.onCreateOptionsMenu(menu);
        assertEquals(R.id.mnu_pay, menu.getItem(1).getItemId());
        assertEquals(R.id.mnu_cancel, menu.getItem(6).getItemId());
    }

    @Test
    public void payingALowerAmountInCashRecordsItAndReloads() {
        OrderSingleActivity page = orderPage(server, 1002);
        page.findViewById(R.id.toolbar_two).performClick();
        // toolbar_two starts the payment screen for a result, with the amount still owed as an
        // extra.
        Intent toPay = startedForResult(page);
        // 768,000 - 18,000 off + 67,500 tax, nothing paid yet
        assertEquals(817500, toPay.getDoubleExtra("amount", 0), 0.01);
        PaymentActivity pay = open(PaymentActivity.class, toPay);
        pay.findViewById(R.id.btn_change_amount).performClick();
        // The amount dialog answers in Persian digits, and the screen accepts them as 500,000.
        answer(pay, startedForResult(pay), RESULT_OK, new Intent().putExtra("value", "۵۰۰۰۰۰"));
        assertTrue(text(pay.getWindow().getDecorView(), R.id.txt_amount).contains(Numbers.PriceProgress(500000, ",", 3)));
        ((RadioButton) pay.findViewById(R.id.radio_cash)).setChecked(true);
        ((EditText) pay.findViewById(R.id.txt_desc)).setText("رسید 12");
        pay.findViewById(R.id.btnOK).performClick();
        assertEquals(RESULT_OK, shadowOf(pay).getResultCode());

        // The page builds its description from the cash label and the typed note. After the reload
        // 500,000 is recorded, so the next payment asks 817,500 − 500,000 = 317,500.
        answer(page, toPay, RESULT_OK, shadowOf(pay).getResultIntent());
        assertEquals("پرداخت نقدی - رسید 12", page.description);
        waitFor(() -> page.header.getPayed() == 500000);
        assertEquals("پرداخت 500,000 تومان ثبت شد.", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.toolbar_two).performClick();
        assertEquals(317500, startedForResult(page).getDoubleExtra("amount", 0), 0.01);
    }

    @Test
    public void aFailedPaymentOffersToSendItAgain() {
        OrderSingleActivity page = orderPage(server, 1002);
        page.findViewById(R.id.toolbar_two).performClick();
        Intent toPay = startedForResult(page);
        String session = settings().GetSetting("session");
        settings().SetSetting("session", "expired"); // the server refuses the send
        // The payment result is built by hand, skipping PaymentActivity: type 2, amount 100,000
        // and a note.
        answer(page, toPay, RESULT_OK, new Intent().putExtra("type", 2).putExtra("amount", 100000.0).putExtra("desc", "چک 7"));
        waitFor(() -> !page.refreshLayout.isRefreshing());
        // After the refused send the page starts ConfirmationActivity with no_cancel set to 1 to
        // offer a retry. Restoring the session before answering OK lets the retry record 100,000.
        Intent again = startedForResult(page);
        assertEquals(ConfirmationActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("no_cancel", 0));
        settings().SetSetting("session", session);
        answer(page, again, RESULT_OK, null);
        waitFor(() -> page.header.getPayed() == 100000);
        assertEquals("پرداخت چک", page.refid);
    }

    @Test
    public void payGateByStateAndAmountLeft() {
        // The orders come from the last-orders report. Order 1006 is not payable and gets the
        // you_cant_pay_order toast; order 1001 is fully paid and gets payed_before. Neither starts
        // a screen.
        LastOrders last = fromReports(server, R.id.btn_last_orders, LastOrders.class);
        OrderSingleActivity ready = orderPage(last, 1006); // ready to send: not payable
        ready.findViewById(R.id.toolbar_two).performClick();
        assertEquals(ready.getString(R.string.you_cant_pay_order), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ready).getNextStartedActivity());
        OrderSingleActivity paid = orderPage(last, 1001); // delivered and paid in full
        paid.findViewById(R.id.toolbar_two).performClick();
        assertEquals(paid.getString(R.string.payed_before), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(paid).getNextStartedActivity());
    }

    @Test
    public void paymentAmountCanOnlyBeLoweredAndChequeAloneShowsTheMethods() {
        // An amount of 1000 that may be changed, with cheque as the only method. The method radio
        // group is still visible.
        Intent in = new Intent().putExtra("amount", 1000.0).putExtra("can_change", true)
                .putExtra("cash", false).putExtra("cheque", true);
        PaymentActivity pay = open(PaymentActivity.class, in);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.radio_group).getVisibility());
        pay.findViewById(R.id.btn_change_amount).performClick();
        // 1001 is above the payable amount and "12x" is not a number, so each gets its own toast
        // and the amount stays at 1000.
        answer(pay, startedForResult(pay), RESULT_OK, new Intent().putExtra("value", "1001"));
        assertEquals(pay.getString(R.string.input_more_than_payable), ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.btn_change_amount).performClick();
        answer(pay, startedForResult(pay), RESULT_OK, new Intent().putExtra("value", "12x"));
        assertEquals(pay.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        assertEquals(1000, pay.amount, 0);

        // A zero amount finishes the payment screen at once.
        assertTrue(open(PaymentActivity.class, new Intent().putExtra("amount", 0.0)).isFinishing());
        // With only_transaction true, both the change-amount button and the method choice are
        // hidden.
        settings().SetSetting("only_transaction", "true");
        PaymentActivity only = open(PaymentActivity.class, in);
        assertEquals(View.GONE, only.findViewById(R.id.btn_change_amount).getVisibility());
        assertEquals(View.GONE, only.findViewById(R.id.radio_group).getVisibility());
    }

    @Test
    public void withATerminalATransferIsPaidOnTheCardReader() {
        OrderSingleActivity page = orderPage(server, 1002);
        settings().SetSetting("pos", "true");
        // The tracked events are cleared so that index 0 below is this payment's event.
        AdTrace.TRACKED_EVENTS.clear();
        page.findViewById(R.id.toolbar_two).performClick();
        Intent toPay = startedForResult(page);
        PaymentActivity pay = open(PaymentActivity.class, toPay);
        // With pos true, OK starts the card terminal's activity for a result. Its Amount extra is
        // 817,500 × 10 = "8175000", and TransType is 1.
        pay.findViewById(R.id.btnOK).performClick();
        Intent terminal = startedForResult(pay);
        assertEquals("ir.sep.android.smartpos/.ThirdPartyActivity", terminal.getComponent().flattenToShortString());
        assertEquals("8175000", terminal.getStringExtra("Amount")); // toman to rial
        assertEquals(1, terminal.getIntExtra("TransType", 0));

        // State 3 shows the failure toast and keeps the payment screen open, so OK can start a new
        // terminal request.
        answer(pay, terminal, RESULT_OK, new Intent().putExtra("State", 3));
        assertEquals("تراکنش ناموفق...!", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.btnOK).performClick();
        terminal = startedForResult(pay);
        // State 0 finishes the payment screen and logs an event with revenue 8,175,000.
        answer(pay, terminal, RESULT_OK, new Intent().putExtra("State", 0).putExtra("RefNum", "778899")
                .putExtra("TerminalId", "T-15").putExtra("Pan", "6037****1234"));
        assertTrue(pay.isFinishing());
        assertEquals(8175000, AdTrace.TRACKED_EVENTS.get(0).getRevenue(), 0);

        // The page takes refid from RefNum. Its description joins TerminalId, "- ", a card label
        // and Pan, and after the reload the full 817,500 is recorded as paid.
        answer(page, toPay, RESULT_OK, shadowOf(pay).getResultIntent());
        assertEquals("778899", page.refid);
        assertEquals("T-15- شماره کارت: 6037****1234", page.description);
        waitFor(() -> page.header.getPayed() == 817500);
    }

    @Test
    public void cancelAsksFirstAndOnlyARegisteredOrderIsCancelled() {
        LastOrders last = fromReports(server, R.id.btn_last_orders, LastOrders.class);
        OrderSingleActivity page = orderPage(last, 1002);
        // Cancel first asks with confirm_cancel_order. A RESULT_CANCELED answer keeps state 0, and
        // OK moves the order to state 4 with the status label updated.
        shadowOf(page).clickMenuItem(R.id.mnu_cancel);
        Intent ask = startedForResult(page);
        assertEquals(page.getString(R.string.confirm_cancel_order), ask.getStringExtra("ques"));
        answer(page, ask, RESULT_CANCELED, null);
        assertEquals(0, page.header.getState());
        shadowOf(page).clickMenuItem(R.id.mnu_cancel);
        answer(page, startedForResult(page), RESULT_OK, null);
        waitFor(() -> page.header.getState() == 4);
        assertEquals("لغو شده - تحویل صبح", text(page.getWindow().getDecorView(), R.id.txt_desc));

        // Delivered order 1001 is refused by the server. The test waits for the refresh to end,
        // then expects the refusal toast and an unchanged state of 5.
        OrderSingleActivity delivered = orderPage(last, 1001);
        shadowOf(delivered).clickMenuItem(R.id.mnu_cancel);
        answer(delivered, startedForResult(delivered), RESULT_OK, null);
        waitFor(() -> !delivered.refreshLayout.isRefreshing());
        assertEquals("سفارش در وضعیت «تحویل شده» است و لغو نمی‌شود.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, delivered.header.getState());
    }
}
