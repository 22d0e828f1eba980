/*
 * Lists the customers of one route, fetched from the server, in an adapter set to selecting mode.
 * The route id comes from the launching intent and is used twice: for the title, read from the
 * local database, and for the request. Pulling down to refresh, or opening the screen, runs
 * GetData again. The pending call is kept in a field so onDestroy can cancel it.
 */
package ir.rallevan.salesman;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.adapter.CustomerAdapter;
import ir.rallevan.salesman.models.Customer;
import ir.rallevan.salesman.models.CustomerResponse;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Second step of picking a customer: the customers of the route in the "id" extra, fetched from
 * the server. A tap (CustomerAdapter in selecting mode) writes the customer into the current
 * visit, sets Constants.FINISSHING and closes this screen; blocked customers are refused.
 */
public class SelectCustomerActivity extends AppCompatActivity {

    CustomerAdapter adapter;
    Call<CustomerResponse> getCustomerCall;
    SwipeRefreshLayout refreshLayout;
    /**
     * Route id from the "id" extra; it is 0 when the extra is missing.
     */
    int id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_customer);
        id = getIntent().getIntExtra("id", 0);
        refreshLayout = findViewById(R.id.refresh);
        // A pull-to-refresh repeats the same request for the same route.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetData();
            }
        });
        prepare();
        // An empty adapter is installed before the request starts, so the list exists while data
        // loads.
        SetRecycler(new ArrayList<>());
        GetData();
    }

    private void prepare() {
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // The route's name is read from the local database by the same id sent to the server.
        String title = getString(R.string.select_cus) + " - " + new SalesmanDB(this).GetRoutById(id).getName();
        getSupportActionBar().setTitle(title);
        String color = new SettingDB(this).GetSetting("color");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Globals.PrepareActivity(this, color, null, null, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void GetData() {
        try {
            refreshLayout.setRefreshing(true);
            SettingDB db = new SettingDB(this);
            // Kept in a field so onDestroy can cancel it if the screen closes before the reply
            // arrives.
            getCustomerCall = APIClient.GetClient(this).create(APIInterface.class)
                    .GetCustomers(db.GetSetting("vis_id"), "API_KEY_PLACEHOLDER", id);
            getCustomerCall.enqueue(new Callback<CustomerResponse>() {
                @Override
                public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
                    refreshLayout.setRefreshing(false);
                    // A body code other than 200 keeps the current list and shows the server's
                    // message instead.
                    if (response.isSuccessful()) {
                        if (response.body().getCode() == 200)
                            SetRecycler(response.body().getData());
                        else
                            Globals.ShowMessage(SelectCustomerActivity.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                    } else
                        Globals.ShowMessage(SelectCustomerActivity.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                }

                @Override
                public void onFailure(Call<CustomerResponse> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    // Unlike the order screens, this message appends the throwable's own text.
                    Globals.ShowMessage(SelectCustomerActivity.this, getString(R.string.connection_error) + "\n" + t.getMessage(), 0, Toast.LENGTH_LONG);
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while the request is being created or queued, so the
            // spinner never stays on.
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(SelectCustomerActivity.this, getString(R.string.an_error) + "\n" + e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onDestroy() {
        // It is null if the first GetData threw before the call was assigned; any exception from
        // cancel is ignored so destruction still completes.
        if (getCustomerCall != null)
            try {
                getCustomerCall.cancel();
            } catch (Exception ignore) {
            }
        super.onDestroy();
    }

    /**
     * Each call builds a fresh adapter and layout manager, replacing the previous list entirely.
     */
    private void SetRecycler(List<Customer> list) {
        // Must be built with this Activity: a pick calls finish() on it.
        adapter = new CustomerAdapter(list, this);
        adapter.isSelecting = true;
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
