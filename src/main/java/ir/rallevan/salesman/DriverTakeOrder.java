/*
 * Lets a driver look up one order by its number, then add it to or remove it from their tour on
 * the server. A search click parses the typed number and calls GetOrder(), which fetches the order
 * header and stores it in the order field. GetOrder() then shows either the add panel or the
 * remove panel, depending on the response code. A long press on OK or Cancel calls EditTour() with
 * "add" or "remove" for the stored order, and a successful change re-runs the search so the panels
 * show the new state. Network steps drive the swipe-refresh spinner, and a user's pull only clears
 * it.
 */
package ir.rallevan.salesman;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.models.ActionResponse;
import ir.rallevan.salesman.models.OrderHeaderResponse;
import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles short clicks on the search button and long clicks on the OK and Cancel buttons, all of
 * which are registered in prepare().
 */
public class DriverTakeOrder extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    SwipeRefreshLayout refreshLayout;
    /**
     * Holds the last order the server returned, and EditTour() acts on its id. It stays the
     * default-constructed Visit until a search succeeds.
     */
    Visit order = new Visit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_take_order);
    }

    /**
     * Themes and wires the screen on every resume. No request is made until the search button is
     * clicked.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        prepare();
    }

    private void prepare() {
        Configuration config = getResources().getConfiguration();
        // Forces right-to-left layout through a Persian locale, whatever the device language is.
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        getSupportActionBar().setTitle(getString(R.string.take_order));
        // This one settings color goes through Color.parseColor for every tinted view and for the
        // action bar.
        String color = new SettingDB(DriverTakeOrder.this).GetSetting("color");
        Globals.PrepareActivity(DriverTakeOrder.this, color, null, findViewById(R.id.btn_search), findViewById(R.id.edt_order_id));
        ((TextView) findViewById(R.id.txt_total)).setTextColor(Color.parseColor(color));

        ((TextView) findViewById(R.id.txt_order_id)).setTextColor(Color.parseColor(color));
        ((TextView) findViewById(R.id.btnCancel)).setTextColor(Color.parseColor(color));
        findViewById(R.id.btnOK).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        findViewById(R.id.btnCancel).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refreshLayout = findViewById(R.id.refresh);
        // A pull only hides the spinner again. Otherwise GetOrder() and EditTour() use the spinner
        // as their busy indicator.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });

        findViewById(R.id.btn_search).setOnClickListener(this);
        // OK and Cancel are wired only for long presses, so a short tap on either does nothing
        // here.
        findViewById(R.id.btnCancel).setOnLongClickListener(this);
        findViewById(R.id.btnOK).setOnLongClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            int order_id = 0;
            try {
                // Input that fails to parse throws, and the exception is swallowed, so order_id
                // stays 0. Input such as -5 parses but then fails the check below.
                order_id = Integer.parseInt(Numbers.ChangeToEnglish(((EditText) findViewById(R.id.edt_order_id)).getText().toString()));
            } catch (Exception x) {
            }
            // Only positive numbers reach the server. Anything else shows a prompt and returns.
            if (order_id < 1) {
                Globals.ShowMessage(DriverTakeOrder.this, getString(R.string.check_order_id), 3, Toast.LENGTH_LONG);
                return;
            }
            GetOrder(order_id);
        }
    }

    private void GetOrder(int order_id) {
        try {
            refreshLayout.setRefreshing(true);
            // The details panel is hidden before the request, so the previous order is not shown
            // while loading or after a failed search.
            findViewById(R.id.lay_order_info).setVisibility(View.GONE);
            SettingDB settingDB = new SettingDB(DriverTakeOrder.this);
            // The unit is read before the call and captured by the callback to label the total.
            String unit = settingDB.GetSetting("unit");
            APIInterface apiInterface = APIClient.GetClient(DriverTakeOrder.this).create(APIInterface.class);
            Call<OrderHeaderResponse> call = apiInterface.SearchOrder(settingDB.GetSetting("session"), settingDB.GetSetting("vis_id"), order_id);
            call.enqueue(new Callback<OrderHeaderResponse>() {
                @Override
                public void onResponse(Call<OrderHeaderResponse> call, Response<OrderHeaderResponse> response) {
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful()) {
                        // Both codes display the order. Any other code shows the server's message,
                        // and the details panel stays hidden.
                        if (response.body().getCode() == 200 || response.body().getCode() == 220) {
                            // 200: order can be added to the tour, 220: order is already in the tour
                            if (response.body().getCode() == 200) {
                                findViewById(R.id.lay_add_to_tour).setVisibility(View.VISIBLE);
                                findViewById(R.id.lay_remove_from_tour).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.lay_add_to_tour).setVisibility(View.GONE);
                                findViewById(R.id.lay_remove_from_tour).setVisibility(View.VISIBLE);
                            }

                            // Replacing the field here is what makes the long-press handlers act
                            // on this order.
                            order = response.body().getHeader();
                            ((TextView) findViewById(R.id.txt_order_id)).setText(getString(R.string.order_number) + ": " + order.getId());
                            ((TextView) findViewById(R.id.txt_date)).setText(order.getStartDate());

                            ((TextView) findViewById(R.id.txt_cus_name)).setText(order.getCus_name());
                            ((TextView) findViewById(R.id.txt_vis_name)).setText(order.getVis_name());
                            ((TextView) findViewById(R.id.txt_total)).setText(Numbers.PriceProgress(order.getTotal() - order.getOff(), ",", 3) + " " + unit);
                            ((TextView) findViewById(R.id.txt_state)).setText(order.getDesc());

                            findViewById(R.id.lay_order_info).setVisibility(View.VISIBLE);
                        } else
                            Globals.ShowMessage(DriverTakeOrder.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);

                    } else {
                        Globals.ShowMessage(DriverTakeOrder.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);

                    }
                }

                @Override
                public void onFailure(Call<OrderHeaderResponse> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    Globals.ShowMessage(DriverTakeOrder.this, getString(R.string.connection_error), 0, Toast.LENGTH_LONG);

                }
            });
        } catch (Exception x) {
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(DriverTakeOrder.this, getString(R.string.an_error) + "\n" + x.getMessage(), 0, Toast.LENGTH_LONG);

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Cancel sends "remove" and OK sends "add". Returning true consumes the long press, so no
        // normal click follows it.
        switch (v.getId()) {
            case R.id.btnCancel:
                EditTour("remove");
                return true;
            case R.id.btnOK:
                EditTour("add");
                return true;
        }


        // Other views are not consumed, so their default long-click handling continues.
        return false;
    }

    private void EditTour(String action) {
        try {
            // Nothing is sent until a search has loaded an order with a positive id.
            if (order.getId() <= 0)
                return;
            refreshLayout.setRefreshing(true);
            SettingDB settingDB = new SettingDB(DriverTakeOrder.this);
            APIInterface apiInterface = APIClient.GetClient(DriverTakeOrder.this).create(APIInterface.class);
            // The request identifies the driver by the vis_id and vis_name saved in settings and
            // sends them along with the action string and the stored order id.
            Call<ActionResponse> call = apiInterface.EditTour(settingDB.GetSetting("session"), settingDB.GetSetting("vis_id"), settingDB.GetSetting("vis_name"), action, order.getId());
            call.enqueue(new Callback<ActionResponse>() {
                @Override
                public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful()) {
                        // Code 200 shows the server's message with type 1 and reloads the order.
                        // Any other code shows the message with type 0 and reloads nothing.
                        if (response.body().getCode() == 200) {
                            Globals.ShowMessage(DriverTakeOrder.this, response.body().getMessage(), 1, Toast.LENGTH_LONG);
                            // reload the order to show its new tour state
                            ((EditText) findViewById(R.id.edt_order_id)).setText("" + order.getId());
                            // Triggering the search click reuses onClick(), which parses the box
                            // again and calls GetOrder(), so the add and remove panels switch to
                            // the order's new state.
                            findViewById(R.id.btn_search).callOnClick();
                        } else
                            Globals.ShowMessage(DriverTakeOrder.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                    } else {
                        Globals.ShowMessage(DriverTakeOrder.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ActionResponse> call, Throwable t) {
                    // On a network failure the panels stay as they were, so the same long press
                    // can be tried again.
                    refreshLayout.setRefreshing(false);
                    Globals.ShowMessage(DriverTakeOrder.this, getString(R.string.connection_error), 0, Toast.LENGTH_LONG);

                }
            });
        } catch (Exception x) {
            // Exceptions raised while building the request also clear the spinner and are shown
            // with their message.
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(DriverTakeOrder.this, getString(R.string.an_error) + "\n" + x.getMessage(), 0, Toast.LENGTH_LONG);

        }
    }
}
