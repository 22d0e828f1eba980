/*
 * Lets a salesman start and end a work shift and keeps the screen in step with the stored tracking
 * state. Each resume restyles the screen from the saved color and calls GetData, which shows the
 * enter panel or the exit panel according to the is_tracking setting. A button tap calls
 * SendFirstTrack, which posts location points to the server. Only a reply with code 200 rewrites
 * is_tracking and is_tracking_date, and only then is TrackingService left running after an enter,
 * or the local point queue cleared after an exit. The progress spinner doubles as an in-flight
 * flag that blocks a second request.
 */
package ir.rallevan.salesman;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.models.ActionResponse;
import ir.rallevan.salesman.models.TrackLocation;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.MyDate;
import ir.rallevan.salesman.mtools.SettingDB;
import ir.rallevan.salesman.mtools.TrackingDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Settings store shared by prepare, GetData and SendFirstTrack; it is created on the first
     * resume and replaced on each send.
     */
    SettingDB db;
    /**
     * Holds the latest upload call so the request stays referenced while it runs.
     */
    Call<ActionResponse> getActionCall;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
    }

    @Override
    protected void onPostResume() {
        // The store is created here rather than in onCreate, so it must exist before prepare and
        // GetData read from it.
        if(db==null)
            db=new SettingDB(this);
        prepare();
        GetData();
        super.onPostResume();
    }

    private void prepare(){
        // Forces right-to-left layout through a Persian locale, whatever the device language is.
        Configuration cfg = getResources().getConfiguration();
        cfg.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(cfg, getResources().getDisplayMetrics());
        getSupportActionBar().setTitle(getString(R.string.attendance));
        // The stored color must be a string that Color.parseColor accepts, such as "#3F51B5", or
        // every styling call below throws.
        String color=db.GetSetting("color");
        findViewById(R.id.btnAgain).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        findViewById(R.id.btnEnter).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        findViewById(R.id.btnExite).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        ((Button) findViewById(R.id.btnAgain)).setTextColor(Color.parseColor(color));
        ((Button) findViewById(R.id.btnExite)).setTextColor(Color.parseColor(color));
        // Compound drawable tinting needs API 23, so older devices keep the default icon color on
        // the exit button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ((Button) findViewById(R.id.btnExite)).setCompoundDrawableTintList(ColorStateList.valueOf(Color.parseColor(color)));
        ((ProgressBar) findViewById(R.id.progress_circular)).setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(color)));
        Globals.PrepareActivity(this, color, null, null, null);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Listeners are set again on every resume; setting the same listener replaces the old one,
        // so taps are not doubled.
        findViewById(R.id.btnAgain).setOnClickListener(this);
        findViewById(R.id.btnEnter).setOnClickListener(this);
        findViewById(R.id.btnExite).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Makes no network request: it briefly shows the loading state, then picks a panel from the
     * locally stored tracking flag.
     */
    private void GetData(){
        findViewById(R.id.first_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.data_enter).setVisibility(View.GONE);
        findViewById(R.id.data_exite).setVisibility(View.GONE);
        findViewById(R.id.progress_circular).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt_loading_responce)).setText(R.string.receiving_attendance_data);
        findViewById(R.id.btnAgain).setVisibility(View.GONE);
        // Only the exact string "true" counts as tracking. The exit button stores "fls", so after
        // a successful exit this branch is skipped and the enter panel appears.
        if(db.GetSetting("is_tracking").equals("true")){
            // INVISIBLE rather than VISIBLE matters, because SendFirstTrack treats a visible
            // spinner as a request already running.
            findViewById(R.id.progress_circular).setVisibility(View.INVISIBLE);
            findViewById(R.id.first_loading).setVisibility(View.GONE);
            findViewById(R.id.data_enter).setVisibility(View.GONE);
            findViewById(R.id.data_exite).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtExitanceText)).setText("ساعت آغاز کار شما "+db.GetSetting("is_tracking_date")+"\nبرای پایان کار و متوقف کردن ارسال اطلاعات مکانی دکمه زیر رابزنید.");
        }else {
            findViewById(R.id.progress_circular).setVisibility(View.INVISIBLE);
            findViewById(R.id.first_loading).setVisibility(View.GONE);
            findViewById(R.id.data_enter).setVisibility(View.VISIBLE);
            findViewById(R.id.data_exite).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnAgain:
                GetData();
                break;
            case R.id.btnEnter:{
                // "true" becomes the new is_tracking value on success, and "ENTER" is the action
                // label sent to the server.
                SendFirstTrack("true","ENTER");
                break;
            }
            case R.id.btnExite:
                // Any value other than "true" makes SendFirstTrack take the exit path, which sends
                // the queued points and stops the service first.
                SendFirstTrack("fls","EXIT");
            break;
        }
    }

   /**
    * Sends the current location to the server. is_sending becomes the new is_tracking value only
    * after the server answers with code 200. action is the label sent with the request.
    */
   private void SendFirstTrack(final String is_sending, final String action) {
       try {
           // Acts as a double-tap guard. The spinner is visible only between the line below and
           // the end of the callback, so a second tap during an upload does nothing.
           if (findViewById(R.id.progress_circular).getVisibility() == View.VISIBLE)
               return;
           db = new SettingDB(this);
           findViewById(R.id.progress_circular).setVisibility(View.VISIBLE);
           List<TrackLocation> list = new ArrayList<>();
           // On exit, the queued points from TrackingDB go out together with the final point. The
           // service is stopped first, and every failure path below starts it again, so a rejected
           // exit leaves tracking running. A successful exit clears the sent points.
           if (!is_sending.equals("true")) {
               list = new TrackingDB(this).GetTrackList();
               stopService(new Intent(this, TrackingService.class));
           }

           // The current point is added last, after any queued points. On enter the list holds
           // just this one point.
           TrackLocation track = new TrackLocation();
           track.setDate(MyDate.getCurrentShamsidate());
           track.setTime(MyDate.getTimeSecond());
           track.setLat(Constants.getmLocation(this).getLatitude());
           track.setLng(Constants.getmLocation(this).getLongitude());
           list.add(track);
           Gson g = new Gson();
           // The whole list goes out as one JSON array string, not as separate fields.
           final String strList = g.toJson(list);
           APIInterface apiInterface = APIClient.GetClient(this).create(APIInterface.class);
           String session = db.GetSetting("session");
           String vi = db.GetSetting("vis_id");
           // The session and vis_id settings identify the user to the server.
           getActionCall = apiInterface.AddTrackLocation(session, vi, strList, action);
           getActionCall.enqueue(new Callback<ActionResponse>() {
               @Override
               public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                   // Hiding the spinner first clears the in-flight guard, so the user can retry
                   // whatever the outcome.
                   findViewById(R.id.progress_circular).setVisibility(View.GONE);
                   if (response.isSuccessful()) {
                       // An HTTP success is not enough; the body's own code must also be 200
                       // before any state changes.
                       if (response.body().getCode() == 200) {
                           Globals.ShowMessage(AttendanceActivity.this, response.body().getMessage(), 1, Toast.LENGTH_LONG);
                           db.SetSetting("is_tracking", is_sending);
                           // Stores a readable start time, which GetData later shows on the exit
                           // panel.
                           db.SetSetting("is_tracking_date", MyDate.getCurrentShamsidate() + " ساعت " + MyDate.getTimeSecond());
                           if(is_sending.equals("true"))
                               startService(new Intent(AttendanceActivity.this, TrackingService.class));
                           else
                              new TrackingDB(AttendanceActivity.this).emptyTracks();
                           // Refreshes the panels. For example, after a successful exit
                           // is_tracking is "fls", so the enter panel returns.
                           GetData();
                       } else {
                           if(!is_sending.equals("true"))
                               startService(new Intent(AttendanceActivity.this, TrackingService.class));
                           Globals.ShowMessage(AttendanceActivity.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                           // The stored state is unchanged here, so GetData just redraws the same
                           // panel.
                           GetData();
                       }
                   } else {
                       // A non-2xx HTTP reply shows the status code and leaves the panels as they
                       // were.
                       if(!is_sending.equals("true"))
                           startService(new Intent(AttendanceActivity.this, TrackingService.class));
                       Globals.ShowMessage(AttendanceActivity.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                   }
               }

               @Override
               public void onFailure(Call<ActionResponse> call, Throwable t) {
                   if(!is_sending.equals("true"))
                       startService(new Intent(AttendanceActivity.this, TrackingService.class));
                   findViewById(R.id.progress_circular).setVisibility(View.GONE);
                   Globals.ShowMessage(AttendanceActivity.this, getString(R.string.connection_error), 0, Toast.LENGTH_LONG);
               }
           });

       } catch (Exception e) {
           // Covers failures before the request is queued, such as reading the location or
           // building the call.
           if(!is_sending.equals("true"))
               startService(new Intent(this, TrackingService.class));
           findViewById(R.id.progress_circular).setVisibility(View.GONE);
           Globals.ShowMessage(AttendanceActivity.this, getString(R.string.an_error) + "\n" + e.getMessage(), 0, Toast.LENGTH_LONG);
       }
   }
}
