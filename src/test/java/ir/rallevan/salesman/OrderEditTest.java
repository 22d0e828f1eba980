/*
 * Robolectric tests of editing order 1002 from OrderSingleActivity. The Before step presses
 * toolbar_one on the order page and builds OrderSingleForEditActivity from the started intent with
 * an ActivityController. It then waits for the screen's updated flag. The tests drive the row
 * editor, the product picker and the confirm screen, and go back to the edit screen by pausing and
 * resuming the controller. Results are fed back by hand with answer. Expected totals are built in
 * the same text format the screen uses.
 */
package ir.rallevan.salesman;

import static android.app.Activity.RESULT_OK;
import static ir.rallevan.salesman.OrderPageTest.startedForResult;
import static ir.rallevan.salesman.OrderScreens.answer;
import static ir.rallevan.salesman.OrderScreens.orderPage;
import static ir.rallevan.salesman.OrderScreens.row;
import static ir.rallevan.salesman.OrderScreens.text;
import static ir.rallevan.salesman.TestSupport.open;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ir.rallevan.salesman.mtools.Numbers;
import salesserver.SalesServer;

/** Editing an order from its page: rows changed and added, confirmed, and the page reloaded. */
@RunWith(RobolectricTestRunner.class)
public class OrderEditTest {

    SalesServer server;
    OrderSingleActivity page;
    Intent toEdit;
    /**
     * The controller is kept so that tests can pause and resume the edit screen, as if coming back
     * from a child screen. The row list and total are checked only after such a resume.
     */
    ActivityController<OrderSingleForEditActivity> screen;
    OrderSingleForEditActivity edit;
    RecyclerView rows;

    /** Order 1002 (12 cola at 37,000; 6 yogurt at 54,000 - 3,000) opened for editing. */
    @Before
    public void openEdit() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the product refresh in one go
        server = SalesServer.start(0);
        page = orderPage(server, 1002);
        page.findViewById(R.id.toolbar_one).performClick();
        // startedForResult consumes the start from the for-result list. The extra read below
        // drains the same start from the plain list, so later reads of the page's started
        // activities do not return it.
        toEdit = startedForResult(page);
        shadowOf(page).getNextStartedActivity(); // the same start, from the other list
        screen = Robolectric.buildActivity(OrderSingleForEditActivity.class, toEdit).setup();
        edit = screen.get();
        // Rows are read only after the edit screen sets its updated flag.
        waitFor(() -> edit.updated);
        rows = edit.findViewById(R.id.recycler);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the row editor the edit screen started, sets the quantity and presses a button. */
    private EditOrderRowActivity rowEditor(String some, int button) {
        EditOrderRowActivity editor = open(EditOrderRowActivity.class, shadowOf(edit).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.txt_some)).setText(some);
        editor.findViewById(button).performClick();
        screen.pause().resume(); // back on the edit screen
        return editor;
    }

    /**
     * Adds a product through the mnu_add picker: it types the search text, expects exactly one
     * match, clicks it and checks that the picker finishes. The edit screen then starts a row
     * editor for the added product, which the caller handles with rowEditor.
     */
    private void addProduct(String search) {
        shadowOf(edit).clickMenuItem(R.id.mnu_add);
        SelectProductAcitivy select = open(SelectProductAcitivy.class, shadowOf(edit).getNextStartedActivity());
        ((EditText) select.findViewById(R.id.edt_search)).setText(search);
        RecyclerView list = select.findViewById(R.id.recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        assertTrue(select.isFinishing());
        screen.pause().resume();
    }

    /**
     * Builds the expected total: the cart_total label, the sum grouped by commas every 3 digits, "
     * تومان", a newline, then the cart_count label and the count. For example, total(1096000, 3)
     * gives 1,096,000 with a count of 3.
     */
    private String total(double sum, int count) {
        return edit.getString(R.string.cart_total) + " " + Numbers.PriceProgress(sum, ",", 3) + " تومان\n"
                + edit.getString(R.string.cart_count) + " " + count;
    }

    @Test
    public void rowsAreChangedAndAddedConfirmedAndThePageReloads() {
        row(rows, 0).findViewById(R.id.btnEditCard).performClick();
        EditOrderRowActivity editor = open(EditOrderRowActivity.class, shadowOf(edit).getNextStartedActivity());
        // the row's price, not today's list price (38,000)
        assertEquals(Numbers.PriceProgress(37000, ",", 3), text(editor.getWindow().getDecorView(), R.id.txt_fi));
        ((EditText) editor.findViewById(R.id.txt_some)).setText("18");
        editor.findViewById(R.id.btnOK).performClick();
        assertEquals("سبد خرید ویرایش شد.", ShadowToast.getTextOfLatestToast());
        screen.pause().resume();
        // 18 × 37,000 + 6 × 51,000 = 666,000 + 306,000 = 972,000, where 51,000 is the yogurt's
        // 54,000 less 3,000.
        assertEquals(total(18 * 37000 + 6 * 51000, 2), text(edit.getWindow().getDecorView(), R.id.txt_totall));

        addProduct("سيب");
        rowEditor("2", R.id.btnOK);
        assertEquals("کالا به سبد خرید اضافه شد.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows.getAdapter().getItemCount());
        assertTrue(text(row(rows, 2), R.id.txt_info).startsWith("آبمیوه سیب 1 لیتری"));
        // 972,000 + 2 × 62,000 = 1,096,000, the same sum the confirm screen shows below.
        assertEquals(total(972000 + 2 * 62000, 3), text(edit.getWindow().getDecorView(), R.id.txt_totall));

        // OK on the edit screen starts OrderEditConfirmActivity for a result, which lists all 3
        // rows.
        edit.findViewById(R.id.btnOK).performClick();
        Intent toConfirm = startedForResult(edit);
        OrderEditConfirmActivity confirm = open(OrderEditConfirmActivity.class, toConfirm);
        assertEquals(3, ((LinearLayout) confirm.findViewById(R.id.lay_rows)).getChildCount());
        assertEquals(total(1096000, 3), ((TextView) confirm.findViewById(R.id.txt_totall)).getText().toString());
        confirm.findViewById(R.id.btnOK).performClick();
        waitFor(confirm::isFinishing);
        assertEquals(RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals("سفارش شماره 1002 ویرایش شد.", ShadowToast.getTextOfLatestToast());

        // The confirm result goes back to the edit screen, which finishes. The edit screen's
        // result then goes to the page, which reloads three rows from the server: cola at 18 and
        // the new row at 2.
        answer(edit, toConfirm, RESULT_OK, shadowOf(confirm).getResultIntent());
        assertTrue(edit.isFinishing());
        answer(page, toEdit, RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor(() -> page.detail.size() == 3);
        assertEquals(2, page.detail.get(2).getSome(), 0);
        assertEquals(18, page.detail.get(0).getSome(), 0);
    }

    @Test
    public void totalsCountOnlyConfirmedRowsAndAnEmptyOrderIsNotSent() {
        // the row names come from the products refreshed on opening (none were stored before)
        assertTrue(text(row(rows, 0), R.id.txt_info).startsWith("نوشابه کولا 1.5 لیتری\nکدکالا: "));
        // 12 × 37,000 + 6 × 51,000 = 444,000 + 306,000 = 750,000.
        String before = total(12 * 37000 + 6 * 51000, 2);
        assertEquals(before, text(edit.getWindow().getDecorView(), R.id.txt_totall));

        addProduct("پرتقال");
        rowEditor("3", R.id.btnCancel); // the added product is dropped with its editor
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(before, text(edit.getWindow().getDecorView(), R.id.txt_totall));

        row(rows, 0).findViewById(R.id.btnEditCard).performClick();
        // A quantity of 7 is refused: the editor stays open and its field is reset to 6.
        EditOrderRowActivity editor = rowEditor("7", R.id.btnOK); // cola goes by 6
        assertFalse(editor.isFinishing());
        assertEquals(Numbers.GetBy2(6), text(editor.getWindow().getDecorView(), R.id.txt_some));
        ((EditText) editor.findViewById(R.id.txt_some)).setText("0");
        editor.findViewById(R.id.btnOK).performClick();
        assertEquals("کالا از سبد خرید حذف شد.", ShadowToast.getTextOfLatestToast());
        screen.pause().resume();
        assertEquals(edit.getString(R.string.row_deleted), text(row(rows, 0), R.id.txt_total));
        assertEquals(total(6 * 51000, 1), text(edit.getWindow().getDecorView(), R.id.txt_totall));

        // Setting the second row to 0 as well leaves no confirmed rows. OK then only shows
        // edit_order_is_empty and starts no confirm screen.
        row(rows, 1).findViewById(R.id.btnEditCard).performClick();
        rowEditor("0", R.id.btnOK);
        edit.findViewById(R.id.btnOK).performClick();
        assertEquals(edit.getString(R.string.edit_order_is_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }
}
