/*
 * Shows the driver's orders in a list loaded from the server and filters that list locally as the
 * user types in the search bar. Each load first records every order's distance from the device's
 * location, then sorts the list. On every resume, prepare() themes the screen and wires the
 * swipe-refresh and search listeners, then GetData() reloads the orders into the shared field list
 * and into Constants.temp_order_driver. The search watcher reads list and swaps in a new adapter
 * over a filtered copy, so a search only covers what the latest load returned.
 */
package ir.rallevan.salesman;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.adapter.DriverOrdersAdapter;
import ir.rallevan.salesman.models.OrderDriver;
import ir.rallevan.salesman.models.OrderDriverResponse;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.LocationManagerAmatis;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener only for the search bar's close button, which is registered in
 * onPostResume.
 */
public class DriverOrdersActivity extends AppCompatActivity implements View.OnClickListener {

    SwipeRefreshLayout refreshLayout;

    /**
     * Full result of the last successful load. It stays null until GetData() succeeds, and
     * filtering always starts from it rather than from the adapter's current contents.
     */
    List<OrderDriver> list;
    /**
     * Replaced by a new instance on every load and on every keystroke in the search box rather
     * than updated in place.
     */
    DriverOrdersAdapter adapter;
    boolean prepared = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_last_orders);
    }

    /**
     * Runs prepare() and GetData() on every resume, not only on creation, so returning from the
     * map or take-order screen reloads the list. prepare() must come first because GetData() uses
     * refreshLayout, which prepare() assigns.
     */
    @Override
    protected void onPostResume() {
        LocationManagerAmatis locationManagerAmatis = new LocationManagerAmatis(DriverOrdersActivity.this);
        prepare();
        GetData();
        findViewById(R.id.search_close_btn).setOnClickListener(this);
        super.onPostResume();
    }

    private void prepare() {
        Configuration config = getResources().getConfiguration();
        // Forces right-to-left layout by giving the configuration a Persian locale, whatever the
        // device language is.
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        getSupportActionBar().setTitle(getString(R.string.order_list));
        // The theme color comes from the settings store and is passed to Color.parseColor below,
        // so it must be a color string that method accepts.
        String color = new SettingDB(DriverOrdersActivity.this).GetSetting("color");
        Globals.PrepareActivity(DriverOrdersActivity.this, color, findViewById(R.id.lay_search), null, null);


        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refreshLayout = findViewById(R.id.refresh);
        // A pull repeats the full server load, and GetData() turns the spinner off again in every
        // outcome.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetData();
            }
        });


        EditText edt = findViewById(R.id.edt_search);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String src = ((EditText) findViewById(R.id.edt_search)).getText().toString();
                    // Input that is empty or only spaces restores the unfiltered list, which is
                    // what happens after the close button clears the box.
                    if (src.replace(" ", "").length() < 1) {
                        adapter = new DriverOrdersAdapter(list, DriverOrdersActivity.this);
                        RecyclerView recyclerView = findViewById(R.id.recycler);
                        recyclerView.setLayoutManager(new LinearLayoutManager(DriverOrdersActivity.this));
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // match both Arabic and Persian forms of yeh and kaf
                    src = Numbers.ChangeToEnglish(src).replace("\u064a", "\u06cc").replace("\u0643", "\u06a9");
                    // src holds the Persian forms of both letters. src1 swaps in the Arabic yeh,
                    // src2 uses the Arabic forms of both, and src3 swaps in only the Arabic kaf,
                    // so a stored value with any mix of the two forms still matches. For example,
                    // a query typed with Persian yeh and kaf matches a name stored with Arabic yeh
                    // and Persian kaf through src1.
                    String src1 = src.replace("\u06cc", "\u064a");
                    String src2 = src1.replace("\u06a9", "\u0643");
                    String src3 = src.replace("\u06a9", "\u0643");
                    List<OrderDriver> newList = new ArrayList<>();
                    // An order is kept if its customer name, date, mobile or address contains any
                    // of the four variants. The order id is matched only against src, after the
                    // same Numbers.ChangeToEnglish conversion the query received.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getCus_name().contains(src) || list.get(i).getCus_name().contains(src1) || list.get(i).getCus_name().contains(src2) || list.get(i).getCus_name().contains(src3)
                                || list.get(i).getDate().contains(src) || list.get(i).getDate().contains(src1) || list.get(i).getDate().contains(src2) || list.get(i).getDate().contains(src3)
                                || list.get(i).getMobile().contains(src) || list.get(i).getMobile().contains(src1) || list.get(i).getMobile().contains(src2) || list.get(i).getMobile().contains(src3)
                                || list.get(i).getAddress().contains(src) || list.get(i).getAddress().contains(src1) || list.get(i).getAddress().contains(src2) || list.get(i).getAddress().contains(src3)
                                || Numbers.ChangeToEnglish(list.get(i).getO_id() + "").contains(src))
                            newList.add(list.get(i));
                    }
                    // The RecyclerView gets a fresh adapter and layout manager on every keystroke.
                    adapter = new DriverOrdersAdapter(newList, DriverOrdersActivity.this);
                    RecyclerView recyclerView = findViewById(R.id.recycler);
                    recyclerView.setLayoutManager(new LinearLayoutManager(DriverOrdersActivity.this));
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception x) {
                    // Any exception thrown while filtering is shown as a message, and the list
                    // already on screen stays as it was.
                    Globals.ShowMessage(DriverOrdersActivity.this, x.getMessage(), 0, Toast.LENGTH_LONG);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the event, and other items fall through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.mnu_search: {
                // Only reveals the search bar; the list is filtered once text is typed.
                findViewById(R.id.lay_search).setVisibility(View.VISIBLE);
                return true;
            }

            case R.id.mnu_see_on_map:
                startActivity(new Intent(this, MapActivity.class));
                return true;
            case R.id.mnu_take_order:
                startActivity(new Intent(this, DriverTakeOrder.class));
                return true;
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.driver_menu, menu);
        return true;
    }


    private void GetData() {
        try {
            // The spinner is switched on before the request and switched off in onResponse, in
            // onFailure or in the catch below.
            refreshLayout.setRefreshing(true);

            SettingDB settingDB = new SettingDB(DriverOrdersActivity.this);
            APIInterface apiInterface = APIClient.GetClient(DriverOrdersActivity.this).create(APIInterface.class);
            // The session and vis_id saved in settings identify the driver to the server.
            // Retrofit's enqueue runs the call in the background and delivers the callback on the
            // Android main thread, which lets the callback touch views directly.
            Call<OrderDriverResponse> call = apiInterface.GetDriverOrders(settingDB.GetSetting("session"), settingDB.GetSetting("vis_id"));
            call.enqueue(new Callback<OrderDriverResponse>() {
                @Override
                public void onResponse(Call<OrderDriverResponse> call, Response<OrderDriverResponse> response) {
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful()) {
                        // Only an application code of 200 in the body rebuilds the list. Any other
                        // code shows the server's message and leaves the previous list untouched.
                        if (response.body().getCode() == 200) {
                            List<OrderDriver> L = response.body().getData();
                            list = new ArrayList<>();
                            // Distances are measured once per load, from the location
                            // Constants.getmLocation returns to each order's coordinates.
                            // Location.distanceTo returns metres.
                            Location location = Constants.getmLocation(DriverOrdersActivity.this);
                            for (int i = 0; i < L.size(); i++) {
                                Location location1 = new Location("network");
                                location1.setLatitude(L.get(i).getO_lat());
                                location1.setLongitude(L.get(i).getO_lng());

                                L.get(i).setDistance_to_me(location.distanceTo(location1));
                            }
                            // Sorting uses OrderDriver's natural order and runs after every
                            // distance is set, so a comparison based on distance sees the current
                            // values.
                            Collections.sort(L);
                            // The sorted server list becomes the field itself and replaces the
                            // empty ArrayList created above.
                            list = L;

                            // Also published through the static Constants.temp_order_driver, which
                            // outlives this activity.
                            Constants.temp_order_driver = list;
                            // A new adapter over the full list replaces any filtered one, so text
                            // still in the search box is not reapplied after a refresh.
                            adapter = new DriverOrdersAdapter(list, DriverOrdersActivity.this);
                            RecyclerView recyclerView = findViewById(R.id.recycler);
                            recyclerView.setLayoutManager(new LinearLayoutManager(DriverOrdersActivity.this));
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            Globals.ShowMessage(DriverOrdersActivity.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                        }
                    } else {
                        // A non-2xx HTTP status is shown as the generic error text with the status
                        // number appended after a colon.
                        Globals.ShowMessage(DriverOrdersActivity.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<OrderDriverResponse> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    // Network and conversion failures arrive here, and the exception text is
                    // placed before the connection-error string.
                    Globals.ShowMessage(DriverOrdersActivity.this, t.getMessage() + getString(R.string.connection_error), 0, Toast.LENGTH_LONG);

                }
            });
        } catch (Exception x) {
            // Exceptions thrown while building or queuing the request also clear the spinner.
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(DriverOrdersActivity.this, getString(R.string.an_error) + "\n" + x.getMessage(), 0, Toast.LENGTH_LONG);

        }
    }

    @Override
    public void onClick(View v) {
        // Clearing the text fires the search watcher with an empty query, which restores the full
        // list before the bar is hidden.
        if (v.getId() == R.id.search_close_btn) {
            EditText edt = findViewById(R.id.edt_search);
            edt.setText("");
            findViewById(R.id.lay_search).setVisibility(View.GONE);
        }
    }
}
