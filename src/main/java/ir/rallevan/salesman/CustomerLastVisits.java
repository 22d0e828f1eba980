/*
 * Shows one customer's header card and a server-fetched list which, depending on the int "type"
 * extra, is the visit history, the cheques or the factors of that customer. On each resume the
 * customer is taken from Constants.temp_customer and the header views are filled. prepare then
 * wires pull-to-refresh, sets the title and colours, and starts the matching loader. Each loader
 * sends the stored session and vis_id settings with a customer key, and its callback hides the
 * spinner and puts the returned List<Visit> into a fresh VisitsAdapter on the recycler. Refresh
 * gestures use the same type switch, so a refresh reloads the same kind of list.
 */
package ir.rallevan.salesman;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import ir.rallevan.salesman.WebService.APIClient;
import ir.rallevan.salesman.WebService.APIInterface;
import ir.rallevan.salesman.adapter.VisitsAdapter;
import ir.rallevan.salesman.models.Customer;
import ir.rallevan.salesman.models.OrderListResponse;
import ir.rallevan.salesman.models.Visit;
import ir.rallevan.salesman.mtools.Constants;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.MyDate;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerLastVisits extends AppCompatActivity {
    /**
     * Starts as an empty Customer but is replaced from Constants.temp_customer on every resume,
     * and the loaders read their id from whatever it holds then.
     */
    Customer cus=new Customer();
    /**
     * Assigned in prepare; the loaders and their callbacks toggle its spinner, so prepare must run
     * before any of them.
     */
    SwipeRefreshLayout refreshLayout;
    /*
    0 history
    1 cheques
    2 factors
     */
    int type=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_last_visits);
    }

    @Override
    protected void onPostResume() {
        // Header filling and loading both run here rather than in onCreate, so every return to the
        // foreground rebuilds the header and refetches the list.
        cus=Constants.temp_customer;
        // Any value other than 1 or 2, including the default 0 when the extra is missing, falls to
        // the visit history branch of the switches below.
        type = getIntent().getIntExtra("type", 0);
        // A customer id of zero or below is treated as no customer and the screen is closed
        // before anything is asked of the server.
        if (cus.getId()<=0){
            finish();
            super.onPostResume();
            return;
        }
        // Must come before the header code only insofar as it starts the request; the request is
        // asynchronous, so the header below is filled before any response arrives.
        prepare();
        SettingDB db=new SettingDB(this);
        // Spaces are stripped before measuring, so an image path of "   " or "ab" is skipped and
        // the layout's own picture stays; longer paths are appended to the "api" setting to form
        // the URL, with the customer mipmap shown if Glide fails.
        if (cus.getImg().replace(" ","").length()>3) {
            Glide.with(this).load(db.GetSetting("api") + cus.getImg())
                    .error(R.mipmap.customer)
                    .into((ImageView) findViewById(R.id.profile_image));

        }
        ((TextView)findViewById(R.id.txt_cus_name)).setText(cus.getName());
        ((TextView)findViewById(R.id.txt_cus_code)).setText(cus.getCode());
        ((TextView)findViewById(R.id.txt_cus_tell)).setText(getString(R.string.tell)+": "+cus.getMobile());
        // The landline is appended only when longer than 3 characters, so a short or empty phone
        // leaves just the mobile number, e.g. "tell: <mobile>".
        if (cus.getPhone().length()>3) {
            ((TextView) findViewById(R.id.txt_cus_tell)).append(" - " + cus.getPhone());
        }
        ((TextView)findViewById(R.id.txt_cus_address)).setText(getString(R.string.address)+": "+cus.getAddress());

        // The stored date is compared as a string with the current Shamsi date; only an exact
        // match is replaced by the localized word for today, otherwise the raw string is shown.
        String last_visit=cus.getLast_visit();
        if (last_visit.equals(MyDate.getCurrentShamsidate())){
            last_visit=getString(R.string.today);
        }
        ((TextView)findViewById(R.id.txt_cus_last_visit)).setText(getString(R.string.last_visit)+": "+last_visit);
        String last_order=cus.getLast_order();
        if (last_order.equals(MyDate.getCurrentShamsidate())){
            last_order=getString(R.string.today);
        }
        ((TextView)findViewById(R.id.txt_cus_last_order)).setText(getString(R.string.last_order)+": "+last_order);
        // A zero balance shows only the "nothing" state text, with no amount or unit.
        if (cus.getAccount()==0){
            ((TextView)findViewById(R.id.txt_cus_account)).setText(getString(R.string.state_nothing));
        }else{
            String state= getString(R.string.bed);
            double balance=cus.getAccount();
            // Negative balances swap the label to bes and show the absolute value; e.g. -2500
            // becomes 2500 with bes, while +2500 keeps the bed label.
            if (cus.getAccount()<0){
                state=getString(R.string.bes);
                balance=cus.getAccount()*-1;
            }
            // The amount goes through Numbers.PriceProgress with "," and 3, then the "unit"
            // setting and the state label are added after it.
            String account=getString(R.string.state)+" "+Numbers.PriceProgress(balance,",",3)+" "+db.GetSetting("unit")+" "+state;
            ((TextView)findViewById(R.id.txt_cus_account)).setText(account);
        }
        super.onPostResume();
    }

    private void prepare(){
        refreshLayout = findViewById(R.id.refresh);
        // The listener repeats the type switch of the initial load, so a pull refreshes the same
        // list the title names.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                switch (type){
                    default:
                        GetData();
                        break;
                    case 1:
                        GetChequesData();
                        break;
                    case 2:
                        GetFactorsData();
                        break;

                }
            }
        });
        // Forces the layout direction to that of the Persian locale (right to left) through the
        // resources configuration before the action bar is styled.
        Configuration c=getResources().getConfiguration();
        c.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(c,getResources().getDisplayMetrics());
        // Chooses both the action bar title and the first loader from type; default covers 0 and
        // any unknown value.
        switch (type){
            default:
                getSupportActionBar().setTitle(getString(R.string.visit_history));
                GetData();
                break;
            case 1:
                getSupportActionBar().setTitle(getString(R.string.cheques_by_last));
                GetChequesData();
                break;
            case 2:
                getSupportActionBar().setTitle(getString(R.string.factors_by_last));
                GetFactorsData();
                break;

        }

        SettingDB db=new SettingDB(this);
        String color1=db.GetSetting("color");
        // The "color" setting must be a string Color.parseColor accepts, such as "#RRGGBB"; it
        // tints the action bar and is passed to Globals.PrepareActivity with the title card.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color1)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Globals.PrepareActivity(this,color1,null,findViewById(R.id.cardViewTitle),null);
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in prepare arrives as android.R.id.home and is handled as a
            // back press; other items go to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the visit history keyed by the customer's id, whereas the cheque and factor loaders
     * use getH_id.
     */
    private void GetData() {
        try {
            // The spinner is shown before the call so that each exit path below (server result,
            // HTTP error, network failure, thrown exception) can switch it off.
            refreshLayout.setRefreshing(true);
            APIInterface apiInterface = APIClient.GetClient(this).create(APIInterface.class);
            SettingDB db = new SettingDB(this);
            Call<OrderListResponse> orderListResponseCall = apiInterface.GetVisitHistory(
                    "YOUR_API_KEY",
                    db.GetSetting("session"),
                    db.GetSetting("vis_id"),
                    cus.getId()
            );
            // enqueue runs the request off the main thread and delivers the callback back on it,
            // which is why views are touched directly inside.
            orderListResponseCall.enqueue(new Callback<OrderListResponse>() {
                @Override
                public void onResponse(Call<OrderListResponse> call, Response<OrderListResponse> response) {
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful()) {
                        // The JSON body carries its own code: 200 shows the list, anything else
                        // shows the server's message, and 404 additionally closes the screen.
                        if (response.body().getCode() == 200) {
                            List<Visit> visits = response.body().getData();
                            // A new adapter and layout manager replace the previous ones on every
                            // successful response, so a refresh discards the old list rather than
                            // merging into it.
                            VisitsAdapter orderAdapter = new VisitsAdapter(visits, CustomerLastVisits.this);
                            RecyclerView recyclerView = findViewById(R.id.recycler);
                            recyclerView.setLayoutManager(new LinearLayoutManager(CustomerLastVisits.this));
                            recyclerView.setAdapter(orderAdapter);
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            Globals.ShowMessage(CustomerLastVisits.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                            if (response.body().getCode() == 404) {
                                finish();
                            }
                        }
                    } else {
                        // A non-2xx HTTP status shows the generic error text followed by the
                        // numeric status, e.g. ": 500", and leaves the screen open.
                        Globals.ShowMessage(CustomerLastVisits.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<OrderListResponse> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    // Reached when no HTTP response was obtained at all, such as no network or a
                    // timeout.
                    Globals.ShowMessage(CustomerLastVisits.this, getString(R.string.connection_error), 0, Toast.LENGTH_LONG);
                }
            });
        }catch (Exception e){
            // Catches exceptions thrown while building or enqueuing the call, not errors from the
            // request itself, which arrive in the callback.
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(this, getString(R.string.an_error)+"\n"+e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    /**
     * Same flow as GetData but asks GetCheques for the customer's getH_id; the result is still
     * read as a List<Visit> and shown with VisitsAdapter.
     */
    private void GetChequesData() {
        try {
            refreshLayout.setRefreshing(true);
            APIInterface apiInterface = APIClient.GetClient(this).create(APIInterface.class);
            SettingDB db = new SettingDB(this);
            Call<OrderListResponse> orderListResponseCall = apiInterface.GetCheques(
                    "YOUR_API_KEY",
                    db.GetSetting("session"),
                    db.GetSetting("vis_id"),
                    cus.getH_id()
            );
            orderListResponseCall.enqueue(new Callback<OrderListResponse>() {
                @Override
                public void onResponse(Call<OrderListResponse> call, Response<OrderListResponse> response) {
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful()) {
                        // Code 200 inside the body, not just HTTP success, is needed before the
                        // cheque list replaces the recycler's contents.
                        if (response.body().getCode() == 200) {
                            List<Visit> visits = response.body().getData();
                            VisitsAdapter orderAdapter = new VisitsAdapter(visits, CustomerLastVisits.this);
                            RecyclerView recyclerView = findViewById(R.id.recycler);
                            recyclerView.setLayoutManager(new LinearLayoutManager(CustomerLastVisits.this));
                            recyclerView.setAdapter(orderAdapter);
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            Globals.ShowMessage(CustomerLastVisits.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                            // A 404 body code closes the screen after its message has been shown.
                            if (response.body().getCode() == 404) {
                                finish();
                            }
                        }
                    } else {
                        Globals.ShowMessage(CustomerLastVisits.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<OrderListResponse> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    Globals.ShowMessage(CustomerLastVisits.this, getString(R.string.connection_error), 0, Toast.LENGTH_LONG);
                }
            });
        }catch (Exception e){
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(this, getString(R.string.an_error)+"\n"+e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    /**
     * Same flow as GetData but asks GetFactors for the customer's getH_id, reusing
     * OrderListResponse and VisitsAdapter for the factor rows.
     */
    private void GetFactorsData() {
        try {
            refreshLayout.setRefreshing(true);
            APIInterface apiInterface = APIClient.GetClient(this).create(APIInterface.class);
            SettingDB db = new SettingDB(this);
            Call<OrderListResponse> orderListResponseCall = apiInterface.GetFactors(
                    "YOUR_API_KEY",
                    db.GetSetting("session"),
                    db.GetSetting("vis_id"),
                    cus.getH_id()
            );
            orderListResponseCall.enqueue(new Callback<OrderListResponse>() {
                @Override
                public void onResponse(Call<OrderListResponse> call, Response<OrderListResponse> response) {
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful()) {
                        // As in the other loaders, only body code 200 fills the recycler; other
                        // codes show the server message.
                        if (response.body().getCode() == 200) {
                            List<Visit> visits = response.body().getData();
                            VisitsAdapter orderAdapter = new VisitsAdapter(visits, CustomerLastVisits.this);
                            RecyclerView recyclerView = findViewById(R.id.recycler);
                            recyclerView.setLayoutManager(new LinearLayoutManager(CustomerLastVisits.this));
                            recyclerView.setAdapter(orderAdapter);
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            Globals.ShowMessage(CustomerLastVisits.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                            if (response.body().getCode() == 404) {
                                finish();
                            }
                        }
                    } else {
                        Globals.ShowMessage(CustomerLastVisits.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<OrderListResponse> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    Globals.ShowMessage(CustomerLastVisits.this, getString(R.string.connection_error), 0, Toast.LENGTH_LONG);
                }
            });
        }catch (Exception e){
            // Hides the spinner turned on at the start, since no callback will run when the call
            // could not be built.
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(this, getString(R.string.an_error)+"\n"+e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }
}
