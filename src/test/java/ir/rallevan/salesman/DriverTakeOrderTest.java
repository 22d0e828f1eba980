/*
 * Tests the screen where a driver looks up an order by number and adds it to the tour or removes
 * it from the tour with long presses. Before each test the driver list is opened through
 * DriverOrdersTest.openList, and this screen is started from the list's take-order menu item. The
 * search, canAdd and longPress helpers wrap the type, tap and wait steps. canAdd also checks on
 * every lookup that exactly one of the add and remove panels is shown.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.rallevan.salesman.mtools.Constants;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class DriverTakeOrderTest {

    SalesServer server;
    DriverTakeOrder take;

    @Before
    public void openTakeOrder() {
        server = SalesServer.start(0);
        DriverOrdersActivity list = DriverOrdersTest.openList(server, 35.7, 51.3);
        shadowOf(list).clickMenuItem(R.id.mnu_take_order);
        take = TestSupport.open(DriverTakeOrder.class, shadowOf(list).getNextStartedActivity());
    }

    @After
    public void stopServer() {
        server.stop();
        Constants.mLocation = null;
    }

    private void search(String number) {
        // Clears earlier toasts so that any wait after this search sees only the toast this search
        // caused.
        ShadowToast.reset();
        ((EditText) take.findViewById(R.id.edt_order_id)).setText(number);
        take.findViewById(R.id.btn_search).performClick();
    }

    private int shown(int id) {
        return take.findViewById(id).getVisibility();
    }

    /** Waits for the lookup; true when the order can be added (200), false when it is in the tour (220). */
    private boolean canAdd() {
        waitFor(() -> shown(R.id.lay_order_info) == View.VISIBLE);
        // The add panel is visible exactly when the remove panel is gone.
        assertEquals(shown(R.id.lay_add_to_tour) == View.VISIBLE, shown(R.id.lay_remove_from_tour) == View.GONE);
        return shown(R.id.lay_add_to_tour) == View.VISIBLE;
    }

    private void longPress(int button, String message) {
        // Adding and removing both need a long press, and the waited-for confirmation toast marks
        // the server's reply.
        take.findViewById(button).performLongClick();
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLongPressAddsAnOrderToTheTourAndAnotherTakesItOut() {
        search("۱۰۰۲");
        // A number typed in Persian digits finds order 1002.
        assertEquals(true, canAdd());
        assertEquals("شماره سفارش: 1002", ((TextView) take.findViewById(R.id.txt_order_id)).getText().toString());
        assertEquals("سوپرمارکت نیلوفر", ((TextView) take.findViewById(R.id.txt_cus_name)).getText().toString());
        assertEquals("۷۵۰,۰۰۰ تومان", ((TextView) take.findViewById(R.id.txt_total)).getText().toString());

        longPress(R.id.btnOK, "سفارش شماره 1002 به تور شما اضافه شد.");
        assertEquals(false, canAdd());
        // A new list screen shows three rows, because the tour now holds 1002.
        DriverOrdersActivity list = TestSupport.open(DriverOrdersActivity.class, new Intent());
        waitFor(() -> DriverOrdersTest.rows(list) == 3);

        longPress(R.id.btnCancel, "سفارش شماره 1002 از تور شما حذف شد.");
        assertEquals(true, canAdd());
    }

    @Test
    public void onlyOrdersThatCanGoInOrAreInTheTourAreShown() {
        // Order 1003 is already in the tour, so only removal is offered.
        search("1003");
        assertEquals(false, canAdd());

        // An empty number is refused locally with the check_order_id message.
        search("");
        assertEquals(take.getString(R.string.check_order_id), ShadowToast.getTextOfLatestToast());
        for (String[] refused : new String[][]{{"9999", "سفارشی با این شماره یافت نشد."},
                {"1005", "سفارش در وضعیت «لغو شده» است و به تور اضافه نمی‌شود."}}) {
            // An unknown number and a cancelled order are each refused with the server's message,
            // and no order details are shown.
            search(refused[0]);
            waitFor(() -> refused[1].equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, shown(R.id.lay_order_info));
        }
    }
}
