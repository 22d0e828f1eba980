/*
 * Tests the driver's order list. A last known GPS position is placed on the shadow LocationManager
 * before login, then the list is loaded and its order, search and menu items are checked.
 * DriverTakeOrderTest reuses the openList and rows helpers. Constants.mLocation is cleared before
 * each list is opened and after each test, so no position is carried over from an earlier test.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.login;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.rallevan.salesman.mtools.Constants;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class DriverOrdersTest {

    SalesServer server;

    @Before
    public void startServer() {
        server = SalesServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
        Constants.mLocation = null;
    }

    /** The driver stands at lat,lng (the device's last known place), logs in and opens his list. */
    static DriverOrdersActivity openList(SalesServer server, double lat, double lng) {
        // The fix is timestamped with the current time, and fine location permission is granted so
        // the app can read the shadow's last known position.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Constants.mLocation = null;
        DriverMainActivity home = TestSupport.open(DriverMainActivity.class, login(server, "driver", "1234"));
        home.findViewById(R.id.btn_orders).performClick();
        DriverOrdersActivity list = TestSupport.open(DriverOrdersActivity.class, TestSupport.nextStarted(home));
        // Rows arrive asynchronously, so the wait also needs the tour to hold at least one order.
        waitFor(() -> rows(list) > 0);
        return list;
    }

    static int rows(DriverOrdersActivity list) {
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Returns zero while no adapter is set yet, so the wait can poll before the load finishes.
        return recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
    }

    static String row(DriverOrdersActivity list, int i, int view) {
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // measure(0, 0) uses unspecified specs, and the layout at 1000 by 3000 then creates child
        // views. getChildAt counts laid-out children, which match adapter positions only while the
        // list is scrolled to the top.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 3000);
        return ((TextView) recycler.getChildAt(i).findViewById(view)).getText().toString();
    }

    @Test
    public void showsTheTourNearestFirstAndOpensTheMapAndTakeOrder() {
        // From this position order 1004 is nearer than 1003, so it is listed first.
        DriverOrdersActivity list = openList(server, 35.7082, 51.3561);
        assertEquals(2, rows(list));
        assertEquals("شماره سفارش: 1004", row(list, 0, R.id.txt_order_id));
        assertEquals("شماره سفارش: 1003", row(list, 1, R.id.txt_order_id));
        assertEquals("تهران، صادقیه، بلوار آیت الله کاشانی، پلاک 7 - 09121110004", row(list, 1, R.id.txt_total));

        shadowOf(list).clickMenuItem(R.id.mnu_see_on_map);
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The menu's map shows the whole tour, so the intent has no id extra.
        assertFalse(map.hasExtra("id"));
        shadowOf(list).clickMenuItem(R.id.mnu_take_order);
        assertEquals(DriverTakeOrder.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFiltersAnyYehFormAndARowOpensItsOwnOrderOnTheMap() {
        DriverOrdersActivity list = openList(server, 35.7082, 51.3561);
        shadowOf(list).clickMenuItem(R.id.mnu_search);
        EditText search = list.findViewById(R.id.edt_search);
        // A query written with the Arabic yeh still finds one row, and a mobile number or an order
        // number each find one row too.
        search.setText("بقالي");
        assertEquals(1, rows(list));
        search.setText("09121110005");
        assertEquals(1, rows(list));
        search.setText("1003");
        assertEquals(1, rows(list));

        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Lays out the filtered list so that child 0 exists to be clicked.
        row(list, 0, R.id.txt_order_id);
        recycler.getChildAt(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // The id extra is an index into the shared temp_order_driver list, not an order number;
        // the entry at that index is order 1003.
        assertEquals(1003, Constants.temp_order_driver.get(intent.getIntExtra("id", -1)).getO_id());

        list.findViewById(R.id.search_close_btn).performClick();
        assertEquals(2, rows(list));
    }
}
