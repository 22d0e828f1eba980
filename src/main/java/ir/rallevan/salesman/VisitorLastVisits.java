/*
 * Shows two lists of visits fetched in a single request and switches between them on the device.
 * Setup runs once, on the first onPostResume, through prepare: it styles the screen from the
 * "color" setting, wires the day buttons and pull to refresh, shows the still empty today list,
 * and then calls GetData. GetData posts session and vis_id; on a code 200 answer it replaces both
 * list fields and calls ShowList, which builds a new adapter for whichever list the today flag
 * picks. SelectDay only changes that flag, retints the buttons and redraws; it never fetches.
 */
package ir.rallevan.salesman;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.adapter.VisitsAdapter;
import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.models.VisitorLastVisitsResponse;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The visitor's own visits of today and yesterday, as the server sends them in one answer. The two
 * buttons switch between the lists without a new request; pull to refresh asks again.
 */
public class VisitorLastVisits extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned in prepare, and GetData uses it on every path, so GetData must not run before
     * prepare.
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * Empty until the first answer arrives, so the first ShowList reports 0 visits. Each answer
     * replaces the list reference rather than changing its contents.
     */
    List<Visit> list_today = new ArrayList<>();
    List<Visit> list_yesterday = new ArrayList<>();
    /**
     * Chooses the list that ShowList shows. A refresh leaves it alone, so the chosen day stays on
     * screen after new data arrives.
     */
    boolean today = true;
    /**
     * Makes sure prepare runs once per activity instance, so coming back to the screen neither
     * fetches again nor wires the listeners twice.
     */
    boolean prepared = false;
    /**
     * Read in prepare before the first SelectDay, which tints the chosen button with it.
     */
    String color = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything else is put off to prepare, which the first onPostResume calls.
        setContentView(R.layout.activity_visitor_last_visits);
    }

    @Override
    protected void onPostResume() {
        if (!prepared) {
            prepare();
        }
        super.onPostResume();
    }

    private void prepare() {
        prepared = true;
        Configuration config = getResources().getConfiguration();
        // Forces right-to-left layout through the "fa" locale, whatever the device language is.
        config.setLayoutDirection(new Locale("fa"));
        // The layout direction is applied before any title or text is set below.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        getSupportActionBar().setTitle(getString(R.string.visitor_last_visits));
        color = new SettingDB(this).GetSetting("color");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Globals.PrepareActivity(this, color, null, null, null);
        findViewById(R.id.btn_today).setOnClickListener(this);
        findViewById(R.id.btn_yesterday).setOnClickListener(this);

        // The pull gesture only calls GetData. The today flag is kept, so the same day is shown
        // again when the answer comes.
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetData();
            }
        });
        // Called before GetData so the today button is tinted and an empty list with its count is
        // shown while the request runs.
        SelectDay(true);
        GetData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up arrow works like the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Only these two buttons use this activity as their click listener.
        switch (view.getId()) {
            case R.id.btn_today:
                SelectDay(true);
                break;
            case R.id.btn_yesterday:
                SelectDay(false);
                break;
        }
    }

    /**
     * Tints the chosen day's button with the theme color and the other one grey, as the reports
     * screen does, then shows that day's list.
     */
    private void SelectDay(boolean t) {
        // The flag is set first because ShowList reads it.
        today = t;
        if (today) {
            findViewById(R.id.btn_today).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
            findViewById(R.id.btn_yesterday).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_7)));
        } else {
            findViewById(R.id.btn_yesterday).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
            findViewById(R.id.btn_today).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_7)));
        }
        ShowList();
    }

    private void ShowList() {
        // For example, with the flag false and an answer holding 3 yesterday visits, the header
        // reads 3 followed by the visit string.
        List<Visit> visits = today ? list_today : list_yesterday;
        ((TextView) findViewById(R.id.txt_info)).setText(visits.size() + " " + getString(R.string.visit));
        // A new adapter and layout manager are made on every call, so switching days or receiving
        // data replaces the whole list.
        VisitsAdapter adapter = new VisitsAdapter(visits, this);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void GetData() {
        try {
            // The spinner is turned on here and each outcome below turns it off: onResponse,
            // onFailure and the catch.
            refreshLayout.setRefreshing(true);
            SettingDB db = new SettingDB(this);
            // APIClient hands callbacks to the main looper, so onResponse and onFailure can change
            // views and the list fields directly.
            APIClient.GetClient(this).create(APIInterface.class)
                    .GetVisitorLastVisits(db.GetSetting("session"), db.GetSetting("vis_id"))
                    .enqueue(new Callback<VisitorLastVisitsResponse>() {
                        @Override
                        public void onResponse(Call<VisitorLastVisitsResponse> call, Response<VisitorLastVisitsResponse> response) {
                            refreshLayout.setRefreshing(false);
                            if (response.isSuccessful()) {
                                // The server's own code is checked apart from the HTTP status. A
                                // 2xx answer with any other code shows the server's message, and a
                                // non-2xx answer shows an_error with the status, for example ":
                                // 500".
                                if (response.body().getCode() == 200) {
                                    // Both days are replaced together, so the day not on screen is
                                    // already current when its button is tapped.
                                    list_today = response.body().getData_today();
                                    list_yesterday = response.body().getData_yesterday();
                                    ShowList();
                                } else
                                    Globals.ShowMessage(VisitorLastVisits.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                            } else
                                Globals.ShowMessage(VisitorLastVisits.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onFailure(Call<VisitorLastVisitsResponse> call, Throwable t) {
                            // Reached when no usable answer arrives, for example a network error
                            // or a body Gson cannot parse.
                            refreshLayout.setRefreshing(false);
                            Globals.ShowMessage(VisitorLastVisits.this, getString(R.string.connection_error), 0, Toast.LENGTH_LONG);
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions thrown while the call is built or queued. For example, Retrofit's
            // baseUrl rejects a malformed "api" setting. The exception's message is shown on a
            // second line.
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(this, getString(R.string.an_error) + "\n" + e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }
}
