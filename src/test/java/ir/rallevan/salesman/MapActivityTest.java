/*
 * Robolectric tests of MapActivity, the Google Maps screen opened from the driver's order list,
 * from a single order row and from a customer page. Each test starts a SalesServer and reaches the
 * map through the screens that start it. It then checks the pins, the route polyline, the info
 * card and the deliver and return actions. Order states are read back from the server through the
 * app's own API client as the logged-in driver. The After step stops the server and clears the
 * static Constants.mLocation. The customer test resets Constants.temp_customer itself.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.login;
import static ir.rallevan.salesman.TestSupport.settings;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.models.Customer;
import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.Constants;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * A per-test folder that JUnit deletes afterwards. It holds only the enlarged seed file
     * written in the long-tour test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    SalesServer server;

    @Before
    public void startServer() {
        server = SalesServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
        // mLocation is static, so it is cleared here to keep a location set during one test from
        // carrying into the next.
        Constants.mLocation = null;
    }

    /**
     * getMapAsync hands the map to a callback, so the one-slot array carries it out of the lambda.
     * waitFor then blocks until the slot is filled, and the fragment's map is returned.
     */
    static GoogleMap mapOf(MapActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fr_map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The order as the server has it now, asked as the logged-in driver. */
    static Visit onServer(int id) throws IOException {
        APIInterface api = APIClient.GetClient(RuntimeEnvironment.getApplication()).create(APIInterface.class);
        // The session and vis_id are taken from the stored settings, so the request runs as
        // whoever logged in last. body() is null on an unsuccessful response, and getHeader()
        // would then throw a NullPointerException.
        return api.GetOrderDriver(settings().GetSetting("session"), settings().GetSetting("vis_id"), id).execute().body().getHeader();
    }

    /**
     * Waits until the given toast text appears. The activity is still open at that moment and is
     * finishing only after the main looper is advanced by 200 ms, so the close comes after a delay
     * and not together with the toast.
     */
    private static void closesAfterTheServersAnswer(MapActivity map, String message) {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(map.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(map.isFinishing());
    }

    @Test
    public void showsTheTourJoinedByALineAndATappedPinIsDeliveredByALongPress() throws IOException {
        // The list is opened as the driver at this latitude and longitude. The camera check below
        // expects the same latitude, 35.7082.
        DriverOrdersActivity list = DriverOrdersTest.openList(server, 35.7082, 51.3561);
        shadowOf(list).clickMenuItem(R.id.mnu_see_on_map);
        MapActivity activity = TestSupport.open(MapActivity.class, shadowOf(list).getNextStartedActivity());
        GoogleMap map = mapOf(activity);

        // The two tour orders give two pins. The first pin has the start icon and the last has the
        // end icon, and a single blue polyline of two points joins them.
        List<Marker> pins = map.getMarkers();
        assertEquals(2, pins.size());
        assertEquals("1004 - فروشگاه زنجیره‌ای پارس", pins.get(0).getTitle());
        assertEquals(R.mipmap.start_marker, pins.get(0).getIcon().getResourceId());
        assertEquals(R.mipmap.end_marker, pins.get(1).getIcon().getResourceId());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals(Color.BLUE, map.getPolylines().get(0).getColor());
        assertEquals(35.7082, map.getCameraPosition().target.latitude, 1e-9);
        // Once the map is drawn the loading layout is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.lay_loading).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.white),
                ((TextView) activity.findViewById(R.id.btnCancel)).getCurrentTextColor());

        // Tapping the second pin, order 1003, shows the action card. Its info text has three
        // lines: the order number, the customer name with phone, and the address.
        map.performMarkerClick(pins.get(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardView_buttons).getVisibility());
        assertEquals("شماره سفارش: 1003\nبقالی امید - 09121110004\nتهران، صادقیه، بلوار آیت الله کاشانی، پلاک 7",
                ((TextView) activity.findViewById(R.id.txt_info)).getText().toString());
        // customer_loc adds a third marker with the customer pin icon. Because it comes after the
        // two tour pins, it sits at index 2.
        activity.findViewById(R.id.customer_loc).performClick();
        assertEquals(R.mipmap.customer_pin, pins.get(2).getIcon().getResourceId());
        assertEquals(35.722, pins.get(2).getPosition().latitude, 1e-9);
        activity.findViewById(R.id.btnSee).performClick();
        Intent see = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderSingleDriverActivity.class.getName(), see.getComponent().getClassName());
        assertEquals(1003, see.getIntExtra("id", 0));

        // A plain click on save only shows the long_take hint, and the server still reports state
        // 2. Only the long click sends the delivery, after which the server reports state 5.
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(activity.getString(R.string.long_take), ShadowToast.getTextOfLatestToast());
        assertEquals(2, onServer(1003).getState());
        activity.findViewById(R.id.btnSave).performLongClick();
        closesAfterTheServersAnswer(activity, "تحویل سفارش شماره 1003 ثبت شد.");
        assertEquals(5, onServer(1003).getState());
    }

    @Test
    public void anEmptyTourOpensOnTheDeviceAndALongOneGetsAPinPerOrder() throws IOException {
        // The tour is emptied first: the driver logs in and removes orders 1003 and 1004 through
        // the API. The list and the map therefore open with no orders.
        DriverMainActivity home = TestSupport.open(DriverMainActivity.class, login(server, "driver", "1234"));
        APIInterface api = APIClient.GetClient(RuntimeEnvironment.getApplication()).create(APIInterface.class);
        for (int id : new int[]{1003, 1004})
            api.EditTour(settings().GetSetting("session"), settings().GetSetting("vis_id"), "", "remove", id).execute();
        home.findViewById(R.id.btn_orders).performClick();
        DriverOrdersActivity empty = TestSupport.open(DriverOrdersActivity.class, TestSupport.nextStarted(home));
        waitFor(() -> ((RecyclerView) empty.findViewById(R.id.recycler)).getAdapter() != null);
        shadowOf(empty).clickMenuItem(R.id.mnu_see_on_map);
        MapActivity activity = TestSupport.open(MapActivity.class, shadowOf(empty).getNextStartedActivity());
        // An empty tour still opens the map, with zero markers and the loading layout hidden.
        assertEquals(0, mapOf(activity).getMarkers().size());
        assertEquals(View.GONE, activity.findViewById(R.id.lay_loading).getVisibility());

        // 37 copies of order 1004 join the tour: 39 pins, the hues wrapping at 360
        server.stop();
        // seed.json is read from the test resources and rebuilt before the server restarts from
        // the written copy.
        JsonObject seed = JsonParser.parseString(new String(getClass().getResourceAsStream("/seed.json").readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray orders = seed.getAsJsonArray("orders");
        // The entry at index 3 is deep-copied so that changing the copy's id and UUID leaves the
        // original untouched. For i from 0 to 36 this gives ids 2001 to 2037 and UUIDs copy-0 to
        // copy-36.
        for (int i = 0; i < 37; i++) {
            JsonObject copy = orders.get(3).getAsJsonObject().deepCopy();
            copy.addProperty("id", 2001 + i);
            copy.addProperty("UUID", "copy-" + i);
            orders.add(copy);
        }
        File file = dir.newFile("seed.json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server = SalesServer.start(0, file.getPath());
        DriverOrdersActivity list = DriverOrdersTest.openList(server, 35.7082, 51.3561);
        shadowOf(list).clickMenuItem(R.id.mnu_see_on_map);
        activity = TestSupport.open(MapActivity.class, shadowOf(list).getNextStartedActivity());
        List<Marker> pins = mapOf(activity).getMarkers();
        // The 2 original tour orders plus 37 copies give 39 pins. The 38th pin, at index 37, is
        // expected to have hue 0.
        assertEquals(39, pins.size());
        assertEquals(0f, pins.get(37).getIcon().getHue(), 0);
    }

    @Test
    public void aRowShowsOneOrderAndAReturnNeedsAReasonPickedInGetDesc() throws IOException {
        DriverOrdersActivity list = DriverOrdersTest.openList(server, 35.7082, 51.3561);
        DriverOrdersTest.row(list, 1, R.id.txt_order_id);
        ((RecyclerView) list.findViewById(R.id.recycler)).getChildAt(1).performClick();
        MapActivity activity = TestSupport.open(MapActivity.class, shadowOf(list).getNextStartedActivity());
        GoogleMap map = mapOf(activity);
        assertEquals(1, map.getMarkers().size());
        assertEquals("1003 - بقالی امید", map.getMarkers().get(0).getTitle());
        assertEquals(0f, map.getMarkers().get(0).getIcon().getHue(), 0);
        map.performMarkerClick(map.getMarkers().get(0));

        // A long click on cancel starts GetDescActivity for a result, with the cancel_cause string
        // as its title.
        activity.findViewById(R.id.btnCancel).performLongClick();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GetDescActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(activity.getString(R.string.cancel_cause), ask.getStringExtra("title"));
        GetDescActivity desc = TestSupport.open(GetDescActivity.class, ask);
        RadioGroup options = desc.findViewById(R.id.radio_group);
        // The reason screen offers four options.
        assertEquals(4, options.getChildCount());
        ((EditText) desc.findViewById(R.id.txt_desc)).setText("مغازه بسته بود");
        // Pressing OK with text typed but no option picked only shows the select_one toast, and
        // the screen stays open.
        desc.findViewById(R.id.btnOK).performClick();
        assertEquals(desc.getString(R.string.select_one), ShadowToast.getTextOfLatestToast());
        assertFalse(desc.isFinishing());
        ((RadioButton) options.getChildAt(1)).setChecked(true);
        desc.findViewById(R.id.btnOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(desc).getResultCode());
        Intent reason = shadowOf(desc).getResultIntent();
        assertEquals("• مشتری در محل نبود - مغازه بسته بود", reason.getStringExtra("desc"));

        // A cancelled answer from the reason screen sends nothing, and the loading layout stays
        // hidden.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_loading).getVisibility());
        activity.findViewById(R.id.btnCancel).performLongClick();
        // The second long click is answered with RESULT_OK and the earlier reason intent. After
        // this the server holds state 3 and the reason, with a prefix added to the description.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, reason);
        closesAfterTheServersAnswer(activity, "برگشت سفارش شماره 1003 ثبت شد.");
        Visit back = onServer(1003);
        assertEquals(3, back.getState());
        assertEquals("برگشتی: • مشتری در محل نبود - مغازه بسته بود", back.getDesc());
    }

    @Test
    public void theCustomerPageShowsTheCustomersPinWithoutOrderActions() {
        // The customer is handed to CustomerSingle through the static Constants.temp_customer, not
        // the intent. That is why the field is reset to a new Customer at the end of the test.
        login(server, "salesman", "1234");
        Customer customer = new Customer();
        customer.setId(101);
        customer.setName("فروشگاه آفتاب");
        customer.setMobile("09121110001");
        customer.setAddress("تجریش");
        customer.setLat(35.804);
        customer.setLng(51.433);
        Constants.temp_customer = customer;
        CustomerSingle page = TestSupport.open(CustomerSingle.class, new Intent());
        page.findViewById(R.id.btn_see_on_map).performClick();
        MapActivity activity = TestSupport.open(MapActivity.class, shadowOf(page).getNextStartedActivity());
        GoogleMap map = mapOf(activity);

        assertEquals(1, map.getMarkers().size());
        // The camera is centred on the customer's longitude, 51.433.
        assertEquals(51.433, map.getCameraPosition().target.longitude, 1e-9);
        // Tapping the customer's pin shows the info card without the order buttons. btnSee starts
        // nothing and only shows the cant_continue toast.
        map.performMarkerClick(map.getMarkers().get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardView_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cardView_buttons).getVisibility());
        assertEquals("فروشگاه آفتاب - 09121110001\nتجریش", ((TextView) activity.findViewById(R.id.txt_info)).getText().toString());
        activity.findViewById(R.id.btnSee).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.cant_continue), ShadowToast.getTextOfLatestToast());
        Constants.temp_customer = new Customer();
    }
}
