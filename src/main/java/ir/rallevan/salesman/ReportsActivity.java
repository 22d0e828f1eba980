/*
 * Shows the visitor's summary dashboard: visit and order counts and the order total read from
 * SettingDB, a profile picture, links to three other report screens, and a quick report list read
 * from SalesmanDB. All setup runs once, in prepare, which onPostResume calls only while prepared
 * is false. The today and sold fields hold the current list filter. The day buttons and the sold
 * spinner update these fields, and every change ends in GetQuickReportData, which also reads the
 * sort spinner directly and rebuilds the list.
 */
package ir.rallevan.salesman;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.rallevan.salesman.adapter.QuickReportAdapter;
import ir.rallevan.salesman.mtools.Globals;
import ir.rallevan.salesman.mtools.MyDate;
import ir.rallevan.salesman.mtools.Numbers;
import ir.rallevan.salesman.mtools.SalesmanDB;
import ir.rallevan.salesman.mtools.SettingDB;

import java.util.List;
import java.util.Locale;

public class ReportsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set at the end of prepare so later resumes keep the views, listeners and list as they are
     * instead of rebuilding them.
     */
    boolean prepared = false;
    /**
     * Theme color string from settings, parsed with Color.parseColor for the action bar, the title
     * card and the selected day button; a value parseColor cannot read makes it throw.
     */
    String color = "";
    /**
     * Current day filter, kept so spinner changes can reuse it; true selects rows dated today,
     * false selects rows not dated today.
     */
    boolean today = true;
    /**
     * Current sold filter, true when the sold spinner is at position 0.
     */
    boolean sold = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
    }

    @Override
    protected void onPostResume() {
        // onPostResume runs on every return to the screen, so the flag limits the setup to the
        // first one.
        if (!prepared)
        {
            prepare();
        }
        super.onPostResume();
    }

    private void prepare() {
        SettingDB db = new SettingDB(this);
        color = db.GetSetting("color");
        double orderSum = 0;
        // A missing or non-numeric setting leaves the value at 0 instead of failing the screen, so
        // a stored order_count of "abc" shows 0 orders.
        try {
            orderSum = Double.parseDouble(db.GetSetting("order_sum"));
        } catch (Exception ignored) { }
        int orderCount = 0;
        try {
            orderCount = Integer.parseInt(db.GetSetting("order_count"));
        } catch (Exception ignored) { }
        int visitCount = 0;
        try {
            visitCount = Integer.parseInt(db.GetSetting("visit_count"));
        } catch (Exception ignored) { }
        // From API 24 fromHtml takes a flags argument, and older releases only have the
        // one-argument form, so the same three labels are built in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
       {
           ((TextView) findViewById(R.id.txt_v_count)).setText(Html.fromHtml(
                   "<h1><strong>" + visitCount + "</h1></strong><small>" + getString(R.string.visit) + "</small>" , Html.FROM_HTML_MODE_COMPACT));
           ((TextView) findViewById(R.id.txt_o_count)).setText(Html.fromHtml(
                   "<h1><strong>" + orderCount + "</h1></strong><small>" + getString(R.string.order) + "</small>" , Html.FROM_HTML_MODE_COMPACT));
           ((TextView) findViewById(R.id.txt_o_price)).setText(Html.fromHtml(
                   "<h1><strong>" + Numbers.PriceProgress(orderSum, ",", 3) + "</h1></strong><small> " + db.GetSetting("unit") +"</small>" , Html.FROM_HTML_MODE_COMPACT));
       }
        else {
           ((TextView) findViewById(R.id.txt_v_count)).setText(Html.fromHtml(
                   "<h1><strong>" + visitCount + "</h1></strong><small>" + getString(R.string.visit) + "</small>"));
           ((TextView) findViewById(R.id.txt_o_count)).setText(Html.fromHtml(
                   "<h1><strong>" + orderCount + "</h1></strong><small>" + getString(R.string.order) + "</small>"));
           ((TextView) findViewById(R.id.txt_o_price)).setText(Html.fromHtml(
                   "<h1><strong>" + Numbers.PriceProgress(orderSum, ",", 3) + "</h1></strong><small> " + db.GetSetting("unit") +"</small>"));
       }
        // Gives the configuration a Persian locale as its layout direction, which lays the screen
        // out right to left.
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
        getSupportActionBar().setTitle(getString(R.string.reports));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Globals.PrepareActivity(this, color, findViewById(R.id.backGrnd), findViewById(R.id.btn_last_orders), findViewById(R.id.btn_orders_report));
            // The title card and the last-visits button are tinted here directly with the theme
            // color.
            findViewById(R.id.cardViewTitlePortrait).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
           findViewById(R.id.btn_last_visits).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
        ((TextView) findViewById(R.id.txt_v_name)).setText(db.GetSetting("vis_name"));
        ((TextView) findViewById(R.id.txt_last_login)).setText( getString(R.string.last_login) + db.GetSetting("last_login"));
        String img = db.GetSetting("vis_img");
        int drawable;
        // The avatar setting picks one of twelve built-in pictures, from the female set when sex
        // is exactly "female" and from the male set otherwise; a value with no case, such as
        // "000", falls to the default profile picture.
        if (db.GetSetting("sex").equals("female"))
        {
            switch (db.GetSetting("avatar")){
                case "001": drawable = R.mipmap.f001; break;
                case "002": drawable = R.mipmap.f002; break;
                case "003": drawable = R.mipmap.f003; break;
                case "004": drawable = R.mipmap.f004; break;
                case "005": drawable = R.mipmap.f005; break;
                case "006": drawable = R.mipmap.f006; break;
                case "007": drawable = R.mipmap.f007; break;
                case "008": drawable = R.mipmap.f008; break;
                case "009": drawable = R.mipmap.f009; break;
                case "0010": drawable = R.mipmap.f0010; break;
                case "0011": drawable = R.mipmap.f0011; break;
                case "0012": drawable = R.mipmap.f0012; break;
                default: drawable = R.mipmap.femaleprofile; break;
            }
        }
        else {
            switch (db.GetSetting("avatar")){
                case "001": drawable = R.mipmap.m001; break;
                case "002": drawable = R.mipmap.m002; break;
                case "003": drawable = R.mipmap.m003; break;
                case "004": drawable = R.mipmap.m004; break;
                case "005": drawable = R.mipmap.m005; break;
                case "006": drawable = R.mipmap.m006; break;
                case "007": drawable = R.mipmap.m007; break;
                case "008": drawable = R.mipmap.m008; break;
                case "009": drawable = R.mipmap.m009; break;
                case "0010": drawable = R.mipmap.m0010; break;
                case "0011": drawable = R.mipmap.m0011; break;
                case "0012": drawable = R.mipmap.m00122; break;
                default: drawable = R.mipmap.maleprofile; break;
            }
        }
        ((ImageView) findViewById(R.id.profile_image)).setImageDrawable(getResources().getDrawable(drawable));
        // A remote picture is tried only when vis_img still has more than three characters after
        // spaces are removed. It is loaded from the api setting followed by that path, and if
        // loading fails Glide shows the chosen built-in picture.
        if (img.replace(" ", "").length() > 3 )
            Glide.with(this)
                    .load(db.GetSetting("api") + img).error(drawable)
                    .into((ImageView) findViewById(R.id.profile_image));
        // All five buttons share onClick, which picks the action by view id.
        findViewById(R.id.btn_last_orders).setOnClickListener(this);
        findViewById(R.id.btn_orders_report).setOnClickListener(this);
        findViewById(R.id.btn_last_visits).setOnClickListener(this);
        findViewById(R.id.btn_today).setOnClickListener(this);
        findViewById(R.id.btn_yesterday).setOnClickListener(this);
        // set spinner data
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                new String[]{getString(R.string.sold), getString(R.string.not_sold)});
        // Sold spinner positions are 0 for sold and 1 for not sold; the listener below turns
        // position 0 into sold = true.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.spin_sold)).setAdapter(adapter);
        ((Spinner) findViewById(R.id.spin_sold)).setSelection(0);

        // Sort positions 0 to 3 match the cases in GetQuickReportData, so this order must stay in
        // step with that switch.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                new String[]{
                        getString(R.string.order_by_price_desc),
                        getString(R.string.order_by_price),
                        getString(R.string.order_by_count_desc),
                        getString(R.string.order_by_count)
                });
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) findViewById(R.id.spin_sort)).setAdapter(adapter);
        ((Spinner) findViewById(R.id.spin_sort)).setSelection(0);
        // Loads the first list through the today branch of onClick, which also tints the day
        // buttons. It runs after both adapters are set, so the sort spinner already has a
        // position, and before the listeners below are attached.
        findViewById(R.id.btn_today).callOnClick();
       // spinner sold event
        ((Spinner) findViewById(R.id.spin_sold)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                // Stores the choice before loading so that later day-button clicks keep this
                // filter.
                if (pos == 0) sold = true; else sold = false;
                GetQuickReportData(today, sold);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
       // spinner sort event
        ((Spinner) findViewById(R.id.spin_sort)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                // The sort order is read from the spinner inside GetQuickReportData, so only the
                // current filters are passed.
                GetQuickReportData(today, sold);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        prepared = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The up arrow enabled in prepare acts as back.
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_last_orders:
                startActivity(new Intent(this, LastOrders.class));
                break;
            case R.id.btn_orders_report:
                startActivity(new Intent(this, OrdersReport.class));
                break;
            case R.id.btn_last_visits:
                startActivity(new Intent(this, VisitorLastVisits.class));
                break;
            // The chosen day button takes the theme color and the other goes grey. The field is
            // stored before loading so later spinner changes keep this day.
            case R.id.btn_today:
                findViewById(R.id.btn_today).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
                findViewById(R.id.btn_yesterday).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_7)));
                today = true;
                GetQuickReportData(true, sold);
                break;
            case R.id.btn_yesterday:
                findViewById(R.id.btn_yesterday).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(color)));
                findViewById(R.id.btn_today).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_7)));
                today = false;
                GetQuickReportData(false, sold);
                break;
        }
    }

    /**
     * Rebuilds the quick report list from SalesmanDB using the given filters and the sort
     * spinner's position, and shows the row count in lbl_q_count; its parameters shadow the fields
     * with the same names.
     */
    private void GetQuickReportData(boolean today, boolean sold) {
        // Price descending is kept as the default when the spinner position matches no case.
        String sort = " ORDER BY price DESC";
        switch (((Spinner) findViewById(R.id.spin_sort)).getSelectedItemPosition()){
            case 0: sort = " ORDER BY price DESC"; break;
            case 1: sort = " ORDER BY price"; break;
            case 2: sort = " ORDER BY count DESC"; break;
            case 3: sort = " ORDER BY count"; break;
        }
        String day;
        // Without wildcards in the date, LIKE matches only today's Shamsi date string, so the
        // false case covers every other stored date, not only the day before.
        String currentDay = MyDate.getCurrentShamsidate();
        if (today)
            day = " LIKE '" + currentDay +"' ";
        else day = " NOT LIKE '" + currentDay +"' ";
        SalesmanDB db = new SalesmanDB(this);
        // The day clause and the sort text are passed to GetQuickReportList as SQL fragments,
        // together with the sold flag.
        List data = db.GetQuickReportList(day, sort, sold);
        ((TextView) findViewById(R.id.lbl_q_count)).setText("" + data.size());
        RecyclerView recyclerView = findViewById(R.id.recycler_quick_report);
        // A new layout manager and adapter are set on each call, so the previous list is replaced
        // rather than updated.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        QuickReportAdapter adapter = new QuickReportAdapter(data, this);
        recyclerView.setAdapter(adapter);
    }
}
