/*
 * Shows the customers of one rout, whose id comes from the "id" intent extra. The list comes from
 * the web service and can be refreshed by swiping, narrowed to accounts above zero from the menu,
 * or searched by text. onCreate starts GetData right away, and prepare runs once from the first
 * onPostResume to set the title, colours, refresh listener and search box. Each successful
 * response replaces list and rebuilds bed_list. The menu toggle and the search box then decide
 * which of the two lists SetRecycler draws. The pending call is kept so onDestroy can cancel it.
 */
package ir.rallevan.salesman;

import android.content.Intent;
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
import ir.rallevan.salesman.adapter.CustomerAdapter;
import ir.rallevan.salesman.models.Customer;
import ir.rallevan.salesman.models.CustomerResponse;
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

public class CustomersActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Replaced by a new CustomerAdapter on every SetRecycler call, so it always belongs to the
     * list shown last.
     */
    CustomerAdapter adapter;
    /**
     * Holds the latest request so onDestroy can cancel it if the response has not arrived.
     */
    Call<CustomerResponse> getCustomerCall;
    /**
     * The rout id from the intent, 0 when the extra is absent. It is sent to GetCustomers, used to
     * look up the title and passed on as the "rout" extra when adding a customer.
     */
    int id = 0;
    SwipeRefreshLayout refreshLayout;

    /**
     * Every customer from the last successful response. A response assigns a new list here rather
     * than adding to the old one.
     */
    List<Customer> list = new ArrayList<>();
    /**
     * The subset of list whose getAccount() is above zero, rebuilt from scratch on each successful
     * response.
     */
    List<Customer> bed_list = new ArrayList<>();

    /**
     * bedShowing mirrors the checked state of mnu_only_bed and picks which list search and refresh
     * use. prepared limits prepare to one run.
     */
    boolean bedShowing = false, prepared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers);
        id = getIntent().getIntExtra("id", 0);

        refreshLayout = findViewById(R.id.refresh);
        // refreshLayout is assigned just above so that GetData can show the spinner before prepare
        // has run.
        GetData();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // onPostResume runs on every resume, so the flag keeps the action bar, refresh and search
        // setup to the first one.
        if (prepared)
            return;
        prepare();

        ((EditText) findViewById(R.id.edt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {

                    // Search always filters the list the menu toggle currently selects, not what
                    // is on screen, so each keystroke starts again from the full selected set.
                    List<Customer> local_list = list;
                    if (bedShowing)
                        local_list = bed_list;

                    String key = ((EditText) findViewById(R.id.edt_search)).getText().toString();
                    // A key of only spaces counts as empty and restores the whole selected list.
                    // For example, "  " becomes "" with length 0.
                    if (key.replace(" ", "").length() < 1) {
                        SetRecycler(local_list);
                        return;
                    }

                    // normalize Arabic yeh/kaf to Persian forms, then search all spelling variants
                    key = Numbers.ChangeToEnglish(key).replace("ي", "ی").replace("ك", "ک");

                    // key holds the normalized forms. key1 reverts only the yeh, key3 only the
                    // kaf, and key2 both, so text stored with any mix of the two letter forms
                    // still matches.
                    String key1 = key.replace("ی", "ي"), key2 = key1.replace("ک", "ك"), key3 = key.replace("ک", "ك");

                    List<Customer> l = new ArrayList<>();
                    // This is a case-sensitive substring test on name, code, mobile, phone and
                    // address. A null field throws, and the catch below turns that into a message.
                    for (int i = 0; i < local_list.size(); i++) {
                        if (local_list.get(i).getName().contains(key) ||
                                local_list.get(i).getName().contains(key1) ||
                                local_list.get(i).getName().contains(key2) ||
                                local_list.get(i).getName().contains(key3) ||

                                local_list.get(i).getCode().contains(key) ||
                                local_list.get(i).getCode().contains(key1) ||
                                local_list.get(i).getCode().contains(key2) ||
                                local_list.get(i).getCode().contains(key3) ||

                                local_list.get(i).getMobile().contains(key) ||
                                local_list.get(i).getMobile().contains(key1) ||
                                local_list.get(i).getMobile().contains(key2) ||
                                local_list.get(i).getMobile().contains(key3) ||

                                local_list.get(i).getPhone().contains(key) ||
                                local_list.get(i).getPhone().contains(key1) ||
                                local_list.get(i).getPhone().contains(key2) ||
                                local_list.get(i).getPhone().contains(key3) ||

                                local_list.get(i).getAddress().contains(key) ||
                                local_list.get(i).getAddress().contains(key1) ||
                                local_list.get(i).getAddress().contains(key2) ||
                                local_list.get(i).getAddress().contains(key3))
                            l.add(local_list.get(i));
                    }

                    // A new adapter is built on every keystroke, not a filtered update of the old
                    // one.
                    SetRecycler(l);
                } catch (Exception e) {
                    Globals.ShowMessage(CustomersActivity.this, e.getMessage(), 0, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.search_close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clearing the text fires onTextChanged with an empty key, which restores the selected
        // list before the search bar is hidden.
        if (view.getId() == R.id.search_close_btn) {
            ((EditText) findViewById(R.id.edt_search)).setText("");
            findViewById(R.id.lay_search).setVisibility(View.GONE);
        }
    }

    /**
     * The flag is set first, so a later resume skips this setup even if a step below throws.
     */
    private void prepare() {
        prepared = true;
        SalesmanDB db = new SalesmanDB(this);

        String title = getString(R.string.customers) + " - " + db.GetRoutById(id).getName();

        // Forces the layout direction of the "fa" locale, which is right-to-left, whatever the
        // device locale is.
        String languageToLoad = "fa";
        Locale locale = new Locale(languageToLoad);
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        getSupportActionBar().setTitle(title);

        SettingDB settingDB = new SettingDB(this);
        String color = settingDB.GetSetting("color");
        // Color.parseColor throws on a string it cannot parse, so the "color" setting must hold a
        // valid colour such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Globals.PrepareActivity(this, color, findViewById(R.id.lay_search), null, null);

        refreshLayout = findViewById(R.id.refresh);
        // A swipe repeats the same request for the same rout id.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetData();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.mnu_add:
                startActivity(new Intent(CustomersActivity.this, NewCustomerActivity.class).putExtra("rout", id));
                break;

            case R.id.mnu_only_bed:
                // Checkable menu items do not toggle themselves, so the check state, the
                // bedShowing flag, the visible list and the title are all switched here together.
                if (item.isChecked()) {
                    item.setChecked(false);
                    bedShowing = false;
                    SetRecycler(list);

                    SalesmanDB db = new SalesmanDB(this);
                    String title = getString(R.string.customers) + " - " + db.GetRoutById(id).getName();
                    getSupportActionBar().setTitle(title);
                } else {
                    item.setChecked(true);
                    SetRecycler(bed_list);
                    bedShowing = true;

                    SalesmanDB db = new SalesmanDB(this);
                    String title = getString(R.string.beds) + " - " + db.GetRoutById(id).getName();
                    getSupportActionBar().setTitle(title);
                }
                break;

            case R.id.mnu_search:
                findViewById(R.id.lay_search).setVisibility(View.VISIBLE);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cus_list_menu, menu);

        SettingDB db = new SettingDB(this);
        // The first menu item is shown only when the setting equals exactly "true". Any other
        // value, including different letter case, hides it.
        if (db.GetSetting("can_add_cus").equals("true"))
            menu.getItem(0).setVisible(true);
        else
            menu.getItem(0).setVisible(false);

        return true;
    }

    private void GetData() {
        try {
            refreshLayout.setRefreshing(true);
            SettingDB db = new SettingDB(this);
            // The request carries the "vis_id" setting, a key string and the rout id.
            getCustomerCall = APIClient.GetClient(this).create(APIInterface.class)
                    .GetCustomers(db.GetSetting("vis_id"), "API_KEY_PLACEHOLDER", id);

            getCustomerCall.enqueue(new Callback<CustomerResponse>() {
                @Override
                public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful()) {
                        // An HTTP success is not enough: the body's own code must also be 200.
                        // Otherwise the body's message is shown and the lists stay unchanged.
                        if (response.body().getCode() == 200) {

                            list = response.body().getData();

                            bed_list = new ArrayList<>();
                            // Only strictly positive accounts are kept. For accounts 500, 0 and
                            // -20, only the first customer enters bed_list.
                            for (int i = 0; i < list.size(); i++)
                                if (list.get(i).getAccount() > 0)
                                    bed_list.add(list.get(i));
                            // A refresh keeps the debtor filter that the menu shows.
                            SetRecycler(bedShowing ? bed_list : list);

                        } else
                            Globals.ShowMessage(CustomersActivity.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                    } else
                        Globals.ShowMessage(CustomersActivity.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                }

                @Override
                public void onFailure(Call<CustomerResponse> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    Globals.ShowMessage(CustomersActivity.this, getString(R.string.connection_error) + "\n" + t.getMessage(), 0, Toast.LENGTH_LONG);
                }
            });
        } catch (Exception e) {
            // Reached when building or enqueuing the call throws. The spinner is stopped here
            // because no callback will run.
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(CustomersActivity.this, getString(R.string.an_error) + "\n" + e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onDestroy() {
        if (getCustomerCall != null)
            try {
                // Cancelling before super.onDestroy stops the callback from touching views of a
                // destroyed activity. Any exception from cancel is ignored.
                getCustomerCall.cancel();
            } catch (Exception ignore) {
            }
        super.onDestroy();
    }

    private void SetRecycler(List<Customer> list) {
        // isSelecting is set to false for this screen's adapter, and the layout manager is
        // replaced along with the adapter each time.
        adapter = new CustomerAdapter(list, this);
        adapter.isSelecting = false;
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
