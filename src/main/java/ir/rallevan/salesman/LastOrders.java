/*
 * Shows a salesman's orders in a searchable list. The orders come from the phone's SalesmanDB when
 * the activity is started offline, and otherwise from the web service's GetOrdersByLast call. On
 * the first resume, prepare reads the intent, styles the action bar and calls GetData. GetData
 * replaces the shared list and sets a new OrdersAdapter on the recycler. The search watcher
 * filters that same list into a fresh adapter on each change, and the close button clears the text
 * so the full list comes back.
 */
package ir.rallevan.salesman;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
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
import ir.rallevan.salesman.adapter.OrdersAdapter;
import ir.rallevan.salesman.models.OrderListResponse;
import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LastOrders extends AppCompatActivity implements View.OnClickListener {

    /**
     * Replaced rather than refreshed in place: each load or search builds a new adapter and sets
     * it on the recycler.
     */
    OrdersAdapter adapter;
    /**
     * The full set from the last load. Searches read it but never change it, which is why clearing
     * the search can show everything again.
     */
    List<Visit> list;
    SwipeRefreshLayout refreshLayout ;
    /**
     * Read from the intent's "id" extra and 0 when absent. It is sent as is with the request, and
     * when above 0 it lets the customer name go into the title.
     */
    int cus_id = 0 ;
    /**
     * Limits prepare to the first resume, so the intent is read and the first request sent once
     * rather than on every return to the screen.
     */
    boolean prepared = false ;
    // Started with "offline": the orders kept on the phone, a tap sends one again.
    boolean offline = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_orders);
    }

    @Override
    protected void onPostResume() {
        if(! prepared) {
            prepare();
        } else if (offline) {
            // a kept order sent from this list is gone from the phone when the list comes back
            GetData();
        }
        ((EditText)findViewById(R.id.edt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    String filter = ((EditText)findViewById(R.id.edt_search)).getText().toString();
                    // Spaces are dropped only for this emptiness test. A filter of "  " counts as
                    // empty and shows the whole list, while "a b" is matched with its space kept.
                    if(filter.replace(" ","").length() < 1)
                    {
                        adapter = new OrdersAdapter(list, LastOrders.this);
                        adapter.offline = offline;
                        RecyclerView rv = findViewById(R.id.recycler);
                        rv.setLayoutManager(new LinearLayoutManager(LastOrders.this));
                        rv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        return ;
                    }
                    // match both Arabic and Persian forms of yeh and kaf
                    filter = Numbers.ChangeToEnglish(filter).replace("\u064a","\u06cc").replace("\u0643","\u06a9");
                    // The four filters cover each mix of the two letters: filter has both Persian
                    // forms, filter2 has Arabic yeh with Persian kaf, filter3 has both Arabic
                    // forms, and filter4 has Persian yeh with Arabic kaf. So a typed "علي" becomes
                    // "علی" and, through filter2, still matches a name stored as "علي".
                    String filter2 = filter.replace("\u06cc","\u064a");
                    String filter3 = filter2.replace("\u06a9","\u0643");
                    String filter4 = filter.replace("\u06a9","\u0643");
                    List<Visit> list2 = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // A visit is kept if its customer name or start date contains any of the
                        // four forms. Its id is compared with filter alone.
                        if(list.get(i).getCus_name().contains(filter) ||
                                list.get(i).getCus_name().contains(filter2) ||
                                list.get(i).getCus_name().contains(filter3) ||
                                list.get(i).getCus_name().contains(filter4) ||
                                list.get(i).getStartDate().contains(filter) ||
                                list.get(i).getStartDate().contains(filter2) ||
                                list.get(i).getStartDate().contains(filter3) ||
                                list.get(i).getStartDate().contains(filter4) ||
                                Numbers.ChangeToEnglish(list.get(i).getId() + "").contains(filter)
                           )
                        {
                            list2.add(list.get(i));
                        }
                    }
                    adapter = new OrdersAdapter(list2, LastOrders.this);
                    adapter.offline = offline;
                    RecyclerView rv = findViewById(R.id.recycler);
                    rv.setLayoutManager(new LinearLayoutManager(LastOrders.this));
                    rv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                catch (Exception ex){
                    Globals.ShowMessage(LastOrders.this, ex.getMessage(), 0, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        findViewById(R.id.search_close_btn).setOnClickListener(this);
        super.onPostResume();
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.search_close_btn:
                ((EditText)findViewById(R.id.edt_search)).setText("");
                findViewById(R.id.lay_search).setVisibility(View.GONE);
                break;
        }
    }
    private void prepare() {
        prepared = true ;
        cus_id = getIntent().getIntExtra("id", 0);
        offline = getIntent().getBooleanExtra("offline", false);
        // The offline label is the default title suffix. A customer name sent with an id above 0
        // replaces it.
        String title = offline ? " - " + getString(R.string.offline) : "";
        if (cus_id > 0) {
            String cus_name = getIntent().getStringExtra("name");
            if(cus_name != null)
                title = " - " + cus_name;
        }
        //---------- ENSURING LAYOUT DIRECTION IS RTL ------------------------
        Configuration config = getResources().getConfiguration();
        // Forces a right-to-left layout through the Persian locale, whatever the phone's language
        // is.
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        getSupportActionBar().setTitle(getString(R.string.orders_by_last) + title);
        String color = new SettingDB(this).GetSetting("color");
        // Color.parseColor throws IllegalArgumentException when the stored "color" setting is not
        // a colour string it accepts.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Globals.PrepareActivity(this,color,findViewById(R.id.lay_search),null,null);

        // Must be assigned before GetData runs, because GetData turns the spinner on and off
        // through it.
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetData();
            }
        });

        GetData();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.mnu_search:
                findViewById(R.id.lay_search).setVisibility(View.VISIBLE);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cus_list_menu, menu);
        // Hides the first and third items of the shared menu by position, so that menu must have
        // at least three items. Only the home arrow and mnu_search are handled in
        // onOptionsItemSelected.
        menu.getItem(0).setVisible(false);
        menu.getItem(2).setVisible(false);
        return true;
    }

    private void GetData(){
        try {
            // The offline branch reads the phone's copy at once and stops the spinner without
            // sending any request.
            if (offline) {
                list = new SalesmanDB(this).GetOrdersList();
                adapter = new OrdersAdapter(list, this);
                // Marks the adapter so its rows act on kept orders. The online path leaves this
                // flag at the adapter's default.
                adapter.offline = true;
                RecyclerView rv = findViewById(R.id.recycler);
                rv.setLayoutManager(new LinearLayoutManager(this));
                rv.setAdapter(adapter);
                refreshLayout.setRefreshing(false);
                return;
            }
            refreshLayout.setRefreshing(true);
            SettingDB db = new SettingDB(this);
            // The stored session and vis_id settings go with the request, together with cus_id.
            Call<OrderListResponse> call = APIClient.GetClient(this).create(APIInterface.class).GetOrdersByLast(db.GetSetting("session"), db.GetSetting("vis_id"), cus_id);
            call.enqueue(new Callback<OrderListResponse>() {
                @Override
                public void onResponse(Call<OrderListResponse> call, Response<OrderListResponse> response) {
                    refreshLayout.setRefreshing(false);
                    // A non-2xx HTTP status shows the generic error followed by that status, for
                    // example the an_error text then ": 500".
                    if (response.isSuccessful()) {
                        // The body carries its own code. Only 200 replaces the list; any other
                        // code shows the server's message, and 404 also closes the activity.
                        if (response.body().getCode() == 200) {
                            list = response.body().getData();
                            adapter = new OrdersAdapter(list, LastOrders.this);
                            RecyclerView rv = findViewById(R.id.recycler);
                            rv.setLayoutManager(new LinearLayoutManager(LastOrders.this));
                            rv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else
                        {
                            Globals.ShowMessage(LastOrders.this,response.body().getMessage(),0,Toast.LENGTH_LONG);
                            if(response.body().getCode() == 404)
                                finish();
                        }
                    } else
                        Globals.ShowMessage(LastOrders.this,getString(R.string.an_error) + ": " + response.code(),0,Toast.LENGTH_LONG);
                }

                @Override
                public void onFailure(Call<OrderListResponse> call, Throwable t) {
                    // Reached when no response arrived, for example with no network. The list
                    // already on screen stays as it was.
                    refreshLayout.setRefreshing(false);
                    Globals.ShowMessage(LastOrders.this,getString(R.string.connection_error),0,Toast.LENGTH_LONG);
                }
            });
        }
        catch (Exception ex){
            // Catches errors raised while building or queueing the request, before any callback
            // can run.
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(this, getString(R.string.an_error) +"\n" + ex.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

}
