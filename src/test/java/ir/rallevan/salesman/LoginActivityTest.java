/*
 * Tests login against a fresh SalesServer for the salesman and driver accounts, a wrong password
 * and auto login. Most tests call TestSupport.login, which returns the intent the login started.
 * They then read what was stored in SettingDB and SalesmanDB, or open the screen that was started.
 * The auto-login test depends on the stored user and session left by the login call at its start.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.login;
import static ir.rallevan.salesman.TestSupport.settings;
import static ir.rallevan.salesman.TestSupport.url;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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
    public void salesmanLoginStoresSettingsAndRoutesAndOpensMain() {
        Intent home = login(server, "salesman", "1234");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        SettingDB db = settings();
        // The session value is not fixed, so only its length is checked.
        assertTrue(db.GetSetting("session").length() > 10);
        assertEquals("1", db.GetSetting("vis_id"));
        assertEquals("true", db.GetSetting("visit_button"));
        // The login stores the salesman's two routes in the local table.
        assertEquals(2, new SalesmanDB(RuntimeEnvironment.getApplication()).GetRoutList().size());
    }

    @Test
    public void driverLoginOpensDriverHomeWithBalanceAndStandbyReturnsWithoutAutoLogin() {
        Intent home = login(server, "driver", "1234");
        assertEquals(DriverMainActivity.class.getName(), home.getComponent().getClassName());
        DriverMainActivity driver = TestSupport.open(DriverMainActivity.class, home);
        assertEquals("حسن کریمی", ((TextView) driver.findViewById(R.id.txt_v_name)).getText().toString());
        assertEquals("وضعیت حساب: ۳۵۰,۰۰۰ تومان بدهکار", ((TextView) driver.findViewById(R.id.txt_account)).getText().toString());
        // Only the end of the label is compared, because it begins with a prefix.
        assertTrue(((TextView) driver.findViewById(R.id.txt_last_login)).getText().toString().endsWith("1405/09/25 ساعت 07:45:03"));
        driver.findViewById(R.id.btn_standby).performClick();
        Intent standby = shadowOf(driver).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), standby.getComponent().getClassName());
        // Standby restarts the login screen with auto set to false, so it does not log in again by
        // itself.
        assertEquals(false, standby.getBooleanExtra("auto", true));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndOpensNothing() {
        // The fields are filled with the test server's url and a wrong password.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.edt_api)).setText(url(server));
        ((TextView) activity.findViewById(R.id.edt_username)).setText("salesman");
        ((TextView) activity.findViewById(R.id.edt_password)).setText("0000");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("نام کاربری یا رمز عبور اشتباه است.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused login stores no session, so the setting reads back empty.
        assertEquals("", settings().GetSetting("session"));
    }

    @Test
    public void autoLoginUsesTheStoredUserUnlessStartedWithAutoFalse() {
        login(server, "salesman", "1234");
        settings().SetSetting("auto_login", "true");

        LoginActivity standby = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("auto", false)).setup().get();
        // Idling the main looper gives any auto login time to start a screen, and none does.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(standby).getNextStartedActivity());

        // Without the extra, auto login runs and starts MainActivity.
        LoginActivity auto = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(auto).getComponent().getClassName());
    }
}
