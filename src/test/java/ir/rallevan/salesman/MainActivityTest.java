/*
 * Robolectric tests of the salesman home screen. Before each test a new SalesServer is started,
 * the salesman logs in through TestSupport and MainActivity is opened; after each test the server
 * is stopped. One test checks that opening the screen starts CalenderService and that each menu
 * button starts its own activity. The other checks that the exit button follows the
 * exit_by_long_press setting.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.login;
import static ir.rallevan.salesman.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    SalesServer server;
    MainActivity main;

    @Before
    public void loginAsSalesman() {
        server = SalesServer.start(0);
        main = TestSupport.open(MainActivity.class, login(server, "salesman", "1234"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Clicks the view with this id and returns the class name of the next activity the screen
     * started. Each call consumes one recorded start from the Robolectric shadow, so calls must
     * follow the order of the clicks.
     */
    private String opens(int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startsTheDateNotificationAndOpensEachScreen() {
        // The service start is read from the application's shadow, not the activity's. It was
        // recorded while the Before step opened the screen, before any button was clicked.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CalenderService.class.getName(), service.getComponent().getClassName());
        assertEquals(RoutsActivity.class.getName(), opens(R.id.btn_routs));
        assertEquals(AreaListActivity.class.getName(), opens(R.id.btn_products));
        assertEquals(VisitActivity.class.getName(), opens(R.id.btn_visit));
        assertEquals(ReportsActivity.class.getName(), opens(R.id.btn_reports));
        assertEquals(AttendanceActivity.class.getName(), opens(R.id.btn_attendance));
        assertEquals(SettingActivity.class.getName(), opens(R.id.btn_setting));
    }

    @Test
    public void exitNeedsALongPressOnlyWhereTheSettingSaysSo() {
        // The setting is changed after the Before step opened the screen. With it true, a plain
        // click leaves the activity running and only a long click finishes it.
        settings().SetSetting("exit_by_long_press", "true");
        main.findViewById(R.id.btn_exit).performClick();
        assertFalse(main.isFinishing());
        main.findViewById(R.id.btn_exit).performLongClick();
        assertTrue(main.isFinishing());

        // A second MainActivity is opened after the setting is flipped to false, and for that
        // screen a plain click is enough to finish it.
        settings().SetSetting("exit_by_long_press", "false");
        Activity other = TestSupport.open(MainActivity.class, new Intent());
        other.findViewById(R.id.btn_exit).performClick();
        assertTrue(other.isFinishing());
    }
}
