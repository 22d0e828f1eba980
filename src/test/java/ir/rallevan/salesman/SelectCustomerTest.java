/*
 * Robolectric tests cover the route-then-customer picker against a SalesServer that is started
 * before each test. The first test reaches it from the settings switch. Picking a customer
 * finishes the customer screen, sets Constants.FINISSHING and Constants.temp_customer, and makes
 * the route screen finish when it resumes. The settings screen then stores the customer id when it
 * gets a cancelled result with no data. The second test gives the local visit an id first, so a
 * pick fills that visit, and it checks that a blocked customer is refused with a toast.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.CustomersTest.row;
import static ir.rallevan.salesman.CustomersTest.rows;
import static ir.rallevan.salesman.TestSupport.login;
import static ir.rallevan.salesman.TestSupport.open;
import static ir.rallevan.salesman.TestSupport.settings;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.SalesmanDB;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class SelectCustomerTest {

    SalesServer server;

    @Before
    public void startServer() {
        server = SalesServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pickingTheDefaultCustomerClosesBothScreensBackToTheSettings() {
        MainActivity main = open(MainActivity.class, login(server, "salesman", "1234"));
        main.findViewById(R.id.btn_setting).performClick();
        SettingActivity setting = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        setting.findViewById(R.id.swch_default_customer).performClick();
        // The settings screen starts the route picker for a result. The intent is kept so it can
        // be handed back to receiveResult later.
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(SelectRoutActivity.class.getName(), pick.getComponent().getClassName());

        // The controller is kept so the route screen can be paused and resumed after the customer
        // pick.
        ActivityController<SelectRoutActivity> routs = Robolectric.buildActivity(SelectRoutActivity.class, pick).setup();
        RecyclerView list = routs.get().findViewById(R.id.recycler);
        assertEquals(2, rows(list));
        row(list, 0).performClick();
        Intent route = shadowOf(routs.get()).getNextStartedActivity();
        assertEquals(SelectCustomerActivity.class.getName(), route.getComponent().getClassName());
        // The first route row carries route id 1 to the customer screen.
        assertEquals(1, route.getIntExtra("id", 0));
        SelectCustomerActivity customers = open(SelectCustomerActivity.class, route);
        // Customers load asynchronously, so the test waits for the refresh to end before counting
        // rows.
        waitFor(() -> !customers.refreshLayout.isRefreshing());
        list = customers.findViewById(R.id.recycler);
        assertEquals(3, rows(list));

        // Row 1 is customer 102. The tap alone finishes the screen and sets the shared state.
        row(list, 1).performClick();
        assertTrue(customers.isFinishing());
        assertTrue(Constants.FINISSHING);
        assertEquals(102, Constants.temp_customer.getId());
        assertEquals("سوپرمارکت نیلوفر انتخاب شد", ShadowToast.getTextOfLatestToast());
        // The route screen finishes on resume because of the flag set by the customer pick.
        routs.pause().resume();
        assertTrue(routs.get().isFinishing());

        // The result is cancelled and carries no data, yet the setting becomes 102, so the stored
        // id does not come from the result data.
        shadowOf(setting).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("102", settings().GetSetting("default_customer_id"));
    }

    @Test
    public void midVisitAPickFillsTheVisitButABlockedCustomerIsRefused() {
        login(server, "salesman", "1234");
        // The visit is given id 1 so the picker writes the chosen customer into it.
        SalesmanDB db = new SalesmanDB(RuntimeEnvironment.getApplication());
        Visit visit = db.GetVisit();
        visit.setId(1);
        db.updateVisit(visit);
        // Opened with an empty intent, not from the settings screen.
        SelectRoutActivity routs = open(SelectRoutActivity.class, new Intent());
        row(routs.findViewById(R.id.recycler), 0).performClick();
        SelectCustomerActivity customers = open(SelectCustomerActivity.class, shadowOf(routs).getNextStartedActivity());
        waitFor(() -> !customers.refreshLayout.isRefreshing());
        RecyclerView list = customers.findViewById(R.id.recycler);

        // Row 2 is a blocked customer: a toast is shown, the screen stays open and the flag stays
        // false.
        row(list, 2).performClick();
        assertEquals("این مشتری مسدود است", ShadowToast.getTextOfLatestToast());
        assertFalse(customers.isFinishing());
        assertFalse(Constants.FINISSHING);

        // Row 0 is customer 101. Its pick copies the id, the name and both phone numbers, joined
        // by " - ", into the stored visit.
        View aftab = row(list, 0);
        aftab.performClick();
        assertTrue(customers.isFinishing());
        visit = db.GetVisit();
        assertEquals(101, visit.getCus_id());
        assertEquals("فروشگاه آفتاب", visit.getCus_name());
        assertEquals("09121110001 - 02122710001", visit.getTell());
    }
}
