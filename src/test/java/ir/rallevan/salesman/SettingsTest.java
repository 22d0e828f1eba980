/*
 * Robolectric tests cover the settings screens against a SalesServer started before each test and
 * stopped after it. For the salesman, they check that the switches write their settings, that auto
 * login skips the login screen, and the update, permission and print links. They also check that
 * the avatar grid follows the chosen sex and that the chosen avatar appears on the reports screen.
 * For the driver, they check that only the rows meant for that role are visible. Another test
 * picks a default customer through the route and customer screens while the settings screen is
 * recreated, then starts a visit with that customer. The last test covers the permission switches
 * and the print toggles.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.login;
import static ir.rallevan.salesman.TestSupport.nextStarted;
import static ir.rallevan.salesman.TestSupport.settings;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import ir.rallevan.salesman.mtools.SalesmanDB;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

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
     * Taps the button, then opens the activity from the intent the tap started.
     */
    private static <T extends Activity> T openFrom(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        return TestSupport.open(type, nextStarted(from));
    }

    /**
     * Returns the class name of the activity a tap starts, without opening it.
     */
    private static String opens(Activity from, int button) {
        from.findViewById(button).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Binds row i of a list as it is shown. */
    private static View row(Activity a, int recycler, int i) {
        RecyclerView list = a.findViewById(recycler);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    /**
     * Returns the resource id the row's drawable was created from, taken from its Robolectric
     * shadow.
     */
    private static int image(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void theSalesmanSetsTheAppUpAndOpensTheOtherSettingScreens() {
        Intent home = login(server, "salesman", "1234");
        settings().SetSetting("have_bazzar_update", "true");
        MainActivity main = TestSupport.open(MainActivity.class, home);
        SettingActivity setting = openFrom(main, R.id.btn_setting, SettingActivity.class);
        // Each tap below changes one setting. Every switch starts off, so one tap turns it on.
        setting.findViewById(R.id.btn_menu_grid_view).performClick();
        setting.findViewById(R.id.rdo_female).performClick();
        int[] switches = {R.id.swch_exit_long, R.id.swch_fast_order, R.id.swch_fast_login, R.id.swch_show_stack,
                R.id.swch_quick_search, R.id.swch_clear_products};
        for (int id : switches)
            setting.findViewById(id).performClick();
        // The keys match the taps above in order, for example swch_exit_long to exit_by_long_press
        // and swch_fast_login to auto_login.
        String[] keys = {"visit_view", "sex", "exit_by_long_press", "fast_order", "auto_login", "show_stack",
                "quick_search", "clear_products"};
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++)
            values[i] = settings().GetSetting(keys[i]);
        assertArrayEquals(new String[]{"GRID", "female", "true", "true", "true", "true", "true", "true"}, values);

        // auto login takes effect on the next start
        LoginActivity login = TestSupport.open(LoginActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        setting.findViewById(R.id.btn_update).performClick();
        // The update button opens the store's details page for the app's package.
        assertEquals("market://details?id=ir.rallevan.salesman", shadowOf(setting).getNextStartedActivity().getDataString());
        assertEquals(PermissionsActivity.class.getName(), opens(setting, R.id.btn_permissions));
        assertEquals(PrintSettingActivity.class.getName(), opens(setting, R.id.btn_print_setting));

        // the avatar grid follows the sex; the chosen avatar shows in the reports
        SelectAvatarActivity avatars = openFrom(setting, R.id.btn_choose_avatar, SelectAvatarActivity.class);
        // With sex set to female, the grid has 13 avatars, and row 3 shows f003.
        assertEquals(13, ((RecyclerView) avatars.findViewById(R.id.recycler)).getAdapter().getItemCount());
        View third = row(avatars, R.id.recycler, 3);
        assertEquals(R.mipmap.f003, image(third));
        // The tap stores the avatar code, and a newly bound row 3 shows as selected.
        third.performClick();
        assertEquals("003", settings().GetSetting("avatar"));
        assertTrue(((CompoundButton) row(avatars, R.id.recycler, 3).findViewById(R.id.selected)).isChecked());
        // With vis_img empty, the reports screen's profile image is the chosen avatar.
        settings().SetSetting("vis_img", "");
        ReportsActivity reports = openFrom(main, R.id.btn_reports, ReportsActivity.class);
        assertEquals(R.mipmap.f003, shadowOf(((ImageView) reports.findViewById(R.id.profile_image)).getDrawable()).getCreatedFromResId());
        settings().SetSetting("sex", "male");
        // After sex is switched to male, a new avatar screen's row 12 shows m00122.
        assertEquals(R.mipmap.m00122, image(row(TestSupport.open(SelectAvatarActivity.class, new Intent()), R.id.recycler, 12)));
    }

    @Test
    public void theDriverSeesOnlyHisRowsAndNoUpdateButton() {
        // Logging in as the driver opens DriverMainActivity, whose settings button leads to the
        // same SettingActivity.
        DriverMainActivity home = TestSupport.open(DriverMainActivity.class, login(server, "driver", "1234"));
        SettingActivity setting = openFrom(home, R.id.btn_setting, SettingActivity.class);
        // These nine rows must be hidden for the driver.
        for (int id : new int[]{R.id.lay_view, R.id.lay_sex, R.id.swch_fast_order, R.id.swch_show_stack,
                R.id.swch_quick_search, R.id.swch_exit_long, R.id.swch_clear_products, R.id.swch_default_customer,
                R.id.btn_update})
            assertEquals(View.GONE, shown(setting, id));
        // These three rows must still be shown for the driver.
        for (int id : new int[]{R.id.swch_fast_login, R.id.btn_print_setting, R.id.btn_permissions})
            assertEquals(View.VISIBLE, shown(setting, id));
    }

    @Test
    public void theDefaultCustomerIsPickedByRouteAndStartsTheNextVisit() {
        Intent home = login(server, "salesman", "1234");
        settings().SetSetting("ordering", "true");
        MainActivity main = TestSupport.open(MainActivity.class, home);
        main.findViewById(R.id.btn_setting).performClick();
        Intent open = nextStarted(main);
        // A controller is used so the settings screen can be destroyed and rebuilt as if the
        // screen turned.
        ActivityController<SettingActivity> turned = Robolectric.buildActivity(SettingActivity.class, open).setup();
        turned.get().findViewById(R.id.swch_default_customer).performClick();
        // The picker intent is kept to hand back to the rebuilt settings screen.
        Intent pick = shadowOf(turned.get()).getNextStartedActivityForResult().intent;
        SelectRoutActivity routs = TestSupport.open(SelectRoutActivity.class, pick);
        row(routs, R.id.recycler, 0).performClick();
        SelectCustomerActivity customers = TestSupport.open(SelectCustomerActivity.class, nextStarted(routs));
        // Waiting for three rows, not for the refresh flag, means the customers are already bound
        // when the first row is tapped.
        waitFor(() -> ((RecyclerView) customers.findViewById(R.id.recycler)).getAdapter().getItemCount() == 3);
        // Row 0 is customer 101.
        row(customers, R.id.recycler, 0).performClick();
        assertTrue(customers.isFinishing());
        // the screen turned while the picker was open: the answer comes before onPostResume
        Bundle state = new Bundle();
        // The state is saved and the first instance is destroyed while the picker is still open.
        turned.saveInstanceState(state).pause().stop().destroy();
        // The new instance is created from the saved state, started and restored, but not yet
        // resumed.
        turned = Robolectric.buildActivity(SettingActivity.class, open).create(state).start().restoreInstanceState(state);
        SettingActivity setting = turned.get();
        shadowOf(setting).receiveResult(pick, Activity.RESULT_CANCELED, null);
        turned.postCreate(state).resume().postResume().visible();
        // The id, the name and the checked switch are read after the resume, so the delivered
        // result has to survive the rest of the lifecycle.
        assertEquals("101", settings().GetSetting("default_customer_id"));
        assertEquals("فروشگاه آفتاب", settings().GetSetting("default_customer_name"));
        assertTrue(checked(setting, R.id.swch_default_customer));

        main.findViewById(R.id.btn_visit).performClick();
        TestSupport.open(VisitActivity.class, nextStarted(main));
        // A visit started from home takes the default customer.
        assertEquals(101, new SalesmanDB(RuntimeEnvironment.getApplication()).GetVisit().getCus_id());

        // Tapping the switch again turns it off and resets the id to "0".
        setting.findViewById(R.id.swch_default_customer).performClick();
        assertEquals("false", settings().GetSetting("default_customer"));
        assertEquals("0", settings().GetSetting("default_customer_id"));
    }

    @Test
    public void permissionsShowTheirStateAndATapAsksForThem() {
        // Adds an external storage directory for the storage permission to be checked against.
        ShadowEnvironment.addExternalDir("sdcard");
        // all-files access as the phone first has it: by its permission, not yet granted
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        settings().SetSetting("color", "#774c9e");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PermissionsActivity permissions = TestSupport.open(PermissionsActivity.class, new Intent());
        // Notifications are enabled and the other two permissions are not granted, so only the
        // notification switch is on.
        assertTrue(checked(permissions, R.id.btn_permission_notification));
        assertFalse(checked(permissions, R.id.btn_permission_location));
        assertFalse(checked(permissions, R.id.btn_permission_storage));
        // The storage tap opens the app's all-files access settings page instead of a permission
        // request.
        permissions.findViewById(R.id.btn_permission_storage).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(permissions).getNextStartedActivity().getAction());
        // The location tap asks for both coarse and fine location at once.
        permissions.findViewById(R.id.btn_permission_location).performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(permissions).getLastRequestedPermission().requestedPermissions);

        // Notifications are turned off and the three permissions granted, and a newly opened
        // screen reflects each change.
        shadowOf(notifications).setNotificationsEnabled(false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        permissions = TestSupport.open(PermissionsActivity.class, new Intent());
        assertFalse(checked(permissions, R.id.btn_permission_notification));
        assertTrue(checked(permissions, R.id.btn_permission_location));
        assertTrue(checked(permissions, R.id.btn_permission_storage));
        // With notifications off, that switch now asks for POST_NOTIFICATIONS.
        permissions.findViewById(R.id.btn_permission_notification).performClick();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(permissions).getLastRequestedPermission().requestedPermissions);

        PrintSettingActivity print = TestSupport.open(PrintSettingActivity.class, new Intent());
        // Each print switch is tapped once, then seller is tapped again.
        for (int id : new int[]{R.id.swch_salesman, R.id.swch_seller, R.id.swch_customer_address})
            print.findViewById(id).performClick();
        print.findViewById(R.id.swch_seller).performClick();
        // The customer address switch writes the print_customer key, so the three values read
        // true, false and true.
        assertEquals("true false true", settings().GetSetting("print_salesman") + " "
                + settings().GetSetting("print_seller") + " " + settings().GetSetting("print_customer"));
    }
}
