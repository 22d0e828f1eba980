/*
 * Shows a date-ranged report of orders (Visit records) fetched from the web service, optionally
 * limited to one customer passed in the launching intent, with a live text filter over the loaded
 * rows. onCreate seeds both date buttons with today's Shamsi date, and onPostResume runs prepare
 * once to read the intent extras, style the toolbar and wire the buttons. onClick sends the date
 * buttons to GetDate and the OK button to GetData. GetData replaces the shared list field and
 * SumOrders totals it, while the search watcher rebuilds the RecyclerView adapter from that same
 * list, so filtering only sees the last successful fetch.
 */
package ir.rallevan.salesman;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import ir.rallevan.salesman.mtools.MyDate;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SettingDB;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrdersReport extends AppCompatActivity implements View.OnClickListener {
    /**
     * Customer id from the intent extra "id"; the default 0 is still sent to the API as-is, and
     * only a positive value adds the customer name to the title.
     */
    int cus_id = 0;

    /**
     * Replaced with a new instance on every fetch and every search keystroke rather than updated
     * in place.
     */
    OrdersAdapter adapter;

    SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the date buttons are looked up; each button text is its
        // from/to label, a space, then today's Shamsi date, and both GetDate and the OK handler
        // parse that same layout back out.
        setContentView(R.layout.activity_orders_report);

        ((Button)findViewById(R.id.btn_from)).setText(getString(R.string.from) + " " + MyDate.getCurrentShamsidate());
        ((Button)findViewById(R.id.btn_to)).setText(getString(R.string.to) + " " + MyDate.getCurrentShamsidate());
    }

    /**
     * Last list received from the server; the search filter reads it and GetData swaps in a new
     * list on each successful response, so searching before the first fetch matches nothing.
     */
    List<Visit> list = new ArrayList<>();

    /**
     * Guards prepare so intent reading, toolbar styling and button wiring happen once, even though
     * onPostResume runs on every resume.
     */
    boolean prepared = false;
    @Override
    protected void onPostResume() {
        if(!prepared)
            prepare();

        ((EditText)findViewById(R.id.edt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String key = ((EditText)findViewById(R.id.edt_search)).getText().toString();
                    // A blank or spaces-only key restores the full list, e.g. "   " becomes ""
                    // once spaces are removed, its length 0 is below 1, and this branch is taken.
                    if (key.replace(" ", "").length() < 1) {
                        adapter = new OrdersAdapter(list, OrdersReport.this);

                        RecyclerView recyclerView = findViewById(R.id.recycler);

                        recyclerView.setLayoutManager(new LinearLayoutManager(OrdersReport.this));
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        return;
                    }

                    // The key is passed through Numbers.ChangeToEnglish and the Arabic forms of ye
                    // and kaf are mapped to their Persian forms, so the variants built next can
                    // match names stored with either spelling.
                    key = Numbers.ChangeToEnglish(key);
                    key = key.replace("ي", "ی");
                    key = key.replace("ك", "ک");

                    // Builds three spellings from the normalised key: Arabic ye only, Arabic ye
                    // and kaf, and Arabic kaf only; with the key itself that gives four variants,
                    // each tested against the name and start date.
                    String key_ar_ye = key.replace("ی", "ي"), key_ar_k = key_ar_ye.replace("ک", "ك"), key_fa_k = key.replace("ک", "ك");
                    List<Visit> filter = new ArrayList<>();
                    // Linear scan that keeps list order; a row matches if any variant occurs in
                    // its customer name or start date, or if the normalised key (not its variants)
                    // occurs in the row id converted to text.
                    for (int i = 0; i < list.size(); i++) {
                        if(      (list.get(i).getCus_name().contains(key) ||
                                list.get(i).getCus_name().contains(key_ar_ye) ||
                                list.get(i).getCus_name().contains(key_ar_k) ||
                                list.get(i).getCus_name().contains(key_fa_k) ||
                                list.get(i).getStartDate().contains(key) ||
                                list.get(i).getStartDate().contains(key_ar_ye) ||
                                list.get(i).getStartDate().contains(key_ar_k) ||
                                list.get(i).getStartDate().contains(key_fa_k) ||
                                (Numbers.ChangeToEnglish("" + list.get(i).getId()).contains(key))))
                            filter.add(list.get(i));
                    }

                    // The filtered rows go into a fresh list, so the shared list field stays whole
                    // for the next keystroke.
                    adapter = new OrdersAdapter(filter, OrdersReport.this);

                    RecyclerView recyclerView = findViewById(R.id.recycler);

                    recyclerView.setLayoutManager(new LinearLayoutManager(OrdersReport.this));
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    // Any exception while filtering, such as contains being called on a null name
                    // or date, is shown as a long toast with its message instead of ending the
                    // activity.
                    Globals.ShowMessage(OrdersReport.this, e.getMessage(), 0, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The close button is wired here rather than in prepare, so it is reassigned on every
        // resume.
        findViewById(R.id.search_close_btn).setOnClickListener(this);

        super.onPostResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Clearing the field fires the watcher's blank branch, which restores the full list
            // before the search bar is hidden.
            case R.id.search_close_btn:
                ((EditText)findViewById(R.id.edt_search)).setText("");
                findViewById(R.id.lay_search).setVisibility(View.GONE);
                break;
            case R.id.btn_from:
                GetDate(((Button)findViewById(R.id.btn_from)), getString(R.string.from) + " ");
                break;
            case R.id.btn_to:
                GetDate(((Button)findViewById(R.id.btn_to)), getString(R.string.to) + " ");
                break;
            // Each date is recovered by replacing the label with a space and then deleting every
            // space, e.g. label plus " yyyy/mm/dd" becomes "yyyy/mm/dd"; this relies on the date
            // part itself holding no spaces.
            case R.id.btnOk:
                String from = ((Button)findViewById(R.id.btn_from)).getText().toString();
                from = from.replace(getString(R.string.from), " ");
                from = from.replace(" ", "");
                String to = ((Button)findViewById(R.id.btn_to)).getText().toString();
                to = to.replace(getString(R.string.to), " ");
                to = to.replace(" ", "");
                GetData(from, to);
                break;
        }
    }

    private void prepare() {
        prepared = true;

        // A positive id limits the report to one customer and appends " - " plus the "name" extra
        // to the title when that extra is present; otherwise the title is the plain report string.
        cus_id = getIntent().getIntExtra("id", 0);
        String cusText = "";
        if(cus_id > 0){
            String cusName = getIntent().getStringExtra("name");
            if(cusName != null) cusText += " - " + cusName;
        }

        //region set language
        Configuration configuration = getResources().getConfiguration();
        // Sets the layout direction from the Persian locale, giving right-to-left layout before
        // the toolbar and views are styled.
        configuration.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        //endregion


        //region Toolbar
        getSupportActionBar().setTitle(getString(R.string.orders_report) + cusText);
        SettingDB settingDB = new SettingDB(OrdersReport.this);
        // The stored colour is parsed with Color.parseColor, which throws IllegalArgumentException
        // for an unknown colour string, so a valid value must be saved before this screen opens.
        String color = settingDB.GetSetting("color");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //endregion

        Globals.PrepareActivity(OrdersReport.this, color, findViewById(R.id.lay_search), null, null);
        ((ImageButton)findViewById(R.id.btnOk)).setImageTintList(ColorStateList.valueOf(Color.parseColor(color)));

        // Pull-to-refresh only hides the spinner; data is loaded solely through the OK button.
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });

        // Date and OK buttons are wired once here; what they do is decided in onClick.
        findViewById(R.id.btn_from).setOnClickListener(this);
        findViewById(R.id.btn_to).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cus_list_menu, menu);

        // Items 0 and 2 of the cus_list_menu resource are hidden by position, so reordering that
        // resource changes which items disappear.
        menu.getItem(0).setVisible(false);

        menu.getItem(2).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemID = item.getItemId();
        switch (itemID){
            // Search only reveals the search bar; filtering starts when the user types.
            case R.id.mnu_search:
                findViewById(R.id.lay_search).setVisibility(View.VISIBLE);
                return true;
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //region Select Date
    private void GetDate(Button label, String prefix) {
        // Strips the prefix and reads a yyyy/mm/dd string by fixed positions: year from 0 to 4,
        // month from 5 to 7, day from 8 to 10; any other layout throws from substring or parseInt.
        String d = Numbers.ChangeToEnglish(label.getText().toString().replace(prefix, ""));

        int yy = Integer.parseInt(d.substring(0, 4));
        int mm =  Integer.parseInt(d.substring(5, 7));
        int dd = Integer.parseInt(d.substring(8, 10));

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "iranyekan.ttf");
        // Opens a bottom-sheet Persian date picker starting at the button's current date with
        // years from 1390; the chosen date is written back into the same button.
        PersianDatePickerDialog picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString(getString(R.string.select))
                .setNegativeButton(getString(R.string.cancel))
                .setTodayButton(getString(R.string.today))
                .setTodayButtonVisible(true)
                .setBackgroundColor(getResources().getColor(R.color.date_picker_back))
                .setPickerBackgroundColor(getResources().getColor(R.color.date_picker_back))
                .setMinYear(1390)
                .setInitDate(yy, mm, dd)
                .setActionTextColor(getResources().getColor(R.color.date_picker_text))
                .setTitleColor(getResources().getColor(R.color.date_picker_text))
                .setTypeFace(typeFace)
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setListener(new PersianPickerListener() {
                    @Override
                    public void onDateSelected(PersianPickerDate persianPickerDate) {
                        int year = persianPickerDate.getPersianYear();
                        int month = persianPickerDate.getPersianMonth();
                        int day = persianPickerDate.getPersianDay();

                        // Month and day are zero-padded to two digits, e.g. year Y, month 3, day 7
                        // gives "Y/03/07", keeping the fixed positions that GetDate parses on the
                        // next open.
                        String date = year + "/";
                        if (month < 10)
                            date += "0" + month;
                        else
                            date += month;

                        date += "/";
                        if (day < 10)
                            date += "0" + day;
                        else
                            date += day;

                        label.setText(prefix + date);
                    }

                    @Override
                    public void onDismissed() {

                    }
                });
        picker.show();
    }
    //endregion


    private void GetData(String from, String to) {
        try {
            // The spinner is shown before the call and cleared on each outcome: response, failure,
            // or an exception while building the request.
            refreshLayout.setRefreshing(true);
            SettingDB settingDB = new SettingDB(this);
            // Session and visitor id come from stored settings and are sent with the customer id
            // and both dates.
            String session = settingDB.GetSetting("session");
            String vis_id = settingDB.GetSetting("vis_id");


            APIInterface apiInterface = APIClient.GetClient(this).create(APIInterface.class);
            // The call is enqueued, so the callbacks run later; the list, totals and adapter
            // change only inside onResponse.
            apiInterface.GetOrdersByDate(session, vis_id, cus_id,
                    Numbers.ChangeToEnglish(from), Numbers.ChangeToEnglish(to)).enqueue(new Callback<OrderListResponse>() {
                @Override
                public void onResponse(Call<OrderListResponse> call, Response<OrderListResponse> response) {
                    refreshLayout.setRefreshing(false);

                    if(response.isSuccessful()){
                        // A successful HTTP status still carries an application code; only 200
                        // replaces the list, and any other code shows the server message.
                        if(response.body().getCode() == 200){
                            // Replacing the shared list drops any active search, since the adapter
                            // below is built from the full new list whatever the search text.
                            list = response.body().getData();

                            SumOrders();

                            adapter = new OrdersAdapter(list, OrdersReport.this);
                            RecyclerView recyclerView = findViewById(R.id.recycler);

                            recyclerView.setLayoutManager(new LinearLayoutManager(OrdersReport.this));
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            // An empty result still updates the totals and the view, then shows
                            // the server message as well.
                            if(list.size() <= 0){
                                Globals.ShowMessage(OrdersReport.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                            }
                        }else {
                            Globals.ShowMessage(OrdersReport.this, response.body().getMessage(), 0, Toast.LENGTH_LONG);
                        }
                    }else {
                        // Non-successful HTTP responses show a generic error followed by the
                        // status code.
                        Globals.ShowMessage(OrdersReport.this, getString(R.string.an_error) + ": " + response.code(), 0, Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<OrderListResponse> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    Globals.ShowMessage(OrdersReport.this, getString(R.string.connection_error), 0, Toast.LENGTH_LONG);
                }
            });
        }catch (Exception e){
            refreshLayout.setRefreshing(false);
            Globals.ShowMessage(OrdersReport.this, getString(R.string.an_error) + "\n" + e.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    private void SumOrders(){
        TextView info = findViewById(R.id.txt_info);
        info.setText("");
        // The total is the sum of total minus off over all rows, e.g. rows 1000/100 and 500/0 give
        // 900 + 500 = 1400; an empty list gives 0.
        double sum = 0;

        for (int i = 0; i < list.size(); i++) {
            sum += (list.get(i).getTotal() - list.get(i).getOff());
        }

        // The first line is the order count; the second is the sum passed through
        // Numbers.PriceProgress with "," and 3, followed by the stored unit setting.
        info.setText(list.size() + " " + getString(R.string.order) + "\n");
        info.append(Numbers.PriceProgress(sum, ",", 3) + " " + new SettingDB(this).GetSetting("unit"));
    }
}
