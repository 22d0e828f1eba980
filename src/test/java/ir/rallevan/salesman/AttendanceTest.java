/*
 * Drives the attendance screen under Robolectric against a SalesServer, checking what the enter
 * and exit buttons send and how they switch tracking on and off. Setup grants location
 * permissions, logs in to MainActivity and reports a GPS fix. moveTo advances the main looper a
 * minute before each new fix, and send presses a button, waits for the answer and returns the
 * latitudes in the request's "tracks" form field. The tests share the is_tracking setting, the
 * TrackingDB rows and the application's started and stopped service queues, so their assertions
 * depend on the order of calls.
 */
package ir.rallevan.salesman;

import static ir.rallevan.salesman.TestSupport.login;
import static ir.rallevan.salesman.TestSupport.nextStarted;
import static ir.rallevan.salesman.TestSupport.settings;
import static ir.rallevan.salesman.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ir.rallevan.salesman.models.TrackLocation;
import ir.rallevan.salesman.mtools.TrackingDB;
import okhttp3.FormBody;
import salesserver.SalesServer;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server for each test, stopped in stopServer so the next test starts from nothing.
     */
    SalesServer server;
    MainActivity main;

    @Before
    public void salesmansHomeWithLocation() {
        server = SalesServer.start(0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = TestSupport.open(MainActivity.class, login(server, "salesman", "1234"));
        // Taking this intent here leaves the queue holding only the services that the attendance
        // buttons start.
        shadowOf(app).getNextStartedService(); // the date notification
        // The starting fix every test sees, 35.70, which send renders as "35.7".
        moveTo(35.70);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A minute later the phone is at lat. */
    private void moveTo(double lat) {
        // Idling first lets main-looper work that falls due within the minute run before the new
        // fix arrives.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(51.40);
        location.setTime(System.currentTimeMillis());
        // Both the wall time and the boot time are stamped, so the fix carries current times;
        // LocationManagerAmatis compares getTime when picking the newest fix.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs whatever the simulated fix posted to the main looper before the caller checks
        // state.
        shadowOf(main.getMainLooper()).idle();
    }

    private AttendanceActivity attendance() {
        // The home button starts AttendanceActivity; nextStarted takes that intent and open builds
        // the screen from it.
        main.findViewById(R.id.btn_attendance).performClick();
        return TestSupport.open(AttendanceActivity.class, nextStarted(main));
    }

    /** Taps the button and waits for the server's answer; returns the latitudes sent. */
    private static String send(AttendanceActivity attendance, int button) {
        attendance.findViewById(button).performClick();
        // The progress circle hides once the server's answer has been handled, so this marks the
        // request as finished and its body as final.
        waitFor(() -> attendance.findViewById(R.id.progress_circular).getVisibility() != View.VISIBLE);
        // getActionCall holds the last request made; its body is read as a form to find the tracks
        // field.
        FormBody form = (FormBody) attendance.getActionCall.request().body();
        for (int i = 0; i < form.size(); i++)
            if (form.name(i).equals("tracks")) {
                JsonArray tracks = JsonParser.parseString(form.value(i)).getAsJsonArray();
                StringBuilder lats = new StringBuilder();
                // Each lat is appended through Double.toString, so 35.70 reads "35.7" and two
                // points at 35.71 give "35.71 35.71".
                tracks.forEach(t -> lats.append(t.getAsJsonObject().get("lat").getAsDouble()).append(' '));
                return lats.toString().trim();
            }
        // null when the request had no tracks field.
        return null;
    }

    private String startedService() {
        Intent started = shadowOf(app).getNextStartedService();
        // null when no service has been started since the queue was last drained.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void aShiftSendsItsStartThenItsRecordedPointsOnceAtItsEnd() {
        AttendanceActivity attendance = attendance();
        assertEquals(View.VISIBLE, attendance.findViewById(R.id.data_enter).getVisibility());
        // Enter sends only the current fix, because TrackingDB is empty at this point.
        assertEquals("35.7", send(attendance, R.id.btnEnter));
        assertEquals("true", settings().GetSetting("is_tracking"));
        assertEquals(View.VISIBLE, attendance.findViewById(R.id.data_exite).getVisibility());

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services, so the test creates this one from its intent;
        // the fix after it becomes the single point it stores.
        Robolectric.buildService(TrackingService.class, start).create().startCommand(0, 1);
        moveTo(35.71);
        assertEquals(1, new TrackingDB(app).GetTrackList().size());

        // Exit sends the stored point and then the current fix, both at 35.71. It then clears the
        // table, stops the service and sets is_tracking back to "fls".
        assertEquals("35.71 35.71", send(attendance, R.id.btnExite));
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("fls", settings().GetSetting("is_tracking"));
        assertEquals(View.VISIBLE, attendance.findViewById(R.id.data_enter).getVisibility());
        assertEquals(0, new TrackingDB(app).GetTrackList().size());

        // the next shift sends only its own points
        moveTo(35.72);
        // No service was created for this shift, so nothing was stored, and each button sends only
        // the 35.72 fix.
        assertEquals("35.72", send(attendance, R.id.btnEnter));
        assertEquals("35.72", send(attendance, R.id.btnExite));
    }

    @Test
    public void aRefusedExitKeepsTrackingAndItsPointsAndARefusedEnterStartsNothing() {
        // the phone thinks a shift is open, the server has none
        settings().SetSetting("is_tracking", "true");
        TrackLocation point = new TrackLocation();
        point.setLat(35.69);
        new TrackingDB(app).newTrack(point);
        AttendanceActivity attendance = attendance();
        // The stored 35.69 point goes first, then the current 35.70 fix.
        assertEquals("35.69 35.7", send(attendance, R.id.btnExite));
        assertEquals("ورودی برای شما ثبت نشده است.", ShadowToast.getTextOfLatestToast());
        // A refused exit leaves the shift open on the phone: the flag stays set, TrackingService
        // is started again and the stored point is kept for a later exit.
        assertEquals("true", settings().GetSetting("is_tracking"));
        assertEquals(TrackingService.class.getName(), startedService());
        assertEquals(1, new TrackingDB(app).GetTrackList().size());

        // the server has a shift open, the phone does not
        settings().SetSetting("is_tracking", "fls");
        attendance = attendance();
        send(attendance, R.id.btnEnter);
        // This enter succeeds and starts the service. Draining that intent lets the later
        // assertNull check only the refused enter.
        startedService();
        // Resetting the flag makes the phone believe no shift is open while the server still has
        // one.
        settings().SetSetting("is_tracking", "fls");
        attendance = attendance();
        send(attendance, R.id.btnEnter);
        assertEquals("ورود شما قبلا ثبت شده است.", ShadowToast.getTextOfLatestToast());
        assertEquals("fls", settings().GetSetting("is_tracking"));
        assertNull(startedService());

        // the tracking service stops itself outside a shift
        TrackingService service = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
